package cn.ixrira.util;

/**
 * 日志: android.util.Log 的简写, DEBUG 为 false 时 d/i 不输出
 */
public class Log {
    public static boolean DEBUG = true;
    private static final String TAG = "ixrira";

    public static void d(String msg) {
        if (DEBUG) {
            android.util.Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
