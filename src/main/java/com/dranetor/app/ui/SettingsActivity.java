/*
 * Settings screen: it hides the logout entry when no user is logged in, opens
 * MobileBindingActivity, and on logout calls UserLogic.logout and then closes itself.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.view.View;

import cn.ixrira.annotation.ViewById;

import com.dranetor.app.R;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.ActivityUtils;
import com.dranetor.app.util.ViewUtils;

/**
 * 设置: 绑定手机 / 设置新密码 (MobileBindingActivity), 退出登录
 */
public class SettingsActivity extends BaseActivity {

    @ViewById(R.id.logout)
    private View mLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs after setContentView, because BaseActivity's inject step runs on that content
        // change and mLogout is read here. The view is gone exactly when checkIsLogged reports
        // false.
        ViewUtils.setGone(mLogout, !UserLogic.checkIsLogged(this, false));
    }

    /**
     * Both click methods take a single View, which is the form an android:onClick layout attribute
     * needs.
     */
    public void onClickBindMobile(View view) {
        ActivityUtils.startActivity(this, MobileBindingActivity.class);
    }

    public void onClickLogout(View view) {
        UserLogic.logout(this);
        finish();
    }
}
