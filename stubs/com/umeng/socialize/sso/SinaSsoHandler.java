// Stand-in for the Umeng social SDK (old API): Sina Weibo sign-on.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(0x5a01);
    }
}
