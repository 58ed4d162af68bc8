/*
 * Hosts a two-page post list: a ViewPager backed by the child fragment manager shows a normal and
 * a great post fragment, kept in step with both a TabLayout and a RadioGroup. Checking a radio
 * button moves the pager, and paging calls onPageSelected, which checks the matching radio button.
 * A back-to-top view scrolls whichever page is current, while the search and subscribe buttons
 * open a search screen or, after a login check, a subscribe dialog.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.dranetor.app.R;
import com.dranetor.app.model.Auth;
import com.dranetor.app.ui.base.BaseFragment;

import org.ixrira.annotation.ViewById;

public class HomePostFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @ViewById(R.id.tabs)
    private TabLayout mTabs;

    @ViewById(R.id.viewpager)
    private ViewPager mViewPager;

    @ViewById(R.id.post_tabs)
    private RadioGroup mPostTabs;

    @ViewById(R.id.btn_search)
    private Button mSearch;

    @ViewById(R.id.btn_subscribe)
    private Button mSubscribe;

    @ViewById(R.id.back_top)
    public View backTop;

    /**
     * Set by the first back-top click and cleared by a delayed task two seconds later; only a
     * click made while it is true scrolls a page.
     */
    public boolean mConfirmBackTop = false;

    private HomePostNormalFragment mPostNormalFragment;

    private HomePostGreatFragment mPostGreatFragment;

    private PostTabAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_post, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both pages are built once here and returned by PostTabAdapter.getItem, so the back-top
        // handler can call these same instances directly.
        mPostNormalFragment = new HomePostNormalFragment();
        mPostGreatFragment = new HomePostGreatFragment();

        mAdapter = new PostTabAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // A limit of 2 covers both pages, so neither is destroyed while the other is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
        mTabs.setupWithViewPager(mViewPager);

        mSearch.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SearchQuestionActivity.class);
            startActivity(intent);
        });

        backTop.setOnClickListener(v -> {
            if (!mConfirmBackTop) {
                mConfirmBackTop = true;

                // The 2000 ms delay is the window in which a second click scrolls instead of
                // arming again.
                new Handler().postDelayed(() -> {
                    mConfirmBackTop = false;
                }, 2000);

            } else if (mViewPager.getCurrentItem() == 0) {
                // Page 0 scrolls through its own scrollToTop, while page 1 is scrolled through its
                // RecyclerView to position 0.
                mPostNormalFragment.scrollToTop();
            } else {
                mPostGreatFragment.getRecyclerView().scrollToPosition(0);
            }
        });

        mSubscribe.setOnClickListener(v -> {

            // checkOrToLogin gates the dialog, and when it returns false no dialog is shown.
            if (Auth.checkOrToLogin(getActivity())) {
                SubscribeDialogFragment subscribeDialogFragment = new SubscribeDialogFragment();
                subscribeDialogFragment.show(getChildFragmentManager(), "SubscribeDialogFragment");
            }
        });

        mPostTabs.setOnCheckedChangeListener((group, checkedId) -> {
            // Choosing the great tab without passing the login check sends the pager to page 0
            // instead.
            if (checkedId == R.id.tab_great && !Auth.checkOrToLogin(getActivity())) {
                mViewPager.setCurrentItem(0);

            } else {
                // Any checked id other than tab_normal maps to page 1.
                mViewPager.setCurrentItem(checkedId == R.id.tab_normal ? 0 : 1);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Mirrors the pager position back onto the radio group, and any position other than 0
        // checks tab_great.
        mPostTabs.check(position == 0 ? R.id.tab_normal : R.id.tab_great);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    class PostTabAdapter extends FragmentStatePagerAdapter {

        public PostTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment f;
            // Positions 0 and 1 return the fragments created in onViewCreated; any other position
            // gets an empty Fragment, though getCount limits the pager to positions 0 and 1.
            switch (position) {
                case 0:
                    f = mPostNormalFragment;
                    break;

                case 1:
                    f = mPostGreatFragment;
                    break;

                default:
                    f = new Fragment();
                    break;
            }

            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;

            // These titles are the labels that setupWithViewPager puts on mTabs, one per page
            // position.
            switch (position) {
                case 0:
                    title = "佳作";
                    break;

                case 1:
                    title = "精华";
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
