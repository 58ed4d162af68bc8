/*
 * Frame layout that lets the user drag its first child to the right. On release the child either
 * slides off and triggers the back callback, or springs back into place. Interception records the
 * down point and claims the gesture once a rightward move passes the touch slop and is mostly
 * horizontal, unless a pull-to-refresh is underway. From that point onTouchEvent moves the child
 * and makes the decision on release. The optional list and pull layout come from the setters.
 */
package com.dranetor.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.ixrira.widget.PullToRefreshLayout;

/**
 * 右滑返回: 横向向右拖动内容, 超过三分之一宽度松手则回调 OnSwipeBackListener, 否则内容回位.
 * 下拉刷新进行中不开始右滑; 开始右滑时停住列表的滚动并回调 ActivityColorListener.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeBackListener {
        void onSwipeBack();
    }

    public interface ActivityColorListener {
        void onActivityColor();
    }

    private OnSwipeBackListener mOnSwipeBackListener;
    private ActivityColorListener mActivityColorListener;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ListView mListView;
    /**
     * The system touch slop in pixels. A rightward move must exceed it before a drag can start.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * True from the start of a back drag until the finger lifts or the gesture is cancelled.
     * onInterceptTouchEvent returns it to claim the gesture.
     */
    private boolean mDragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        mOnSwipeBackListener = listener;
    }

    public void setActivityColorListener(ActivityColorListener listener) {
        mActivityColorListener = listener;
    }

    public void setPullToRefreshLayout(PullToRefreshLayout layout) {
        mPullToRefreshLayout = layout;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    private View target() {
        // Only the first child moves. With no children, touches fall through to the default
        // handling.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Every new gesture starts with no drag.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A drag starts only on a rightward move past the slop that is also more than
                // twice the vertical move. For example, dx 40 with dy 15 qualifies, but dx 40 with
                // dy 25 does not.
                if (!mDragging && dx > mTouchSlop && dx > 2 * Math.abs(ev.getY() - mDownY)
                        && (mPullToRefreshLayout == null || !mPullToRefreshLayout.isPulling())) {
                    startDrag(ev.getX());
                }
                break;
        }
        // Once this returns true, the children receive a cancel and the rest of the gesture comes
        // to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = target();
        if (!mDragging || target == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The child follows the finger from the adjusted down x and is never moved left of
                // its rest position.
                target.setTranslationX(Math.max(0, ev.getX() - mDownX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Past a third of the width on release, the child slides fully out and the back
                // callback runs after the animation. Otherwise it returns to 0. For example, with
                // width 1080, an offset over 360 px goes back.
                final boolean back = target.getTranslationX() > getWidth() / 3f;
                target.animate().translationX(back ? getWidth() : 0).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (back && mOnSwipeBackListener != null) {
                            mOnSwipeBackListener.onSwipeBack();
                        }
                    }
                });
                break;
        }
        return true;
    }

    private void startDrag(float x) {
        mDragging = true;
        // The down x is reset to where dragging began, so the child starts at zero offset instead
        // of jumping by the slop distance.
        mDownX = x;
        if (mListView != null) {
            // A zero-distance smooth scroll is used to halt any scrolling already running in the
            // list.
            mListView.smoothScrollBy(0, 0);
        }
        if (mActivityColorListener != null) {
            mActivityColorListener.onActivityColor();
        }
    }
}
