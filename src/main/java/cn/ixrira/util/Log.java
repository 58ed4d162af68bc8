/*
 * Static wrappers over android.util.Log; d and the one-argument e use a fixed tag.
 */
package cn.ixrira.util;

/**
 * 日志: android.util.Log 的简写
 */
public class Log {
    private static final String TAG = "ixrira";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null.
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
