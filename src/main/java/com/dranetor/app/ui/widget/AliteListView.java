/*
 * A ListView that, in paging mode, turns each release into a snap to a whole item. It records
 * where the finger went down. On release it cancels the list's own fling, then scrolls to an item
 * chosen from the drag direction and from how much of the first visible item is hidden. Outside
 * paging mode every event goes straight to ListView.
 */
package com.dranetor.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 精华列表: setIsAlite(true) 时每条占满一屏, 松手后翻到上一条或下一条; 加载中 (setIsLoadmore) 不翻到底部之外
 */
public class AliteListView extends ListView {
    private boolean mIsAlite;
    private boolean mIsLoadmore;
    private float mDownY;

    public AliteListView(Context context) {
        super(context);
    }

    public AliteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AliteListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsAlite(boolean isAlite) {
        mIsAlite = isAlite;
    }

    public void setIsLoadmore(boolean isLoadmore) {
        mIsLoadmore = isLoadmore;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsAlite) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release is passed on as a cancel so that ListView starts no fling of its own
                // to compete with the snap scroll.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                // obtain made a new event, so it is recycled here once it has been used.
                cancel.recycle();
                // A positive value means the finger moved up, that is, toward later items.
                snap(mDownY - ev.getY());
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void snap(float dragUp) {
        View first = getChildAt(0);
        // With no visible child there is nothing to snap to.
        if (first == null) {
            return;
        }
        int position = getFirstVisiblePosition();
        // This is the number of pixels of the first visible item scrolled above the list top.
        int hidden = -first.getTop();
        int height = Math.max(1, first.getHeight());
        int target;
        // Dragging up advances once more than a fifth of the item is hidden. Dragging down, or not
        // moving, advances only when more than four fifths are hidden. For example, with height
        // 1000 and 300 hidden, dragging up gives position+1 and dragging down gives position.
        if (dragUp > 0) {
            target = hidden > height / 5 ? position + 1 : position;
        } else {
            target = hidden > height * 4 / 5 ? position + 1 : position;
        }
        if (mIsLoadmore) {
            // While more items are loading, the target stops at the last item before the footers.
            // For example, a count of 11 with one footer caps the target at 9.
            target = Math.min(target, getCount() - 1 - getFooterViewsCount());
        }
        // The target is clamped to at least 0 and scrolled so its top meets the list top over 250
        // ms.
        smoothScrollToPositionFromTop(Math.max(0, target), 0, 250);
    }
}
