/*
 * Fills the header of a question detail screen from a Question. It shows one of three media modes:
 * an image pager with a page indicator, an inline video player, or a single cover image. It also
 * shows location, content, answer and read counts, like or dislike totals with up to five voter
 * avatars fetched through QuestionLogic, and the collect state, and it forwards taps to a
 * QuestionClickListener. Video playback runs from the play button through start(), where this
 * holder becomes the player's info, buffering and completion listener. Zooming in saves the
 * position, stops playback and opens a full-screen activity. videoUrl, current_position and a
 * lazily built MediaController are the state shared across these calls.
 */
package com.dranetor.app.ui.vh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dranetor.app.R;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.model.Person;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.QuestionImage;
import com.dranetor.app.ui.VideoFullScreenActivity;
import com.dranetor.app.ui.base.MyGridView;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.ui.photoview.PhotoViewActivity;
import com.dranetor.app.ui.widget.VoteButton;
import com.dranetor.app.util.ActivityUtils;
import com.dranetor.app.util.DensityUtil;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.CenterLayout;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the Vitamio player and controller listener interfaces so the holder itself receives
 * buffering, progress, completion and zoom events for the video it started.
 */
public class QuestionDetailContentViewHolder extends ViewHolder implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaController.OnZoomListener {

    @ViewById(R.id.image)
    private ImageView mImage;
    @ViewById(R.id.video)
    private VideoView mVideoView;
    @ViewById(R.id.question_location)
    private TextView mQuestionLocation;

    @ViewById(R.id.content)
    private EmojiconTextView mContent;    //问题内容
    @ViewById(R.id.question_collect)
    private CheckBox mQuestionCollect;
    @ViewById(R.id.question_report)
    private TextView mQuestionReport;       //举报问题
    @ViewById(R.id.answer_num)
    private TextView mAnswerNum;       //回答数

    @ViewById(R.id.video_center_layout)
    private CenterLayout video_center_layout;
    @ViewById(R.id.video_play)
    private ImageButton mVideoPlay;
    /**
     * Not bound from the layout. start() creates it on first use and stopPlayback() sets it to
     * null, so the next start() builds a new one.
     */
    private MediaController mediaController;
    @ViewById(R.id.video_layout)
    private RelativeLayout video_layout;
    @ViewById(R.id.load_rate)
    private TextView loadRateView;
    @ViewById(R.id.download_rate)
    private TextView downloadRateView;
    @ViewById(R.id.probar)
    private ProgressBar pb;
    /**
     * Offset handed to seekTo once the player is prepared. onCompletion resets it to 0, and
     * callers set it through setCurrent_position.
     */
    private long current_position;

    @ViewById(R.id.btn_like)
    VoteButton btnLike;
    @ViewById(R.id.btn_dislike)
    VoteButton btnDislike;

    @ViewById(R.id.vp_images)
    private ViewPager vpImages;
    @ViewById(R.id.tv_indicate)
    private TextView tvIndicate;
    /**
     * Holds one inflated page per cover image, built in initMultiImage. The adapter's page count
     * and the "n/total" indicator both come from its size.
     */
    private List<View> imagesViewsList;

    @ViewById(R.id.ll_dislike)
    MyGridView llytDislike;
    @ViewById(R.id.ll_like)
    MyGridView llytLike;
    @ViewById(R.id.txtDislikePerson)
    TextView txtDislikePerson;
    @ViewById(R.id.txtLikePerson)
    TextView txtLikePerson;
    @ViewById(R.id.rlLike)
    RelativeLayout rlLike;
    @ViewById(R.id.rlDisLike)
    RelativeLayout rlDisLike;
    @ViewById(R.id.ivRightArrow)
    ImageView ivRightArrow;
    @ViewById(R.id.ivLeftArrow)
    ImageView ivLeftArrow;
    @ViewById(R.id.tv_read_count)
    private TextView tvReadCount;

    /**
     * 20dp converted to pixels once in the constructor, then passed to VideoView.setViewMargin
     * each time the player is set up or reset.
     */
    private int viewMargin = 0;
    /**
     * Assigned only when bind takes the video branch. onZoomIn sends it to the full-screen
     * activity.
     */
    private String videoUrl;
    /**
     * The id passed to the constructor. The voter-avatar queries use this id, not a value read
     * from the bound Question.
     */
    private int questionId;

    public QuestionDetailContentViewHolder(View itemView, int mQuestionId) {
        super(itemView);
        viewMargin = DensityUtil.dip2px(itemView.getContext(), 20);
        this.questionId = mQuestionId;
    }

    /**
     * getCover_libraries() is dereferenced directly, so it must not return null. The vote,
     * collect, report and location click handlers read the question's flags when tapped, not when
     * bound, so changes the listener makes to the Question affect later taps.
     */
    public void bind(final Question question, QuestionClickListener listener, final Context context) {

        // A non-empty cover library takes priority over video and cover image: the pager and
        // indicator are shown, and the single image and all video views are hidden.
        if (!question.getCover_libraries().isEmpty()) {
            ViewUtils.setGone(vpImages, false);
            ViewUtils.setGone(tvIndicate, false);
            ViewUtils.setGone(mImage, true);
            ViewUtils.setGone(video_layout, true);
            ViewUtils.setGone(video_center_layout, true);
            ViewUtils.setGone(mVideoPlay, true);

            initMultiImage(question.getCover_libraries(), context);

        } else {

            ViewUtils.setGone(vpImages, true);
            ViewUtils.setGone(tvIndicate, true);

            // In the video branch the play button and video area are shown and the cover image
            // stays visible as a poster. The player itself stays hidden until the button is
            // tapped.
            if (!TextUtils.isEmpty(question.getVideo())) {
                videoUrl = question.getVideo();
                ViewUtils.setGone(video_center_layout, true);
                ViewUtils.setGone(mVideoPlay, false);
                ViewUtils.setGone(video_layout, false);
                ViewUtils.setInvisible(mImage, false);
                // On tap, the poster controls give way to the player. The spinner and the two
                // cleared rate labels appear before playback starts, and onInfo hides them when
                // buffering ends.
                mVideoPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewUtils.setGone(video_center_layout, false);
                        ViewUtils.setGone(mVideoPlay, true);
                        pb.setVisibility(View.VISIBLE);
                        downloadRateView.setText("");
                        loadRateView.setText("");
                        downloadRateView.setVisibility(View.VISIBLE);
                        loadRateView.setVisibility(View.VISIBLE);
                        mVideoView.setVisibility(View.VISIBLE);
                        mVideoView.setViewMargin(viewMargin);
                        // Passes true when starting playback, while onCompletion passes false when
                        // returning to the poster state.
                        mVideoView.initVideoView(true, itemView.getContext());
                        mVideoView.invalidate();
                        start(question, context);
                    }
                });
            } else {
                ViewUtils.setGone(video_center_layout, true);
                ViewUtils.setGone(mVideoPlay, true);
                ViewUtils.setGone(video_layout, true);
                ViewUtils.setInvisible(mImage, false);
                // With neither images nor video, tapping the cover opens PhotoViewActivity with a
                // one-element list at index 0.
                mImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> images = new ArrayList<>();
                        images.add(question.getCover_url());
                        Intent intent = new Intent(itemView.getContext(), PhotoViewActivity.class);
                        intent.putExtra("image_urls", images);
                        intent.putExtra("image_index", 0);
                        intent.putExtra("image_user_avatar", true);
                        itemView.getContext().startActivity(intent);
                    }
                });
            }
            // The cover URL is loaded in both the video and plain-image branches, so a video
            // question shows its cover as a poster.
            ViewUtils.setImageUrl(question.getCover_url(), mImage);
        }
        mQuestionLocation.setText(question.getArea());
        // The text is set first, and the label is then hidden whenever the area is empty.
        ViewUtils.setInvisible(mQuestionLocation, TextUtils.isEmpty(question.getArea()));

        //设置问题描述区域
        if (!TextUtils.isEmpty(question.getContent())) {
            ViewUtils.setGone(mContent, false);
            mContent.setText(question.getContent());
        } else {
            ViewUtils.setGone(mContent, true);
        }

        //    获取问题的回答数量
        mAnswerNum.setText(String.valueOf(question.getAnswer_count()));
        // In the liked state the like panel gets the highlighted background, both vote buttons are
        // hidden, the dislike text turns yellow and the like text black, and the left arrow
        // appears.
        if (question.isLiked()) {
            //有创意布局
            rlLike.setBackgroundResource(R.drawable.btn_like_or_not_mainyellow);
            btnDislike.setVisibility(View.GONE);
            btnLike.setVisibility(View.GONE);
            txtDislikePerson.setText(question.getDislike_count() + "人觉得无感");
            txtDislikePerson.setTextColor(context.getResources().getColor(R.color.primaryMainYellow));
            txtLikePerson.setText(question.getLike_count() + "人觉得有创意");
            txtLikePerson.setTextColor(context.getResources().getColor(R.color.primaryBlack));

            // The column count is capped at five: 12 votes give 5 columns, 3 give 3, and 0 gives
            // setNumColumns(0).
            llytDislike.setNumColumns(question.getDislike_count() > 5 ? 5 : question.getDislike_count());
            llytLike.setNumColumns(question.getLike_count() > 5 ? 5 : question.getLike_count());

            ivLeftArrow.setVisibility(View.VISIBLE);

            // Type 0 fills the dislike grid and type 1 the like grid. Each result is cut to its
            // first five people, so 8 people become subList(0, 5). Errors are ignored and the grid
            // keeps whatever it showed before.
            QuestionLogic.getSimilaritySort(questionId, 0, new QuestionLogic.DisPlayCallback() {
                @Override
                public void onPersonResult(List<Person> data) {
                    ViewUtils.setAddImageViews(llytDislike, data.size() >= 5 ? data.subList(0, 5) : data, context);
                }

                @Override
                public void onPersonResultError() {

                }
            });
            QuestionLogic.getSimilaritySort(questionId, 1, new QuestionLogic.DisPlayCallback() {
                @Override
                public void onPersonResult(List<Person> data) {
                    ViewUtils.setAddImageViews(llytLike, data.size() >= 5 ? data.subList(0, 5) : data, context);
                }

                @Override
                public void onPersonResultError() {

                }
            });

        } else if (question.isDisliked()) {
            btnLike.setVisibility(View.GONE);
            btnDislike.setVisibility(View.GONE);

            txtLikePerson.setText(question.getLike_count() + "人觉得有创意");
            txtLikePerson.setTextColor(context.getResources().getColor(R.color.primaryMainYellow));
            rlDisLike.setBackgroundResource(R.drawable.btn_like_or_not_mainyellow);

            txtDislikePerson.setText(question.getDislike_count() + "人觉得无感");
            txtDislikePerson.setTextColor(context.getResources().getColor(R.color.primaryBlack));
            ivRightArrow.setVisibility(View.VISIBLE);
            llytDislike.setNumColumns(question.getDislike_count() > 5 ? 5 : question.getDislike_count());
            llytLike.setNumColumns(question.getLike_count() > 5 ? 5 : question.getLike_count());
            llytDislike.setPadding(0, 0, DensityUtil.dip2px(context, 22), 0);

            QuestionLogic.getSimilaritySort(questionId, 0, new QuestionLogic.DisPlayCallback() {
                @Override
                public void onPersonResult(List<Person> data) {
                    ViewUtils.setAddImageViews(llytDislike, data.size() >= 5 ? data.subList(0, 5) : data, context);
                }

                @Override
                public void onPersonResultError() {
                }
            });
            QuestionLogic.getSimilaritySort(questionId, 1, new QuestionLogic.DisPlayCallback() {
                @Override
                public void onPersonResult(List<Person> data) {
                    ViewUtils.setAddImageViews(llytLike, data.size() >= 5 ? data.subList(0, 5) : data, context);
                }

                @Override
                public void onPersonResultError() {

                }
            });
        } else {
            //    无选项
            txtLikePerson.setText("有创意");
            // When neither vote is set, only the two labels are reset to plain text. Backgrounds,
            // arrows, grids and vote-button visibility are left as they are.
            txtDislikePerson.setText("无感");
        }
        tvReadCount.setText(String.valueOf(question.getRead_count()));
        //    辨别问题是否被收藏，已收藏即采取此方式
        if (question.isCollected()) {
            // The checkbox state and its label are always set together, so they stay in step.
            mQuestionCollect.setChecked(true);
            mQuestionCollect.setText("已收藏");
        } else {
            mQuestionCollect.setChecked(false);
            mQuestionCollect.setText("收藏");
        }
//        有创意
        rlLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (question.isDisliked() || question.isLiked()) {
                    if (question.isLiked()) {
                        listener.onClickLikeQuestion(question, ivLeftArrow, llytLike, llytDislike, txtLikePerson, txtDislikePerson, rlLike, rlDisLike, btnLike, btnDislike);
                    }
                } else if (listener != null) {
                    listener.onClickLikeQuestion(question, ivLeftArrow, llytLike, llytDislike, txtLikePerson, txtDislikePerson, rlLike, rlDisLike, btnLike, btnDislike);
                }
            }
        });
//       无感
        rlDisLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (question.isDisliked() || question.isLiked()) {
                    if (question.isDisliked())
                        listener.onClickDislikeQuestion(question, ivRightArrow, llytLike, llytDislike, txtLikePerson, txtDislikePerson, rlLike, rlDisLike, btnLike, btnDislike);
                } else if (listener != null) {
                    listener.onClickDislikeQuestion(question, ivRightArrow, llytLike, llytDislike, txtLikePerson, txtDislikePerson, rlLike, rlDisLike, btnLike, btnDislike);
                }
            }
        });

        mQuestionCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickCollectQuestion(question, mQuestionCollect);
                }
            }
        });

        mQuestionReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickReportQuestion(question);
                }
            }
        });
        // Passes the question's longitude, latitude and area text unchanged to the listener.
        mQuestionLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    double longitude = question.getLongitude();
                    double latitude = question.getLatitude();
                    String area = question.getArea();
                    listener.onClickQuestionLocation(longitude, latitude, area);
                }
            }
        });
    }

    /**
     * Vote callbacks receive the affected views so the handler can restyle them after a vote. The
     * two VoteButtons are passed where CheckBox is declared.
     */
    public interface QuestionClickListener {
        void onClickLikeQuestion(Question question, ImageView arrowView, GridView llytLike, GridView llytDislike, TextView txtLikePerson, TextView txtDislikePerson, RelativeLayout rlLikeQuestion, RelativeLayout rlDislikeQuestion, CheckBox cbxLike, CheckBox cbxDislike);

        void onClickDislikeQuestion(Question question, ImageView arrowView, GridView llytLike, GridView llytDislike, TextView txtLikePerson, TextView txtDislikePerson, RelativeLayout rlLikeQuestion, RelativeLayout rlDislikeQuestion, CheckBox cbxLike, CheckBox cbxDislike);

        void onClickCollectQuestion(Question question, CheckBox checkBox);

        void onClickQuestionLocation(double longitude, double latitude, String area);

        void onClickReportQuestion(Question question);
    }

    /**
     * Returns at once on null or empty input. Otherwise it inflates every page up front, so the
     * adapter only reuses these views, and it then attaches the adapter and sets the initial
     * indicator, for example "1/3".
     */
    private void initMultiImage(final List<QuestionImage> imagesList, final Context context) {
        if (imagesList == null || imagesList.isEmpty()) {
            return;
        }

        imagesViewsList = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);

        for (int i = 0; i < imagesList.size(); i++) {
            View view = inflater.inflate(R.layout.vp_item_image, null, false);
            imagesViewsList.add(view);
        }

        MyPageAdapter imagesAdapter = new MyPageAdapter(context, imagesList);
        vpImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Reads getCurrentItem() instead of the callback argument. On the third of four
                // pages it shows "3/4".
                tvIndicate.setText((vpImages.getCurrentItem() + 1) + "/" + imagesViewsList.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        vpImages.setAdapter(imagesAdapter);
        tvIndicate.setText((vpImages.getCurrentItem() + 1) + "/" + imagesViewsList.size());
    }

    /**
     * Pages are the views pre-inflated in imagesViewsList, while image data comes from imagesList.
     * Both have the same size when built by initMultiImage.
     */
    class MyPageAdapter extends PagerAdapter {
        Context context;
        List<QuestionImage> imagesList;

        MyPageAdapter(Context context, List<QuestionImage> pagesList) {
            this.context = context;
            this.imagesList = pagesList;
        }

        @Override
        public int getCount() {
            // The count is taken from the inflated views, not from imagesList.
            return imagesViewsList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed whenever the data set
            // changes, so all pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the pre-inflated view for this position. The view object is kept in
            // imagesViewsList so it can be added again later.
            container.removeView(imagesViewsList.get(position));
        }

        @Override
        public void finishUpdate(ViewGroup container) { }

        /**
         * Loads the thumbnail into the page's RoundedImageView each time the page is created, and
         * rebinds the click handler for that position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = imagesViewsList.get(position);
            RoundedImageView iv = (RoundedImageView) view.findViewById(R.id.image);
            ViewUtils.setImageUrl(imagesList.get(position).getCover_thumb_url(), iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PhotoViewActivity.class);
                    // PhotoViewActivity receives the tapped index and the full list. The cast to
                    // Serializable succeeds only if the list's runtime class is serializable.
                    i.putExtra("currentImage", position);
                    i.putExtra("imagesList", (Serializable) imagesList);
                    MyPageAdapter.this.context.startActivity(i);
                }
            });

            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }
    }

    /**
     * 视频播放
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Always returns true, so every info event counts as handled. Buffering start pauses only
        // if playback is running and shows the spinner with cleared rate labels. Buffering end
        // restarts and hides them. A rate change shows extra as a speed, so 256 becomes "256kb/s
        // ".
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    pb.setVisibility(View.VISIBLE);
                    downloadRateView.setText("");
                    loadRateView.setText("");
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // start() runs on every buffering-end event, whether or not the start case paused
                // anything.
                mVideoView.start();
                pb.setVisibility(View.GONE);
                downloadRateView.setVisibility(View.GONE);
                loadRateView.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                downloadRateView.setText(extra + "kb/s" + "  ");
                break;
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        // Shows the buffered percentage as given, so 40 becomes "40%".
        loadRateView.setText(i + "%");

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The reset makes the next prepare seek to the beginning. The rest restores the poster
        // state with the play button and hides the player.
        current_position = 0;
        ViewUtils.setGone(video_center_layout, true);
        ViewUtils.setGone(mVideoPlay, false);
        ViewUtils.setGone(video_layout, false);
        ViewUtils.setInvisible(mImage, false);
        mVideoView.setVisibility(View.GONE);
        mVideoView.setViewMargin(viewMargin);
        mVideoView.initVideoView(false, itemView.getContext());
        mVideoView.invalidate();
    }


    /**
     * 加载视频
     */
    public void start(final Question question, Context context) {
        if (!TextUtils.isEmpty(question.getVideo())) {
            if (mediaController == null) {
                mediaController = new MediaController(context);
                mediaController.setZoomListener(this);
            }
            Uri video = Uri.parse(question.getVideo());
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setVideoURI(video);
            mVideoView.setMediaController(mediaController);
            mVideoView.requestFocus();
            mVideoView.setOnInfoListener(this);
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnBufferingUpdateListener(this);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setPlaybackSpeed(1.0f);
                    // Reads the field when prepare completes, so a setCurrent_position call made
                    // after start() but before prepare still applies.
                    mp.seekTo(current_position);
                }
            });
        }

    }

    /**
     * Sets the resume offset for the next prepare and shows the spinner, for example a position
     * brought back from full-screen playback.
     */
    public void setCurrent_position(long current_position) {
        this.current_position = current_position;
        pb.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the controller so the next start() creates a fresh one. Any exception is printed and
     * swallowed, and the steps after the failing call are skipped.
     */
    public void stopPlayback() {
        try {
            mediaController = null;
            mVideoView.stopPlayback();
            mVideoView.setVideoURI(null);
            mVideoView.setMediaController(null);
            mVideoView.requestLayout();
            mVideoView.invalidate();
            mVideoView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the video area to the poster state: play button and cover shown, rate labels cleared
     * and spinner hidden. It leaves VideoView visibility and current_position unchanged.
     */
    public void initVideo() {
        ViewUtils.setGone(video_center_layout, true);
        ViewUtils.setGone(mVideoPlay, false);
        ViewUtils.setGone(video_layout, false);
        downloadRateView.setText("");
        loadRateView.setText("");
        ViewUtils.setInvisible(mImage, false);
        ViewUtils.setGone(pb, true);

    }

    @Override
    public void onZoomOut() {

    }

    /**
     * The position is read before stopPlayback, which stops the player. The local copy shadows the
     * field, so current_position is not updated here. The item view's context must be an Activity
     * for the cast to work. The URL and position go to VideoFullScreenActivity under the keys
     * "resource_url" and "current_position".
     */
    @Override
    public void onZoomIn() {
        final long current_position = mVideoView.getCurrentPosition();
        stopPlayback();
        ActivityUtils.startActivity((Activity) (itemView.getContext()), VideoFullScreenActivity.class, new HashMap<String, Object>() {{
            put("resource_url", videoUrl);
            put("current_position", current_position);
        }});
    }
}
