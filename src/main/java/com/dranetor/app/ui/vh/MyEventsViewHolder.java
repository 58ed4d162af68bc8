/*
 * Fills an event row from an Event: city, category, favorite label, thumbnail, title, organizer,
 * sign-up deadline, participant count and relative publish time. Taps on the favorite label go to
 * an OnFavoriteClickListener along with the row's positions; the holder never changes the favorite
 * state itself.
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

public class MyEventsViewHolder extends ViewHolder {

    @ViewById(R.id.favorite)
    private TextView favorite;
    @ViewById(R.id.city)
    private TextView city;
    @ViewById(R.id.category)
    private TextView category;
    @ViewById(R.id.image)
    private ImageView image;
    @ViewById(R.id.title)
    private TextView title;
    @ViewById(R.id.organizer)
    private TextView organizer;
    @ViewById(R.id.end_at)
    private TextView end_at;
    @ViewById(R.id.post_count)
    private TextView post_count;
    @ViewById(R.id.created_at)
    private TextView created_at;

    public MyEventsViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Event data, OnFavoriteClickListener mListener) {
        if (data != null) {
            city.setText(data.getCity());
            if (data.getCategory() != null) {
                category.setText(data.getCategory().getName());
            } else {
                // The category is cleared explicitly so a recycled row does not keep another
                // event's category.
                category.setText("");
            }
            // The label depends only on isFavorited, so after a toggle the row must be rebound to
            // show the new state.
            favorite.setText(data.isFavorited() ? "已收藏" : "收藏");
            // The positions are read inside the lambda, so they reflect where the row is when
            // tapped, not where it was at bind time.
            favorite.setOnClickListener((v -> mListener.onClickFavoriteOrCancel(data, getLayoutPosition(), getAdapterPosition())));
            ViewUtils.setImageURI(itemView.getContext(), data.getImage_thumb_url(), image);
            title.setText(data.getTitle());
            organizer.setText("主办方：" + data.getOrganizer());
            end_at.setText("报名截止时间 " + DateUtils.format("yyyy.MM.dd", data.getEnd_at()));
            post_count.setText("已有" + data.getPost_count() + "人参与");
            created_at.setText("发布时间：" + DateUtils.toTimeAgo(itemView.getContext(), data.getCreated_at()));
        }
    }

    public interface OnFavoriteClickListener {
        void onClickFavoriteOrCancel(Event event, int layoutPosition, int adapterPosition);
    }
}
