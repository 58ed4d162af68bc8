/*
 * Base for the app's activities. It locks portrait, registers with ActivityUtils on create and
 * removes itself on destroy, and fills view fields through ViewUtils.inject whenever the content
 * view is set. Subclasses hand Retrofit calls to addHttpCall so that onDestroy cancels them, and
 * they share one lazily created progress dialog.
 */
package com.dranetor.app.ui.base;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dranetor.app.api.ApiClient;
import com.dranetor.app.api.ApiService;
import com.dranetor.app.util.ActivityUtils;
import com.dranetor.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 页面的基类: 竖屏, 入 Activity 栈, setContentView 后注入 @ViewById 字段, 返回键 (home) 关闭,
 * 进度对话框, 接口服务 API 与随页面销毁而取消的请求
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Used by subclasses as API and fetched once per instance from ApiClient.
     */
    protected final ApiService API = ApiClient.getService();

    private final List<Call<?>> mHttpCalls = new ArrayList<>();
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityUtils.addActivity(this);
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // AppCompat calls this after each setContentView, so injected views can be used right
        // after that call in onCreate.
        ViewUtils.inject(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow closes the screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Only calls passed to addHttpCall are cancelled. Finished calls stay in the list until
        // this point.
        for (Call<?> call : mHttpCalls) {
            call.cancel();
        }
        mHttpCalls.clear();
        // Dismissed here so that the dialog does not outlive the activity.
        dismissProgressDialog();
        ActivityUtils.finishActivity(this);
        super.onDestroy();
    }

    protected void addHttpCall(Call<?> call) {
        mHttpCalls.add(call);
    }

    protected void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // Not cancelable, so only dismissProgressDialog closes it. Later calls reuse the same
            // dialog and just change the message.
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
