/*
 * Activity that is its own Loader callback. restartLoader starts a load, subclasses supply
 * loadInBackground and onLoadComplete, and a failure goes to HandleErrorsLogic.def. The Progress
 * type parameter is not used here.
 */
package com.dranetor.app.ui.base;

import com.dranetor.app.logic.HandleErrorsLogic;

import cn.ixrira.app.simple.Loader;

/**
 * 带后台加载器的页面: restartLoader() 在后台运行 loadInBackground(), 结果在主线程交给 onLoadComplete()
 * (Progress 只为子类的写法保留, 不报进度)
 */
public abstract class LoaderActivity<Progress, Result> extends BaseActivity
        implements Loader.Callbacks<Result> {

    private final Loader<Result> mLoader = new Loader<>(this);

    @Override
    protected void onDestroy() {
        mLoader.destroy();
        super.onDestroy();
    }

    public void restartLoader() {
        mLoader.restart();
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFailure(Exception e) {
        HandleErrorsLogic.def(this, e);
    }
}
