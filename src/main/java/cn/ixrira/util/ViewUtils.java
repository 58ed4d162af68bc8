/*
 * Reflection-based view injection plus null-tolerant visibility helpers. inject walks the target's
 * class and superclasses, reads the view id from either ViewById annotation, and assigns the view
 * found under root.
 */
package cn.ixrira.util;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 视图工具: 注入 @ViewById 字段 (cn.ixrira 与 org.ixrira 两个注解都认)
 */
public class ViewUtils {

    protected ViewUtils() {
    }

    public static void inject(Activity activity) {
        // Uses the decor view, so any view in the window can be found.
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * 把 root 下找到的视图赋给 target 中带 @ViewById 的字段; 找不到的字段保持不变
     */
    public static void inject(Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            // Stops at framework classes, including Object, so only app-defined fields are
            // scanned, subclass first.
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                int id = viewId(field);
                // Zero means no annotation, so a field annotated with 0 is skipped too.
                if (id == 0) {
                    continue;
                }
                View view = root.findViewById(id);
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("@ViewById " + c.getSimpleName() + "." + field.getName()
                            + ": " + view.getClass().getName(), e);
                }
            }
        }
    }

    private static int viewId(Field field) {
        cn.ixrira.annotation.ViewById cn = field.getAnnotation(cn.ixrira.annotation.ViewById.class);
        // The cn annotation wins when a field carries both.
        if (cn != null) {
            return cn.value();
        }
        org.ixrira.annotation.ViewById org = field.getAnnotation(org.ixrira.annotation.ViewById.class);
        return org != null ? org.value() : 0;
    }

    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    public static void setInvisible(View view, boolean invisible) {
        if (view != null) {
            view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
