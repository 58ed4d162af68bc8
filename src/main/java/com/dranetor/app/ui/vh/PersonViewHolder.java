/*
 * Serves every row type of a personal home page: the profile header, question and answer list
 * items, and a floating tab bar that switches between the two lists. Each bind method touches only
 * the views of its own row type, so the adapter must pair each layout with the matching method.
 * Follow taps, tab switches and voice-play taps are reported through the three nested listener
 * interfaces. The holder changes no model data itself; it only sets view state. initPageHeight
 * stretches an item to a given pixel height.
 */
package com.dranetor.app.ui.vh;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dranetor.app.R;
import com.dranetor.app.model.Answer;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.ui.photoview.PhotoViewActivity;
import com.dranetor.app.util.DensityUtil;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;

import java.util.ArrayList;

public class PersonViewHolder extends ViewHolder {

    @ViewById(R.id.avatar)
    private RoundedImageView mAvatar;

    @ViewById(R.id.nickname)
    private TextView mNickName;

    @ViewById(R.id.sex)
    private ImageView mSex;

    @ViewById(R.id.mei_num)
    private TextView mMeiNum;

    @ViewById(R.id.mei_value)
    private TextView mMeiValue;

    @ViewById(R.id.tv_elite)
    private TextView tvElite;

    @ViewById(R.id.tv_voter)
    private TextView tvVoter;

    @ViewById(R.id.tv_beliked)
    private TextView tvBeliked;

    @ViewById(R.id.personal_declaration)
    private TextView mProfile;

    @ViewById(R.id.following_count)
    private TextView mFollowingCount;

    @ViewById(R.id.follower_count)
    private TextView mFollowerCount;

    @ViewById(R.id.follow)
    private CheckedTextView mFollow;

    @ViewById(R.id.type)
    private TextView mType;

    @ViewById(R.id.image)
    private RoundedImageView mImage;

    @ViewById(R.id.content)
    private TextView mContent;

    @ViewById(R.id.love_num)
    private TextView mLoveNum;

    @ViewById(R.id.comments_num)
    private TextView mCommentsNum;

    @ViewById(R.id.create_at)
    private TextView mCreateAt;

    @ViewById(R.id.address)
    private TextView mAddress;

    @ViewById(R.id.avatar_home)
    private RoundedImageView mAvatarHome;

    @ViewById(R.id.name_home)
    private TextView mNameHome;

    @ViewById(R.id.radio_answer_float)
    private RadioButton mRadioAnswerFloat;

    @ViewById(R.id.radio_ask_float)
    private RadioButton mRadioAskFloat;

    @ViewById(R.id.radio_group_float)
    private RadioGroup mRadioGroupFloat;

    @ViewById(R.id.transparent_bg)
    private RelativeLayout mTransparentBg;

    @ViewById(R.id.floor)
    private TextView mFloor;

    @ViewById(R.id.like_num)
    private TextView mLikeNum;

    @ViewById(R.id.time)
    private TextView mTime;

    @ViewById(R.id.answer_image)
    private ImageView mAnswerImage;

    @ViewById(R.id.answer_layout)
    private LinearLayout mAnswerLayout;

    @ViewById(R.id.question_content)
    private TextView mQuestionContent;

    @ViewById(R.id.answer_content)
    private TextView mAnswerContent;

    @ViewById(R.id.voice)
    private LinearLayout voice;

    @ViewById(R.id.voice_img)
    private ImageView voice_img;

    @ViewById(R.id.voice_len)
    private TextView voice_len;

    @ViewById(R.id.voice_layout)
    private LinearLayout voice_layout;

    /**
     * Receives the CheckedTextView itself, so the caller can flip its checked state directly.
     */
    public interface OnFollowClickListener {
        void onClickFollow(CheckedTextView followView);
    }

    /**
     * true means the question list was chosen and false the answer list, matching the isQuestion
     * parameter of bindRadio.
     */
    public interface ChangePageButtonStateListener {
        void onChangeButtonState(boolean isQuestion);
    }

    public interface AnswerListener {
        void onClickVoicePlay(ImageView img, TextView len, Answer answer);
    }

    public PersonViewHolder(View itemView) {
        super(itemView);
    }

    public void bindHeader(final User user, final OnFollowClickListener listener) {
        // A tap opens the full-size avatar URL as a one-image list at index 0, while the header
        // itself shows the thumbnail URL.
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> images = new ArrayList<>();
                images.add(user.getAvatar_url());

                Intent intent = new Intent(itemView.getContext(), PhotoViewActivity.class);
                intent.putExtra("image_urls", images);
                intent.putExtra("image_index", 0);
                intent.putExtra("image_user_avatar", true);
                itemView.getContext().startActivity(intent);
            }
        });
        ViewUtils.setAvatarUrl(user.getAvatar_thumb_url(), mAvatar);
        mNickName.setText(user.getName());
        mMeiNum.setText(user.getMx_number());

        // Counts go through String.valueOf because setText(int) would treat a number as a string
        // resource id.
        mMeiValue.setText(String.valueOf(user.getScore()));

        tvElite.setText(String.valueOf(user.getGreat_count()));

        tvVoter.setText(String.valueOf(user.getLike_king_count()));

        tvBeliked.setText(String.valueOf(user.getLiked_count()));

        mProfile.setText(user.getProfile());
        mFollowingCount.setText(String.valueOf(user.getFollowing_count()));
        mFollowerCount.setText(String.valueOf(user.getFollowers_count()));
        mFollow.setChecked(user.isFollowed());
        if (user.getSex() == 0) {
            mSex.setImageResource(R.drawable.icn_female_small);
        } else {
            mSex.setImageResource(R.drawable.icn_male_small);
        }
        // Hidden when the profile's id equals the current user's id, since you cannot follow
        // yourself.
        if (User.getCurrentId() == user.getId()) {
            ViewUtils.setGone(mFollow, true);
        }
        mFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener is allowed; taps then do nothing.
                if (listener != null) {
                    listener.onClickFollow(mFollow);
                }
            }
        });
    }

    /**
     * 个人主页问题部分
     */
    public void bindPersonalQuestion(Question data) {
        // A null question leaves every view as it was.
        if (data != null) {
            // The type is shown with a leading '#', so "food" becomes "#food".
            mType.setText(String.format("#%s", data.getType()));
            ViewUtils.setImageUrl(data.getCover_thumb_url(), mImage);
            mContent.setText(data.getContent());
            mLoveNum.setText(String.valueOf(data.getLike_count()));
            mCommentsNum.setText(String.valueOf(data.getAnswer_count()));
            mCreateAt.setText(data.getDate_or_time());
            mAddress.setText(data.getArea());
            // INVISIBLE rather than GONE, so an empty area keeps its space and the row's layout
            // does not shift.
            ViewUtils.setInvisible(mAddress, TextUtils.isEmpty(data.getArea()));
            User user = data.getUser();
            // Without a user, the avatar and name keep whatever the holder showed before.
            if (user != null) {
                ViewUtils.setAvatarUrl(user.getAvatar_thumb_url(), mAvatarHome);
                mNameHome.setText(user.getName());
            }
        }
    }

    /**
     * 个人主页回答部分
     */
    public void bindPersonalAnswer(final Answer myAnswer, final AnswerListener listener) {
        // Unlike MyAnswerViewHolder, this sets the answer text as plain text with no emotion
        // conversion, and it calls getQuestion() without a null check.
        mFloor.setText(String.format("%d楼", myAnswer.getFloor()));
        mLikeNum.setText(String.valueOf(myAnswer.getLike_count()));
        mTime.setText(myAnswer.getDate_or_time());
        mQuestionContent.setText(myAnswer.getQuestion().getContent());
        mAnswerContent.setText(myAnswer.getContent());
        mAnswerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> images = new ArrayList<>();
                images.add(myAnswer.getImage_url());
                Intent intent = new Intent(itemView.getContext(), PhotoViewActivity.class);
                intent.putExtra("image_urls", images);
                intent.putExtra("image_index", 0);
                intent.putExtra("image_user_avatar", true);
                itemView.getContext().startActivity(intent);
            }
        });
        // Same margin rule as the answer row: no bottom margin beside a picture, and 20dp when
        // there is none. Both branches write the margins for recycled rows.
        if (!TextUtils.isEmpty(myAnswer.getImage_url())) {
            mAnswerImage.setVisibility(View.VISIBLE);
            ViewUtils.setImageUrl(myAnswer.getImage_url(), mAnswerImage);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAnswerLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mAnswerLayout.setLayoutParams(params);
        } else {
            mAnswerImage.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAnswerLayout.getLayoutParams();
            params.setMargins(0, 0, 0, DensityUtil.dip2px(itemView.getContext(), 20));
            mAnswerLayout.setLayoutParams(params);
        }
        // The length reads as seconds plus a double-quote mark, e.g. 12". With no recording the
        // listener is cleared, so a reused row cannot replay an old clip.
        if (!TextUtils.isEmpty(myAnswer.getRecorder())) {
            // 录音时长
            voice_len.setText(String.format("%d\"", myAnswer.getRecord_time()));
            // 录音播放监听
            voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickVoicePlay(voice_img, voice_len, myAnswer);
                }
            });
            ViewUtils.setGone(voice_layout, false);
        } else {
            ViewUtils.setGone(voice_layout, true);
            voice.setOnClickListener(null);
        }
    }

    public void bindRadio(boolean isQuestion, final ChangePageButtonStateListener listener) {
        if (isQuestion) {
            // Both buttons are set explicitly. The new listener is attached only afterwards, so it
            // does not see these changes, but on a rebind the listener from the previous bind is
            // still attached and will.
            mRadioAnswerFloat.setChecked(false);
            mRadioAskFloat.setChecked(true);
        } else {
            mRadioAnswerFloat.setChecked(true);
            mRadioAskFloat.setChecked(false);
        }
        mRadioGroupFloat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps the checked button id to the question/answer flag; any other id is ignored.
                if (checkedId == R.id.radio_answer_float) {
                    listener.onChangeButtonState(false);
                } else if (checkedId == R.id.radio_ask_float) {
                    listener.onChangeButtonState(true);
                }
            }
        });
    }

    /**
     * Makes the item exactly windowsHeight pixels tall. getLayoutParams() is null for a view
     * inflated without a parent, so the item view must already have layout params.
     */
    public void initPageHeight(int windowsHeight) {
        // 设置自适应屏幕高度
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.height = windowsHeight;
        itemView.setLayoutParams(layoutParams);
    }

}
