/*
 * Dialog that asks for a recharge amount for a given user and, once the amount passes validation,
 * opens SelectDialogFragment with the user, the user id and the amount, then closes itself. The
 * user JSON and id come from the fragment arguments read in onCreate and are passed on unchanged.
 * The keyboard opens when the view is created and is closed before each dismissal.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseDialogFragment;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

public class RechargeDialogFragment extends BaseDialogFragment {

    @ViewById(R.id.recharge_amount)
    private EditText mAmount;
    @ViewById(R.id.btn_sure)
    private Button mSure;
    @ViewById(R.id.btn_cancel)
    private ImageButton mCancel;
    private User mUser;
    private String mUser_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        // The arguments must hold both keys before the dialog is shown; the user is parsed here
        // and serialized again for the next dialog.
        mUser = User.parse(getArguments().getString("extra_user"));
        mUser_id = getArguments().getString("extra_user_id");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recharge_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtils.openKeybord(mAmount, getActivity());

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.closeKeybord(mAmount, getActivity());
                dismiss();
            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String input = mAmount.getText().toString().trim();

                // The regex runs first, so Integer.valueOf only ever sees one to three digits and
                // cannot overflow. Example: "150" passes the regex but fails the 100 limit, "0"
                // fails the lower limit, "1000" fails the regex, and "05" is accepted as 5, though
                // the string "05" is what gets passed on.
                if (TextUtils.isEmpty(input)) {
                    Toast.makeText(getActivity(), "请输入金额", Toast.LENGTH_SHORT).show();
                } else if (!input.matches("\\d{1,3}") || Integer.valueOf(input) < 1 || Integer.valueOf(input) > 100) {
                    Toast.makeText(getActivity(), "充值金额限制1元~100元之间", Toast.LENGTH_SHORT).show();
                } else {
                    // The validated amount goes on as the original string, together with the same
                    // user data, to SelectDialogFragment. That dialog is shown through the
                    // activity's fragment manager because this one dismisses itself right after.
                    Bundle data = new Bundle();
                    data.putString("extra_user", mUser.toJSONString());
                    data.putString("extra_user_id", mUser_id);
                    data.putString("extra_order_amount", input);

                    final SelectDialogFragment selectDialogFragment = new SelectDialogFragment();
                    selectDialogFragment.setArguments(data);
                    selectDialogFragment.show(getActivity().getSupportFragmentManager(), "SelectDialogFragment");

                    ViewUtils.closeKeybord(mAmount, getActivity());

                    dismiss();
                }
            }
        });
    }
}
