/*
 * Fills one cell of the two-column feed of posts: the cover thumbnail, the text and the author
 * avatar. It forwards avatar taps, with the user and both holder positions, to the caller's
 * listener. The two gap views are public so the caller can show or hide column spacing per cell.
 */
package com.dranetor.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.PostItem;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

/**
 * 发现 - 动态 (关注的人的作品, 两列) 的一格: 封面, 内容, 作者头像; left_gap / right_gap 为列间距
 */
public class DynamicViewHolder extends ViewHolder {

    @ViewById(R.id.left_gap)
    public View left_gap;
    @ViewById(R.id.right_gap)
    public View right_gap;
    @ViewById(R.id.cover)
    private ImageView cover;
    @ViewById(R.id.content)
    private TextView content;
    @ViewById(R.id.avatar)
    private ImageView avatar;

    public DynamicViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Post data, OnDynamicItemClickListener listener) {
        if (data != null) {
            PostItem item = data.getCover_post_item();
            // A post without a cover item passes an empty string instead of dereferencing null.
            ViewUtils.setImageURI(itemView.getContext(), item != null ? item.getImage_thumb_url() : "", cover);
            content.setText(data.getContent());
            User user = data.getUser();
            // The avatar load is skipped when the post has no user. The click listener below is
            // still set, and it hands that null user on.
            if (user != null) {
                ViewUtils.setAvatarURI(itemView.getContext(), user.getAvatar_thumb_url(), avatar);
            }
            // Positions are read when the tap happens, not at bind time, so they reflect any moves
            // since binding. The listener must be non-null whenever data is non-null.
            avatar.setOnClickListener(v -> listener.onClickAvatar(user, getLayoutPosition(), getAdapterPosition()));
        }
    }

    public interface OnDynamicItemClickListener {
        void onClickAvatar(User user, int layoutPosition, int adapterPosition);
    }
}
