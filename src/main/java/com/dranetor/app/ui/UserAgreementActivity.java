/*
 * Shows a fixed screen whose whole content is the activity_user_agreement layout, with the
 * portrait lock and activity tracking that BaseActivity adds.
 */
package com.dranetor.app.ui;

import android.os.Bundle;

import com.dranetor.app.R;
import com.dranetor.app.ui.base.BaseActivity;

//用户协议页面 (注册页的链接)
public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
    }
}
