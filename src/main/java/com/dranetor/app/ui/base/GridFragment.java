/*
 * Turns a library grid fragment into a grid screen base that ties pull-to-refresh and load-more
 * gestures to restarting the loader. It also swaps between loading, empty and error placeholder
 * views. onRefresh and onLoadMore record which gesture ran, then restart the loader.
 * onRefreshComplete, which onLoadFailure also calls, stops both indicators and sets mFirstLoaded.
 * Placeholders are found lazily by ensureView and are switched by refresh and completion only
 * while mFirstLoaded is false, so later refreshes leave the grid's current empty view in place.
 */
package com.dranetor.app.ui.base;

import android.app.ProgressDialog;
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

public abstract class GridFragment<VH extends ViewHolder, Data, Progress, Result>
        extends cn.ixrira.app.simple.GridFragment<VH, Data, Progress, Result>
        implements PullToRefreshLayout.OnRefreshListener, PullToRefreshLayout.OnLoadMoreListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * False until the first onRefreshComplete. While false, refresh and completion swap
     * placeholders. retryRefresh sets it back to false.
     */
    protected boolean mFirstLoaded = false;
    /**
     * onLoadMore sets this to true and onRefresh sets it to false before restarting the loader,
     * and isLoadMore exposes it while that load runs.
     */
    protected boolean mIsLoadMore = false;

    /**
     * Cached by ensureView. A field stays null if the fragment has no view yet or the layout has
     * no matching id, and every use checks for null first.
     */
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    protected ProgressDialog mProgressDialog;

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
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH vh, int i) {

    }

    @Override
    public Result loadInBackground() throws Exception {
        return null;
    }

    @Override
    public void onLoadComplete(Result result) {

    }

    @Override
    public void onLoadFailure(Exception e) {
        // Runs first, so indicators stop and mFirstLoaded becomes true. A later plain onRefresh
        // then won't show the loading placeholder unless retryRefresh resets the flag.
        onRefreshComplete();
        // If items are already listed, the error goes to HandleErrorsLogic.def and the grid stays
        // as it is. Only an empty list gets the error placeholder.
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
                // Registered as the grid's empty view, so it shows while the adapter has no items.
                // Tapping it clears the data and refreshes again.
                getGridView().setEmptyView(mErrorView);
                mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retryRefresh();
                    }
                });
            }

            // The message is rewritten only for a RetrofitError shown in a TextView. Otherwise the
            // layout's own text stays.
            if (e instanceof RetrofitError) {
                if (mErrorView instanceof TextView) {
                    TextView errorView = (TextView) mErrorView;
                    RetrofitError re = (RetrofitError) e;
                    switch (re.getKind()) {
                        case NETWORK:
                            errorView.setText(R.string.network_not_connected);
                            break;
                        case CONVERSION:
                            errorView.setText(R.string.json_parser_failed);
                            break;
                        case HTTP:
                            // The status code is formatted into the string. For example, a 404
                            // response puts 404 into http_status_code_error.
                            errorView.setText(getString(R.string.http_status_code_error, re.getResponse().getStatus()));
                            break;
                        case UNEXPECTED:
                            errorView.setText(re.getCause().getMessage());
                            break;
                    }
                }
            }

        }
    }

    @Override
    public void onLoadProgressUpdate(Progress... progresses) {

    }

    /**
     * Pull gestures start disabled. A subclass that wants them calls setMode after this runs.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PullToRefreshMode.DISABLED);
    }

    /**
     * PULL_FROM_START enables the layout with only the refresh listener. PULL_FROM_END disables
     * the layout's pull but registers load-more. BOTH registers both. Any other mode only disables
     * the layout and leaves the listeners as they were. Nothing happens when there is no layout.
     */
    public void setMode(PullToRefreshMode mode) {
        if (getPullToRefreshLayout() != null) {
            if (mode == PullToRefreshMode.PULL_FROM_START) {
                getPullToRefreshLayout().setEnabled(true);
                setOnRefreshListener(this);
                setOnLoadMoreListener(null);
            } else if (mode == PullToRefreshMode.PULL_FROM_END) {
                getPullToRefreshLayout().setEnabled(false);
                setOnRefreshListener(null);
                setOnLoadMoreListener(this);
            } else if (mode == PullToRefreshMode.BOTH) {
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
        mIsLoadMore = false;
        restartLoader();
        // On the first load the loading placeholder shows, and the grid's empty view is cleared so
        // the empty placeholder can't appear while loading.
        if (!mFirstLoaded) {
            ensureView();
            if (mLoadingView != null) {
                ViewUtils.setInvisible(mLoadingView, false);
            }
            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, true);
                getGridView().setEmptyView(null);
            }
            if (mErrorView != null) {
                ViewUtils.setInvisible(mErrorView, true);
            }
        }
    }

    @Override
    public void onLoadMore() {
        mIsLoadMore = true;
        restartLoader();
    }

    public boolean isLoadMore() {
        return mIsLoadMore;
    }

    public void onRefreshComplete() {
        // Clears both indicators whichever gesture started the load.
        super.setRefreshing(false);
        super.loadMoreComplete();
        // The first completion hides the loading placeholder and registers the empty placeholder
        // as the grid's empty view, so it appears only if no items arrived.
        if (!mFirstLoaded) {
            ensureView();
            if (mLoadingView != null) {
                ViewUtils.setInvisible(mLoadingView, true);
            }
            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, false);
                getGridView().setEmptyView(mEmptyView);
            }
            if (mErrorView != null) {
                ViewUtils.setInvisible(mErrorView, true);
            }
        }
        mFirstLoaded = true;
        notifyDataSetChanged();
    }

    public void retryRefresh() {
        // Clearing the data and resetting mFirstLoaded makes onRefresh show the loading
        // placeholder again, as on the first load.
        getData().clear();
        notifyDataSetChanged();
        mFirstLoaded = false;
        onRefresh();
    }

    public void ensureView() {
        View rootView = getView();
        if (rootView != null) {
            // Each lookup runs only while its field is null, so a found view is cached for the
            // fragment's life.
            if (mLoadingView == null) {
                mLoadingView = rootView.findViewById(R.id.loading);
            }
            if (mEmptyView == null) {
                mEmptyView = rootView.findViewById(R.id.empty);
            }
            if (mErrorView == null) {
                mErrorView = rootView.findViewById(R.id.error);
            }
        }
    }

    protected void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    protected void showProgressDialog(String message) {
        // One dialog is created lazily and reused, and its message is replaced on every call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
