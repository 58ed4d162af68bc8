/*
 * Fills one row of a notification list for a mention: the post's cover thumbnail and text, a
 * sender label, the comment text and the date. Every text view is written in each branch, with
 * empty strings when a part is missing, so a reused row keeps no stale text; a null notification
 * leaves the row unchanged. Text colours then follow the notification's read state.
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
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.DateUtils;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

public class NotificationAtMeViewHolder extends ViewHolder {
    @ViewById(R.id.created_at)
    private TextView mCreatedAt;
    @ViewById(R.id.from_user)
    private TextView mFromUser;
    @ViewById(R.id.post_comment)
    private TextView mPostComment;
    @ViewById(R.id.post_content)
    private TextView mPostContent;
    @ViewById(R.id.cover)
    private ImageView mCover;
    /**
     * Context comes from the caller and is used both for image loading and for colour lookups.
     */
    private Context mContext;

    public NotificationAtMeViewHolder(View view, Context context) {
        super(view);
        mContext = context;
    }

    public void bind(Notification notification) {
        if (notification != null) {
            Post post = notification.getPost();
            // Clears the cover first, because a thumbnail is only loaded when both the post and
            // its cover item exist; without this a reused row would keep its old picture.
            mCover.setImageResource(0);
            if (post != null) {
                PostItem coverPostItem = post.getCover_post_item();
                if (coverPostItem != null) {
                    ViewUtils.setImageURI(mContext, coverPostItem.getImage_thumb_url(), mCover);
                }
                mPostContent.setText(post.getContent());
            } else {
                mPostContent.setText("");
            }
            User fromUser = notification.getFrom_user();
            if (fromUser != null) {
                // The sender's real name is shown only when isFollowed() is true; any other sender
                // gets this fixed placeholder, followed by the mention suffix.
                String userName = "匿名用户";
                if (fromUser.isFollowed()) {
                    userName = fromUser.getName();
                }
                mFromUser.setText(userName + "@你: ");
            } else {
                mFromUser.setText("");
            }
            if (notification.getPost_comment() != null) {
                mPostComment.setText(notification.getPost_comment().getContent());
            } else {
                mPostComment.setText("");
            }

            mCreatedAt.setText(DateUtils.format("yyyy.MM.dd", notification.getCreated_at()));
            // Colours are reset to the foreground colour before read rows turn gray, because a
            // reused TextView keeps its last colour and an unread row would otherwise stay gray.
            mFromUser.setTextColor(mContext.getResources().getColor(R.color.colorForeground));
            mPostComment.setTextColor(mContext.getResources().getColor(R.color.colorForeground));
            mPostContent.setTextColor(mContext.getResources().getColor(R.color.colorForeground));
            if (!notification.isUnread()) {
                mFromUser.setTextColor(mContext.getResources().getColor(R.color.mx_text_gray));
                mPostComment.setTextColor(mContext.getResources().getColor(R.color.mx_text_gray));
                mPostContent.setTextColor(mContext.getResources().getColor(R.color.mx_text_gray));
            }
        }
    }
}
