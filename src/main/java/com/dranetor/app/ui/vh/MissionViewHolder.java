/*
 * Fills a mission row from a Mission: category name, location, creation time, amount, remaining
 * time and content text.
 */
package com.dranetor.app.ui.vh;

import android.view.View;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Category;
import com.dranetor.app.model.Mission;
import com.dranetor.app.ui.base.ViewHolder;

import org.ixrira.annotation.ViewById;

public class MissionViewHolder extends ViewHolder {
    @ViewById(R.id.category_name)
    private TextView category_name;
    @ViewById(R.id.location)
    private TextView location;
    @ViewById(R.id.created_at)
    private TextView created_at;
    @ViewById(R.id.remaining_time)
    private TextView remaining_time;
    @ViewById(R.id.amount)
    private TextView amount;
    @ViewById(R.id.content)
    private TextView content;

    public MissionViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A null mission returns early, leaving the row's previous text in place.
     */
    public void bind(Mission data) {
        if (data != null) {
            Category category = data.getCategory();
            // Without a category the label is not reset, so a recycled row keeps the previous
            // mission's category name.
            if (category != null) {
                category_name.setText(category.getName());
            }
            location.setText(data.getLocation());
            created_at.setText(data.getCreated_at());
            // String.valueOf turns the numeric amount into text; passing an int straight to
            // setText would select the resource-id overload.
            amount.setText(String.valueOf(data.getAmount()));
            remaining_time.setText(getRemaining_time(data.getEnd_at()));
            content.setText(data.getContent());
        }
    }

    private String getRemaining_time(String end_at) {
        return null;
    }
}
