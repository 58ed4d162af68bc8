/*
 * Static accessors over the preference store inherited from PreferenceUtils, keeping the app id,
 * saved login, media prefix and a per-version first-start flag. Every getter supplies a default,
 * so reads work before anything is written. The store must be initialized first, which AppContext
 * does at startup.
 */
package com.dranetor.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.ixrira.util.PreferenceUtils;

import com.dranetor.app.util.TextUtils;

import java.util.UUID;

public class AppConfig extends PreferenceUtils {

    public static final boolean D = true;

    /**
     * Tied to D: with D true, analytics are off.
     */
    public static final boolean UM_ANALYTICS = !D;

    /**
     * Creates the id on first call: a random UUID without its four hyphens, giving 32 lowercase
     * hex characters, saved so later calls return the same value.
     */
    public static String getAppId() {
        String uniqueID = getString("app_id", "");
        if (TextUtils.isEmpty(uniqueID)) {
            uniqueID = UUID.randomUUID().toString().replace("-", "").toLowerCase();
            putString("app_id", uniqueID);
        }
        return uniqueID;
    }

    /**
     * Never returns null: if the package lookup fails it returns a blank PackageInfo whose
     * versionCode is 0.
     */
    public static PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = getContext().getPackageManager();
            pi = pm.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (pi == null) {
            pi = new PackageInfo();
        }
        return pi;
    }

    public static String getUsername() {
        return getString("username", "");
    }

    public static void setUsername(String username) {
        putString("username", username);
    }

    public static String getPassword() {
        return getString("password", "");
    }

    public static void setPassword(String password) {
        putString("password", password);
    }

    /** 上传到七牛的文件的地址前缀 */
    public static String getMediaBaseUrl() {
        return getString("media_base_url", "http://media.example/");
    }

    /**
     * Reading clears the flag, so only the first call per version returns true. With versionCode
     * 35 the key is first_start_ver_35, which reads true once and false afterwards, so call this
     * once per check and keep the result.
     */
    public static boolean isFirstStart() {
        String key = String.format("first_start_ver_%d", getPackageInfo().versionCode);
        boolean v = getBoolean(key, true);
        putBoolean(key, false);
        return v;
    }

}
