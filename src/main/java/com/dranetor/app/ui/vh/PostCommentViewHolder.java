package com.dranetor.app.ui.vh;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.PostComment;
import com.dranetor.app.model.PostItem;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

public class PostCommentViewHolder extends ViewHolder {

    @ViewById(R.id.avatar)
    private ImageView avatar;

    @ViewById(R.id.post_content)
    private TextView post_content;

    @ViewById(R.id.content)
    private TextView content;

    @ViewById(R.id.floor)
    private TextView floor;

    @ViewById(R.id.image)
    private ImageView image;

    @ViewById(R.id.post_comment_head_cover)
    private ImageView cover;

    @ViewById(R.id.tv_comment_count)
    private TextView comment_count;

    @ViewById(R.id.btn_comment)
    private Button comment;


    public PostCommentViewHolder(View itemView) {
        super(itemView);
    }

    public void bindHead(Post post, OnCommentPageClickListener listener) {
        if (post != null) {
            post_content.setText(post.getContent().trim());
            PostItem postItem = post.getCover_post_item();
            // An empty URL is used when the post has no cover item.
            String imageUrl = "";
            if (postItem != null) {
                imageUrl = postItem.getImage_thumb_url();
            }
            ViewUtils.setImageURI(itemView.getContext(), imageUrl, image);
            comment.setOnClickListener((view) -> {
                if (post != null) {
                    // The head button always reports a null comment, and the listener must be
                    // non-null.
                    listener.onClickComment(null);
                }
            });
            // For example, 3 comments shows "3个评论".
            comment_count.setText(post.getComment_count() + "个评论");
        }
    }

    public void bind(PostComment postComment, OnCommentPageClickListener listener) {
        // postComment must be non-null; unlike bindHead, there is no null check.
        final User user = postComment.getUser();
        String userAvatarUrl = "";
        if (user != null) {
            userAvatarUrl = user.getAvatar_thumb_url();
            // Positions are read when the click happens, not when the row is bound.
            avatar.setOnClickListener((view) -> listener.onClickAvatar(user, getLayoutPosition(), getAdapterPosition()));
        } else {
            // A no-op listener replaces any click handler left from an earlier binding of this
            // reused holder.
            avatar.setOnClickListener((view) -> {
            });
        }
        // Real avatars only for followed users and the current user; others get a colour placeholder
        if (user == null || user.isFollowed() || user.getId() == Auth.getCurrentUserId()) {
            ViewUtils.setAvatarURI(itemView.getContext(), userAvatarUrl, avatar);
        } else {
            // Clearing the image lets the background colour act as the placeholder. The avatar
            // colour must be a string that Color.parseColor accepts, such as "#RRGGBB", or this
            // throws.
            avatar.setImageResource(0);
            avatar.setBackgroundColor(Color.parseColor(user.getAvatar_color()));
        }
        content.setText(postComment.getContent());
        // For example, floor 5 shows "5楼".
        floor.setText(postComment.getFloor() + "楼");

    }

    public interface OnCommentPageClickListener {
        void onClickComment(PostComment postComment);

        void onClickAvatar(User user, int layoutPosition, int adapterPosition);

        void onClickAtUser(TextView textView);
    }
}
