/*
 * Static helpers that show a short or long toast from any thread by posting the work to the
 * activity's UI thread. A null activity makes each call return without showing anything.
 */
package cn.ixrira.widget;

import android.app.Activity;
import android.widget.Toast;

/**
 * Toast 的简写; 可在任何线程调用
 */
public class Toaster {

    public static void showShort(Activity activity, String text) {
        show(activity, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Activity activity, int resId) {
        // The string is resolved on the calling thread, and the guard keeps a null activity from
        // reaching getString.
        show(activity, activity != null ? activity.getString(resId) : null, Toast.LENGTH_SHORT);
    }

    public static void showLong(Activity activity, String text) {
        show(activity, text, Toast.LENGTH_LONG);
    }

    private static void show(final Activity activity, final String text, final int duration) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, duration).show();
            }
        });
    }
}
