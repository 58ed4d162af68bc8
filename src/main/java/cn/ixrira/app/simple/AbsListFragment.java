/*
 * Fragment base for list screens that hands the list work to a ListController. After the loader
 * base injects views in onViewCreated, the controller finds the list by the id subclasses give,
 * installs its adapter and footer, and the footer view is copied back here. The fragment acts as
 * the controller's Host, supplying view holders, item ids and types, loading state and the refresh
 * header, while the public methods forward data, refresh and load-more calls to the controller.
 */
package cn.ixrira.app.simple;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.List;

import cn.ixrira.widget.ListAdapter;
import cn.ixrira.widget.PullToRefreshLayout;

/**
 * 列表 Fragment 的共同部分 (ListView 与 GridView): 数据, 条目的 ViewHolder, 下拉刷新与加载更多
 */
public abstract class AbsListFragment<VH extends ListAdapter.ViewHolder, Data, Progress, Result>
        extends LoaderFragment<Progress, Result> implements ListController.Host<VH> {

    /** ListView 的加载更多底部 (含 @id/load_more_progress_text); GridView 时为 null */
    protected View mLoadMoreView;

    /**
     * Must stay declared above mOnScrollListener: field initializers run in order, and that field
     * reads the controller's scroll listener.
     */
    private final ListController<VH, Data> mController = new ListController<>(this);

    /** 传给列表的滚动监听: 转给 setOnListScrollListener 设置的监听 */
    protected AbsListView.OnScrollListener mOnScrollListener = mController.scrollListener;

    abstract int listViewId();

    abstract void dispatchItemClick(AbsListView parent, View view, int position, long id);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so injected fields are ready; the click lambda narrows the parent to
        // AbsListView for subclasses.
        mController.attach(view, listViewId(),
                (parent, v, position, id) -> dispatchItemClick((AbsListView) parent, v, position, id));
        // Null for a GridView, since only a ListView gets a footer.
        mLoadMoreView = mController.loadMoreView;
    }

    AbsListView getAbsListView() {
        return mController.listView;
    }

    public PullToRefreshLayout getPullToRefreshLayout() {
        return mController.pullToRefresh;
    }

    /** 下拉刷新的头部, 在找到 @id/pull_to_refresh 后取一次 */
    public View createHeaderView() {
        return null;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public List<Data> getData() {
        return mController.data;
    }

    public Data getItem(int position) {
        // Reads the controller's list, so an out-of-range position throws as ArrayList.get does.
        return mController.data.get(position);
    }

    public int getItemCount() {
        return mController.data.size();
    }

    public boolean isEmpty() {
        return mController.data.isEmpty();
    }

    public void notifyDataSetChanged() {
        mController.notifyDataSetChanged();
    }

    public void setRefreshing(boolean refreshing) {
        mController.setRefreshing(refreshing);
    }

    public void loadMoreComplete() {
        mController.updateFooter();
    }

    /** @param hasMore 还能加载更多 */
    public void allHasLoaded(boolean hasMore) {
        mController.allHasLoaded(hasMore);
    }

    public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        mController.setOnRefreshListener(listener);
    }

    public void setOnLoadMoreListener(PullToRefreshLayout.OnLoadMoreListener listener) {
        mController.setOnLoadMoreListener(listener);
    }

    public void setOnListScrollListener(AbsListView.OnScrollListener listener) {
        mController.setOnListScrollListener(listener);
    }
}
