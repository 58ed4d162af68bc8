/*
 * Hosts two favorites pages in a ViewPager, posts at index 0 and events at index 1. A TabLayout
 * and a RadioGroup both mirror the current page. Checking a radio button moves the pager, and
 * selecting a page checks the matching button. Both fragments are built once in onCreate and
 * handed out by the inner adapter.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.dranetor.app.R;
import com.dranetor.app.ui.base.BaseActivity;

import org.ixrira.annotation.ViewById;

public class MyFavoritesActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @ViewById(R.id.btn_back)
    private ImageButton mBack;
    @ViewById(R.id.tabs)
    private TabLayout mTabs;
    @ViewById(R.id.viewpager)
    private ViewPager mViewPager;
    @ViewById(R.id.favorite_tabs)
    private RadioGroup mFavoriteTabs;
    /**
     * The adapter returns the fragment instances held in these fields rather than creating new
     * ones per request.
     */
    private FavoriteTabAdapter mFavoriteTabAdapter;
    private FavoritePostsFragment mFavoritePosts;
    private FavoriteEventsFragment mFavoriteEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);

        mBack.setOnClickListener(v -> finish());

        mFavoritePosts = new FavoritePostsFragment();
        mFavoriteEvents = new FavoriteEventsFragment();

        // The action bar may be absent, hence the null check before configuring it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        mFavoriteTabAdapter = new FavoriteTabAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFavoriteTabAdapter);
        // With only two pages, a limit of 2 keeps the non-visible page alive as well.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
        // The tab labels come from the adapter's getPageTitle.
        mTabs.setupWithViewPager(mViewPager);

        // Any checked id other than tab_posts maps to page 1.
        mFavoriteTabs.setOnCheckedChangeListener((group, checkedId) -> mViewPager.setCurrentItem(checkedId == R.id.tab_posts ? 0 : 1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 checks tab_posts, and every other position checks tab_events.
        mFavoriteTabs.check(position == 0 ? R.id.tab_posts : R.id.tab_events);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class FavoriteTabAdapter extends FragmentStatePagerAdapter {
        public FavoriteTabAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * getCount is 2, so the pager asks only for positions 0 and 1; the blank Fragment in the
         * default branch is a fallback.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f;
            switch (position) {
                case 0:
                    f = mFavoritePosts;
                    break;
                case 1:
                    f = mFavoriteEvents;
                    break;
                default:
                    f = new Fragment();
                    break;
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the posts label and 1 the events label, in the same order as
            // getItem; other positions get an empty title.
            String title;
            switch (position) {
                case 0:
                    title = "创意";
                    break;
                case 1:
                    title = "活动";
                    break;
                default:
                    title = "";
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
