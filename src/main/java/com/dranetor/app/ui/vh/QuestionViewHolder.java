/*
 * One holder class serves several question row layouts: the home feed card, my questions, drafts,
 * collections, and the home header with its ask box. Each bind method fills only the views of its
 * own layout, so a caller must pair each layout with the matching method. bindHome sets the
 * highlight border and then hands the rest to bindQuestion. The only state kept between binds is
 * mAskWatcher, so rebinding the header replaces its text watcher instead of adding another one.
 */
package com.dranetor.app.ui.vh;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dranetor.app.R;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;

public class QuestionViewHolder extends ViewHolder {

    /**
     * These values are passed to askQuestionByPhoto so the listener can tell an album request from
     * a camera request.
     */
    public static final int VIEW_ALBUM = 0;
    public static final int VIEW_CAMERA = 1;
    @ViewById(R.id.ll_search)
    private LinearLayout llSearch;

    @ViewById(R.id.type)
    private TextView mType;

    @ViewById(R.id.image)
    private RoundedImageView mImage;

    @ViewById(R.id.content)
    private EmojiconTextView mContent;

    @ViewById(R.id.love_num)
    private TextView mLoveNum;

    @ViewById(R.id.comments_num)
    private TextView mCommentsNum;

    @ViewById(R.id.create_at)
    private TextView mCreateAt;

    @ViewById(R.id.address)
    private TextView mAddress;

    @ViewById(R.id.transparent_bg)
    private RelativeLayout mTransparentBg;

    @ViewById(R.id.name_home)
    private TextView mNameHome;

    @ViewById(R.id.avatar_home)
    private RoundedImageView mAvatarHome;

    @ViewById(R.id.my_question_pic)
    private ImageView mMyQuestionPic;

    @ViewById(R.id.my_question_content)
    private EmojiconTextView mMyQuestionContent;

    @ViewById(R.id.my_question_answer_count)
    private TextView mMyQuestionAnswerCount;

    @ViewById(R.id.my_question_time)
    private TextView mMyQuestionTime;

    @ViewById(R.id.my_question_praise_count)
    private TextView mMyQuestionPraiseCount;

    @ViewById(R.id.ask_content)
    private EmojiconEditText mAskContent;

    @ViewById(R.id.ask_by_album)
    private LinearLayout mAskByAlbum;

    @ViewById(R.id.ask_by_camera)
    private LinearLayout mAskByCamera;

    /**
     * Holds the watcher added by the last bindHomeHeader call so the next call can remove it.
     * Without it, each rebind would stack another watcher, and askQuestionByEdit would fire once
     * per bind for every keystroke.
     */
    private TextWatcher mAskWatcher;

    public QuestionViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 绑定问题数据和类型点击事件
     */
    public void bindQuestion(final OnTypeListener onTypeListener, final Question question) {
        // A null question leaves the views as the previous row left them.
        if (question != null) {
            // A type such as "Food" is shown as "#Food".
            mType.setText(String.format("#%s", question.getType()));
            mType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //传入问题的Type_id、type
                    onTypeListener.onClickType(question.getType_id(), question.getType());
                }
            });
            //一个方法里传入 imageView 和 url
            ViewUtils.setImageUrl(question.getCover_thumb_url(), mImage);
            mContent.setText(question.getContent());
            // The love count view shows the read count.
            mLoveNum.setText(String.valueOf(question.getRead_count()));
            mCommentsNum.setText(String.valueOf(question.getAnswer_count()));
            mCreateAt.setText(question.getDate_or_time());
            mAddress.setText(question.getArea());
            // Invisible rather than gone keeps the address line's space when the area is empty.
            ViewUtils.setInvisible(mAddress, TextUtils.isEmpty(question.getArea()));
            User user = question.getUser();
            if (user != null) {
                ViewUtils.setAvatarUrl(user.getAvatar_thumb_url(), mAvatarHome);
                mNameHome.setText(user.getName());
            }
        }
    }

    // type和question    两个参数
    public void bindHome(final OnTypeListener onTypeListener, final Question question) {
        // Only a great question that is liked or disliked gets the wide yellow border. Every other
        // case gets the null-width dimension, and the color is left unchanged.
        if (question.getIs_great() == 1) {
            if (!question.isDisliked() && !question.isLiked()) {
                mImage.setBorderWidth(itemView.getContext().getResources().getDimension(R.dimen.home_page_question_border_width_null));
            } else {
                mImage.setBorderWidth(itemView.getContext().getResources().getDimension(R.dimen.home_page_question_border_width));
                mImage.setBorderColor(itemView.getContext().getResources().getColor(R.color.primaryMainYellow));
            }
        } else {
            mImage.setBorderWidth(itemView.getContext().getResources().getDimension(R.dimen.home_page_question_border_width_null));
        }
        // The border is read from question before bindQuestion's null check, so question must not
        // be null here.
        bindQuestion(onTypeListener, question);
    }

    public void bindMyQuestion(Question question) {
        // These rows use the full-size cover URL, not the thumbnail.
        if (!TextUtils.isEmpty(question.getCover_url())) {
            ViewUtils.setImageUrl(question.getCover_url(), mMyQuestionPic);
        } else {
            ViewUtils.setImageUrl(null, mMyQuestionPic); // 没有封面: 不留复用行上一条的图片
        }
        mMyQuestionAnswerCount.setText(String.valueOf(question.getAnswer_count()));
        mMyQuestionContent.setText(question.getContent());
        // The praise view shows the read count here; bindMyCollection shows the like count
        // instead.
        mMyQuestionPraiseCount.setText(String.valueOf(question.getRead_count()));
        mMyQuestionTime.setText(question.getDate_or_time());
    }

    public void bindDraft(Question question) {
        if (!TextUtils.isEmpty(question.getCover_url())) {
            ViewUtils.setImageUrl(question.getCover_url(), mMyQuestionPic);
        } else {
            ViewUtils.setImageUrl(null, mMyQuestionPic); // 没有封面: 不留复用行上一条的图片
        }
        mMyQuestionContent.setText(question.getContent());
        mMyQuestionTime.setText(question.getDate_or_time());
    }

    public void bindMyCollection(Question question) {
        if (!TextUtils.isEmpty(question.getCover_url())) {
            ViewUtils.setImageUrl(question.getCover_url(), mMyQuestionPic);
        } else {
            ViewUtils.setImageUrl(null, mMyQuestionPic); // 没有封面: 不留复用行上一条的图片
        }
        mMyQuestionAnswerCount.setText(String.valueOf(question.getAnswer_count()));
        mMyQuestionContent.setText(question.getContent());
        mMyQuestionPraiseCount.setText(String.valueOf(question.getLike_count()));
        // Only the text before the first space is kept, so "a b" shows "a" and a value without a
        // space is shown whole. updated_at must be non-null.
        String[] time = question.getUpdated_at().split(" ");
        mMyQuestionTime.setText(time[0]);
    }

    public void bindHomeHeader(final OnSearchListener onSearchListener, final AskQuestionListener listener, String content) {
        if (!TextUtils.isEmpty(content)) {
            mAskContent.setText(content);
        } else {
            mAskContent.setText("");
        }
        // On the first bind mAskWatcher is null, so the removal finds nothing to remove.
        mAskContent.removeTextChangedListener(mAskWatcher); // 再次绑定时换下上次的
        mAskContent.addTextChangedListener(mAskWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.e("onTextChanged", charSequence.toString());
                // Every edit sends the whole current text to the listener, not just the changed
                // span.
                listener.askQuestionByEdit(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchListener != null) {
                    onSearchListener.onSearch();
                }
            }
        });

        mAskByAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The current ask text goes along with the source, so a photo question keeps
                    // what was typed.
                    listener.askQuestionByPhoto(VIEW_ALBUM, mAskContent.getText().toString());
                }
            }
        });
        mAskByCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.askQuestionByPhoto(VIEW_CAMERA, mAskContent.getText().toString());
                }
            }
        });
    }

    /**
     * Sets the row height in pixels. The item view must already have layout params, because they
     * are changed in place and reapplied.
     */
    public void initPageHeight(int viewHeight) {
        ViewGroup.LayoutParams mViewPageParams = itemView.getLayoutParams();
        mViewPageParams.height = viewHeight;
        itemView.setLayoutParams(mViewPageParams);
    }

    public interface OnTypeListener {
        void onClickType(int type_id, String type);
    }

    public interface OnSearchListener {
        void onSearch();
    }

    /**
     * Receives the ask box text, either with a VIEW_ALBUM or VIEW_CAMERA source or on each edit.
     */
    public interface AskQuestionListener {
        void askQuestionByPhoto(int viewType, String EdittextContent);

        void askQuestionByEdit(String EdittextContent);
    }
}
