/*
 * Base for fragments, built like BaseActivity but bound to the fragment lifecycle. View fields are
 * filled in onViewCreated. Tracked calls are cancelled and the dialog dismissed in onDestroy,
 * which comes after onDestroyView, so calls can outlive a destroyed view.
 */
package com.dranetor.app.ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranetor.app.api.ApiClient;
import com.dranetor.app.api.ApiService;
import com.dranetor.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Fragment 的基类: onViewCreated 中注入 @ViewById 字段, 进度对话框, 接口服务 API 与随之取消的请求
 */
public class BaseFragment extends Fragment {

    protected final ApiService API = ApiClient.getService();

    private final List<Call<?>> mHttpCalls = new ArrayList<>();
    private ProgressDialog mProgressDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses must call super.onViewCreated before they use injected fields.
        ViewUtils.inject(this, view);
    }

    @Override
    public void onDestroy() {
        for (Call<?> call : mHttpCalls) {
            call.cancel();
        }
        mHttpCalls.clear();
        dismissProgressDialog();
        super.onDestroy();
    }

    protected void addHttpCall(Call<?> call) {
        mHttpCalls.add(call);
    }

    protected void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            // Built with getActivity(), so it must first be shown while the fragment is attached.
            // The same dialog is reused afterwards.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
