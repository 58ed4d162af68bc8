/*
 * Renders one wallet record as a row: the description, the creation time exactly as received, and
 * the amount converted from cents to yuan with an explicit sign.
 */
package com.dranetor.app.ui.vh;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.UserWalletRecord;
import com.dranetor.app.ui.base.ViewHolder;

import org.ixrira.annotation.ViewById;

import java.util.Locale;

/** 余额明细的一条: 说明, 时间, 金额 (分, 收入为正) */
public class BalanceDetailViewHolder extends ViewHolder {
    @ViewById(R.id.description)
    private TextView mDescription;

    @ViewById(R.id.created_at)
    private TextView mCreatedAt;

    @ViewById(R.id.amount)
    private TextView mAmount;

    public BalanceDetailViewHolder(View itemView, Context context) {
        super(itemView);
    }

    public void bind(UserWalletRecord data) {
        mDescription.setText(data.getDescription());
        mCreatedAt.setText(data.getCreated_at());
        // The amount is in cents, and dividing by 100.0 keeps the fraction. %+.2f always prints a
        // sign, so 1250 shows +12.50 and -300 shows -3.00. Locale.CHINA keeps the decimal
        // separator a dot.
        mAmount.setText(String.format(Locale.CHINA, "%+.2f", data.getAmount() / 100.0));
    }
}
