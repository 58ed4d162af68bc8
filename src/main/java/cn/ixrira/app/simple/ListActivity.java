/*
 * ListView variant of the shared list base: supplies the list_view id and turns item clicks into
 * onListItemClick calls, with the parent cast to ListView.
 */
package cn.ixrira.app.simple;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dranetor.app.R;

import cn.ixrira.widget.ListAdapter;

/**
 * ListView 的列表页: 布局中的 ListView 为 @id/list_view, 可被 @id/pull_to_refresh (PullToRefreshLayout) 包住
 */
public abstract class ListActivity<VH extends ListAdapter.ViewHolder, Data, Progress, Result>
        extends AbsListActivity<VH, Data, Progress, Result> {

    @Override
    int listViewId() {
        return R.id.list_view;
    }

    @Override
    void dispatchItemClick(AbsListView parent, View view, int position, long id) {
        onListItemClick((ListView) parent, view, position, id);
    }

    public ListView getListView() {
        return (ListView) getAbsListView();
    }

    /**
     * Empty by default; subclasses override it to react to taps.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
