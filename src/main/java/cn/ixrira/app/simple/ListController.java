/*
 * Shared engine for list screens: holds the item list, the adapter built on it, and the list,
 * pull-to-refresh layout and footer that attach finds. Every change to data notifies the adapter.
 * Binding the last row posts a check that may call the load-more listener. The footer text follows
 * the listener, the has-more flag and whether data is empty. The Host supplies view holders, item
 * ids and types, loading state and the refresh header.
 */
package cn.ixrira.app.simple;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranetor.app.R;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import cn.ixrira.widget.ListAdapter;
import cn.ixrira.widget.PullToRefreshLayout;

/**
 * 列表页 (Activity 与 Fragment, ListView 与 GridView) 共用的部分: 数据, 适配器, 下拉刷新, 加载更多.
 * 加载更多: 显示到最后一条且还有更多时, 回调 OnLoadMoreListener; ListView 底部显示加载状态.
 */
class ListController<VH extends ListAdapter.ViewHolder, Data> {

    /** 列表页 (AbsListActivity, AbsListFragment): 条目的 ViewHolder 与类型, 加载状态, 下拉刷新的头部 */
    interface Host<VH> {
        VH onCreateViewHolder(ViewGroup parent, int viewType);

        void onBindViewHolder(VH holder, int position);

        long getItemId(int position);

        int getItemViewType(int position);

        int getViewTypeCount();

        /**
         * While true, the load-more check does not call the listener.
         */
        boolean isLoading();

        /**
         * Asked once for each attach that finds a pull-to-refresh layout; null leaves the layout
         * without a header.
         */
        View createHeaderView();
    }

    private final Host<VH> mHost;

    /** 数据; 每次改动都立即通知适配器, 列表的条数总与数据一致 */
    final List<Data> data = new AbstractList<Data>() {
        // Backing store; AbstractList builds add, addAll, clear and iterators on the overrides
        // below, so bulk changes notify once per element, e.g. addAll of 20 items sends 20
        // notifications.
        private final ArrayList<Data> mItems = new ArrayList<>();

        @Override
        public Data get(int index) {
            return mItems.get(index);
        }

        @Override
        public int size() {
            return mItems.size();
        }

        @Override
        public Data set(int index, Data element) {
            Data old = mItems.set(index, element);
            adapter.notifyDataSetChanged();
            return old;
        }

        @Override
        public void add(int index, Data element) {
            mItems.add(index, element);
            // Structural changes bump modCount so AbstractList iterators detect modification
            // during iteration; set leaves it because the size is unchanged.
            modCount++;
            adapter.notifyDataSetChanged();
        }

        @Override
        public Data remove(int index) {
            Data old = mItems.remove(index);
            modCount++;
            adapter.notifyDataSetChanged();
            return old;
        }
    };
    /**
     * Filled by attach and read directly by the hosts; null until a list is found.
     */
    AbsListView listView;
    PullToRefreshLayout pullToRefresh;
    View loadMoreView;
    private PullToRefreshLayout.OnRefreshListener mOnRefreshListener;
    private PullToRefreshLayout.OnLoadMoreListener mOnLoadMoreListener;
    private AbsListView.OnScrollListener mUserScrollListener;
    /**
     * Starts true so the first time the end shows can trigger loading.
     */
    private boolean mHasMore = true;

    ListController(Host<VH> host) {
        mHost = host;
    }

    /**
     * Installed once on the list and kept; it forwards to the current user listener, so that
     * listener can change or be null without touching the list.
     */
    final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mUserScrollListener != null) {
                mUserScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mUserScrollListener != null) {
                mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    final ListAdapter<VH> adapter = new ListAdapter<VH>() {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return mHost.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            mHost.onBindViewHolder(holder, position);
            // Binding the last row means the end is shown; the check is posted so it runs after
            // getView returns. With 20 rows, binding position 19 posts it.
            if (position == data.size() - 1) {
                listView.post(mCheckLoadMore);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mHost.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return mHost.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mHost.getViewTypeCount();
        }
    };

    private final Runnable mCheckLoadMore = new Runnable() {
        @Override
        public void run() {
            // Each condition blocks a call: no listener, nothing more to load, a load already
            // running, no data, or a refresh in progress. Rebinding the last row can post this
            // several times, so these checks decide each time.
            if (mOnLoadMoreListener != null && mHasMore && !mHost.isLoading() && !data.isEmpty()
                    && (pullToRefresh == null || !pullToRefresh.isRefreshing())) {
                mOnLoadMoreListener.onLoadMore();
                updateFooter();
            }
        }
    };

    /** 在 root 中找到列表 (listId) 与 @id/pull_to_refresh 并装好; 已装好或找不到时什么也不做 */
    void attach(View root, int listId, AdapterView.OnItemClickListener onItemClick) {
        AbsListView list = root != null ? (AbsListView) root.findViewById(listId) : null;
        // Same list again: returning here keeps the footer from being added twice.
        if (list == null || list == listView) {
            return;
        }
        listView = list;
        pullToRefresh = (PullToRefreshLayout) root.findViewById(R.id.pull_to_refresh);
        if (pullToRefresh != null) {
            pullToRefresh.setHeaderView(mHost.createHeaderView());
            // Applies a refresh listener set before attach.
            pullToRefresh.setOnRefreshListener(mOnRefreshListener);
        }
        if (list instanceof ListView) {
            // Only a ListView supports footers; it is added before setAdapter, which older
            // platform versions require, and as not selectable.
            loadMoreView = LayoutInflater.from(list.getContext()).inflate(R.layout.ixrira_load_more, list, false);
            ((ListView) list).addFooterView(loadMoreView, null, false);
        }
        list.setAdapter(adapter);
        list.setOnScrollListener(scrollListener);
        list.setOnItemClickListener(onItemClick);
        updateFooter();
    }

    void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        // Kept so a layout found by a later attach also gets it.
        mOnRefreshListener = listener;
        if (pullToRefresh != null) {
            pullToRefresh.setOnRefreshListener(listener);
        }
    }

    void setOnLoadMoreListener(PullToRefreshLayout.OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        updateFooter();
    }

    void setOnListScrollListener(AbsListView.OnScrollListener listener) {
        mUserScrollListener = listener;
    }

    void setRefreshing(boolean refreshing) {
        if (pullToRefresh != null) {
            pullToRefresh.setRefreshing(refreshing);
        }
    }

    void allHasLoaded(boolean hasMore) {
        mHasMore = hasMore;
        updateFooter();
    }

    void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        updateFooter();
    }

    void updateFooter() {
        if (loadMoreView == null) {
            return;
        }
        // E.g. listener set, has more, 5 items: spinner and loading text; after
        // allHasLoaded(false): spinner gone, no-more text; with no items or no listener: spinner
        // gone, empty text.
        boolean more = mOnLoadMoreListener != null && mHasMore && !data.isEmpty();
        loadMoreView.findViewById(R.id.load_more_progress).setVisibility(more ? View.VISIBLE : View.GONE);
        TextView text = (TextView) loadMoreView.findViewById(R.id.load_more_progress_text);
        if (more) {
            text.setText("正在加载…");
        } else if (mOnLoadMoreListener != null && !data.isEmpty()) {
            text.setText("没有更多了");
        } else {
            text.setText(null);
        }
    }
}
