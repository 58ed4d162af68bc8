/*
 * Shows a fixed screen whose whole content is the activity_privacy_policy layout, with the
 * portrait lock and activity tracking that BaseActivity adds.
 */
package com.dranetor.app.ui;

import android.os.Bundle;

import com.dranetor.app.R;
import com.dranetor.app.ui.base.BaseActivity;

//隐私政策页面 (注册页的链接)
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
