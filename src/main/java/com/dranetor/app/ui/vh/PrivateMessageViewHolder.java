/*
 * Shows one private message in a row view: its text, its creation time, and the avatar thumbnail
 * of the user passed in with it. The three views are tied to layout ids through @ViewById, and the
 * context kept at construction is used to load the avatar image.
 */
package com.dranetor.app.ui.vh;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.PrivateMessageModel;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

public class PrivateMessageViewHolder extends ViewHolder {
    @ViewById(R.id.message)
    private TextView mMessage;

    @ViewById(R.id.avatar)
    private ImageView mAvatar;

    @ViewById(R.id.message_time)
    private TextView mTime;

    private User user;


    private Context mContext;

    public PrivateMessageViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
    }

    public void bind(
            final PrivateMessageModel data, User mUser) {
        // A null message changes nothing, so the views keep whatever an earlier bind set.
        if (data != null) {
            user = mUser;

            // With no user, the avatar is not cleared either.
            if (user != null) {
                final String avatarUrl = user.getAvatar_thumb_url();
                ViewUtils.setImageURI(mContext, avatarUrl, mAvatar);
            }
            mMessage.setText(data.getContent());
            // The time is shown exactly as String.valueOf gives it, with no date formatting.
            mTime.setText(String.valueOf(data.getCreated_at()));
        }
    }
}
