/*
 * Binds a new-follower notification to a list row. It sets the avatar, the message text and the
 * creation date. The text turns gray once the notification is read. A real avatar image is loaded
 * only when the sending user is followed; otherwise the image is cleared and the view is filled
 * with the user's avatar colour.
 */
package com.dranetor.app.ui.vh;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Notification;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.DateUtils;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

public class NotificationNewFollowersViewHolder extends ViewHolder {
    private Context mContext;

    @ViewById(R.id.avatar)
    private ImageView mAvatar;

    @ViewById(R.id.content)
    private TextView content;

    @ViewById(R.id.created_at)
    private TextView mCreatedAt;

    public NotificationNewFollowersViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
    }


    public void bind(Notification data) {
        if (data != null) {
            User user = data.getFrom_user();
            if (user != null) {
                // Followed users get their avatar image, loaded through the item view's own
                // context.
                if (user.isFollowed()) {
                    ViewUtils.setAvatarURI(itemView.getContext(), user.getAvatar_url(), mAvatar);
                } else {
                    mAvatar.setImageResource(0);
                    // Color.parseColor throws IllegalArgumentException if the colour string is not
                    // in a form it accepts, such as "#RRGGBB".
                    mAvatar.setBackgroundColor(Color.parseColor(user.getAvatar_color()));
                }
            }
            content.setText(data.getContent());
            mCreatedAt.setText(DateUtils.format("yyyy.MM.dd", data.getCreated_at()));
            // Reset to the foreground colour, then gray it only if read, so a reused row shows the
            // correct state.
            content.setTextColor(mContext.getResources().getColor(R.color.colorForeground));
            if (!data.isUnread()) {
                content.setTextColor(mContext.getResources().getColor(R.color.mx_text_gray));
            }
        }
    }
}
