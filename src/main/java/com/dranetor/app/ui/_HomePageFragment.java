/*
 * Hosts a ViewPager of HomePageChildFragment pages. Three fixed pages are built in onViewCreated,
 * and a search page is appended the first time onSearchInfo runs; later searches reuse it. The
 * parent HomeActivity's indicator is bound to the pager, and the activity's title is set from
 * mTitles on each page change. onActivityResult routes results by request code: search input goes
 * to onSearchInfo, two codes refresh the visible page, and every other code goes to the visible
 * page's image-picker handler. getActivity() is cast to HomeActivity throughout.
 */
package com.dranetor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixrira.annotation.ViewById;

import com.dranetor.app.R;
import com.dranetor.app.ui.base.BaseFragment;
import com.dranetor.app.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: 广场 / 最新 / 精华 三页 HomePageChildFragment, 第一次搜索后加上搜索页; 页码显示在 HomeActivity 的
 * CirclePageIndicator 与标题上; 子页以本页发起的 startActivityForResult 的结果由这里交回子页
 */
public class _HomePageFragment extends BaseFragment {

    /**
     * Results that carry this request code are read as search input in onActivityResult.
     */
    public static final int REQUEST_SEARCH = 3336;
    /**
     * Index of the search page, which is also the number of fixed pages before it.
     */
    private static final int PAGE_SEARCH = 3;

    @ViewById(R.id.viewpager)
    private ViewPager mViewPager;

    /**
     * Backs the pager adapter, which returns these same instances, so the list order is the page
     * order.
     */
    private final List<HomePageChildFragment> mPages = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    /**
     * The last entry is overwritten by each search with its keyword or type name.
     */
    private final String[] mTitles = {"广场", "最新", "精华", "搜索"};

    public static _HomePageFragment newInstance() {
        return new _HomePageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pages 0 to 2 are created with their index as the only argument.
        for (int i = 0; i < PAGE_SEARCH; i++) {
            mPages.add(HomePageChildFragment.newInstance(i));
        }
        // With a limit of 3 on at most 4 pages, every page stays alive off-screen, whichever one
        // is selected.
        mViewPager.setOffscreenPageLimit(PAGE_SEARCH);
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the held instance instead of creating one. FragmentPagerAdapter calls
                // this only when the fragment manager has no fragment for that position yet.
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }
        };
        mViewPager.setAdapter(mAdapter);
        HomeActivity home = (HomeActivity) getActivity();
        home.mIndicator.setViewPager(mViewPager);
        home.mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((HomeActivity) getActivity()).setQuestionListTitle(position, mTitles[position]);
            }
        });
    }

    /**
     * 按话题类型或关键字搜索: 在搜索页显示结果
     */
    public void onSearchInfo(int typeId, String typeName, String keyword) {
        // The title takes the keyword first, then the type name, then the default. For example, an
        // empty keyword with type name "X" gives "X".
        mTitles[PAGE_SEARCH] = !TextUtils.isEmpty(keyword) ? keyword : !TextUtils.isEmpty(typeName) ? typeName : "搜索";
        HomeActivity home = (HomeActivity) getActivity();
        // A fourth page exists only after an earlier search, so it is updated in place. Otherwise
        // it is appended, and both the adapter and the indicator are told the count went from 3 to
        // 4.
        if (mPages.size() > PAGE_SEARCH) {
            mPages.get(PAGE_SEARCH).setSearchInfo(typeId, keyword);
        } else {
            mPages.add(HomePageChildFragment.newInstance(PAGE_SEARCH, typeId, keyword));
            mAdapter.notifyDataSetChanged();
            home.mIndicator.notifyDataSetChanged();
        }
        home.setQuestionListTitle(PAGE_SEARCH, mTitles[PAGE_SEARCH]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looked up before branching, so refresh and picker results reach whichever page is
        // showing when the result arrives.
        HomePageChildFragment current = mPages.get(mViewPager.getCurrentItem());
        if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                onSearchInfo(data.getIntExtra("search_type_id", 0), data.getStringExtra("search_type_name"),
                        data.getStringExtra("search_keyword"));
            }
        } else if (requestCode == 3334 || requestCode == 3335) {
            // These two codes only refresh the visible page, and only on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                current.refreshCallback();
            }
        } else {
            // Every other code is forwarded whatever its result, and with data that may be null.
            current.onImagePickerResult(requestCode, resultCode, data);
        }
    }
}
