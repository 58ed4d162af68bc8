/*
 * Turns an exception into a toast message. Retrofit errors are shown by kind: fixed string
 * resources for network and conversion failures, the HTTP status code for HTTP failures, and the
 * cause's message for unexpected ones. Any other exception shows its own message.
 */
package com.dranetor.app.logic;

import android.app.Activity;
import android.content.Context;

import cn.ixrira.widget.Toaster;

import com.dranetor.app.R;

import retrofit.RetrofitError;

public class HandleErrorsLogic {

    /**
     * The context must be an Activity, because every branch casts it to one before showing the
     * toast.
     */
    public static void def(Context context, Exception e) {

        // 判断 异常 类型
        if (e instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) e;
            switch (retrofitError.getKind()) {
                // 网络错误
                case NETWORK:
                    Toaster.showShort((Activity) context, R.string.network_not_connected);
                    break;
                // 响应数据转化异常
                case CONVERSION:
                    Toaster.showShort((Activity) context, R.string.json_parser_failed);
                    break;
                // HTTP状态错误
                case HTTP:
                    // HTTP failures use a long toast, with the response status code formatted into
                    // the string resource.
                    Toaster.showLong((Activity) context, context.getString(R.string.http_status_code_error, retrofitError.getResponse().getStatus()));
                    break;
                case UNEXPECTED:
                    Toaster.showShort((Activity) context, retrofitError.getCause().getMessage());
                    break;
            }

        } else {
            // 未知异常
            String msg = e.getMessage();
            Toaster.showShort((Activity) context, msg);
        }
    }
}
