package cn.ixrira.app.simple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.ixrira.util.ViewUtils;

/**
 * 带后台加载器的 Fragment: onViewCreated 中注入 @ViewById 字段; 视图销毁后不再回调加载结果
 */
public abstract class LoaderFragment<Progress, Result> extends Fragment
        implements Loader.Callbacks<Progress, Result> {

    private final Loader<Progress, Result> mLoader = new Loader<>(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
    }

    @Override
    public void onDestroyView() {
        mLoader.destroy();
        super.onDestroyView();
    }

    public void restartLoader() {
        mLoader.restart();
    }

    public boolean isLoading() {
        return mLoader.isRunning();
    }

    @SafeVarargs
    public final void publishProgress(Progress... values) {
        mLoader.publishProgress(values);
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFailure(Exception e) {
    }

    @Override
    public void onLoadProgressUpdate(Progress... values) {
    }
}
