/*
 * Fills the header of a user's detail page with that user's profile: a square avatar, counters,
 * sex, bio, location, and the follow and private-message buttons. What is shown depends on two
 * checks against the same User. One is whether the viewer is that user, found by comparing ids
 * with Auth.getCurrentUser(). The other is whether the viewer follows them, from
 * user.isFollowed(). A user the viewer does not follow gets a placeholder name, an overlay on the
 * avatar and a toast instead of the full-size photo. The viewer's own profile hides the follow and
 * message buttons. The Context given at construction is kept to read display metrics, load images
 * and start PhotoViewActivity.
 */
package com.dranetor.app.ui.vh;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.photoview.PhotoViewActivity;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.DateUtils;
import com.dranetor.app.util.ViewUtils;

import java.util.ArrayList;

import org.ixrira.annotation.ViewById;

public class UserDetailHeadViewHolder extends ViewHolder {

    @ViewById(R.id.others_user_avatar)
    private ImageView mAvatar;
    @ViewById(R.id.others_user_name)
    private TextView mName;
    @ViewById(R.id.others_user_sex_remind)
    private TextView mSexRemind;
    @ViewById(R.id.other_user_num)
    private TextView mTvNum;
    /**
     * Public, so code holding this holder can reach the button directly, for example to attach its
     * own click handling.
     */
    @ViewById(R.id.others_user_follow)
    public Button mFollow;
    @ViewById(R.id.other_user_point)
    private TextView mPoint;
    @ViewById(R.id.other_user_liveness)
    private TextView mLiveness;
    @ViewById(R.id.other_user_constellation)
    private TextView mConstellation;
    @ViewById(R.id.other_user_occupation)
    private TextView mOccupation;
    @ViewById(R.id.other_user_location)
    private TextView mTvLocation;
    @ViewById(R.id.other_user_followers)
    private TextView mFollowers;
    @ViewById(R.id.other_user_bio)
    private TextView mBio;
    @ViewById(R.id.null_remind)
    private TextView mTvRemind;
    @ViewById(R.id.others_user_private)
    public Button mSendPrivateMessage;
    @ViewById(R.id.others_user_sex)
    private ImageView mIvSex;
    /**
     * Overlay on the lower half of the avatar; it is shown only for users the viewer neither
     * follows nor is.
     */
    @ViewById(R.id.others_user_transparent)
    private ImageView transparent;
    @ViewById(R.id.user_info)
    private TextView mTvUserInfo;
    @ViewById(R.id.others_user_age)
    private TextView mTvAge;


    private User mUser = null;
    private Context mContext;

    public UserDetailHeadViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
    }

    /**
     * Does nothing when user is null. isNull equal to 1 shows the mTvRemind text, and any other
     * value leaves it hidden. The reminder and both buttons are made visible or gone first, so a
     * recycled holder does not keep them from an earlier user.
     */
    public void bind(final User user, int isNull) {

        if (user != null) {
            mTvRemind.setVisibility(View.GONE);
            if (mTvRemind != null && isNull==1) {
                mTvRemind.setVisibility(View.VISIBLE);
            }

            mTvUserInfo.setText("ta的信息");
            mSendPrivateMessage.setVisibility(View.VISIBLE);
            mFollow.setVisibility(View.VISIBLE);
            // ownUser is null when nobody is logged in, and every self check guards against that,
            // so a logged-out viewer is treated like any other stranger.
            User ownUser = Auth.getCurrentUser();
            if (ownUser != null && ownUser.getId() == user.getId()) {
                mSendPrivateMessage.setVisibility(View.GONE);
                mFollow.setVisibility(View.GONE);
                mTvUserInfo.setText("我的信息");
            }


            // The avatar's height is set to the screen width in pixels, so it fills the width as a
            // square; a 1080 px wide screen gives a 1080×1080 avatar.
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dm.widthPixels);
            mAvatar.setLayoutParams(layoutParams);
            DisplayMetrics dm1 = mContext.getResources().getDisplayMetrics();

            // The overlay is half the screen width tall (540 px on a 1080 px screen) and pinned to
            // the parent's bottom, covering the lower half of the square avatar.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (dm1.widthPixels/2));
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            transparent.setLayoutParams(layoutParams1);
            ViewUtils.setImageURI(mContext, user.getAvatar_url(), mAvatar);
            mAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full-size photo opens only for followed users; others get a short toast
                    // saying they must follow first.
                    if (user.isFollowed()) {
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        // An anonymous ArrayList subclass whose initializer adds the single avatar
                        // URL, passed under the "extra_photos" key.
                        intent.putExtra("extra_photos", new ArrayList<String>() {
                            {
                                add(user.getAvatar_url());
                            }
                        });
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext,"需要关注对方后方可点开大图",Toast.LENGTH_SHORT).show();
                    }

                }
            });

            mTvNum.setText(user.getMeixue_no());
            mPoint.setText(String.valueOf(user.getPoint()));
            mLiveness.setText(String.valueOf(user.getFollowing()));
            mOccupation.setText(user.getProfession());
            mConstellation.setText(user.getConstellation());
            mBio.setText(user.getBio());
            mTvLocation.setText(user.getLocation());
            mFollowers.setText(String.valueOf(user.getFollowers()));
            // Sex 1 shows the male icon and 0 the female icon; any other value hides the icon and
            // shows a fixed "private" label in mSexRemind. That same view is reused below for
            // online status, so for followed users and the viewer's own profile the label is
            // overwritten.
            if (user.getSex() == 1) {
                mIvSex.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sex_male));
            } else if (user.getSex() == 0) {
                mIvSex.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sex_female));
            } else {
                mIvSex.setVisibility(View.GONE);
                mSexRemind.setVisibility(View.VISIBLE);
                mSexRemind.setText("保密");
            }

            if (user.isFollowed()) {
                mSendPrivateMessage.setEnabled(true);
                transparent.setVisibility(View.GONE);
            } else {
                transparent.setVisibility(View.VISIBLE);
                transparent.setAlpha(255);
                // Even when not followed, the viewer's own avatar is never masked.
                if (ownUser != null && user.getId() == ownUser.getId()) {
                    transparent.setVisibility(View.GONE);
                }
            }
            //名字
            if (user.isFollowed()) {
                mName.setText(user.getName());
                mSexRemind.setText(DateUtils.toTimeAgoInUserDetail(mContext, user.getLast_online_at()) + "在线");
                // This check runs after the time-ago text is set. A timestamp containing "0000-00"
                // therefore replaces that text with a fixed "unknown" label.
                if (user.getLast_online_at().contains("0000-00")) {
                    mSexRemind.setText("未知");
                }
                // An age of 0 is treated as unset, so mTvAge keeps its previous visibility and
                // text.
                if (user.getAge() != 0) {
                    mTvAge.setVisibility(View.VISIBLE);
                    mTvAge.setText(",  " + String.valueOf(user.getAge()));
                }
            } else {
                if (ownUser != null && ownUser.getId() == user.getId()) {
                    mName.setText(user.getName());
                    mSexRemind.setText(DateUtils.toTimeAgoInUserDetail(mContext, user.getLast_online_at()) + "在线");
                    // This re-shows the sex icon, which the sex branch above may have hidden for
                    // an unspecified sex.
                    mIvSex.setVisibility(View.VISIBLE);
                    if (user.getAge() != 0) {
                        mTvAge.setVisibility(View.VISIBLE);
                        mTvAge.setText(",  " + String.valueOf(user.getAge()));
                    }
                } else {
                    mName.setText("匿名（关注可见）");
                    mSexRemind.setText("在线状态（关注可见）");
                }

            }
        }


    }

}
