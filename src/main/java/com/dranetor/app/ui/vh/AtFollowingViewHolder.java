/*
 * Fills a mention-picker row with one followed user's avatar thumbnail and name. The two view
 * fields are bound by resource id through the ViewById annotation.
 */
package com.dranetor.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

/**
 * 选择要@的人: 我关注的人
 */
public class AtFollowingViewHolder extends ViewHolder {

    @ViewById(R.id.avatar)
    private ImageView mAvatar;
    @ViewById(R.id.name)
    private TextView mName;

    public AtFollowingViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(User user) {
        // A null user writes nothing, so the avatar and name keep whatever they last showed.
        if (user != null) {
            ViewUtils.setAvatarURI(itemView.getContext(), user.getAvatar_thumb_url(), mAvatar);
            mName.setText(user.getName());
        }
    }
}
