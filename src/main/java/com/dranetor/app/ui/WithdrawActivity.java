/*
 * Withdrawal screen: after inflating its layout, it limits the cash field with the decimal-length
 * filter from TextUtils.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import com.dranetor.app.R;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.TextUtils;

import org.ixrira.annotation.ViewById;

//提现页面

public class WithdrawActivity extends BaseActivity {
    @ViewById(R.id.cash)
    private EditText mCash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // setFilters replaces any filters declared in the layout, so this one filter is the only
        // one applied.
        mCash.setFilters(new InputFilter[]{TextUtils.decimalLengthFilter});

    }

}
