/*
 * Holds the radio button for one question type row, marked with ViewById for the view with id
 * type_name.
 */
package com.dranetor.app.ui.vh;

import android.view.View;
import android.widget.RadioButton;

import cn.ixrira.annotation.ViewById;

import com.dranetor.app.R;
import com.dranetor.app.ui.base.ViewHolder;

public class QuestionTypeViewHolder extends ViewHolder {
    @ViewById(R.id.type_name)
    private RadioButton mTypeName;
    public QuestionTypeViewHolder(View itemView) {
        super(itemView);
    }

}
