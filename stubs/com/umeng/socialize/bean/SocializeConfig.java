// Stand-in for the Umeng social SDK (old API): the service's settings and its registered SSO handlers.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    private final SparseArray<UMSsoHandler> mSsoHandlers = new SparseArray<>();

    public void closeToast() {
    }

    public void setSsoHandler(UMSsoHandler handler) {
        mSsoHandlers.put(handler.getRequestCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return mSsoHandlers.get(requestCode);
    }

    public void setSinaCallbackUrl(String url) {
    }
}
