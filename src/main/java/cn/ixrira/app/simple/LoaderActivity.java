package cn.ixrira.app.simple;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cn.ixrira.util.ViewUtils;

/**
 * 带后台加载器的 Activity: setContentView 之后注入 @ViewById 字段, 返回键 (home) 关闭页面
 */
public abstract class LoaderActivity<Progress, Result> extends AppCompatActivity
        implements Loader.Callbacks<Progress, Result> {

    private final Loader<Progress, Result> mLoader = new Loader<>(this);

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
        mLoader.destroy();
        super.onDestroy();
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
