/*
 * Binds one event row: the thumbnail, the title, the city, either the end date or an ended label,
 * the participant count and a favorite label. A tap on the favorite label passes the event and its
 * current positions to the listener, which decides whether to add or cancel. The holder itself
 * never changes isFavorited.
 */
package com.dranetor.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Event;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.DateUtils;
import com.dranetor.app.util.ViewUtils;

import org.ixrira.annotation.ViewById;

/**
 * 活动列表的一项 (发现 - 活动, 我收藏的活动): 图片, 标题, 城市, 截止时间, 参与人数, 收藏
 */
public class EventViewHolder extends ViewHolder {

    @ViewById(R.id.image)
    private ImageView image;
    @ViewById(R.id.title)
    private TextView title;
    @ViewById(R.id.city)
    private TextView city;
    @ViewById(R.id.end_at)
    private TextView end_at;
    @ViewById(R.id.post_count)
    private TextView post_count;
    @ViewById(R.id.favorite)
    private TextView favorite;

    public EventViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Event data, OnFavoriteClickListener listener) {
        if (data != null) {
            ViewUtils.setImageURI(itemView.getContext(), data.getImage_thumb_url(), image);
            title.setText(data.getTitle());
            city.setText(data.getCity());
            // An expired event shows only the ended text. A live one shows its end date formatted
            // as yyyy.MM.dd after a prefix.
            end_at.setText(data.isHas_expired() ? "已结束" : "截止 " + DateUtils.format("yyyy.MM.dd", data.getEnd_at()));
            post_count.setText("已有" + data.getPost_count() + "人参与");
            // The label reflects the favorited flag at bind time. After the listener changes that
            // flag, the row has to be bound again to show it.
            favorite.setText(data.isFavorited() ? "已收藏" : "收藏");
            // Positions are read at tap time, and the listener must be non-null.
            favorite.setOnClickListener(v -> listener.onClickFavoriteOrCancel(data, getLayoutPosition(), getAdapterPosition()));
        }
    }

    public interface OnFavoriteClickListener {
        void onClickFavoriteOrCancel(Event event, int layoutPosition, int adapterPosition);
    }
}
