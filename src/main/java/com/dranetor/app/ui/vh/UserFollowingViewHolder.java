/*
 * Binds one user row. The avatar and name are shown only for a followed user or the current user;
 * anyone else gets a coloured blank avatar and an anonymous label. The action button is hidden for
 * the current user. Otherwise isOtherUser decides whether the button sends a private message or
 * follows. Clicks report the user with the holder's layout and adapter positions, read at click
 * time.
 */
package com.dranetor.app.ui.vh;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

/**
 * 关注的人: 我的关注列表里私信, 别人的关注列表里关注 (未关注的人匿名显示)
 */
public class UserFollowingViewHolder extends ViewHolder {

    @ViewById(R.id.avatar)
    private ImageView mAvatar;
    @ViewById(R.id.name)
    private TextView mName;
    @ViewById(R.id.btn_action)
    private Button mAction;

    public UserFollowingViewHolder(View itemView) {
        super(itemView);
    }

    /** isOtherUser: 0 = 我的关注 (私信), 其他 = 别人的关注 (关注) */
    public void bind(final User user, final OnFollowingItemClickListener listener, int isOtherUser) {
        // A null user returns without touching the views, so they keep what was bound before.
        if (user != null) {
            boolean self = user.getId() == Auth.getCurrentUserId();
            // Clears any image from an earlier binding before either branch sets the avatar.
            mAvatar.setImageResource(0);
            if (user.isFollowed() || self) {
                mName.setText(user.getName());
                mAvatar.setBackgroundColor(Color.TRANSPARENT);
                ViewUtils.setAvatarURI(itemView.getContext(), user.getAvatar_thumb_url(), mAvatar);
            } else {
                // Color.parseColor throws for a colour string it cannot parse, including null.
                mAvatar.setBackgroundColor(Color.parseColor(user.getAvatar_color()));
                mName.setText("匿名用户");
            }
            mAction.setVisibility(self ? View.GONE : View.VISIBLE);
            if (isOtherUser == 0) {
                mAction.setText("私信");
                // A listener is set on every bind, replacing the one left by the row's previous
                // user.
                mAction.setOnClickListener(v -> listener.onClickSendPrivateMessage(user, getLayoutPosition(), getAdapterPosition()));
            } else {
                // On another user's list the label reflects isFollowed at bind time; what a click
                // does is up to the listener.
                mAction.setText(user.isFollowed() ? "已关注" : "关注");
                mAction.setOnClickListener(v -> listener.onClickFollower(user, getLayoutPosition(), getAdapterPosition()));
            }
        }
    }

    public interface OnFollowingItemClickListener {
        void onClickSendPrivateMessage(User user, int layoutPosition, int adapterPosition);

        void onClickFollower(User user, int layoutPosition, int adapterPosition);
    }
}
