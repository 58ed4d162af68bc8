/*
 * Login screen for a phone account and password. onClickLogin checks the fields, opens a progress
 * dialog and hands the credentials to UserLogic.login. The outcome comes back through the
 * LoginCallback methods this activity implements. Each outcome callback closes the progress
 * dialog. Success returns to the home activity through ActivityUtils, a failure toasts the
 * returned message, and an exception goes to HandleErrorsLogic. Touch dispatch hides the soft
 * keyboard when THKeybordUtils decides a touch should hide it. The forgot-password action opens
 * MobileBindingActivity.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.util.Keyboard;
import cn.ixrira.widget.Toaster;

import com.dranetor.app.R;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.ActivityUtils;
import com.dranetor.app.util.THKeybordUtils;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;

public class LoginActivity extends BaseActivity implements UserLogic.LoginCallback {

    @ViewById(R.id.id_toolbar)
    private Toolbar mToolBar;

    @ViewById(R.id.account)
    private EditText mAccount;

    @ViewById(R.id.password)
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setSupportActionBar(mToolBar);
        // After setSupportActionBar with a toolbar, getSupportActionBar returns that bar, so ab is
        // used without a null check.
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.icn_nav_back);
        // A null title leaves only the back indicator on the toolbar.
        ab.setTitle(null);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    public void onClickLogin(View view) {
        String account = mAccount.getText().toString();
        String password = mPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that account and password are filled in and the password is long enough.
        if (TextUtils.isEmpty(account)) {
            ViewUtils.setError(mAccount, getResources().getString(R.string.error_required_phone));
            focusView = mAccount;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            ViewUtils.setError(mPassword, getResources().getString(R.string.error_required_password));
            focusView = mPassword;
            cancel = true;
        } else if (password.length() < 6) {
            ViewUtils.setError(mPassword, getResources().getString(R.string.error_incorrect_password));
            focusView = mPassword;
            cancel = true;
        }

        // This check runs whatever the chain above decided. If the account fails isMobile, focus
        // moves to the account field even when a password error was just set. For example, with a
        // non-mobile account and a 3-character password, both errors are set and the account field
        // gets focus.
        if (!TextUtils.isMobile(account)) {
            ViewUtils.setError(mAccount, getResources().getString(R.string.error_incorrect_phone));
            focusView = mAccount;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            Keyboard.showSoftInput(focusView);
        } else {
            showProgressDialog("正在登录...");
            // The activity is passed as both of the last two arguments, and the callbacks below
            // close the progress dialog opened above.
            UserLogic.login(account, password, null, null, null, this, this);
        }
    }


    public void onClickForgetPassword(View view) {
        ActivityUtils.startActivity(this, MobileBindingActivity.class);
    }

    @Override
    public void onLoginStart() {

    }

    @Override
    public void onLoginSuccess(User user) {
        dismissProgressDialog();
        ActivityUtils.backHomeActivity();
    }

    @Override
    public void onLoginFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        // The failure message is shown exactly as it came from UserLogic.
        Toaster.showShort(LoginActivity.this, errorMessage);
    }

    @Override
    public void onLoginError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so the keyboard decision is made once per gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (THKeybordUtils.isShouldHideInput(v, event)) {

                if (v != null) {
                    THKeybordUtils.hideSoftInput(v.getWindowToken(), this);
                }
            }
        }
        // The event is always passed on, so views still get the touch after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(event);
    }
}
