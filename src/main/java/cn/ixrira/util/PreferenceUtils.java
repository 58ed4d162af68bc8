/*
 * Static access to the default SharedPreferences, opened from the application context. Every
 * getter and putter goes through prefs, which initializes from AppContext on first use if
 * initialize was not called. Writes use apply, so they reach disk asynchronously.
 */
package cn.ixrira.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dranetor.app.AppContext;

/**
 * 应用的设置存储 (AppConfig 继承它, org.ixrira.util.Config 也用它): 默认 SharedPreferences
 */
public class PreferenceUtils {
    private static Context sContext;
    private static SharedPreferences sPreferences;

    /**
     * Protected so the class is not instantiated directly but can be extended.
     */
    protected PreferenceUtils() {
    }

    public static synchronized void initialize(Context context) {
        // The application context is kept so a passed Activity is not held; the fallback covers a
        // null application context.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sPreferences = PreferenceManager.getDefaultSharedPreferences(sContext);
    }

    public static synchronized Context getContext() {
        if (sContext == null) {
            initialize(AppContext.getInstance());
        }
        return sContext;
    }

    private static SharedPreferences prefs() {
        // Called for its side effect: it initializes sPreferences on first use.
        getContext();
        return sPreferences;
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
