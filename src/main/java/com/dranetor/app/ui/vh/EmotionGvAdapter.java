/*
 * Adapter for one page of the emoji grid. Each name becomes a square ImageView of the given width.
 * One extra trailing cell shows the system delete icon. Callers tell that delete cell apart
 * because getItem returns null for it.
 */
package com.dranetor.app.ui.vh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dranetor.app.util.EmotionUtils;

import java.util.List;

/**
 * 一页表情: 表情名称的图片, 最后一格为删除键
 */
public class EmotionGvAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mNames;
    private final int mItemWidth;

    public EmotionGvAdapter(Context context, List<String> emotionNames, int itemWidth) {
        mContext = context;
        mNames = emotionNames;
        mItemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        // One more than the number of names, for the delete key. An empty list still gives a
        // single cell.
        return mNames.size() + 1;
    }

    @Override
    public String getItem(int position) {
        // null marks the delete cell. For example, with 20 names, position 20 returns null.
        return position < mNames.size() ? mNames.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused as it is. Only a newly created one gets the square layout
        // params.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(mContext);
            image.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mItemWidth));
        }
        // Every name must be a key in EmotionUtils.emojiMap so that it resolves to a drawable
        // resource. The cell past the names shows the delete icon.
        image.setImageResource(position < mNames.size()
                ? EmotionUtils.emojiMap.get(mNames.get(position)) : android.R.drawable.ic_input_delete);
        return image;
    }
}
