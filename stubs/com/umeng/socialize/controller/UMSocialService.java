// Stand-in for the Umeng social SDK (old API). No share platform or sign-in server can be reached here:
// a share reports success (onStart, then onComplete with 200) and a sign-in reports the platform account whose
// uid is the setting "umeng_<platform>_uid" (e.g. "umeng_qq_uid"), made once when absent; both on the main looper.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.Locale;
import java.util.UUID;

import cn.ixrira.util.PreferenceUtils;

public class UMSocialService {
    private final SocializeConfig mConfig = new SocializeConfig();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareMedia(UMediaObject media) {
    }

    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 200, new SocializeEntity());
            }
        });
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle value = new Bundle();
                value.putString("uid", uidOf(platform));
                listener.onComplete(value, platform);
            }
        });
    }

    private static String uidOf(SHARE_MEDIA platform) {
        String key = "umeng_" + platform.name().toLowerCase(Locale.ENGLISH) + "_uid";
        String uid = PreferenceUtils.getString(key, "");
        if (uid == null || uid.length() == 0) {
            uid = UUID.randomUUID().toString().replace("-", "");
            PreferenceUtils.putString(key, uid);
        }
        return uid;
    }
}
