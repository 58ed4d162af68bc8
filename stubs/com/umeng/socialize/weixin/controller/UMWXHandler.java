// Stand-in for the Umeng social SDK (old API): WeChat sign-on and share, to a friend or to the moments (circle).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    /**
     * Context, app id and secret are ignored, unlike Umeng's.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(0x5a03);
    }

    public void setToCircle(boolean toCircle) {
    }
}
