/*
 * Registers a new account from a phone number, a password and an SMS verification code, and can
 * also carry social account ids that the launching intent passes in. Asking for a code goes
 * through SMSSDK, and its result comes back to the registered event handler. On success that
 * handler starts a 60-second countdown that keeps the send button disabled; on failure it
 * re-enables the button at once. Signing up validates the fields, shows a progress dialog and
 * calls UserLogic.signUp. When that succeeds it logs in with the same phone and password, and only
 * the login result dismisses the dialog and returns home.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.util.Keyboard;
import cn.ixrira.widget.Toaster;
import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.dranetor.app.R;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.ActivityUtils;
import com.dranetor.app.util.THKeybordUtils;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;

public class SignUpActivity extends BaseActivity implements UserLogic.SignUpCallback, UserLogic.LoginCallback {

    private static final String TAG = SignUpActivity.class.getSimpleName();

    /**
     * Intent extra keys under which callers pass the social account ids. Any id that is absent
     * reads as null and is forwarded as null to signUp and login.
     */
    public static final String WX_UID = "wx_uid";
    public static final String WB_UID = "wb_uid";
    public static final String QQ_UID = "qq_uid";

    @ViewById(R.id.id_toolbar)
    private Toolbar mToolBar;

    @ViewById(R.id.account)
    private EditText mAccount;

    @ViewById(R.id.password)
    private EditText mPassword;

    @ViewById(R.id.verify_code)
    private EditText mVerifyCode;

    @ViewById(R.id.send_verify_code)
    private TextView mGetVerificationCode;

    /**
     * Read once in onCreate and sent unchanged with both the sign-up request and the login that
     * follows it.
     */
    private String qq_uid;
    private String wb_uid;
    private String wx_uid;

    /**
     * Runs for 60 seconds with one tick per second. It is started only after SMSSDK reports that
     * the code was requested, and while it runs the send button stays disabled and shows the
     * seconds left.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mGetVerificationCode.setEnabled(false);
            // The cast applies to millisUntilFinished before the division, so 59800 ms left
            // becomes 59800 / 1000 = 59 shown seconds.
            mGetVerificationCode.setText(getString(R.string.get_verification_code_wait, (int) millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            mGetVerificationCode.setEnabled(true);
            mGetVerificationCode.setText(getString(R.string.get_verify_code));
        }
    };

    /**
     * Receives the outcome of getVerificationCode; any other SMSSDK event is ignored here.
     */
    private EventHandler mSmsEventHandler = new EventHandler() {

        public void beforeEvent(int event, Object data) {
        }

        public void afterEvent(int event, int result, Object data) {
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    mCountDownTimer.start();
                } else {
                    // On failure the timer is cancelled and the button restored, which undoes the
                    // disable done in onClickSendCode so the user can ask again.
                    mCountDownTimer.cancel();
                    mGetVerificationCode.setEnabled(true);
                    mGetVerificationCode.setText(getString(R.string.get_verify_code));
                    Toaster.showShort(SignUpActivity.this, "获取验证码失败，请重试！");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // Registered here and unregistered in onDestroy, so SMS results reach this handler only
        // while the activity exists.
        SMSSDK.registerEventHandler(mSmsEventHandler);

        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.icn_nav_back);
        ab.setTitle(null);
        ab.setDisplayHomeAsUpEnabled(true);

        wx_uid = getIntent().getStringExtra(WX_UID);
        wb_uid = getIntent().getStringExtra(WB_UID);
        qq_uid = getIntent().getStringExtra(QQ_UID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and unregistering stops later ticks or SMS results from touching
        // this destroyed activity's views.
        mCountDownTimer.cancel();
        SMSSDK.unregisterEventHandler(mSmsEventHandler);
    }

    /**
     * Returns true when the number is invalid, meaning empty or rejected by TextUtils.isMobile,
     * and in either case sets the matching error on the account field.
     */
    private boolean mobileUnLegal(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            ViewUtils.setError(mAccount, getString(R.string.error_required_phone));
            return true;
        } else if (!TextUtils.isMobile(mobile)) {
            ViewUtils.setError(mAccount, getString(R.string.error_incorrect_phone));
            return true;
        }

        return false;
    }

    public void onClickSendCode(View view) {
        String mobile = mAccount.getText().toString();
        // For an invalid number the keyboard opens on the account field so it can be corrected.
        // Otherwise the button is disabled at once to block repeat taps until the SMS result
        // arrives.
        if (mobileUnLegal(mobile)) {
            Keyboard.showSoftInput(mAccount);
        } else {
            mGetVerificationCode.setEnabled(false);
            // "86" is passed as the country for the phone number.
            SMSSDK.getVerificationCode("86", mobile, new OnSendMessageHandler() {
                @Override
                public boolean onSendMessage(String country, String phone) {
                    return false;
                }
            });
        }
    }

    /**
     * Checks the phone, then the password, then the code, and stops at the first failure with an
     * error on that field. For example, password "abc12" fails at length 5 < 6, so the code is
     * never checked.
     */
    public void onClickSignUp(View view) {
        String phone = mAccount.getText().toString();
        String password = mPassword.getText().toString();
        String code = mVerifyCode.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ViewUtils.setError(mAccount, getResources().getString(R.string.error_required_phone));
            return;
        } else if (!TextUtils.isMobile(phone)) {
            ViewUtils.setError(mAccount, getResources().getString(R.string.error_incorrect_phone));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ViewUtils.setError(mPassword, getResources().getString(R.string.error_required_password));
            return;
        } else if (password.length() < 6) {
            ViewUtils.setError(mPassword, getResources().getString(R.string.error_incorrect_password));
            return;
        }

        // An empty code and one shorter than 4 characters show the same required-code error.
        if (TextUtils.isEmpty(code)) {
            ViewUtils.setError(mVerifyCode, getResources().getString(R.string.error_required_verify_code));
            return;
        } else if (code.length() < 4) {
            ViewUtils.setError(mVerifyCode, getResources().getString(R.string.error_required_verify_code));
            return;
        }

        // The dialog stays up through sign-up and the login after it; each failure or error
        // callback of either step dismisses it.
        showProgressDialog("正在注册...");
        UserLogic.signUp(phone, password, wx_uid, wb_uid, qq_uid, code, this);
    }

    @Override
    public void onSignUpSuccess(String successMessage, String meinum) {
        // Logs in with the fields' current values and the same social ids, with this activity
        // receiving the login callbacks.
        UserLogic.login(mAccount.getText().toString(), mPassword.getText().toString(), wx_uid, wb_uid, qq_uid, this, this);
    }

    @Override
    public void onSignUpFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        Toaster.showShort(SignUpActivity.this, errorMessage);
    }

    @Override
    public void onSignUpError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // On each finger-down the keyboard is hidden when THKeybordUtils says the touch should
        // hide it and a view has focus. The event always continues to the normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();
            if (THKeybordUtils.isShouldHideInput(v, event) && v != null) {
                THKeybordUtils.hideSoftInput(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Nothing to do, since the progress dialog is already showing from onClickSignUp.
     */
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
        Toaster.showShort(SignUpActivity.this, errorMessage);
    }

    @Override
    public void onLoginError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }
}
