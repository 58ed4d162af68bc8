package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.event.NotificationCountEvent;
import com.dranetor.app.event.UserAuthEvent;
import com.dranetor.app.event.UserInfoEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseFragment;
import com.dranetor.app.util.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.ixrira.annotation.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeMineFragment extends BaseFragment {
    @ViewById(R.id.btn_settings)
    private ImageButton mSettings;
    @ViewById(R.id.btn_notifications)
    private ImageButton mNotification;
    @ViewById(R.id.avatar)
    private ImageView mAvatar;
    @ViewById(R.id.name)
    private TextView mName;
    @ViewById(R.id.age)
    private TextView mAge;
    @ViewById(R.id.sex)
    private ImageView mSex;
    @ViewById(R.id.point)
    private TextView mPoint;
    @ViewById(R.id.view_count)
    private TextView mViewCount;
    @ViewById(R.id.meixue_no)
    private TextView mMeixue_no;
    @ViewById(R.id.followers)
    private TextView mFollowers;
    @ViewById(R.id.profile_layout)
    private LinearLayout mProfileLayout;
    @ViewById(R.id.amount)
    private TextView mAmount;
    @ViewById(R.id.wallet_layout)
    private LinearLayout mWalletLayout;
    @ViewById(R.id.iv_badge)
    private ImageView mIvUnRead;
    @ViewById(R.id.btn_my_posts)
    private Button mMyPosts;
    @ViewById(R.id.btn_my_events)
    private Button mMyEvents;
    @ViewById(R.id.btn_my_missions)
    private Button mMyMissions;
    @ViewById(R.id.btn_my_comments)
    private Button mMyComments;
    @ViewById(R.id.btn_my_following)
    private Button mMyFollowing;
    @ViewById(R.id.btn_my_followers)
    private Button mMyFollowers;
    @ViewById(R.id.btn_my_favorites)
    private Button mMyFavorites;
    @ViewById(R.id.btn_invite_friends)
    private Button mInviteFriends;

    private User mCurrentUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUserInfo();

        mNotification.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), NotificationActivity.class);
            startActivity(intent);
        });

        mSettings.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
        });

        mAvatar.setOnClickListener(v -> {
            if (mCurrentUser == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), com.dranetor.app.ui.photoview.PhotoViewActivity.class);
            intent.putExtra("extra_photos", new ArrayList<String>() {{
                add(mCurrentUser.getAvatar_url());
            }});
            getActivity().startActivity(intent);
        });

        mProfileLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ModifyProfileActivity.class);
            startActivity(intent);
        });

        mWalletLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WalletActivity.class);
            startActivity(intent);
        });

        mMyPosts.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), UserPostsActivity.class);
            intent.putExtra("extra_user_id", Auth.getCurrentUserId());
            startActivity(intent);
        });

        mMyEvents.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MyEventsActivity.class);
            startActivity(intent);
        });

        mMyMissions.setOnClickListener(v -> {
            // 任务还没有自己的页面 (同发布页的发布任务)
            Toast.makeText(getActivity(), "攻城师们正在紧张开发中", Toast.LENGTH_SHORT).show();
        });

        mMyComments.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MyCommentsActivity.class);
            startActivity(intent);
        });

        mMyFollowing.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), UserFollowingActivity.class);
            startActivity(intent);
        });

        mMyFollowers.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), UserFollowersActivity.class);
            startActivity(intent);
        });

        mMyFavorites.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MyFavoritesActivity.class);
            startActivity(intent);
        });


        mInviteFriends.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), InviteFriendsActivity.class);
            startActivity(intent);
        });
    }

    @Subscribe
    public void onEvent(NotificationCountEvent event) {
        int count = event.getCount();
        if (count == 0) {
            showUnread(false);
        } else {
            showUnread(true);
        }

    }

    @Subscribe
    public void onEvent(UserAuthEvent event) {
        initUserInfo();
    }

    @Subscribe
    public void onEvent(UserInfoEvent event) {
        initUserInfo();
    }

    private void initUserInfo() {
        mCurrentUser = Auth.getCurrentUser();
        if (mCurrentUser != null) {
            //获取屏幕分辨率，使封面高度等于屏幕宽度
            DisplayMetrics dm = getResources().getDisplayMetrics();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dm.widthPixels);
            mAvatar.setLayoutParams(layoutParams);
            ViewUtils.setImageURI(getActivity(), mCurrentUser.getAvatar_url(), mAvatar);
            mName.setText(mCurrentUser.getName());
            mAge.setText(",  " + String.valueOf(mCurrentUser.getAge()));
            mSex.setImageResource(mCurrentUser.getSexResourceId());
            mPoint.setText(String.valueOf(mCurrentUser.getPoint()));
            mMeixue_no.setText(String.valueOf(mCurrentUser.getMeixue_no()));

            if (mCurrentUser.getView_count() > 0) {
                mViewCount.setText(String.valueOf(mCurrentUser.getView_count()) + "人访问过我的主页");
            } else {
                mViewCount.setText("浏览 0");
            }
            if (mCurrentUser.getFollowers() > 0) {
                mFollowers.setText(String.valueOf(mCurrentUser.getFollowers()) + "人关注了我");
            } else {
                mFollowers.setText("粉丝 0");
            }

            if (mCurrentUser.getWallet() != null) {
                DecimalFormat df = new DecimalFormat("######0.00");
                String amount = df.format(mCurrentUser.getWallet().getAmount() / 100.0);
                mAmount.setText("￥" + amount);
            } else {
                mAmount.setText("￥0.00");
            }

        }
    }

    public void showUnread(boolean showed) {
        ViewUtils.setInvisible(mIvUnRead, !showed);
    }
}
