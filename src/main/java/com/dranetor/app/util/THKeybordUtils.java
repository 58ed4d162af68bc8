/*
 * Supports touch handling around input fields: isShouldHideInput tests whether a touch falls
 * outside an EditText, and hideSoftInput closes the soft keyboard for a window token.
 */
package com.dranetor.app.util;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘工具
 */
public class THKeybordUtils {

    /**
     * 点击位置不在输入框 v 上时返回 true (应隐藏键盘)
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            // Bounds are taken in window coordinates, so the event's X and Y must be in the same
            // frame. The comparison is strict, so a touch exactly on an edge counts as outside.
            v.getLocationInWindow(location);
            int left = location[0], top = location[1];
            int right = left + v.getWidth(), bottom = top + v.getHeight();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // A view that is not an EditText, including null, never asks for hiding.
        return false;
    }

    public static void hideSoftInput(IBinder token, Context context) {
        // A null token does nothing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
