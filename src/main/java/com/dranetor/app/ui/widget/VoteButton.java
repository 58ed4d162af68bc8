/*
 * CheckBox subclass for the vote buttons. It only forwards the three standard constructors, so its
 * checked state and look come entirely from CheckBox and its style.
 */
package com.dranetor.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 投票按钮 (赞成 / 反对)
 */
public class VoteButton extends CheckBox {

    public VoteButton(Context context) {
        super(context);
    }

    public VoteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
