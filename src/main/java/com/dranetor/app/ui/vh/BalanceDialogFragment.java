/*
 * Dialog that offers either to cancel or to go to the wallet to recharge. The layout is inflated
 * in onCreateView. Both buttons get their listeners only in onViewCreated, after the view exists.
 * Either button closes the dialog.
 */
package com.dranetor.app.ui.vh;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dranetor.app.R;
import com.dranetor.app.ui.WalletActivity;
import com.dranetor.app.ui.base.BaseDialogFragment;

import org.ixrira.annotation.ViewById;

/**
 * 余额不足 (付费关注时): 去钱包充值
 */
public class BalanceDialogFragment extends BaseDialogFragment {

    @ViewById(R.id.btn_recharge)
    private Button mRecharge;
    @ViewById(R.id.btn_cancel)
    private Button mCancel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog title and applies the app's dialog theme. setStyle must run before the
        // dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_balance_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCancel.setOnClickListener(v -> dismiss());
        mRecharge.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WalletActivity.class);
            // A boolean flag for WalletActivity. The key string must match the one WalletActivity
            // reads.
            intent.putExtra("extra_show_balance_dialog", true);
            startActivity(intent);
            // The dialog is dismissed after the wallet starts, so it is gone when the user comes
            // back.
            dismiss();
        });
    }
}
