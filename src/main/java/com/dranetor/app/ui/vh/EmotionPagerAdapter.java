/*
 * Serves prebuilt GridViews as the pages of the emoji pager. A page is added to the container when
 * it is instantiated and removed when it is destroyed. Each page view is also its own key object,
 * which isViewFromObject compares by identity.
 */
package com.dranetor.app.ui.vh;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * 表情面板的页: 每页一个表情 GridView
 */
public class EmotionPagerAdapter extends PagerAdapter {

    private final List<GridView> mPages;

    public EmotionPagerAdapter(List<GridView> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same GridView instance always stands for its position. It must therefore be out of
        // the container before it is added again, and destroyItem takes care of that.
        container.addView(mPages.get(position));
        return mPages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
