// Stand-in for the Umeng social SDK (old API): a share to the WeChat moments (circle).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
