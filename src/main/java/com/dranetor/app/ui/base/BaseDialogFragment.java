/*
 * Base for dialog fragments. It fills view fields from the created view via ViewUtils.inject, and
 * it cancels every call given to addHttpCall when the fragment is destroyed, not when its view is.
 */
package com.dranetor.app.ui.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dranetor.app.api.ApiClient;
import com.dranetor.app.api.ApiService;
import com.dranetor.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 对话框 Fragment 的基类: onViewCreated 中注入 @ViewById 字段, 接口服务 API 与随之取消的请求
 */
public class BaseDialogFragment extends DialogFragment {

    protected final ApiService API = ApiClient.getService();

    private final List<Call<?>> mHttpCalls = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injects against the fragment's view, so fields can be used in a subclass's onViewCreated
        // after it calls super.
        ViewUtils.inject(this, view);
    }

    @Override
    public void onDestroy() {
        for (Call<?> call : mHttpCalls) {
            call.cancel();
        }
        mHttpCalls.clear();
        super.onDestroy();
    }

    protected void addHttpCall(Call<?> call) {
        mHttpCalls.add(call);
    }
}
