/*
 * Fragment form of the paged RecyclerView list, with its own Loader instead of an activity base.
 * RecyclerList holds the items, adapter and paging and calls back here: load restarts the loader,
 * isLoading asks whether it runs, and the loader's callbacks forward to the abstract
 * onLoadInBackground and onLoadComplete. The loader is destroyed with the view, while the items
 * stay in the fragment. A new view attached in onViewCreated therefore shows the old items, under
 * the pull spinner when the layout has one, until the reload completes.
 */
package com.dranetor.app.ui.base.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dranetor.app.api.Pagination;
import com.dranetor.app.ui.base.BaseFragment;

import java.util.List;

import cn.ixrira.app.simple.Loader;

/**
 * RecyclerView 列表 Fragment: onViewCreated (先 super) 中调用 initLoader(); onLoadInBackground 按 getRequestPage() 取一页,
 * onLoadComplete 中 setPagination, isFirstPage 时清空, 加入数据, 最后 super.onRefreshComplete().
 * 下拉刷新与滚到底加载下一页是自动的. 布局见 RecyclerList.
 */
public abstract class ListFragment<VH extends RecyclerView.ViewHolder, Data, Result> extends BaseFragment {

    /**
     * Declared before mLoader but reads it only inside hook calls. This works because the hooks
     * run only after construction.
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
            // Delegates to the package method that GridFragment overrides.
            return ListFragment.this.createLayoutManager(context);
        }

        @Override
        void load() {
            // Starts a load for the page RecyclerList stored as its request page.
            mLoader.restart();
        }

        @Override
        void itemClick(View v, int position, long id) {
            onListItemClick(recyclerView, v, position, id);
        }

        @Override
        boolean isLoading() {
            return mLoader.isRunning();
        }

        @Override
        void onRefresh() {
            ListFragment.this.onRefresh();
        }
    };

    /**
     * Forwards each loader callback to the overridable method with the same role, so subclasses
     * never handle the Loader directly.
     */
    private final Loader<Result> mLoader = new Loader<>(new Loader.Callbacks<Result>() {
        @Override
        public void onLoadStart() {
            ListFragment.this.onLoadStart();
        }

        @Override
        public Result loadInBackground() throws Exception {
            return onLoadInBackground();
        }

        @Override
        public void onLoadComplete(Result result) {
            ListFragment.this.onLoadComplete(result);
        }

        @Override
        public void onLoadFailure(Exception e) {
            ListFragment.this.onLoadFailure(e);
        }
    });

    @Override
    public void onDestroyView() {
        // Destroyed together with the view rather than in onDestroy with the fragment.
        mLoader.destroy();
        super.onDestroyView();
    }

    /**
     * Linear by default. It is package-private, so only classes in this package, such as
     * GridFragment, can change it.
     */
    RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    public void initLoader() {
        // Needs getView(), so it must run in or after onViewCreated. Attaching the same view twice
        // does nothing inside attach.
        mList.attach(getView());
        // Always resets paging and reloads page 1, even when the items survived from an earlier
        // view.
        firstRefresh();
    }

    public abstract Result onLoadInBackground() throws Exception;

    public abstract void onLoadComplete(Result data);

    public void onLoadStart() {
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    /** 子类先调用 super: 条目的点击交给 onListItemClick */
    public void onBindViewHolder(VH holder, int position) {
        // Without super no item click listener is set, and onListItemClick never fires.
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
        // 1 for a first load or a refresh, or the next page number for a load-more.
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

    public void onLoadFailure(Exception e) {
        // With no items the error view shows the message and tapping it retries; otherwise a toast
        // shows it. In both cases further pages stop until the next successful load.
        mList.onLoadFailure(e);
    }
}
