/*
 * Shows a two-page discovery screen in which a ViewPager, a TabLayout and a RadioGroup stay in
 * step. onViewCreated builds both child fragments, hands them to an adapter that uses the child
 * fragment manager, and links the TabLayout to the pager. Checking a radio button moves the pager,
 * and selecting a page checks the matching radio button, so either control can drive the other.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dranetor.app.R;
import com.dranetor.app.ui.base.BaseFragment;

import org.ixrira.annotation.ViewById;

public class HomeDiscoveryFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @ViewById(R.id.discovery_tabs)
    private RadioGroup mDiscoveryTabs;
    @ViewById(R.id.tabs)
    private TabLayout mTabs;
    @ViewById(R.id.viewpager)
    private ViewPager mViewPager;
    private DiscoveryTabAdapter mAdapter;

    private HomeDiscoveryEventFragment mDiscoveryEventFragment;
    private HomeDiscoveryDynamicFragment mDiscoveryDynamicFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_discovery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both pages are created again each time the view is created, and the adapter hands back
        // these same instances instead of building new ones.
        mDiscoveryEventFragment = new HomeDiscoveryEventFragment();
        mDiscoveryDynamicFragment = new HomeDiscoveryDynamicFragment();

        mAdapter = new DiscoveryTabAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // With only two pages, a limit of 2 keeps both pages alive, so switching tabs does not
        // rebuild either one.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
        mTabs.setupWithViewPager(mViewPager);

        mDiscoveryTabs.setOnCheckedChangeListener((group, checkedId) -> {
            // Any id other than tab_events, including -1 when the group is cleared, selects page
            // 1.
            mViewPager.setCurrentItem(checkedId == R.id.tab_events ? 0 : 1);
        });
    }

    /**
     * Left empty because only the selected page matters here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 maps to tab_events and every other position to tab_dynamic, mirroring the mapping
        // used when a radio button is checked.
        mDiscoveryTabs.check(position == 0 ? R.id.tab_events : R.id.tab_dynamic);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class DiscoveryTabAdapter extends FragmentStatePagerAdapter {
        public DiscoveryTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result;
            switch (position) {
                case 0:
                    result = mDiscoveryEventFragment;
                    break;
                case 1:
                    result = mDiscoveryDynamicFragment;
                    break;
                default:
                    // Positions outside 0 and 1 get a blank fragment, although getCount never asks
                    // for them.
                    result = new Fragment();
            }

            return result;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 fall through with an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = "活动";
                    break;
                case 1:
                    title = "动态";
                    break;
            }

            return title;
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getItem and getPageTitle and with the two radio
            // buttons.
            return 2;
        }
    }

}
