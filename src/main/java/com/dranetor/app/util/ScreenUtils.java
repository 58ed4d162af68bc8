/*
 * Reports the display width in pixels from the context's resource display metrics.
 */
package com.dranetor.app.util;

import android.content.Context;

public class ScreenUtils {

    /**
     * 屏幕宽度 (px)
     */
    public static int getWindowWith(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
