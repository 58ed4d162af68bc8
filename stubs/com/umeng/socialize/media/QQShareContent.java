// Stand-in for the Umeng social SDK (old API): a share to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
    public void setShareImage(UMImage image) {
    }
}
