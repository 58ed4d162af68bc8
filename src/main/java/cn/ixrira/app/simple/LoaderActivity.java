/*
 * Activity base that owns a Loader with itself as callbacks, injects @ViewById fields whenever
 * content changes, and finishes on the home action.
 */
package cn.ixrira.app.simple;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cn.ixrira.util.ViewUtils;

/**
 * 带后台加载器的 Activity: setContentView 之后注入 @ViewById 字段, 返回键 (home) 关闭页面
 */
public abstract class LoaderActivity<Progress, Result> extends AppCompatActivity
        implements Loader.Callbacks<Result> {

    private final Loader<Result> mLoader = new Loader<>(this);

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        ViewUtils.inject(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Destroying first drops results still in flight, so no callback reaches a finished
        // activity.
        mLoader.destroy();
        super.onDestroy();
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
