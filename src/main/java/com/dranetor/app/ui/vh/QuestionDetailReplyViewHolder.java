/*
 * Fills one reply row of a question's detail list from an Answer and routes every tap on it to a
 * caller-supplied AnswerClickListener. The bind method sets the author, floor label, content with
 * an optional reply prefix, image, area, shield state, accepted mark, like state, voice clip and
 * highlight style. Rows are reused, so most branches set both the shown and the hidden state. The
 * holder keeps no data of its own beyond the injected views: liking, playback, location and user
 * taps are handed to the listener, together with the views it needs to update.
 */
package com.dranetor.app.ui.vh;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dranetor.app.AppContext;
import com.dranetor.app.R;
import com.dranetor.app.model.Answer;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.ui.photoview.PhotoViewActivity;
import com.dranetor.app.util.DateUtils;
import com.dranetor.app.util.StringUtils;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class QuestionDetailReplyViewHolder extends ViewHolder {
    @ViewById(R.id.answer_layout)
    private LinearLayout mAnswerLayout;

    @ViewById(R.id.answer_avatar)
    private RoundedImageView mAnswerAvatar;

    @ViewById(R.id.answer_name)
    private TextView mAnswerName;

    @ViewById(R.id.answer_time)
    private TextView mAnswerTime;

    @ViewById(R.id.answer_like)
    private CheckBox mAnswerLike;

    @ViewById(R.id.is_accept)
    private ImageView isAccept;

    @ViewById(R.id.image)
    private ImageView mCommentImage;

    @ViewById(R.id.answer_content)
    private EmojiconTextView mAnswerContent;

    @ViewById(R.id.shield_front)
    private TextView mShieldFront;

    @ViewById(R.id.location)
    private TextView mLocation;

    @ViewById(R.id.floor)
    private TextView mFloor;

    @ViewById(R.id.top)
    private TextView top;

    @ViewById(R.id.shield_label)
    private TextView shield_label;

    @ViewById(R.id.voice)
    private LinearLayout voice;

    @ViewById(R.id.voice_img)
    private ImageView voice_img;

    @ViewById(R.id.voice_len)
    private TextView voice_len;

    @ViewById(R.id.voice_layout)
    private LinearLayout voice_layout;

    public QuestionDetailReplyViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final Answer questionAnswer, final AnswerClickListener listener) {
        // A reply with no user still clears the avatar and name, so a reused row never keeps the
        // previous author.
        if (questionAnswer.getUser() != null) {
            ViewUtils.setAvatarUrl(questionAnswer.getUser().getAvatar_thumb_url(), mAnswerAvatar);
            mAnswerName.setText(questionAnswer.getUser().getName());
        } else {
            ViewUtils.setAvatarUrl(null, mAnswerAvatar);
            mAnswerName.setText("");
        }

        // The floor number gets a suffix; floor 3 becomes "3楼".
        mFloor.setText(String.format("%d楼", questionAnswer.getFloor()));
        String replyPrefit = "";
        String content;

        //有，则表示是回复
        if (!TextUtils.isEmpty(questionAnswer.getTo_user_name())) {
            // A reply to floor 5 from user X gives the prefix "回复 5楼 X: ". A reply floor of 0 or
            // less drops the floor part, giving "回复 X: ".
            if (questionAnswer.getReply_floor() > 0) {
                replyPrefit = "回复 " + questionAnswer.getReply_floor() + "楼 " + questionAnswer.getTo_user_name() + ": ";
            } else {
                replyPrefit = "回复 " + questionAnswer.getTo_user_name() + ": ";
            }
            content = replyPrefit + questionAnswer.getContent();
        } else {
            content = questionAnswer.getContent();
        }

        // replyPrefit stays empty for a plain answer, so the helper then gets the raw content and
        // an empty prefix.
        mAnswerContent.setText(StringUtils.getEmotionContent(AppContext.getInstance(), mAnswerContent, replyPrefit, content));
        // Visibility follows the raw content, not the prefixed text, so a reply with empty content
        // is hidden even though it has a prefix.
        ViewUtils.setGone(mAnswerContent, TextUtils.isEmpty(questionAnswer.getContent()));
        // The full-size URL decides whether an image exists, while the row shows the thumbnail.
        if (!TextUtils.isEmpty(questionAnswer.getImage_url())) {
            mCommentImage.setVisibility(View.VISIBLE);
            ViewUtils.setImageUrl(questionAnswer.getImage_thumb_url(), mCommentImage);
            mCommentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The viewer always gets a one-item list, so index 0 is the only valid
                    // position.
                    ArrayList<String> images = new ArrayList<String>();
                    images.add(questionAnswer.getImage_url());
                    Intent intent = new Intent(itemView.getContext(), PhotoViewActivity.class);
                    intent.putExtra("image_urls", images);
                    intent.putExtra("image_index", 0);
                    intent.putExtra("image_user_avatar", true);
                    itemView.getContext().startActivity(intent);
                }
            });
        } else {
            mCommentImage.setVisibility(View.GONE);
        }
        // An empty area hides the location view; the text is still set either way.
        ViewUtils.setGone(mLocation, TextUtils.isEmpty(questionAnswer.getArea()));
        mLocation.setText(questionAnswer.getArea());

        //点击地址
        mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates are read from the answer at tap time and passed on with the area
                // text.
                if (listener != null) {
                    double longitude = questionAnswer.getLongitude();
                    double latitude = questionAnswer.getLatitude();
                    String area = questionAnswer.getArea();
                    listener.onClickAnswerLocation(longitude, latitude, area);
                }
            }
        });

        // Status 0 shows both the shield overlay and its label; any other status hides both.
        if (questionAnswer.getStatus() == 0) {
            mShieldFront.setVisibility(View.VISIBLE);
            ViewUtils.setGone(shield_label, false);
        } else {
            mShieldFront.setVisibility(View.GONE);
            ViewUtils.setGone(shield_label, true);
        }
        mAnswerTime.setText(DateUtils.toTimeAgo(itemView.getContext(), questionAnswer.getCreated_at()));
        if (questionAnswer.getIs_true() == 0) {
            isAccept.setVisibility(View.GONE);
        } else if (questionAnswer.getIs_true() == 1) {
            isAccept.setVisibility(View.VISIBLE);
        }

        // The checked state mirrors isLiked, and the text shows the raw like count.
        if (questionAnswer.isLiked()) {
            mAnswerLike.setChecked(true);
        } else {
            mAnswerLike.setChecked(false);
        }
        mAnswerLike.setText(String.valueOf(questionAnswer.getLike_count()));
        mAnswerLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The box is disabled before the call to stop repeated taps. The listener
                    // receives the CheckBox, so updating and re-enabling it is left to the
                    // listener.
                    mAnswerLike.setEnabled(false);
                    listener.onClickLikeAnswer(questionAnswer, mAnswerLike);
                }
            }
        });
//        点击回复
        mAnswerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not captured at bind time.
                listener.onAnswerClick(questionAnswer, getPosition());
            }
        });
        // The avatar and the name both open the same user, which may be null when the answer has
        // none.
        mAnswerAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickAvatar(questionAnswer.getUser());
            }
        });
        mAnswerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickAvatar(questionAnswer.getUser());
            }
        });

        mAnswerLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onAnswerLongClick(questionAnswer);
                // Returning true consumes the long press, so the layout's click handler does not
                // also fire.
                return true;
            }
        });

        // Only answers with a recording show the voice row. Record time 12 gives the label `12"`.
        if (!TextUtils.isEmpty(questionAnswer.getRecorder())) {
            voice_len.setText(String.format("%d\"", questionAnswer.getRecord_time()));
            voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the icon and length views so it can update them during
                    // playback.
                    listener.onClickVoicePlay(voice_img, voice_len, questionAnswer);
                }
            });
            ViewUtils.setGone(voice_layout, false);
        } else {
            ViewUtils.setGone(voice_layout, true);
            // Removing the listener keeps a reused row that has no recording from playing an
            // earlier answer's clip.
            voice.setOnClickListener(null);
        }
        // is_great 1 swaps in the highlighted background and shows the top label. Invisible rather
        // than gone keeps the label's space in the layout either way.
        if (questionAnswer.getIs_great() == 1) {
            mAnswerLayout.setBackgroundResource(R.drawable.question_reply_great_item);
            ViewUtils.setInvisible(top, false);
        } else {
            mAnswerLayout.setBackgroundResource(R.drawable.question_reply_item);
            ViewUtils.setInvisible(top, true);
        }

    }

    /**
     * Callbacks for every action a reply row offers; the list screen implements them.
     */
    public interface AnswerClickListener {
        void onClickAnswerLocation(double longitude, double latitude, String area);

        void onClickAvatar(User user);

        void onClickLikeAnswer(Answer questionAnswer, CheckBox mAnswerLike);

        void onAnswerClick(Answer questionAnswer, int position);

        void onClickVoicePlay(ImageView mQuestionVoicePlay, TextView mVoiceLenght, Answer questionAnswer);

        void onAnswerLongClick(Answer questionAnswer);
    }
}
