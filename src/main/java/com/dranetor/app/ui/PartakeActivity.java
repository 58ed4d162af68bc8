/*
 * Two-page pager of the voters on one question, with tab titles taken from TITLES. Each page is a
 * PartakeChildFragment for the question id, with vote type 1 on page 0 and 0 on page 1. The page
 * shown first comes from the vote_type extra.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.ixrira.annotation.ViewById;

import com.dranetor.app.R;
import com.dranetor.app.ui.base.BaseActivity;

/**
 * 问题的投票者: "有创意" (vote_type 1) 与 "无感" (vote_type 0) 两页, 打开时在 vote_type 那一页
 */
public class PartakeActivity extends BaseActivity {

    private static final String[] TITLES = {"有创意", "无感"};

    @ViewById(R.id.tabs)
    private TabLayout mTabs;
    @ViewById(R.id.view_pager)
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partake);
        // Becomes -1 when the extra is missing, and is passed to the child fragments unchanged.
        final int questionId = getIntent().getIntExtra("question_id", -1);
        int voteType = getIntent().getIntExtra("vote_type", 1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page position maps to vote type: position 0 gives 1 and position 1 gives 0.
                return PartakeChildFragment.newInstance(questionId, position == 0 ? 1 : 0, true);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        mTabs.setupWithViewPager(mViewPager);
        // vote_type 1, or a missing extra, opens page 0. Any other value, such as 0, opens page 1.
        mViewPager.setCurrentItem(voteType == 1 ? 0 : 1);
    }
}
