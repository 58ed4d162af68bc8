// Stand-in for the Umeng social SDK (old API): a platform's single-sign-on handler, found again by its request
// code when the platform's screen returns. Here no platform screen is started, so a returning result changes nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    private final int mRequestCode;

    protected UMSsoHandler(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * Registers nothing here, unlike Umeng's, which adds this handler to the SDK.
     */
    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
