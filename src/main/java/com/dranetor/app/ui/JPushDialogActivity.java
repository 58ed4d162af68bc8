/*
 * Shows a push message, passed as JSON in the launching intent, as a modal alert and closes the
 * activity once the alert goes away. onCreate parses the extra and builds the dialog. onResume
 * shows it. The dismiss listener calls finish with no exit animation. onDestroy detaches that
 * listener before dismissing, so the teardown dismissal does not call finish.
 */
package com.dranetor.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.dranetor.app.R;
import com.dranetor.app.model.JPushMessage;
import com.dranetor.app.ui.base.BaseActivity;

public class JPushDialogActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String jsonString = getIntent().getStringExtra("extra_jpush_message");
        JPushMessage jPushMessage = JSON.parseObject(jsonString, JPushMessage.class);
        // When parsing yields no message, the activity ends at once and mAlertDialog stays null,
        // so onResume and onDestroy skip it.
        if (jPushMessage == null) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(jPushMessage.getTitle());
            builder.setMessage(jPushMessage.getContent());
            builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (null != mAlertDialog) {
                        // Dismissing also fires onDismiss while the listener is attached, and
                        // onDismiss runs the same finish steps.
                        mAlertDialog.dismiss();
                    }
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            // The dialog is only created here. It is shown in onResume, so it comes back each time
            // the activity resumes.
            mAlertDialog = builder.create();
            mAlertDialog.setOnDismissListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mAlertDialog) {
            mAlertDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        if (null != mAlertDialog) {
            mAlertDialog.setOnDismissListener(null); // destroyed without the user's dismiss (e.g. rotation): don't finish
            mAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on any dismissal while attached, including a back-key cancel, since a cancelled
        // dialog is also dismissed.
        finish();
        overridePendingTransition(0, 0);
    }
}
