package com.dranetor.app.ui.vh;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Conversation;
import com.dranetor.app.model.Message;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.DateUtils;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

public class NotificationConversationViewHolder extends ViewHolder {

    private Context mContext;

    @ViewById(R.id.avatar)
    private ImageView mAvatar;

    @ViewById(R.id.from_user)
    private TextView mFromUser;

    @ViewById(R.id.content)
    private TextView mContent;

    @ViewById(R.id.unread)
    private TextView mUnread;

    @ViewById(R.id.created_at)
    private TextView mCreatedAt;

    public NotificationConversationViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
    }

    /**
     * Null data leaves the row as it was.
     */
    public void bind(Conversation data) {
        if (data != null) {
            Message mess = data.getLast_message();// 获取最后一条消息，
            // The avatar and name come from the conversation's to-user.
            User fromUser = data.getTo_user();
            // Reset colours and the badge first because held views are reused for other rows; the
            // unread-count check below only switches them to grey and hidden for read
            // conversations.
            mFromUser.setTextColor(mContext.getResources().getColor(R.color.colorForeground));
            mContent.setTextColor(mContext.getResources().getColor(R.color.colorForeground));
            mUnread.setVisibility(View.VISIBLE);
            if (fromUser != null) {
                ViewUtils.setAvatarURI(itemView.getContext(), fromUser.getAvatar_thumb_url(), mAvatar);
                mFromUser.setText(fromUser.getName());
            }
            if (data.getUnread_count() == 0) {
                mFromUser.setTextColor(mContext.getResources().getColor(R.color.mx_text_gray));
                mContent.setTextColor(mContext.getResources().getColor(R.color.mx_text_gray));
                mUnread.setVisibility(View.GONE);
            }
            // A conversation with no last message shows empty content.
            mContent.setText(mess != null ? mess.getContent() : "");
            mCreatedAt.setText(DateUtils.format("yyyy.MM.dd", data.getCreated_at()));
            mUnread.setText(String.valueOf(data.getUnread_count()));

        }
    }

}
