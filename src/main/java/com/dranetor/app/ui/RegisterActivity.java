/*
 * Registration screen that checks a phone number, a password and an SMS code, then creates the
 * account through the API. Code requests go through SMSSDK, and its event handler either starts a
 * 60 second countdown on the code button or resets the button and shows a toast. A successful
 * registration stores the session cookie, the credentials and the returned user, opens
 * HomeActivity and posts a UserAuthEvent on the default EventBus. onCreate registers the SMS
 * handler, and onDestroy cancels the timer and unregisters the handlers.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.dranetor.app.AppConfig;
import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.UserAuthEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.ErrorUtils;
import com.dranetor.app.util.TextUtils;

import org.ixrira.annotation.ViewById;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {

    @ViewById(R.id.mobile)
    private EditText mMobile;
    @ViewById(R.id.password)
    private EditText mPassword;
    @ViewById(R.id.verify_code)
    private EditText mVerify_code;
    @ViewById(R.id.register_onlogin)
    private TextView mLogin;
    @ViewById(R.id.get_verify_code)
    Button mGetVerifyCode;
    @ViewById(R.id.user_agreement)
    private TextView mUserAgreement;
    @ViewById(R.id.privacy_policy)
    private TextView mPrivacyPolicy;

    /**
     * Counts down 60000 ms in 1000 ms ticks. Each tick keeps the button disabled and shows the
     * remaining seconds, so 59000 ms left shows 59, and onFinish re-enables the button with its
     * normal label.
     */
    CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetVerifyCode.setEnabled(false);
            // The cast applies to millisUntilFinished before the division, so this is integer
            // division and the fraction is dropped.
            mGetVerifyCode.setText(getString(R.string.get_verification_code_wait, (int) millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            mGetVerifyCode.setEnabled(true);
            mGetVerifyCode.setText(getString(R.string.get_verify_code));
        }
    };

    private EventHandler mSmsEventHandler = new EventHandler() {
        // beforeEvent has nothing to do; only afterEvent reacts.
        @Override
        public void beforeEvent(int event, Object data) {

        }

        @Override
        public void afterEvent(int event, int result, Object data) {
            // Only the code-request event is handled and other SMSSDK events are ignored. On
            // success only the timer is started, and it keeps the button disabled because onTick
            // disables it on every tick.
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    mCountDownTimer.start();
                } else {
                    // Widget changes must run on the UI thread, so the failure path is posted with
                    // runOnUiThread. It cancels any running countdown and restores the button so
                    // the user can ask again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCountDownTimer.cancel();
                            mGetVerifyCode.setEnabled(true);
                            mGetVerifyCode.setText(getString(R.string.get_verify_code));
                            Toast.makeText(RegisterActivity.this, "获取验证码失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Registered here, before any code request can be made, so that request results reach
        // mSmsEventHandler.
        SMSSDK.registerEventHandler(mSmsEventHandler);

        mUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, UserAgreementActivity.class));
            }
        });

        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, PrivacyPolicyActivity.class));
            }
        });

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from touching the button after the screen is
        // destroyed.
        mCountDownTimer.cancel();
        SMSSDK.unregisterAllEventHandler();
    }

    public void onClickRegister(View view) {
        String mobile = mMobile.getText().toString();
        String password = mPassword.getText().toString();
        String verify_code = mVerify_code.getText().toString();

        // Checks run in order and stop at the first failure. An empty or a malformed number both
        // show error_register_phone, the password is required with at least 6 characters, and the
        // code needs at least 4 characters. Example: a valid number with password "abc12" and code
        // "1234" fails on the password length.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getResources().getString(R.string.error_register_phone), Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isMobile(mobile)) {
            Toast.makeText(this, getResources().getString(R.string.error_register_phone), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.error_required_password), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(this, getResources().getString(R.string.error_password_too_short), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(verify_code) || verify_code.length() < 4) {
            Toast.makeText(this, getResources().getString(R.string.error_required_verify_code), Toast.LENGTH_SHORT).show();
        } else {
            // The progress dialog opened here is closed in both register callbacks.
            showProgressDialog("正在注册...");
            register(mobile, password, verify_code);
        }

    }

    public void onClickGetVerifyCode(View view) {
        String mobile = mMobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getResources().getString(R.string.error_required_phone), Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isMobile(mobile)) {
            Toast.makeText(this, getResources().getString(R.string.error_incorrect_phone), Toast.LENGTH_SHORT).show();
        } else {
            // The button is disabled before the request so it cannot be pressed twice; afterEvent
            // then either starts the countdown or re-enables it.
            mGetVerifyCode.setEnabled(false);
            SMSSDK.getVerificationCode("86", mobile, new OnSendMessageHandler() {
                @Override
                public boolean onSendMessage(String country, String phone) {
                    return false;
                }
            });
        }
    }

    private void register(final String mobile, final String password, String verify_code) {
        Call<Result<User>> callRegister = API.register(mobile, password, verify_code, "android");
        callRegister.enqueue(new Callback<Result<User>>() {
            @Override
            public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
                // Dismissed first so the dialog closes whatever the outcome.
                dismissProgressDialog();
                if (ErrorUtils.isSuccessful(RegisterActivity.this, response)) {
                    Result<User> result = response.body();
                    if (result.isSuccess()) {
                        // Keeps the Set-Cookie header of this response in ApiClient for later
                        // requests.
                        ApiClient.setCookie(response.headers().get("Set-Cookie"));
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.sign_up_success), Toast.LENGTH_SHORT).show();

                        // The mobile and password are saved in AppConfig as entered, and the
                        // returned user becomes the current user before HomeActivity starts and
                        // UserAuthEvent(1) is posted.
                        AppConfig.setUsername(mobile);
                        AppConfig.setPassword(password);
                        Auth.setCurrentUser(result.getData());

                        Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
                        startActivity(intent);

                        EventBus.getDefault().post(new UserAuthEvent(1));
                    } else {
                        // A rejected registration clears any current user before the errors are
                        // shown.
                        Auth.setCurrentUser(null);
                        ErrorUtils.show(RegisterActivity.this, result.getErrors());
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<User>> call, Throwable t) {
                dismissProgressDialog();
                ErrorUtils.show(RegisterActivity.this, t);
            }
        });

        addHttpCall(callRegister);
    }


}
