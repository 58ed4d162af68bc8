/*
 * Shared list logic for ListActivity and ListFragment. It holds the items, the adapter over them,
 * the paging state and references to the optional loading, empty and error views. attach binds
 * these to a view tree. firstRefresh, refresh and the scroll check set mRequestPage and call load;
 * the owner's load fills the items and then calls onRefreshComplete or onLoadFailure. After each
 * completion a deferred check loads the next page when the last item is visible, so pages keep
 * loading until the screen fills or the last page arrives.
 */
package com.dranetor.app.ui.base.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Pagination;
import com.dranetor.app.ui.widget.LoadingHeaderView;
import com.dranetor.app.util.ErrorUtils;
import com.dranetor.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import cn.ixrira.widget.PullToRefreshLayout;

/**
 * RecyclerView 列表页 (Activity 与 Fragment) 共用的部分: 数据, 适配器, 分页, 下拉刷新, 自动加载更多,
 * 加载中 / 空 / 出错视图. 布局: @id/recycler_view, 可选 @id/pull_to_refresh, @id/loading, @id/empty,
 * @id/error, @id/ll_empty > @id/tv_empty_type.
 */
abstract class RecyclerList<VH extends RecyclerView.ViewHolder, Data> {

    /**
     * The only backing list for the adapter. Owners add to it and clear it directly through
     * getItems.
     */
    private final List<Data> mItems = new ArrayList<>();
    View root;
    RecyclerView recyclerView;
    PullToRefreshLayout pullToRefresh;
    View loadingView;
    View emptyView;
    View errorView;
    View llEmpty;
    TextView tvEmptyType;

    /**
     * Page number the next load asks for. firstRefresh and refresh set it to 1, and checkLoadMore
     * sets it to mCurrentPage + 1.
     */
    private int mRequestPage = 1;
    /**
     * Current page and last page from the latest response. While mCurrentPage >= mLastPage no more
     * pages are loaded. Both are 0 after firstRefresh.
     */
    private int mCurrentPage;
    private int mLastPage;

    abstract VH newHolder(ViewGroup parent, int viewType);

    abstract void bindHolder(VH holder, int position);

    abstract int itemViewType(int position);

    abstract RecyclerView.LayoutManager createLayoutManager(Context context);

    /** 重启加载器 */
    abstract void load();

    /** 条目的点击 (onListItemClick) */
    abstract void itemClick(View v, int position, long id);

    abstract boolean isLoading();

    abstract void onRefresh();

    /**
     * Defers every call to the abstract hooks and reports the size of mItems as the item count.
     */
    final RecyclerView.Adapter<VH> adapter = new RecyclerView.Adapter<VH>() {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return newHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return itemViewType(position);
        }

        @Override
        public int getItemCount() {
            return getItems().size();
        }
    };

    List<Data> getItems() {
        return mItems;
    }

    void attach(View root) {
        // A null root or the same root is ignored, so a repeated attach does not add a second
        // scroll listener. A new root rebinds all views.
        if (root == null || this.root == root) {
            return;
        }
        this.root = root;
        Context context = root.getContext();
        // recycler_view is required, because setLayoutManager below fails without it. The other
        // views may be missing and are null-checked where they are used.
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        pullToRefresh = (PullToRefreshLayout) root.findViewById(R.id.pull_to_refresh);
        loadingView = root.findViewById(R.id.loading);
        emptyView = root.findViewById(R.id.empty);
        errorView = root.findViewById(R.id.error);
        llEmpty = root.findViewById(R.id.ll_empty);
        tvEmptyType = (TextView) root.findViewById(R.id.tv_empty_type);
        recyclerView.setLayoutManager(createLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Runs on every scroll. checkLoadMore returns early while loading or on the last
                // page.
                checkLoadMore();
            }
        });
        if (pullToRefresh != null) {
            pullToRefresh.setHeaderView(new LoadingHeaderView(context));
            pullToRefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    RecyclerList.this.onRefresh();
                }
            });
        }
        if (errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the error view retries from page 1.
                    firstRefresh();
                }
            });
        }
    }

    /** 条目的点击交给 itemClick */
    void bindClick(final VH holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, not at bind time, so the position follows later inserts and
                // removals. NO_POSITION during a pending update is ignored.
                int p = holder.getAdapterPosition();
                if (p != RecyclerView.NO_POSITION) {
                    // The adapter keeps RecyclerView's default getItemId, so the id passed on is
                    // RecyclerView.NO_ID.
                    itemClick(v, p, adapter.getItemId(p));
                }
            }
        });
    }

    int getRequestPage() {
        return mRequestPage;
    }

    void setPagination(Pagination pagination) {
        // Example: a response with current_page 2 and last_page 5 gives current 2 and last 5, so
        // page 3 may be requested. Without pagination both equal the requested page, which ends
        // load-more.
        if (pagination != null) {
            mCurrentPage = pagination.getCurrent_page();
            mLastPage = pagination.getLast_page();
        } else {
            mCurrentPage = mRequestPage;
            mLastPage = mRequestPage;
        }
    }

    boolean isFirstPage() {
        // Also true at 0, the value set right after firstRefresh.
        return mCurrentPage <= 1;
    }

    void refresh() {
        // Unlike firstRefresh, this keeps the current and last page and the shown views; it is
        // used for pull-to-refresh.
        mRequestPage = 1;
        load();
    }

    void firstRefresh() {
        mRequestPage = 1;
        mCurrentPage = 0;
        mLastPage = 0;
        ViewUtils.setVisible(errorView, false);
        showEmpty(false);
        // A list with items and a pull layout shows the pull spinner over the old items. An empty
        // list, or a layout without pull-to-refresh, shows the loading view instead.
        if (getItems().isEmpty() || pullToRefresh == null) {
            ViewUtils.setVisible(loadingView, true);
        } else {
            pullToRefresh.setRefreshing(true);
        }
        load();
    }

    private void checkLoadMore() {
        // Skips when not attached, while a load runs, on or past the last page, or with nothing
        // shown yet, so the first page comes only from a refresh.
        if (recyclerView == null || isLoading() || mCurrentPage >= mLastPage || getItems().isEmpty()) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Only linear managers, grids included, are checked. Example: with 20 items, the last
        // visible position 19 >= 19 and current page 1 of 3, so page 2 is requested.
        if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            mRequestPage = mCurrentPage + 1;
            load();
        }
    }

    void onRefreshComplete() {
        if (pullToRefresh != null) {
            pullToRefresh.setRefreshing(false);
        }
        ViewUtils.setVisible(loadingView, false);
        ViewUtils.setVisible(errorView, false);
        // Redraws all rows, since the owner may have cleared or appended items.
        adapter.notifyDataSetChanged();
        showEmpty(getItems().isEmpty());
        if (recyclerView != null) {
            // Posted so the check runs after the new items are laid out. If the page left the
            // screen unfilled, the last item is visible and the next page loads at once.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    checkLoadMore();
                }
            });
        }
    }

    void onLoadFailure(Exception e) {
        // Marks the current page as the last one, stopping load-more until a successful response
        // sets real pagination again.
        mLastPage = mCurrentPage;
        if (pullToRefresh != null) {
            pullToRefresh.setRefreshing(false);
        }
        ViewUtils.setVisible(loadingView, false);
        // With nothing to show, the error view replaces the list. With items, the list stays and a
        // toast reports the error.
        if (getItems().isEmpty() && errorView != null) {
            showEmpty(false);
            ViewUtils.setVisible(errorView, true);
            if (errorView instanceof TextView) {
                ((TextView) errorView).setText(errorText(errorView.getContext(), e));
            }
        } else if (root != null) {
            Toast.makeText(root.getContext(), errorText(root.getContext(), e), Toast.LENGTH_SHORT).show();
        }
    }

    void showEmpty(boolean show) {
        // ll_empty takes precedence over empty when a layout has both.
        ViewUtils.setVisible(llEmpty != null ? llEmpty : emptyView, show);
    }

    static String errorText(Context context, Exception e) {
        return String.valueOf(ErrorUtils.getMessage(context, e));
    }
}
