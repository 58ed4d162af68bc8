/*
 * EditText subclass for the comment input. It only forwards the three standard constructors and
 * adds no behaviour, so its look comes from the theme.
 */
package com.dranetor.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 评论输入框 (主题里的 EditText 本身带底线)
 */
public class LineEditText extends EditText {

    public LineEditText(Context context) {
        super(context);
    }

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
