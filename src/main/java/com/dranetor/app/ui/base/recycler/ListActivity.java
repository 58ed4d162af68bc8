/*
 * Activity form of the paged RecyclerView list. All list state lives in one RecyclerList whose
 * hooks call back into this class: holders and bindings come from the subclass, loading goes to
 * restartLoader, and isLoading asks the loader. Subclasses call initLoader after setContentView.
 * From then on, pull-to-refresh, the error view and scrolling to the end drive further loads, and
 * each load must end in onRefreshComplete or a failure so that the views are reset.
 */
package com.dranetor.app.ui.base.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranetor.app.api.Pagination;

import java.util.List;

/**
 * RecyclerView 列表页: setContentView 后调用 initLoader(); onLoadInBackground 按 getRequestPage() 取一页,
 * onLoadComplete 中 setPagination, isFirstPage 时清空, 加入数据, 最后 super.onRefreshComplete().
 * 下拉刷新与滚到底加载下一页是自动的. 布局见 RecyclerList.
 */
public abstract class ListActivity<VH extends RecyclerView.ViewHolder, Data, Result> extends LoaderActivity<Result> {

    /**
     * Copies of the list's root, empty container and empty-type text, set by initLoader. They are
     * null before it runs.
     */
    protected View mRoot;
    protected View mLlEmpty;
    protected TextView mTvEmptyType;

    /**
     * Created with the activity. Its hooks only call methods that are ready once initLoader has
     * attached a view.
     */
    private final RecyclerList<VH, Data> mList = new RecyclerList<VH, Data>() {
        @Override
        VH newHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        @Override
        void bindHolder(VH holder, int position) {
            onBindViewHolder(holder, position);
        }

        @Override
        int itemViewType(int position) {
            return getItemViewType(position);
        }

        @Override
        RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context);
        }

        @Override
        void load() {
            // Restarts the loader with whatever page RecyclerList stored as its request page
            // beforehand.
            restartLoader();
        }

        @Override
        void itemClick(View v, int position, long id) {
            onListItemClick(recyclerView, v, position, id);
        }

        @Override
        boolean isLoading() {
            // Lets RecyclerList skip load-more checks while a load is running.
            return ListActivity.this.isLoading();
        }

        @Override
        void onRefresh() {
            ListActivity.this.onRefresh();
        }
    };

    @Override
    public void initLoader() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // The first child of the content frame is the layout given to setContentView. Calling this
        // before setContentView finds no child.
        mList.attach(content.getChildAt(0));
        mRoot = mList.root;
        mLlEmpty = mList.llEmpty;
        mTvEmptyType = mList.tvEmptyType;
        // Shows the loading view and starts the first load of page 1.
        firstRefresh();
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    /** 子类先调用 super: 条目的点击交给 onListItemClick */
    public void onBindViewHolder(VH holder, int position) {
        // Sets a click listener on the item view. A subclass that leaves out super never receives
        // onListItemClick.
        mList.bindClick(holder);
    }

    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public List<Data> getItemsSource() {
        return mList.getItems();
    }

    public Data getItem(int position) {
        // The position must lie in 0..getItemCount()-1. Anything else throws
        // IndexOutOfBoundsException.
        return mList.getItems().get(position);
    }

    public int getItemCount() {
        return mList.getItems().size();
    }

    public RecyclerView.Adapter<VH> getAdapter() {
        return mList.adapter;
    }

    public RecyclerView getRecyclerView() {
        return mList.recyclerView;
    }

    public int getRequestPage() {
        return mList.getRequestPage();
    }

    public void setPagination(Pagination pagination) {
        mList.setPagination(pagination);
    }

    public boolean isFirstPage() {
        return mList.isFirstPage();
    }

    /** 重新取第一页 (下拉刷新) */
    public void onRefresh() {
        mList.refresh();
    }

    /** 从头加载: 分页归零, 显示加载中 */
    public void firstRefresh() {
        mList.firstRefresh();
    }

    public void onRefreshComplete() {
        mList.onRefreshComplete();
    }

    @Override
    public void onLoadFailure(Exception e) {
        // Replaces the toast of LoaderActivity. With no items the error view shows the message;
        // otherwise a toast does.
        mList.onLoadFailure(e);
    }

    public void showEmpty(boolean show) {
        mList.showEmpty(show);
    }
}
