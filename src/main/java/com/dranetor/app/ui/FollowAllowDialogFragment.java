/*
 * Shows a small untitled dialog styled with AppTheme_Dialog, whose cancel and confirm buttons both
 * just dismiss it.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.dranetor.app.R;
import com.dranetor.app.ui.base.BaseDialogFragment;

import org.ixrira.annotation.ViewById;

public class FollowAllowDialogFragment extends BaseDialogFragment {
    @ViewById(R.id.btn_cancel)
    private ImageButton mCancel;
    @ViewById(R.id.btn_sure)
    private Button mSure;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_allow_dialog, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Neither button does more than dismiss, so confirming and cancelling have the same effect
        // here.
        mCancel.setOnClickListener(v -> dismiss());
        mSure.setOnClickListener(v -> dismiss());

    }
}
