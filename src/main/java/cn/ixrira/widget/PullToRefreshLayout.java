/*
 * ViewGroup that stacks a header above one content child and shifts both down by mOffset. Touch
 * handling takes over a downward drag once the content cannot scroll up and moves the offset at
 * half the finger distance. On release it starts a refresh if the offset reached the header height
 * and a listener is set, and otherwise animates back to zero. setRefreshing drives the same
 * offset: the header height while refreshing, zero after. A header implementing PullHeader is told
 * the pull fraction, the refresh start and the reset.
 */
package cn.ixrira.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新容器: 包住一个内容视图 (列表), 内容到顶后继续下拉露出头部, 拉过头部高度松手即刷新.
 * 加载更多由列表自己的底部完成 (OnLoadMoreListener 只是接口).
 */
public class PullToRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** 头部可实现它以跟随下拉状态 */
    public interface PullHeader {
        /** @param percent 下拉距离 / 头部高度 */
        void onPull(float percent);

        void onRefreshing();

        void onReset();
    }

    /**
     * Offset = finger distance × 0.5; with a 120 px header, a 240 px drag reaches the refresh
     * point.
     */
    private static final float RESISTANCE = 0.5f;

    private View mHeader;
    private View mContent;
    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing;
    /**
     * Current downward shift of header and content in px; 0 hides the header.
     */
    private int mOffset;
    /**
     * Used for snapping back after a short pull and for opening to the refresh position.
     */
    private int mDurationToClose = 200;
    /**
     * Used when refreshing ends and the header closes.
     */
    private int mDurationToCloseHeader = 400;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        // The old header is removed so only one header child exists.
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        if (header != null) {
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** 仅改变显示状态, 不回调 OnRefreshListener */
    public void setRefreshing(boolean refreshing) {
        // Repeated calls with the same state do nothing, so no second animation starts.
        if (refreshing == mRefreshing) {
            return;
        }
        mRefreshing = refreshing;
        if (refreshing) {
            if (mHeader instanceof PullHeader) {
                ((PullHeader) mHeader).onRefreshing();
            }
            animateTo(headerHeight(), mDurationToClose);
        } else {
            animateTo(0, mDurationToCloseHeader);
        }
    }

    /** 头部正露出 (下拉中或刷新中) */
    public boolean isPulling() {
        return mOffset > 0;
    }

    private View content() {
        // Recomputed when unset or detached: the first child that is not the header.
        if (mContent == null || mContent.getParent() != this) {
            mContent = null;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mHeader) {
                    mContent = getChildAt(i);
                    break;
                }
            }
        }
        return mContent;
    }

    private int headerHeight() {
        int h = mHeader != null ? mHeader.getMeasuredHeight() : 0;
        // Before the header is measured, or with no header, a 60 dp fallback is used.
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mHeader != null) {
            // Unspecified height lets the header take its natural height; the content fills the
            // padded area exactly.
            mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        View content = content();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // Layout adds mOffset, so a relayout during a pull keeps the shift made by setOffset.
        int top = getPaddingTop() + mOffset;
        if (mHeader != null) {
            // The header's bottom edge meets the content top, so it sits just above the content.
            mHeader.layout(left, top - mHeader.getMeasuredHeight(), left + mHeader.getMeasuredWidth(), top);
        }
        View content = content();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
    }

    private void setOffset(int offset) {
        // Moves children by the change instead of relayouting; e.g. going from 40 to 100 shifts
        // both by 60 px.
        int delta = offset - mOffset;
        mOffset = offset;
        if (mHeader != null) {
            mHeader.offsetTopAndBottom(delta);
            // E.g. 60 px on a 120 px header gives 0.5; skipped while refreshing.
            if (!mRefreshing && mHeader instanceof PullHeader) {
                ((PullHeader) mHeader).onPull(offset / (float) headerHeight());
            }
        }
        View content = content();
        if (content != null) {
            content.offsetTopAndBottom(delta);
        }
        invalidate();
    }

    private void animateTo(int offset, int duration) {
        if (mAnimator != null) {
            // Cancel so two animators never fight over the offset.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
                // Reset fires when the animation is at 0 while not refreshing.
                if (mOffset == 0 && !mRefreshing && mHeader instanceof PullHeader) {
                    ((PullHeader) mHeader).onReset();
                }
            }
        });
        mAnimator.start();
    }

    private boolean canPull() {
        View content = content();
        // Pulling needs the layout enabled, no refresh running and the content scrolled to its
        // top.
        return isEnabled() && !mRefreshing && content != null && !ViewCompat.canScrollVertically(content, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && ev.getY() - mDownY > mTouchSlop && canPull()) {
                    mDragging = true;
                    // Restarting from here keeps the offset at 0 once the slop is crossed, instead
                    // of jumping.
                    mDownY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Returning true takes the rest of the gesture from the content.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Keeps receiving the gesture only when a pull could start.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (mDragging || canPull()) {
                    mDragging = true;
                    // Clamped at 0 so moving above the start point cannot pull the content up.
                    setOffset(Math.max(0, (int) ((ev.getY() - mDownY) * RESISTANCE)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Without a listener no refresh starts, even past the header height.
                    if (mOffset >= headerHeight() && mOnRefreshListener != null) {
                        setRefreshing(true);
                        mOnRefreshListener.onRefresh();
                    } else {
                        animateTo(0, mDurationToClose);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
