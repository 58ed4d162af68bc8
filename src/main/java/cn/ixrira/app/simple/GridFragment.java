/*
 * Grid variant of the list fragment: supplies the grid_view id the controller looks up and turns
 * its item clicks into onGridItemClick calls, with the parent cast to GridView.
 */
package cn.ixrira.app.simple;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.dranetor.app.R;

import cn.ixrira.widget.ListAdapter;

/**
 * GridView 的列表页: 布局中的 GridView 为 @id/grid_view, 可被 @id/pull_to_refresh (PullToRefreshLayout) 包住
 */
public abstract class GridFragment<VH extends ListAdapter.ViewHolder, Data, Progress, Result>
        extends AbsListFragment<VH, Data, Progress, Result> {

    @Override
    int listViewId() {
        return R.id.grid_view;
    }

    @Override
    void dispatchItemClick(AbsListView parent, View view, int position, long id) {
        onGridItemClick((GridView) parent, view, position, id);
    }

    public GridView getGridView() {
        // Null until onViewCreated has found the grid.
        return (GridView) getAbsListView();
    }

    protected void onGridItemClick(GridView g, View v, int position, long id) {
    }
}
