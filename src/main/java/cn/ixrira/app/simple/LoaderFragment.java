/*
 * Fragment base that owns a Loader with itself as callbacks and injects @ViewById fields from the
 * created view.
 */
package cn.ixrira.app.simple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.ixrira.util.ViewUtils;

/**
 * 带后台加载器的 Fragment: onViewCreated 中注入 @ViewById 字段; 视图销毁后不再回调加载结果
 */
public abstract class LoaderFragment<Progress, Result> extends Fragment
        implements Loader.Callbacks<Result> {

    private final Loader<Result> mLoader = new Loader<>(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses that call super first continue with the injected fields already set.
        ViewUtils.inject(this, view);
    }

    @Override
    public void onDestroyView() {
        // Pending results are dropped here, as the views they would fill are going away.
        mLoader.destroy();
        super.onDestroyView();
    }

    public void restartLoader() {
        mLoader.restart();
    }

    public boolean isLoading() {
        return mLoader.isRunning();
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFailure(Exception e) {
    }

    /** 加载器不报进度; 留给覆盖它的旧列表基类 (com.dranetor.app.ui.base.ListActivity 等) */
    public void onLoadProgressUpdate(Progress... values) {
    }
}
