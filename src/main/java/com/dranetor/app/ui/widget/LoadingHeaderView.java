/*
 * Pull-to-refresh header built in code: a small spinner next to a text label, driven by
 * PullToRefreshLayout through three callbacks. onPull updates the prompt as the pull grows, and
 * onRefreshing shows the spinner. onReset goes back to the idle prompt, and the constructor also
 * calls it to set the first state.
 */
package com.dranetor.app.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixrira.widget.PullToRefreshLayout;

/**
 * 列表下拉刷新的头部: 提示文字随下拉距离变化, 刷新时转圈
 */
public class LoadingHeaderView extends LinearLayout implements PullToRefreshLayout.PullHeader {
    private final ProgressBar mProgress;
    private final TextView mText;

    public LoadingHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 16 dp converted to pixels gives the vertical padding. Half of that value separates the
        // text from the spinner.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(mProgress);
        mText = new TextView(context);
        mText.setPadding(padding / 2, 0, 0, 0);
        addView(mText);
        onReset();
    }

    @Override
    public void onPull(float percent) {
        mProgress.setVisibility(View.GONE);
        // A percent of 1 or more means the pull has reached the release threshold, so the prompt
        // switches to release-to-refresh.
        mText.setText(percent >= 1 ? "松开刷新" : "下拉刷新");
    }

    @Override
    public void onRefreshing() {
        mProgress.setVisibility(View.VISIBLE);
        mText.setText("正在刷新…");
    }

    @Override
    public void onReset() {
        mProgress.setVisibility(View.GONE);
        mText.setText("下拉刷新");
    }
}
