/*
 * Binds a post row in a user's posts or favorited posts: the cover thumbnail, the text and the
 * creation date as yyyy.MM.dd. A null post leaves all three views unchanged.
 */
package com.dranetor.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.PostItem;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.DateUtils;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

/**
 * 创意列表项 (某人的创意, 收藏的创意)
 */
public class UserPostViewHolder extends ViewHolder {

    @ViewById(R.id.cover)
    private ImageView mCover;
    @ViewById(R.id.content)
    private TextView mContent;
    @ViewById(R.id.created_at)
    private TextView mCreatedAt;

    public UserPostViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Post post) {
        if (post != null) {
            PostItem cover = post.getCover_post_item();
            // A post without a cover item passes an empty string to ViewUtils instead of
            // dereferencing null.
            ViewUtils.setImageURI(itemView.getContext(), cover != null ? cover.getImage_thumb_url() : "", mCover);
            mContent.setText(post.getContent());
            mCreatedAt.setText(DateUtils.format("yyyy.MM.dd", post.getCreated_at()));
        }
    }
}
