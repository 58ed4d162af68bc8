/*
 * Resets an account password through phone SMS verification. Requesting a code checks the phone
 * number, disables the button and asks SMSSDK for a code under country code 86. The registered
 * EventHandler then starts a 60-second countdown on success, or restores the button and toasts on
 * failure. The reset action checks every field in a fixed order and stops at the first problem,
 * then calls UserLogic.resetAccount. On success the callbacks store the returned user and the new
 * password in User and AppConfig, then finish. The SMS handler is registered in onCreate.
 * onDestroy unregisters it and cancels the timer.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.util.Keyboard;
import cn.ixrira.widget.Toaster;
import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.dranetor.app.AppConfig;
import com.dranetor.app.R;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;

public class MobileBindingActivity extends BaseActivity implements UserLogic.ResetAccountCallback {

    @ViewById(R.id.phone)
    private EditText mPhone;

    @ViewById(R.id.verify_code)
    private EditText mVerifyCode;

    @ViewById(R.id.get_verify_code)
    private Button mGetVerificationCode;

    @ViewById(R.id.new_password)
    private EditText mNewPassword;

    @ViewById(R.id.confirm_password)
    private EditText mConfirmPassword;

    /**
     * Runs for 60000 ms and ticks every 1000 ms. The button shows the remaining seconds, so a tick
     * with 59000 ms left shows 59. The cast applies before the division, which is harmless at
     * these sizes.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on every tick keeps the button locked for the whole countdown.
            mGetVerificationCode.setEnabled(false);
            mGetVerificationCode.setText(getString(R.string.next_verify_code_wait, (int) millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            mGetVerificationCode.setEnabled(true);
            mGetVerificationCode.setText(getString(R.string.get_verify_code));
        }
    };

    private EventHandler mSmsEventHandler = new EventHandler() {
        public void beforeEvent(int event, Object data) {

        }

        public void afterEvent(int event, int result, Object data) {
            // Only the get-code event is handled, and every other SMS event is ignored.
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    mCountDownTimer.start();
                } else {
                    // The click disabled the button before sending, so on failure the button has
                    // to be restored here or it stays locked.
                    mCountDownTimer.cancel();
                    mGetVerificationCode.setEnabled(true);
                    mGetVerificationCode.setText(getString(R.string.get_verify_code));
                    Toaster.showShort(MobileBindingActivity.this, "获取验证码失败，请重试！");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // Must be registered before any code request, or the result never reaches
        // mSmsEventHandler.
        SMSSDK.registerEventHandler(mSmsEventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating the button after destruction. Unregistering stops
        // SMS results from reaching this destroyed activity.
        mCountDownTimer.cancel();
        SMSSDK.unregisterEventHandler(mSmsEventHandler);
    }

    public void onClickGetVerificationCode(View view) {
        String mobile = mPhone.getText().toString();
        // mobileUnLegal has already set the field error, so this branch only brings up the
        // keyboard.
        if (mobileUnLegal(mobile)) {
            Keyboard.showSoftInput(mPhone);
        } else {
            // 获取验证码
            mGetVerificationCode.setEnabled(false);
            // The button was disabled first so it cannot be tapped again while the request is
            // pending. It is re-enabled by the handler on failure, or by the timer when the
            // countdown ends.
            SMSSDK.getVerificationCode("86", mobile, new OnSendMessageHandler() {

                public boolean onSendMessage(String country, String phone) {
                    return false;
                }
            });
        }
    }

    public void onClickResetPassword(View view) {
        String mobile = mPhone.getText().toString();
        String verifyCode = mVerifyCode.getText().toString();
        String newPassword = mNewPassword.getText().toString();
        String confirmPassword = mConfirmPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;
        // mobileUnLegal sets the phone error itself, so this branch only records cancel and focus.
        if (mobileUnLegal(mobile)) {
            cancel = true;
            focusView = mPhone;
        } else if (TextUtils.isEmpty(verifyCode)) {
            ViewUtils.setError(mVerifyCode, getString(R.string.error_required_verify_code));
            cancel = true;
            focusView = mVerifyCode;
        } else if (TextUtils.isEmpty(newPassword)) {
            ViewUtils.setError(mNewPassword, getString(R.string.error_required_new_password));
            cancel = true;
            focusView = mNewPassword;
        } else if (mNewPassword.length() < 6) {
            ViewUtils.setError(mNewPassword, getString(R.string.error_incorrect_new_password));
            cancel = true;
            focusView = mNewPassword;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ViewUtils.setError(mConfirmPassword, getString(R.string.error_required_confirm_password));
            cancel = true;
            focusView = mConfirmPassword;
        } else if (mConfirmPassword.length() < 6) {
            ViewUtils.setError(mConfirmPassword, getString(R.string.error_incorrect_confirm_password));
            cancel = true;
            focusView = mConfirmPassword;
        } else if (!confirmPassword.equals(newPassword)) {
            ViewUtils.setError(mConfirmPassword,
                    getString(R.string.error_confirm_password_not_match));
            cancel = true;
            focusView = mConfirmPassword;
        }

        if (cancel) {
            Keyboard.showSoftInput(focusView);
        } else {
            showProgressDialog("正在绑定手机...");
            // Each callback below closes the progress dialog opened above.
            UserLogic.resetAccount(verifyCode, mobile, newPassword, this);
        }
    }

    /**
     * Returns true and sets the matching error on mPhone when the number is empty or fails
     * TextUtils.isMobile. It returns false only for a number that passes both checks.
     */
    private boolean mobileUnLegal(String mobile) {
        boolean unLegal = true;
        if (TextUtils.isEmpty(mobile)) {
            ViewUtils.setError(mPhone, getString(R.string.error_required_phone));
        } else if (!TextUtils.isMobile(mobile)) {
            ViewUtils.setError(mPhone, getString(R.string.error_incorrect_phone));
        } else {
            unLegal = false;
        }
        return unLegal;
    }

    @Override
    public void onResetAccountSuccess(User user, String successMsg) {
        Toaster.showShort(this, successMsg);
        dismissProgressDialog();
        User.setCurrentUser(user);
        AppConfig.setUsername(user.getAccount());
        // The callback does not carry the password, so it is read again from the field that was
        // checked before the request.
        AppConfig.setPassword(mNewPassword.getText().toString());
        // Closes this screen and returns to whichever activity started it.
        finish();
    }

    @Override
    public void onResetAccountFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onResetAccountError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }
}
