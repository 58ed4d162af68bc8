/*
 * Activity screen whose creation only delegates to BaseActivity, adding nothing of its own.
 */
package com.dranetor.app.ui;

import android.os.Bundle;

import com.dranetor.app.ui.base.BaseActivity;

public class ReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires this super call, and omitting it throws SuperNotCalledException.
        super.onCreate(savedInstanceState);
    }
}
