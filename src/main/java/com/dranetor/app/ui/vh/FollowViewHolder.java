/*
 * Shows one user in a follow list: the avatar thumbnail, a sex icon and the name, all read from
 * the User passed to bind.
 */
package com.dranetor.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dranetor.app.R;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.ViewUtils;

public class FollowViewHolder extends ViewHolder {

    @ViewById(R.id.avatar)
    private RoundedImageView mAvatar;

    @ViewById(R.id.sex)
    private ImageView mSex;

    @ViewById(R.id.name)
    private TextView mName;

    public FollowViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(User following) {
        ViewUtils.setAvatarUrl(following.getAvatar_thumb_url(), mAvatar);
        // Only a sex value of 0 selects the female icon; every other value, including unexpected
        // ones, gets the male icon.
        if (following.getSex() == 0) {
            mSex.setImageResource(R.drawable.icn_female_small);
        } else {
            mSex.setImageResource(R.drawable.icn_male_small);
        }
        mName.setText(following.getName());
    }
}
