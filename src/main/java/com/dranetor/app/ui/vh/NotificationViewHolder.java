/*
 * One holder class serves three notification layouts: reply, follow and system message. Each bind
 * method touches only its own views, so the adapter must call the one that matches the inflated
 * layout. When the user is missing, the reply and follow binds substitute a placeholder User with
 * id -1 and a fixed name, so the row still renders.
 */
package com.dranetor.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dranetor.app.R;
import com.dranetor.app.model.Answer;
import com.dranetor.app.model.Notification;
import com.dranetor.app.model.SystemMessage;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;

public class NotificationViewHolder extends ViewHolder {

    @ViewById(R.id.reply_avatar)
    private RoundedImageView mReplyAvatar;

    @ViewById(R.id.reply_name)
    private TextView mReplyName;

    @ViewById(R.id.reply_time)
    private TextView mReplyTime;

    @ViewById(R.id.reply_content)
    private TextView mReplyContent;

    @ViewById(R.id.reply_image)
    private ImageView mReplyImage;

    @ViewById(R.id.follow_avatar)
    private RoundedImageView mFollowAvatar;

    @ViewById(R.id.follow_content)
    private TextView mFollowContent;

    @ViewById(R.id.follow_time)
    private TextView mFollowTime;

    @ViewById(R.id.system_content)
    private TextView mSystemContent;

    @ViewById(R.id.system_time)
    private TextView mSystemTime;

    public NotificationViewHolder(View itemView) {
        super(itemView);
    }

    public void bindReply(Notification data) {
        // data.getAnswer() must be non-null; only the user inside it is guarded.
        Answer answer = data.getAnswer();
        User user = answer.getUser();
        if (user == null) {
            user = new User();
            user.setId(-1);
            user.setName("用户不存在");
        }
        ViewUtils.setAvatarUrl(user.getAvatar_thumb_url(), mReplyAvatar);
        mReplyName.setText(user.getName());
        mReplyTime.setText(data.getDate_or_time());
        mReplyContent.setText(answer.getContent());
        // Visibility is decided from the full image URL, but the thumbnail URL is what gets
        // loaded.
        if (!TextUtils.isEmpty(answer.getImage_url())) {
            ViewUtils.setGone(mReplyImage, false);
            ViewUtils.setImageUrl(answer.getImage_thumb_url(), mReplyImage);
        } else {
            ViewUtils.setGone(mReplyImage, true);
        }
    }

    public void bindFollow(Notification data) {
        User user = data.getUser();
        if (user == null) {
            user = new User();
            user.setId(-1);
            user.setName("用户不存在");
        }
        ViewUtils.setAvatarUrl(user.getAvatar_thumb_url(), mFollowAvatar);
        // The user's name is placed before the fixed suffix, e.g. "Ann 关注了你".
        mFollowContent.setText(String.format("%s 关注了你", user.getName()));
        mFollowTime.setText(data.getDate_or_time());
    }

    public void bindSystemMessage(Notification data) {
        SystemMessage sm = data.getSystem_message();
        // A null system message leaves the content text as it was; the time is set either way.
        if (sm != null) {
            mSystemContent.setText(sm.getContent());
        }
        mSystemTime.setText(data.getDate_or_time());
    }
}
