/*
 * ListFragment laid out as a grid with getSpanCount() columns, two by default.
 */
package com.dranetor.app.ui.base.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 网格 Fragment: 每行 getSpanCount() 个
 */
public abstract class GridFragment<VH extends RecyclerView.ViewHolder, Data, Result> extends ListFragment<VH, Data, Result> {

    protected int getSpanCount() {
        return 2;
    }

    @Override
    RecyclerView.LayoutManager createLayoutManager(Context context) {
        // GridLayoutManager is a LinearLayoutManager, so RecyclerList's scroll check for loading
        // the next page still works. getSpanCount is read once, when the list attaches.
        return new GridLayoutManager(context, getSpanCount());
    }
}
