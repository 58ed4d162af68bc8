/*
 * Binds a like notification to a list row. It shows the liked post's cover thumbnail, the
 * notification text joined to the post text, and the creation date. The text turns gray once the
 * notification is read. The Context passed to the constructor is kept for image loading and for
 * looking up colours. Because one holder can be bound again and again, bind resets the cover and
 * text colours on every call before applying the new data.
 */
package com.dranetor.app.ui.vh;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Notification;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.PostItem;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.DateUtils;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

public class NotificationLikeViewHolder extends ViewHolder {

    private Context mContext;

    @ViewById(R.id.from_user)
    private TextView mFromUser;

    @ViewById(R.id.post_comment)
    private TextView mPostComment;

    @ViewById(R.id.post_content)
    private TextView mPostContent;

    @ViewById(R.id.cover)
    private ImageView mCover;

    @ViewById(R.id.created_at)
    private TextView mCreatedAt;

    public NotificationLikeViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
    }

    public void bind(Notification data) {
        if (data != null) {
            Post post = data.getPost();
            // Clear the cover first so a reused row doesn't keep an earlier post's image when this
            // post has no cover item or is gone.
            mCover.setImageResource(0);
            if (post != null) {
                PostItem cover_post_item = post.getCover_post_item();
                if (cover_post_item != null)
                    ViewUtils.setImageURI(mContext, cover_post_item.getImage_thumb_url(), mCover);
                // Notification text and post text are joined by a colon, e.g. "liked" and "Hi"
                // give "liked:Hi".
                mPostContent.setText(data.getContent() + ":" + post.getContent());
            } else {
                // A null post shows a fixed deleted-post message, and the cover stays cleared.
                mPostContent.setText("该帖子已被删除");
            }
            mCreatedAt.setText(DateUtils.format("yyyy.MM.dd", data.getCreated_at()));

            // Reset the labels to the foreground colour first, so a row last bound to a read item
            // doesn't stay gray.
            mFromUser.setTextColor(mContext.getResources().getColor(R.color.colorForeground));
            mPostComment.setTextColor(mContext.getResources().getColor(R.color.colorForeground));
            mPostContent.setTextColor(mContext.getResources().getColor(R.color.colorForeground));

            if (!data.isUnread()) {
                mFromUser.setTextColor(mContext.getResources().getColor(R.color.mx_text_gray));
                mPostComment.setTextColor(mContext.getResources().getColor(R.color.mx_text_gray));
                mPostContent.setTextColor(mContext.getResources().getColor(R.color.mx_text_gray));
            }
        }
    }

}
