/*
 * Activity with its own Loader whose callbacks forward to the overridable methods here. initLoader
 * starts a load, and the package methods restartLoader and isLoading let ListActivity reload and
 * check progress. The loader is destroyed before BaseActivity's teardown. Unless a subclass
 * overrides onLoadFailure, a failure shows a short toast with the text from
 * RecyclerList.errorText.
 */
package com.dranetor.app.ui.base.recycler;

import android.widget.Toast;

import com.dranetor.app.ui.base.BaseActivity;

import cn.ixrira.app.simple.Loader;

/**
 * 带后台加载器的页面: initLoader() 在后台运行 onLoadInBackground(), 结果在主线程交给 onLoadComplete()
 */
public abstract class LoaderActivity<Result> extends BaseActivity {

    private final Loader<Result> mLoader = new Loader<>(new Loader.Callbacks<Result>() {
        @Override
        public void onLoadStart() {
            LoaderActivity.this.onLoadStart();
        }

        @Override
        public Result loadInBackground() throws Exception {
            return onLoadInBackground();
        }

        @Override
        public void onLoadComplete(Result result) {
            LoaderActivity.this.onLoadComplete(result);
        }

        @Override
        public void onLoadFailure(Exception e) {
            LoaderActivity.this.onLoadFailure(e);
        }
    });

    @Override
    protected void onDestroy() {
        mLoader.destroy();
        super.onDestroy();
    }

    public void initLoader() {
        mLoader.restart();
    }

    /**
     * Same as initLoader but package-private, for the load hook of ListActivity's RecyclerList.
     */
    void restartLoader() {
        mLoader.restart();
    }

    boolean isLoading() {
        // True while a load runs, which blocks the load-more checks.
        return mLoader.isRunning();
    }

    public abstract Result onLoadInBackground() throws Exception;

    public abstract void onLoadComplete(Result data);

    public void onLoadStart() {
    }

    public void onLoadFailure(Exception e) {
        Toast.makeText(this, RecyclerList.errorText(this, e), Toast.LENGTH_SHORT).show();
    }
}
