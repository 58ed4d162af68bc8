// Stand-in for the Umeng social SDK (old API): QQ sign-on.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(0x5a02);
    }
}
