/*
 * Binds the header of an event detail page: image, title, text, organizer, end date and
 * participant count. It also binds a participate button, enabled only while the event has not
 * expired. Taps go to the listener along with the event and the holder's positions. Unlike the
 * list holders, it loads the image with the context passed in at construction.
 */
package com.dranetor.app.ui.vh;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Event;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.DateUtils;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

/**
 * 活动详情的头部: 图片, 标题, 介绍, 主办方, 截止时间, 参与人数, 参加活动 (已结束的活动不能参加)
 */
public class EventHeadViewHolder extends ViewHolder {

    @ViewById(R.id.image)
    private ImageView image;
    @ViewById(R.id.title)
    private TextView title;
    @ViewById(R.id.content)
    private TextView content;
    @ViewById(R.id.organizer)
    private TextView organizer;
    @ViewById(R.id.end_at)
    private TextView end_at;
    @ViewById(R.id.post_count)
    private TextView post_count;
    @ViewById(R.id.btn_participate)
    private Button participate;

    private Context context;

    public EventHeadViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    public void bind(Event data, OnEventHeadViewClickListener listener) {
        // With no event, the button is disabled and the other views keep their current contents.
        if (data == null) {
            participate.setEnabled(false);
            return;
        }
        ViewUtils.setImageURI(context, data.getImage_url(), image);
        title.setText(data.getTitle());
        content.setText(data.getContent());
        organizer.setText("主办方：" + data.getOrganizer());
        // The end time goes through DateUtils with the pattern yyyy.MM.dd, so year, month and day
        // are separated by dots.
        end_at.setText("截止时间 " + DateUtils.format("yyyy.MM.dd", data.getEnd_at()));
        // post_count is shown as the number of people taking part.
        post_count.setText("已有" + data.getPost_count() + "人参与");
        // Both the enabled state and the label follow has_expired. An ended event shows the ended
        // label, and because the button is disabled, taps on it do not reach the click listener.
        participate.setEnabled(!data.isHas_expired());
        participate.setText(data.isHas_expired() ? "活动已结束" : "参加活动");
        // The listener is attached even for expired events, since the disabled button keeps it
        // from firing. The listener must be non-null.
        participate.setOnClickListener(v -> listener.onClickParticipateEvent(data, getLayoutPosition(), getAdapterPosition()));
    }

    public interface OnEventHeadViewClickListener {
        void onClickParticipateEvent(Event event, int layoutPosition, int adapterPosition);
    }
}
