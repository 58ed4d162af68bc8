package com.dranetor.app.ui.vh;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Notification;
import com.dranetor.app.ui.base.ViewHolder;

import org.ixrira.annotation.ViewById;

public class NotificationSystemMessageViewHolder extends ViewHolder {

    private Context mContext;

    @ViewById(R.id.message_title)
    private TextView mMessage_title;

    @ViewById(R.id.message_content)
    public TextView mMessage_content;

    @ViewById(R.id.expandArea)
    public TextView mExpandArea;

    public NotificationSystemMessageViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
    }

    public void bind(Notification data) {
        if (data != null) {
            // Title and content must be non-null, since both are trimmed.
            mMessage_title.setText(data.getTitle().trim());
            mMessage_content.setText(data.getContent().trim());
            // The expand area repeats the full content.
            mExpandArea.setText(data.getContent().trim());
            // Set the unread colour on all three views first, so a reused holder does not keep
            // grey from an earlier read notification.
            mMessage_content.setTextColor(mContext.getResources().getColor(R.color.colorForeground));
            mMessage_title.setTextColor(mContext.getResources().getColor(R.color.colorForeground));
            mExpandArea.setTextColor(mContext.getResources().getColor(R.color.colorForeground));

            if (!data.isUnread()) {
                mMessage_content.setTextColor(mContext.getResources().getColor(R.color.mx_text_gray));
                mMessage_title.setTextColor(mContext.getResources().getColor(R.color.mx_text_gray));
                mExpandArea.setTextColor(mContext.getResources().getColor(R.color.mx_text_gray));
            }
        }
    }
}
