/*
 * Hosts two FollowListFragment pages, people followed and followers, in a ViewPager tied to a
 * TabLayout. The pages are built once with the fragment and handed out by the adapter, so
 * refreshPages can reach them directly. Both are reloaded on every resume and after a result for
 * request code 9456. A page-change listener watches for a drag that cannot move past the first
 * page and then asks the host activity, through CloseDrawerMenuListener, to open its menu.
 * setCurrentItem can be called before the view exists, and the stored index is applied in
 * onViewCreated.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixrira.annotation.ViewById;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseFragment;
import com.dranetor.app.ui.base.recycler.ListFragment;
import com.dranetor.app.ui.vh.FollowViewHolder;

import java.util.ArrayList;

/**
 * 关注: 我关注的人 / 我的粉丝 两页; 在第一页向右拖动时请 HomeActivity 打开侧边菜单
 */
public class _FollowFragment extends BaseFragment {

    /**
     * The hosting activity must implement this. The pager listener casts getActivity() to it
     * without a check, so any other host throws ClassCastException on that drag. It is called with
     * true to open the menu.
     */
    public interface CloseDrawerMenuListener {
        void onCloseDrawer(boolean isOpenMenu);
    }

    @ViewById(R.id.follow_tabs)
    private TabLayout mTabs;
    @ViewById(R.id.follow_pager)
    private ViewPager mViewPager;

    /**
     * Index 0 lists followed users and index 1 lists followers, matching the tab titles in
     * getPageTitle.
     */
    private final FollowListFragment[] mPages = {FollowListFragment.newInstance(false), FollowListFragment.newInstance(true)};
    private int mCurrentItem;

    public static _FollowFragment newInstance() {
        return new _FollowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mPages[position];
            }

            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "关注" : "粉丝";
            }
        });
        mTabs.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(mCurrentItem);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Last scroll state reported, so that onPageScrolled knows whether the finger is still
            // dragging.
            private int mState;
            // True while a drag is held at page 0 with zero pixel offset, meaning the user pulls
            // right at the start and the pager cannot move.
            private boolean mPastStart;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Example: the finger drags right on page 0, the pager stays put and reports
                    // (0, 0f, 0), so the flag is set. Dragging left gives a positive pixel offset
                    // and clears it.
                    mPastStart = position == 0 && positionOffsetPixels == 0;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The menu opens only once the gesture has fully ended at IDLE. A release that
                // settles keeps the flag until the pager is idle.
                if (state == ViewPager.SCROLL_STATE_IDLE && mPastStart) {
                    ((CloseDrawerMenuListener) getActivity()).onCloseDrawer(true);
                }
                // Any other state, including a new DRAGGING, clears the flag, so each gesture
                // starts fresh. SETTLING is skipped so that the flag survives until IDLE.
                if (state != ViewPager.SCROLL_STATE_SETTLING) {
                    mPastStart = false;
                }
                // Updated last, so the checks above compare against the previous state.
                mState = state;
            }
        });
    }

    /**
     * @param item 0 关注, 1 粉丝
     */
    public void setCurrentItem(int item) {
        mCurrentItem = item;
        // Null before onViewCreated or after the view is gone. In that case only the stored index
        // is kept.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes pass through without a refresh.
        if (requestCode == 9456) {
            refreshPages();
        }
    }

    private void refreshPages() {
        for (FollowListFragment page : mPages) {
            // Pages whose view is not created yet are skipped. They load on their own in
            // onViewCreated through initLoader.
            if (page.getView() != null) {
                page.onRefresh();
            }
        }
    }

    /**
     * Loads one page of users per request for the current user: followers when the fans argument
     * is true, followed users otherwise. A click on an entry opens that user's personal page.
     */
    public static class FollowListFragment extends ListFragment<FollowViewHolder, User, Result<ArrayList<User>>> {

        static FollowListFragment newInstance(boolean fans) {
            FollowListFragment f = new FollowListFragment();
            Bundle args = new Bundle();
            // Kept in the arguments rather than in a field, so the choice survives re-creation of
            // the fragment.
            args.putBoolean("fans", fans);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_follow_list, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            initLoader();
        }

        @Override
        public Result<ArrayList<User>> onLoadInBackground() throws Exception {
            int me = User.getCurrentId();
            // Id 0 means there is no current user. No request is made and null goes to
            // onLoadComplete, which then clears the first page and shows the empty view.
            if (me == 0) {
                return null;
            }
            // execute() runs the request synchronously inside the loader callback. body() is null
            // for a non-success HTTP status, which onLoadComplete treats like the logged-out case.
            return (getArguments().getBoolean("fans") ? API.listUserFollowers(me, getRequestPage())
                    : API.listUserFollowing(me, getRequestPage())).execute().body();
        }

        @Override
        public void onLoadComplete(Result<ArrayList<User>> data) {
            // With null data the pagination falls back to the requested page as both current and
            // last page, so no further page is fetched.
            setPagination(data != null ? data.getPagination() : null);
            // Checked after setPagination because it reads the page the server just returned. Page
            // 1 replaces the list and later pages append to it.
            if (isFirstPage()) {
                getItemsSource().clear();
            }
            // A result that is not successful adds nothing but still completes the refresh, so the
            // spinners stop and the empty view can show.
            if (data != null && data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
            super.onRefreshComplete();
        }

        @Override
        public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FollowViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_home_my_follow_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FollowViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.bind(getItem(position));
        }

        @Override
        protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
            Intent intent = new Intent(getActivity(), PersonalPageActivity.class);
            intent.putExtra("user_id", getItem(position).getId());
            startActivity(intent);
        }
    }
}
