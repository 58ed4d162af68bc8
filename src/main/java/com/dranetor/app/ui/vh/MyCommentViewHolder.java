/*
 * Shows one of the user's own comments in a list row: the comment text and its date, plus the
 * cover thumbnail and text of the post it was left on. bind writes every view on each call, so it
 * can run again when the holder is reused; a null comment leaves the row untouched. A long press
 * on the row layout goes to the caller's OnLongClickListener.
 */
package com.dranetor.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.PostComment;
import com.dranetor.app.model.PostItem;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.DateUtils;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

public class MyCommentViewHolder extends ViewHolder {


    @ViewById(R.id.comment)
    private TextView mComment;
    @ViewById(R.id.post_content)
    private TextView mPostContent;
    @ViewById(R.id.created_at)
    private TextView mCreatedAt;
    @ViewById(R.id.cover)
    private ImageView mCover;
    @ViewById(R.id.linearLayout)
    private LinearLayout mLinearLayout;

    public MyCommentViewHolder(View view) {
        super(view);
    }

    public void bind(PostComment postComment, OnLongClickListener listener) {
        if (postComment != null) {
            Post post = postComment.getPost();
            if (post != null) {
                // Starts empty so setImageURI is still called when the post has no cover item,
                // replacing whatever the reused view showed before.
                String imageUrl = "";
                PostItem coverPostItem = post.getCover_post_item();
                if (coverPostItem != null) {
                    imageUrl = coverPostItem.getImage_thumb_url();
                }
                ViewUtils.setImageURI(itemView.getContext(), imageUrl, mCover);
                mPostContent.setText(post.getContent());
            } else {
                ViewUtils.setImageURI(itemView.getContext(), "", mCover);
                mPostContent.setText("");
            }
            mComment.setText(postComment.getContent());
            mCreatedAt.setText(DateUtils.format("yyyy.MM.dd", postComment.getCreated_at()));
            // Each bind installs a new lambda, so a long press reports the comment the row shows
            // now; returning true marks the press as handled.
            mLinearLayout.setOnLongClickListener(v -> {
                listener.onLongClick(postComment,getLayoutPosition(),getAdapterPosition());
                return true;
            });
        }
    }

    /**
     * Both positions are read when the press happens, not when bind ran.
     */
    public interface OnLongClickListener {
        void onLongClick(PostComment postComment,int layoutPosition,int adapterPosition);
    }
}
