/*
 * Offers a sign-up or login choice, with three buttons that start a third-party login through
 * UserLogic and two handlers that open the separate SignUpActivity and LoginActivity screens. Each
 * button click passes this activity to UserLogic both as the context and as the LoginCallback.
 * Activity results are passed on to UserLogic as well. The callbacks open a progress dialog when
 * the login starts and close it on success, failure or error.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.widget.Toaster;

import com.dranetor.app.R;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.ActivityUtils;

/**
 * 账户登录注册页面
 */
public class LoginSignUpActivity extends BaseActivity implements View.OnClickListener, UserLogic.LoginCallback {
    public static final String TAG = LoginSignUpActivity.class.getSimpleName();
    public static final int LOGIN_QQ = 0;
    public static final int LOGIN_WB = 1;
    public static final int LOGIN_WX = 2;

    /**
     * onCreate calls setOnClickListener on these buttons right after setContentView, so the
     * buttons must be bound by then.
     */
    @ViewById(R.id.id_toolbar)
    private Toolbar mToolBar;

    @ViewById(R.id.login_with_qq)
    private ImageButton mLoginWithQQ;

    @ViewById(R.id.login_with_weibo)
    private ImageButton mLoginWithWeibo;

    @ViewById(R.id.login_with_weixin)
    private ImageButton mLoginWithWeixin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sign_up);

        // The toolbar is set as the action bar first, so getSupportActionBar returns it here; with
        // a null title only the back arrow shows.
        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.icn_nav_back);
        ab.setTitle(null);
        ab.setDisplayHomeAsUpEnabled(true);

        mLoginWithQQ.setOnClickListener(this);
        mLoginWithWeibo.setOnClickListener(this);
        mLoginWithWeixin.setOnClickListener(this);
    }

    /**
     * Takes a View, so it has the shape of a click handler.
     */
    public void onClickSignUpMeixue(View view) {
        ActivityUtils.startActivity(this, SignUpActivity.class);
    }

    public void onClickLoginMeixue(View view) {
        ActivityUtils.startActivity(this, LoginActivity.class);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id reach the default case and do nothing.
        switch (view.getId()) {
            case R.id.login_with_qq:
                UserLogic.loginByQQ(this, this);
                break;
            case R.id.login_with_weibo:
                UserLogic.loginByWeibo(this, this);
                break;
            case R.id.login_with_weixin:
                UserLogic.loginByWeixin(this, this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to UserLogic, whatever the requestCode.
        UserLogic.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginStart() {
        Log.e(TAG, ">>>onLoginStart");
        showProgressDialog("正在登陆...");
    }

    @Override
    public void onLoginSuccess(User user) {
        Log.e(TAG, ">>>onLoginSuccess");

        dismissProgressDialog();
        // On success the dialog closes first, then the app goes back to the home activity.
        ActivityUtils.backHomeActivity();
    }

    @Override
    public void onLoginFailure(int errorCode, String errorMessage) {
        Log.e(TAG, ">>>onLoginFailure");

        dismissProgressDialog();
        // A failure shows the message it was given in a short toast, while an exception goes to
        // HandleErrorsLogic.def instead.
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onLoginError(Exception error) {
        Log.e(TAG, ">>>onLoginError");

        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }
}
