/*
 * Base list fragment that drives a pull-to-refresh list and switches between the list and three
 * placeholder views (loading, empty, error), which it looks up by id in the fragment's view.
 * onRefresh and onLoadMore set the mode flag, record the item count and restart the loader.
 * onRefreshComplete stops both indicators, swaps the placeholders only before the first finished
 * load, then decides what to pass to allHasLoaded. onLoadFailure runs onRefreshComplete and, when
 * the list is empty, shows an error view that calls retryRefresh when tapped. Pull gestures start
 * disabled in onViewCreated until setMode is called.
 */
package com.dranetor.app.ui.base;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixrira.widget.PullToRefreshLayout;

import com.dranetor.app.R;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.ui.widget.LoadingHeaderView;
import com.dranetor.app.util.ViewUtils;

import retrofit.RetrofitError;

public abstract class ListFragment<VH extends ViewHolder, Data, Progress, Result> extends cn.ixrira.app.simple.ListFragment<VH, Data, Progress, Result> implements PullToRefreshLayout.OnRefreshListener, PullToRefreshLayout.OnLoadMoreListener {

    protected ProgressDialog mProgressDialog;

    private final String TAG = getClass().getSimpleName();

    private View mLoadingView;

    private View mEmptyView;

    private View mErrorView;

    /**
     * Stays false until onRefreshComplete runs; while false, onRefresh and onRefreshComplete hide
     * or show the placeholders and the list itself.
     */
    protected boolean mFirstLoaded = false;

    protected boolean mIsLoadMore = false;

    /**
     * Item count taken before a load, compared after a load-more to tell whether that page added
     * rows.
     */
    protected int mLastItemCount = 0;

    private TextView mLoadMoreTextView;

    @Override
    public View createHeaderView() {
        getPullToRefreshLayout().setDurationToClose(200);
        getPullToRefreshLayout().setDurationToCloseHeader(400);
        return new LoadingHeaderView(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    @Override
    public Result loadInBackground() throws Exception {
        return null;
    }

    @Override
    public void onLoadComplete(Result data) {

    }

    @Override
    public void onLoadFailure(Exception e) {
        // Runs first so the indicators stop and mFirstLoaded becomes true on either branch; on the
        // empty branch this briefly shows the empty view, which the lines below then hide again.
        onRefreshComplete();
        // When rows are already shown, the list stays and the shared error handler reports the
        // failure; the error view is used only when there is nothing to show.
        if (!isEmpty()) {
            HandleErrorsLogic.def(getActivity(), e);
        } else {
            ensureView();
            if (mLoadingView != null) {
                ViewUtils.setInvisible(mLoadingView, true);
            }
            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, true);
            }
            if (mErrorView != null) {
                ViewUtils.setInvisible(mErrorView, false);
                // The error view becomes the list's empty view, so it stays on screen until rows
                // arrive.
                getListView().setEmptyView(mErrorView);
                mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryRefresh();
                    }
                });
                // Text is set only for a RetrofitError shown in a TextView; otherwise the layout's
                // own error text stays.
                if (e instanceof RetrofitError) {
                    if (mErrorView instanceof TextView) {
                        TextView errorView = ((TextView) mErrorView);
                        RetrofitError retrofitError = (RetrofitError) e;
                        switch (retrofitError.getKind()) {
                            case NETWORK:
                                errorView.setText(R.string.network_not_connected);
                                break;
                            case CONVERSION:
                                errorView.setText(R.string.json_parser_failed);
                                break;
                            case HTTP:
                                // The response status is formatted into the string, for example
                                // 404 fills the resource's placeholder.
                                errorView.setText(getString(R.string.http_status_code_error, retrofitError.getResponse().getStatus()));
                                break;
                            case UNEXPECTED:
                                errorView.setText(retrofitError.getCause().getMessage());
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoadProgressUpdate(Progress... values) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PullToRefreshMode.DISABLED);
    }

    /**
     * Does nothing before the layout exists. PULL_FROM_END turns off the pull gesture but keeps
     * load-more. DISABLED turns off the layout without clearing listeners set by an earlier call.
     */
    public void setMode(PullToRefreshMode refreshMode) {
        if (getPullToRefreshLayout() != null) {
            if (refreshMode == PullToRefreshMode.PULL_FROM_START) {
                getPullToRefreshLayout().setEnabled(true);
                setOnRefreshListener(this);
                setOnLoadMoreListener(null);
            } else if (refreshMode == PullToRefreshMode.PULL_FROM_END) {
                getPullToRefreshLayout().setEnabled(false);
                setOnRefreshListener(null);
                setOnLoadMoreListener(this);
            } else if (refreshMode == PullToRefreshMode.BOTH) {
                getPullToRefreshLayout().setEnabled(true);
                setOnRefreshListener(this);
                setOnLoadMoreListener(this);
            } else {
                getPullToRefreshLayout().setEnabled(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Cleared so that onRefreshComplete treats the result as a full reload, not an appended
        // page.
        mIsLoadMore = false;
        restartLoader();
        // Before the first finished load, the list is hidden and the spinner shown; clearing the
        // list's empty view stops it from showing the empty view during the load.
        if (!mFirstLoaded) {
            ensureView();
            if (mLoadingView != null) {
                ViewUtils.setInvisible(mLoadingView, false);
            }
            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, true);
                getListView().setEmptyView(null);
            }
            if (mErrorView != null) {
                ViewUtils.setInvisible(mErrorView, true);
            }
            getListView().setVisibility(View.INVISIBLE);
        }
        mLastItemCount = getItemCount();
    }

    @Override
    public void onLoadMore() {
        mIsLoadMore = true;
        // Recorded before the loader restarts, so the next onRefreshComplete can compare counts.
        mLastItemCount = getItemCount();
        restartLoader();
    }

    public boolean isLoadMore() {
        return mIsLoadMore;
    }

    public void onRefreshComplete() {
        // Both indicators are stopped whichever gesture started the load.
        super.setRefreshing(false);
        super.loadMoreComplete();
        if (!mFirstLoaded) {
            ensureView();
            if (mLoadingView != null) {
                ViewUtils.setInvisible(mLoadingView, true);
            }
            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, false);
                getListView().setEmptyView(mEmptyView);
            }
            if (mErrorView != null) {
                ViewUtils.setInvisible(mErrorView, true);
            }
            getListView().setVisibility(View.VISIBLE);
        }
        mFirstLoaded = true;
        // On load-more, true goes to allHasLoaded when the count changed, for example 20 before
        // and 40 after, and false when it stayed 20.
        if (mIsLoadMore) {
            loadMoreComplete();
            allHasLoaded(!(mLastItemCount == getItemCount()));
        } else {
            allHasLoaded(true);
            // On a full reload, true is passed unless the data holds 1 to 19 rows, in which case
            // false follows; an empty list or 20 or more rows keeps true.
            if (getData().size() < 20 && getData().size() > 0) {
                allHasLoaded(false);
            }
        }


        // Styles the inherited load-more footer once; it must contain load_more_progress_text, or
        // the cast result is null and setTextColor fails.
        if (mLoadMoreTextView == null) {
            mLoadMoreView.setBackgroundResource(R.color.windowBackground);
            mLoadMoreTextView = (TextView) mLoadMoreView.findViewById(R.id.load_more_progress_text);
            mLoadMoreTextView.setTextColor(Color.parseColor("#9e9e9e"));
        }

        notifyDataSetChanged();
    }

    /**
     * Clearing the data makes isEmpty true again, and resetting mFirstLoaded makes onRefresh show
     * the loading view instead of the stale list.
     */
    public void retryRefresh() {
        getData().clear();
        notifyDataSetChanged();
        mFirstLoaded = false;
        onRefresh();
    }

    /**
     * Caches each placeholder on first lookup; any of them stays null if the view is not created
     * yet or the layout lacks that id, so every caller checks for null.
     */
    public void ensureView() {
        View view = getView();
        if (view != null) {
            if (mLoadingView == null) {
                mLoadingView = view.findViewById(R.id.loading);
            }
            if (mEmptyView == null) {
                mEmptyView = view.findViewById(R.id.empty);
            }
            if (mErrorView == null) {
                mErrorView = view.findViewById(R.id.error);
            }
        }
    }

    protected void showProgressDialog(int resid) {
        showProgressDialog(getString(resid));
    }

    /**
     * One dialog is created per fragment and reused; it is made non-cancelable on each show, so
     * only dismissProgressDialog closes it.
     */
    protected void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
