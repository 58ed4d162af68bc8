package com.dranetor.app.ui.base;

import com.dranetor.app.logic.HandleErrorsLogic;

import cn.ixrira.app.simple.Loader;

/**
 * 带后台加载器的页面: restartLoader() 在后台运行 loadInBackground(), 结果在主线程交给 onLoadComplete()
 */
public abstract class LoaderActivity<Progress, Result> extends BaseActivity
        implements Loader.Callbacks<Progress, Result> {

    private final Loader<Progress, Result> mLoader = new Loader<>(this);

    @Override
    protected void onDestroy() {
        mLoader.destroy();
        super.onDestroy();
    }

    public void restartLoader() {
        mLoader.restart();
    }

    @SafeVarargs
    public final void publishProgress(Progress... values) {
        mLoader.publishProgress(values);
    }

    @Override
    public abstract Result loadInBackground() throws Exception;

    @Override
    public abstract void onLoadComplete(Result result);

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFailure(Exception e) {
        HandleErrorsLogic.def(this, e);
    }

    @Override
    public void onLoadProgressUpdate(Progress... values) {
    }
}
