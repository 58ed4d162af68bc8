/*
 * Fills a list row from a User: avatar, name, follow and unfollow buttons, and taps that pass that
 * User to an OnClickFollowListener. Identity shows only for followed users or the signed-in user.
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

public class LikesAndDislikesViewHolder extends ViewHolder {

    public interface OnClickFollowListener {
        void onClickFollow(User user);

        void onClickUnfollow(User user);

        void onClickUser(User user);
    }

    @ViewById(R.id.follow)
    private Button follow;
    @ViewById(R.id.unfollow)
    private Button unfollow;
    @ViewById(R.id.avatar)
    private ImageView avatar;
    @ViewById(R.id.name)
    private TextView name;

    public LikesAndDislikesViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A null user returns early, leaving a recycled row's old content and listeners; mListener
     * must be non-null by the time any bound view is tapped.
     */
    public void bind(User user, OnClickFollowListener mListener) {
        if (user != null) {
            // avatar
            if (user.isFollowed() || user.getId() == Auth.getCurrentUserId()) {
                ViewUtils.setAvatarURI(itemView.getContext(), user.getAvatar_thumb_url(), avatar);
                name.setText(user.getName());
            } else {
                name.setText("匿名用户");
                // Resource 0 clears any earlier image so the color shows; parseColor throws
                // IllegalArgumentException on text it cannot read as a color.
                avatar.setImageResource(0);
                avatar.setBackgroundColor(Color.parseColor(user.getAvatar_color()));
            }
            // For the current user both setGone conditions are true; for anyone else exactly one
            // is, chosen by isFollowed.
            ViewUtils.setGone(follow, user.getId() == Auth.getCurrentUserId() || user.isFollowed());
            ViewUtils.setGone(unfollow, user.getId() == Auth.getCurrentUserId() || !user.isFollowed());
            // click
            avatar.setOnClickListener(v -> mListener.onClickUser(user));
            name.setOnClickListener(v -> mListener.onClickUser(user));
            follow.setOnClickListener(v -> mListener.onClickFollow(user));
            unfollow.setOnClickListener(v -> mListener.onClickUnfollow(user));
        }
    }
}
