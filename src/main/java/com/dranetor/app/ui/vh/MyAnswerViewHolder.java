/*
 * Renders one of the user's own answers alongside the question it replied to. It shows the floor,
 * likes, time, the question's cover and text, the answer text after emotion conversion, and an
 * optional picture and voice recording. A tap on the picture opens PhotoViewActivity with that
 * single URL. A tap on the voice bar goes to AnswerListener, which receives the icon and length
 * views so the caller can drive playback. Margins and the right column's height are recomputed on
 * every bind from whether a picture or a recording is present.
 */
package com.dranetor.app.ui.vh;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;

import com.dranetor.app.AppContext;
import com.dranetor.app.R;
import com.dranetor.app.model.Answer;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.ui.photoview.PhotoViewActivity;
import com.dranetor.app.util.DensityUtil;
import com.dranetor.app.util.StringUtils;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;

import java.util.ArrayList;

public class MyAnswerViewHolder extends ViewHolder {

    @ViewById(R.id.floor)
    private TextView mFloor;

    @ViewById(R.id.like_num)
    private TextView mLikeNum;

    @ViewById(R.id.time)
    private TextView mTime;

    @ViewById(R.id.iv_question_image)
    private ImageView mQuestionImage;

    @ViewById(R.id.question_content)
    private TextView mQuestionContent;

    @ViewById(R.id.answer_image)
    private ImageView mAnswerImage;

    @ViewById(R.id.answer_content)
    private TextView mAnswerContent;

    @ViewById(R.id.answer_layout)
    private LinearLayout mAnswerLayout;

    @ViewById(R.id.voice)
    private LinearLayout voice;

    @ViewById(R.id.voice_img)
    private ImageView voice_img;

    @ViewById(R.id.voice_len)
    private TextView voice_len;

    @ViewById(R.id.voice_layout)
    private LinearLayout voice_layout;

    @ViewById(R.id.ll_right_content)
    LinearLayout llRightContent;

    /**
     * The caller owns playback; the holder only reports which answer and which views were tapped.
     */
    public interface AnswerListener {
        void onClickVoicePlay(ImageView img, TextView len, Answer answer);
    }

    public MyAnswerViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final Answer myAnswer, final AnswerListener listener) {
        // For example, floor 3 becomes "3楼".
        mFloor.setText(String.valueOf(myAnswer.getFloor()) + "楼");
        mLikeNum.setText(String.valueOf(myAnswer.getLike_count()));
        mTime.setText(myAnswer.getDate_or_time());
        // getQuestion() must return non-null here; unlike the content, the question itself is not
        // checked.
        ViewUtils.setImageUrl(myAnswer.getQuestion().getCover_thumb_url(), mQuestionImage, null);
        if (!TextUtils.isEmpty(myAnswer.getQuestion().getContent())) {
            mQuestionContent.setText(myAnswer.getQuestion().getContent());
            ViewUtils.setGone(mQuestionContent, false);
        } else {
            ViewUtils.setGone(mQuestionContent, true);
        }
        mAnswerContent.setText(
                StringUtils.getEmotionContent(AppContext.getInstance(), mAnswerContent, null, myAnswer.getContent()));
        // Set even when there is no picture; in that case the image view is GONE and gets no taps.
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
        // With a picture, the answer block's margins are zeroed; without one, it gets a 20dp
        // bottom margin converted to pixels. Both branches write the margins because recycled rows
        // keep their old params. The cast requires mAnswerLayout's parent to be a LinearLayout.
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
        // The length is shown as seconds followed by a double-quote mark, so a record_time of 12
        // gives 12".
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
            // Clearing the listener stops a recycled row from playing the previous answer's
            // recording.
            voice.setOnClickListener(null);
        }
        // The right column fills the parent's height only when the answer has neither a picture
        // nor a recording, and wraps its content otherwise. The new LayoutParams replace any
        // margins or weight the layout gave the column.
        if (TextUtils.isEmpty(myAnswer.getImage_url()) && TextUtils.isEmpty(myAnswer.getRecorder())) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            llRightContent.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llRightContent.setLayoutParams(params);
        }
    }
}
