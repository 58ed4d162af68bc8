/*
 * Turns failed retrofit2 responses and request exceptions into short Toast messages. isSuccessful
 * reads the error body as an api Result to get its errors text, signs out on 401, and falls back
 * to a status-code string. The Throwable path maps exception types to string resources through
 * getMessage. Both routes end in show(Context, String), which does nothing for a null context or
 * empty text.
 */
package com.dranetor.app.util;

import android.content.Context;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.UserAuthEvent;
import com.dranetor.app.model.Auth;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * 新接口(retrofit 2)的错误处理: HTTP 状态, 网络异常, api.Result 的 errors
 */
public class ErrorUtils {

    /**
     * 应答是否为 2xx; 否则提示错误。401 (会话失效) 清除当前用户并发出 UserAuthEvent(4)
     */
    public static boolean isSuccessful(Context context, retrofit2.Response<?> response) {
        if (response.isSuccessful()) {
            return true;
        }
        String errors = null;
        try {
            // Any failure to read or parse the error body, including a null body or non-JSON text,
            // is swallowed. errors then stays null, so the status-code message is used.
            Result<?> result = new Gson().fromJson(response.errorBody().string(), Result.class);
            errors = result != null ? result.getErrors() : null;
        } catch (Exception ignored) {
        }
        // The UserAuthEvent(4) is posted on every 401, even when no user was signed in; the
        // current user is cleared only when Auth.check() reports one.
        if (response.code() == 401) {
            if (Auth.check()) {
                Auth.setCurrentUser(null);
            }
            EventBus.getDefault().post(new UserAuthEvent(4));
        }
        if (errors == null && context != null) {
            errors = context.getString(R.string.http_status_code_error, response.code());
        }
        show(context, errors);
        return false;
    }

    public static void show(Context context, Throwable t) {
        // An exception whose message is exactly "Canceled" raises no toast, and neither does a
        // null context or throwable.
        if (context == null || t == null || "Canceled".equals(t.getMessage())) {
            return;
        }
        show(context, getMessage(context, t));
    }

    /**
     * 异常的提示文字: 数据格式错误, 网络异常, 否则异常自己的 message (可为 null)
     */
    public static String getMessage(Context context, Throwable t) {
        // JsonParseException is checked before IOException. Any other exception returns its own
        // message, which may be null and then shows nothing.
        if (t instanceof JsonParseException) {
            return context.getString(R.string.json_parser_failed);
        } else if (t instanceof IOException) {
            return context.getString(R.string.network_not_connected);
        }
        return t.getMessage();
    }

    public static void show(Context context, String errors) {
        if (context != null && !android.text.TextUtils.isEmpty(errors)) {
            Toast.makeText(context, errors, Toast.LENGTH_SHORT).show();
        }
    }
}
