/*
 * Fills one row of an address list from a MyAddress, hiding the address line when its text is
 * empty. The second bind overload repeats that logic and also shows or hides a selection mark, for
 * lists that track a chosen address.
 */
package com.dranetor.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;

import com.dranetor.app.R;
import com.dranetor.app.model.MyAddress;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;

public class AddressViewHolder extends ViewHolder {

    @ViewById(R.id.title)
    private TextView mTitle;

    @ViewById(R.id.address)
    private TextView mAddress;

    @ViewById(R.id.select)
    private ImageView mSelect;

    public AddressViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(MyAddress myAddress) {
        mTitle.setText(myAddress.getTitle());
        // The view is hidden rather than just left unchanged because holders are recycled, and a
        // row that showed an address before must collapse for one without.
        if (TextUtils.isEmpty(myAddress.getAddress())) {
            ViewUtils.setGone(mAddress, true);
        } else {
            mAddress.setText(myAddress.getAddress());
            ViewUtils.setGone(mAddress, false);
        }
    }

    public void bind(MyAddress myAddress, boolean isSelect) {
        mTitle.setText(myAddress.getTitle());
        if (TextUtils.isEmpty(myAddress.getAddress())) {
            ViewUtils.setGone(mAddress, true);
        } else {
            mAddress.setText(myAddress.getAddress());
            ViewUtils.setGone(mAddress, false);
        }

        // GONE rather than INVISIBLE, so an unselected row frees the icon's space.
        if (isSelect)
            mSelect.setVisibility(View.VISIBLE);
        else
            mSelect.setVisibility(View.GONE);
    }

}
