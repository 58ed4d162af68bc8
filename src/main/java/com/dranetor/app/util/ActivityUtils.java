/*
 * Keeps a static stack of live activities, which callers add to as the activities are created. It
 * also offers helpers that start activities with extras and unwind the stack. backHomeActivity and
 * appExit always take the top through finishActivity. Because finishActivity both removes and
 * finishes, each pass of their loops shrinks the stack by one. goHome starts a class and finishes
 * the caller without touching the stack.
 */
package com.dranetor.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Activity 栈管理与跳转
 */
public class ActivityUtils {
    /**
     * The most recently added activity is on top. Entries leave only through finishActivity.
     */
    private static final Stack<Activity> activityStack = new Stack<>();
    // 按类名引用首页, 使工具类 (及 BaseActivity) 不依赖界面类编译
    private static final String HOME_ACTIVITY = "com.dranetor.app.ui.HomeActivity";

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            // The entry is removed before finishing. Loops that peek at the top therefore always
            // make progress, even when that activity is already finishing.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivity(Activity activity, Class<?> cls, HashMap<String, Object> extras) {
        activity.startActivity(buildIntent(activity, cls, extras));
    }

    public static void startActivity(Activity activity, Class<?> cls, HashMap<String, Object> extras, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, cls, extras), requestCode);
    }

    /**
     * Copies each map entry into the intent using the putExtra overload for its runtime type. The
     * checks run in order, so a String goes in as a String even though it is also Serializable.
     * Values of any other type, and null values, are not added.
     */
    private static Intent buildIntent(Activity activity, Class<?> cls, HashMap<String, Object> extras) {
        Intent intent = new Intent(activity, cls);
        if (extras == null) {
            return intent;
        }
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
            } else if (value instanceof Float) {
                intent.putExtra(key, (Float) value);
            } else if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            }
        }
        return intent;
    }

    /**
     * 关闭 HomeActivity 之上的所有 Activity; 栈中没有 HomeActivity 时关闭全部并打开首页
     */
    public static void backHomeActivity() {
        // The top is remembered before unwinding so that it can still launch the home page after
        // the whole stack has been finished.
        Activity top = activityStack.isEmpty() ? null : activityStack.peek();
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.peek();
            // The home activity is matched by class name, so no compile-time reference is needed.
            // A home activity that is already finishing does not count and is removed like the
            // others.
            if (activity.getClass().getName().equals(HOME_ACTIVITY) && !activity.isFinishing()) {
                return;
            }
            finishActivity(activity);
        }
        if (top != null) {
            // Reached only when no live home activity was found. The former top, now finishing,
            // starts a new home page. Nothing starts if the stack was empty to begin with.
            top.startActivity(new Intent().setClassName(top, HOME_ACTIVITY));
        }
    }

    /**
     * 打开首页并关闭当前页
     */
    public static void goHome(Activity activity, Class<?> cls) {
        // Starts the given class, then finishes the caller without removing it from the stack.
        activity.startActivity(new Intent(activity, cls));
        activity.finish();
    }

    /**
     * 退出应用: 关闭所有 Activity
     */
    public static void appExit(Context context) {
        // Finishes activities from the top down until the stack is empty.
        while (!activityStack.isEmpty()) {
            finishActivity(activityStack.peek());
        }
    }
}
