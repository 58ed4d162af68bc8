/*
 * Splash screen: while its start-up animation runs it tries a background login with saved
 * credentials, and when the animation ends it moves to HomeActivity. The login result is not
 * waited for, so the home screen opens whether login succeeds, fails or is still running.
 */
package com.dranetor.app;

import android.os.Bundle;
import android.view.animation.Animation;

import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.HomeActivity;
import com.dranetor.app.ui.base.StartUpActivity;
import com.dranetor.app.util.ActivityUtils;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;

public class AppStart extends StartUpActivity<Void, Result> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
        ViewUtils.inject(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        String username = AppConfig.getUsername();
        String password = AppConfig.getPassword();
        // Skips login when either saved value is empty, as on first install or after the values
        // were cleared.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
            return;
        // Every callback is empty, so success and failure leave no trace here; the activity itself
        // is passed as the last argument.
        UserLogic.login(username, password, null, null, null, new UserLogic.LoginCallback() {
            @Override
            public void onLoginStart() {

            }

            @Override
            public void onLoginSuccess(User user) {

            }

            @Override
            public void onLoginFailure(int errorCode, String errorMessage) {

            }

            @Override
            public void onLoginError(Exception e) {

            }
        }, this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs regardless of the login outcome.
        ActivityUtils.goHome(this, HomeActivity.class);
    }
}
