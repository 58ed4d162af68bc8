/*
 * Binds one row of a followers or following list: avatar, name, a mutual-follow mark and a
 * follow/cancel button. A followed user is shown with their real name and thumbnail avatar. An
 * unfollowed user is shown anonymously, with a colored background in place of the avatar. A row
 * for the current user is overridden with their own name and avatar, and its button is hidden.
 * Button clicks go to the caller's listener along with the row's user and positions.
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
 * 关注者/粉丝
 */
public class UserFollowersViewHolder extends ViewHolder {

    @ViewById(R.id.avatar)
    private ImageView mAvatar;
    @ViewById(R.id.name)
    private TextView mName;
    @ViewById(R.id.mutual_follow)
    private TextView mMutualFollow;
    @ViewById(R.id.btn_follow_or_cancel)
    private Button mFollowOrCancel;

    public UserFollowersViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Leaves the row untouched when follower is null. The avatar image, the mutual mark and the
     * button are reset first so a recycled row does not keep an earlier user's state.
     */
    public void bind(final User follower, final OnFollowersItemClickListener listener,int isOtherUser) {
        if (follower != null) {
            mMutualFollow.setVisibility(View.GONE);
            mAvatar.setImageResource(0);
            mFollowOrCancel.setVisibility(View.VISIBLE);
            // The mutual mark needs both directions: the user follows the viewer and the viewer
            // follows the user.
            if (follower.is_follow_me()&&follower.isFollowed()) {
                mMutualFollow.setVisibility(View.VISIBLE);
            }
            if(isOtherUser!=0) {
                if (follower.isFollowed()) {
                    mName.setText(follower.getName());
                    ViewUtils.setAvatarURI(itemView.getContext(), follower.getAvatar_thumb_url(), mAvatar);
                    mFollowOrCancel.setText("已关注");
                } else {
                    mAvatar.setImageResource(0);
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so getAvatar_color() must return a color such as "#RRGGBB".
                    mAvatar.setBackgroundColor(Color.parseColor(follower.getAvatar_color()));
                    mName.setText("匿名用户");
                    mFollowOrCancel.setText("关注");
                }
            }else {
                if (follower.isFollowed()) {
                    mName.setText(follower.getName());
                    ViewUtils.setAvatarURI(itemView.getContext(), follower.getAvatar_thumb_url(), mAvatar);
                    mFollowOrCancel.setText("已关注");
                } else {
                    mAvatar.setImageResource(0);
                    mAvatar.setBackgroundColor(Color.parseColor(follower.getAvatar_color()));
                    mName.setText("匿名用户");
                    mFollowOrCancel.setText("关注");
                }
            }
            // 头像为自己显示原本的头像
            if (follower.getId() == Auth.getCurrentUserId()) {
                mName.setText(Auth.getCurrentUser().getName());
                mFollowOrCancel.setVisibility(View.GONE);
                mAvatar.setImageResource(0);
                ViewUtils.setAvatarURI(itemView.getContext(), follower.getAvatar_thumb_url(), mAvatar);
            }

            // The follower is captured per bind, while positions are read when the click happens.
            mFollowOrCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClickFollowOrCancel(follower, getLayoutPosition(), getAdapterPosition());
                }
            });
        }
    }

    public interface OnFollowersItemClickListener {
        void onClickFollowOrCancel(User follower, int layoutPosition, int adapterPosition);
    }
}
