// Stand-in for the Umeng social SDK (6.x API). No share board or platform can be reached here: open() shares
// to the first platform of the display list and reports its result to the callback on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private SHARE_MEDIA[] mDisplayList = {};
    private UMShareListener mCallback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    public void open() {
        final UMShareListener callback = mCallback;
        final SHARE_MEDIA platform = mDisplayList.length > 0 ? mDisplayList[0] : null;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (platform == null) {
                    callback.onCancel(null);
                } else {
                    callback.onResult(platform);
                }
            }
        });
    }
}
