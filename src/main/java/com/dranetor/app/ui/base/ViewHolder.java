/*
 * Holder type that bounds the VH parameter of this package's ListFragment.
 */
package com.dranetor.app.ui.base;

import android.view.View;

import cn.ixrira.widget.ListAdapter;

public class ViewHolder extends ListAdapter.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
