/*
 * Lets the user compose and post a question with text, one category, an optional location and
 * media that is either one image, one video or several images. The starting content comes, in
 * order, from intent extras, the locally saved edit copy and a draft passed as JSON. The loader
 * fetches the category list and builds single-choice check boxes for it. Publishing fetches an
 * upload token, uploads the media to Qiniu storage and then publishes or updates the question once
 * the upload finishes; an unchanged draft is updated directly without uploading. The mode field
 * isPickVideo and the click-chosen status steer every path, and onPause keeps unpublished new work
 * for the next visit.
 */
package com.dranetor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.util.Keyboard;
import cn.ixrira.util.Log;
import cn.ixrira.widget.Toaster;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dranetor.app.AppConfig;
import com.dranetor.app.R;
import com.dranetor.app.event.PublishDraftEvent;
import com.dranetor.app.event.ResumePlayEvent;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.logic.TokenLogic;
import com.dranetor.app.logic.UploadQiniuLogic;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.QuestionImage;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.Type;
import com.dranetor.app.ui.base.LoaderActivity;
import com.dranetor.app.util.ActivityUtils;
import com.dranetor.app.util.DensityUtil;
import com.dranetor.app.util.ImagePickerNoCrop;
import com.dranetor.app.util.ImageUtils;
import com.dranetor.app.util.THKeybordUtils;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.wefika.flowlayout.FlowLayout;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.CenterLayout;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Runs the category request through LoaderActivity with no argument, and receives its own
 * callbacks for clicks, media picking, upload, Vitamio playback, zooming and publish results.
 */
public class WriteQuestionActivity extends LoaderActivity<Void, Result<ArrayList<Type>>> implements View.OnClickListener,
        ImagePickerNoCrop.MediaPickerListener, UploadQiniuLogic.UploadQiniuCallback, MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, QuestionLogic.PublishQuestionCallback,MediaController.OnZoomListener {
    private final static String TAG = WriteQuestionActivity.class.getSimpleName();
    /**
     * Request code passed by onClickChooseAddress and checked in onActivityResult to pick out the
     * address result.
     */
    public static final int CHOOSEADDRESS = 811;
    private HashMap<String, Boolean> states = new HashMap<>();
    /**
     * One check box per category, filled in onLoadComplete; the click handler and the clear action
     * walk it to keep at most one box checked.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();

    @ViewById(R.id.scroll_view)
    private ScrollView mScrollView;
    @ViewById(R.id.id_toolbar)
    private Toolbar mToolBar;
    @ViewById(R.id.question_detail)
    private EmojiconEditText mQuestionDetail;
    @ViewById(R.id.types)
    private FlowLayout mTypes;
    @ViewById(R.id.image)
    private RoundedImageView mImage;
    @ViewById(R.id.edit_media)
    private ImageView mEditMedia;
    @ViewById(R.id.publish)
    private TextView mPublish;
    @ViewById(R.id.draft)
    private TextView mDraft;
    @ViewById(R.id.location)
    private TextView mLocation;
    @ViewById(R.id.video_play)
    private ImageButton mVideoPlay;
    @ViewById(R.id.video)
    private VideoView mVideoView;
    @ViewById(R.id.video_center_layout)
    private CenterLayout  video_center_layout;
    /**
     * Created lazily in start and set back to null by stopPlayback, so the next start builds a
     * fresh controller.
     */
    private MediaController mediaController;
    @ViewById(R.id.video_layout)
    private RelativeLayout video_layout;

    @ViewById(R.id.probar)
    private ProgressBar pb;

    @ViewById(R.id.load_rate)
    private TextView loadRateView;
    @ViewById(R.id.download_rate)
    private TextView downloadRateView;
    /**
     * Offset that onPrepared seeks to when playback starts; ResumePlayEvent sets it and
     * onCompletion resets it to 0.
     */
    private long current_position;

    @ViewById(R.id.tv_clear)
    private TextView tvClear;

    @ViewById(R.id.tv_indicate)
    private TextView tvIndicate;

    /**
     * Touch positions the scroll view listener compares to detect a vertical drag.
     */
    private float downY;
    private float upY;

    private String mAskContent;
    /**
     * Becomes true only when the multi-image picker returns images; publish then re-uploads a
     * multi-image draft instead of updating it as is.
     */
    private boolean isEditImage;
    private String imagePath;
    /**
     * Local path or remote URL of the single image or the video; cleared to "" in multi-image
     * mode, where imagesList holds the media instead.
     */
    private String pickedFilePath;
    private File pickedFile;
    private ImagePickerNoCrop imagePicker;

    /**
     * Kept as strings; "" after a clear, and onPause parses them back to doubles only when
     * longitude is non-empty.
     */
    private String longitude, latitude;
    private String area;

    // isPickVideo: 0 single image, 1 video, 2 multiple images
    private int type_id, isPickVideo;
    /**
     * Non-null only when the screen was opened with a "draft" extra; it switches publishing from
     * create to update by the draft's id.
     */
    private Question draftQuestion;
    /**
     * Draft images fetched in loadInBackground; publishDraft joins their cover URLs when this is
     * set.
     */
    private List<QuestionImage> draftImages;

    @ViewById(R.id.vp_images)
    private ViewPager vpImages;
    /**
     * One inflated page per imagesList entry, rebuilt by initMultiImage and read by MyPageAdapter.
     */
    private List<View> imagesViewsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_question);
        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(null);
        ab.setDisplayHomeAsUpEnabled(true);

        mEditMedia.setOnClickListener(this);
        mDraft.setOnClickListener(this);
        mPublish.setOnClickListener(this);
        mVideoPlay.setOnClickListener(this);
        tvClear.setOnClickListener(this);

        // Needed for ResumePlayEvent from the full-screen player; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Prefills the editor and moves the cursor to the end of the passed text.
        mAskContent = getIntent().getStringExtra("ask_content");
        mQuestionDetail.setText(mAskContent);
        if (!TextUtils.isEmpty(mAskContent)) {
            mQuestionDetail.setSelection(mAskContent.length());
        }
        Log.e(TAG, ">>>"+mAskContent);

        // Media handed over by the launching screen; a missing pickVideo gives -1, which showView
        // treats as no media and leaves the views alone.
        pickedFilePath = getIntent().getStringExtra("pickedFilePath");
        isPickVideo = getIntent().getIntExtra("pickVideo", -1);
        imagesList = getIntent().getStringArrayListExtra("imagesList");
        // When the edit flag is set, the saved edit copy replaces the mode, path and text taken
        // from the extras just above.
        boolean edit = getIntent().getBooleanExtra("edit_question",false);
        if(edit){
            getEditQuestion();
        }
        showView();

        // The draft is applied after showView, so its media, text, type and location override
        // everything set above.
        draftQuestion = Question.parseObject(getIntent().getStringExtra("draft"));
        if (draftQuestion != null) {
            Log.e(TAG, draftQuestion.toJSONString());
            // A video draft shows its cover image with the play button; the player area stays
            // hidden until play is pressed.
            if (!TextUtils.isEmpty(draftQuestion.getVideo())) {
                ViewUtils.setGone(video_center_layout, true);
                ViewUtils.setGone(mVideoPlay, false);
                ViewUtils.setGone(video_layout, false);
                ViewUtils.setGone(mImage, false);
                ViewUtils.setGone(vpImages, true);
                ViewUtils.setGone(tvIndicate, true);


                ViewUtils.setImageUrl(draftQuestion.getCover_url(), mImage);
                pickedFilePath = draftQuestion.getVideo();
                isPickVideo = 1;
            } else if (draftQuestion.getCover_libraries() != null && !draftQuestion.getCover_libraries().isEmpty()) {
                ViewUtils.setGone(vpImages, false);
                ViewUtils.setGone(tvIndicate, false);
                ViewUtils.setGone(mImage, true);
                ViewUtils.setGone(video_layout, true);
                ViewUtils.setGone(mVideoPlay, true);

                imagesList = new ArrayList<>();
                for (QuestionImage image : draftQuestion.getCover_libraries()) {
                    imagesList.add(image.getCover_thumb_url());
                }
                initMultiImage();

                isPickVideo = 2;
            } else {
                ViewUtils.setGone(mImage, false);
                ViewUtils.setGone(vpImages, true);
                ViewUtils.setGone(video_layout, true);
                ViewUtils.setGone(tvIndicate, true);
                ViewUtils.setGone(mVideoPlay, true);

                ViewUtils.setImageUrl(draftQuestion.getCover_url(), mImage, null);
                pickedFilePath = draftQuestion.getCover_url();
                isPickVideo = 0;
            }
            Log.e(TAG, pickedFilePath);
            mQuestionDetail.setText(draftQuestion.getContent());
            mQuestionDetail.setSelection(draftQuestion.getContent().length());
            type_id = draftQuestion.getType_id();
            // Location is restored only when the draft has an area, so coordinates are never shown
            // without a place name.
            if(!TextUtils.isEmpty(draftQuestion.getArea())){
                mLocation.setText(draftQuestion.getArea());
                area = draftQuestion.getArea();
                longitude = String.valueOf(draftQuestion.getLongitude());
                latitude = String.valueOf(draftQuestion.getLatitude());
            }
        }

        // A drag of more than 50 px hides the keyboard, for example down at y=300 and move to
        // y=360 gives 60. The listener returns false, so the ScrollView still scrolls normally.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        upY = event.getY();
                        if (Math.abs(upY - downY) > 50) {
                            Keyboard.hideSoftInput(WriteQuestionActivity.this);
                        }
                        break;
                }
                return false;
            }
        });

        // Starts loadInBackground, whose category result arrives in onLoadComplete.
        restartLoader();
    }


    private void getEditQuestion() {
        Question editQuestion = Question.getEditQuestion();
        if (editQuestion != null) {
            if (!TextUtils.isEmpty(editQuestion.getVideo())) {
                pickedFilePath = editQuestion.getVideo();
                isPickVideo = 1;
            } else if (editQuestion.getCover_url() != null) {
                imagesList = new ArrayList<>();
                String[] imageArray = editQuestion.getCover_url().split("@");
                for(String imageStr: imageArray){
                    imagesList.add(imageStr);
                }
                initMultiImage();
                isPickVideo = 2;
            }
            mQuestionDetail.setText(editQuestion.getContent());
            mQuestionDetail.setSelection(editQuestion.getContent().length());

            if (editQuestion.getLatitude() > 0) {
                latitude = String.valueOf(editQuestion.getLatitude());
                longitude = String.valueOf(editQuestion.getLongitude());
            }
            type_id = editQuestion.getType_id();
            if (!TextUtils.isEmpty(editQuestion.getArea())) {
                mLocation.setText(editQuestion.getArea());
                area = editQuestion.getArea();
            }
        }
    }

    /**
     * Shows the views for the current mode and loads its media; any other value, such as -1,
     * leaves the views unchanged.
     */
    private void showView() {
        switch (isPickVideo) {
            case 0:
                Log.e(TAG, pickedFilePath);
                // pickedFilePath is a local file here, so it is prefixed to form a URL for the
                // image loader.
                imagePath = "file://" + pickedFilePath;
                ViewUtils.setImageUrl(imagePath, mImage, null);

                ViewUtils.setGone(mImage, false);
                ViewUtils.setGone(vpImages, true);
                ViewUtils.setGone(video_layout, true);
                ViewUtils.setGone(tvIndicate, true);
                ViewUtils.setGone(mVideoPlay, true);
                break;
            case 1:
                // The video frame is drawn into mImage as a cover with the play button over it,
                // and the player layout stays hidden until play is pressed.
                ViewUtils.setGone(video_center_layout, true);
                ViewUtils.setGone(mVideoPlay, false);
                ViewUtils.setGone(video_layout, false);
                ViewUtils.setGone(mImage, false);
                ViewUtils.setGone(vpImages, true);
                ViewUtils.setGone(tvIndicate, true);

                mImage.setImageBitmap(ImageUtils.getVideoThumbnail(pickedFilePath));
                break;
            case 2:
                ViewUtils.setGone(vpImages, false);
                ViewUtils.setGone(tvIndicate, false);
                ViewUtils.setGone(mImage, true);
                ViewUtils.setGone(video_layout, true);
                ViewUtils.setGone(mVideoPlay, true);

                initMultiImage();
                break;
        }
    }

    /**
     * Inflates one page view per image and attaches a new adapter, then shows the position as
     * "current/total", for example "1/3" for the first of three. An empty list leaves the pager as
     * it was.
     */
    private void initMultiImage() {
        if (!imagesList.isEmpty()) {
            imagesViewsList = new ArrayList<>();
            LayoutInflater inflater = LayoutInflater.from(this);
            View view;
            for(int i=0;i<imagesList.size();i++){
                view = inflater.inflate(R.layout.vp_item_image, null, false);
                imagesViewsList.add(view);
            }
            MyPageAdapter imagesAdapter = new MyPageAdapter();
            vpImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    tvIndicate.setText(vpImages.getCurrentItem() + 1 +"/"+imagesViewsList.size());
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

            });

            vpImages.setAdapter(imagesAdapter);
            tvIndicate.setText(vpImages.getCurrentItem() + 1 +"/"+imagesViewsList.size());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs off the UI thread. For a multi-image draft it first fetches the full question detail
     * and posts the list change to the UI thread, because views are touched there. In every case
     * it returns the category list.
     */
    @Override
    public Result<ArrayList<Type>> loadInBackground() throws Exception {
        if (draftQuestion != null && isPickVideo ==2) {
            final Result<Question> result = QuestionLogic.getQuestionDetail(draftQuestion.getId());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result.isSuccess()) {
                        draftImages = result.getData().getCover_libraries();
                        if (!draftImages.isEmpty()) {
                            if (imagesList == null) {
                                imagesList = new ArrayList<>();
                            } else {
                                imagesList.clear();
                            }
                            for (QuestionImage image : draftImages) {
                                imagesList.add(image.getCover_thumb_url());
                            }
                            // Mode 2 keeps its media in imagesList, so the single-media path is
                            // emptied.
                            pickedFilePath = "";
                            isPickVideo = 2;
                            showView();
                        }
                    }
                }
            });
        }

        return QuestionLogic.getQuestionTypes(0);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Type>> arrayListResult) {
        // minWidth lets seven cells fit across a row: the screen width minus 10 dp margins on both
        // sides and six 8 dp gaps, divided by 7. On a 1080 px screen where dip2px gives 30 and 24,
        // (1080 - 60 - 144) / 7 is about 125 px, used for both width and height.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mTypes.removeAllViews();
        float minWidth = (dm.widthPixels - DensityUtil.dip2px(this,10) * 2 - DensityUtil.dip2px(this,8) * 6) / 7.0f;
        if (arrayListResult.isSuccess()) {
            for (final Type type : arrayListResult.getData()) {
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout view = (LinearLayout) LayoutInflater.from(WriteQuestionActivity.this).inflate(R.layout.type_item_publish, null);
                view.setLayoutParams(layoutParams);
                final CheckBox typeName = (CheckBox) view.findViewById(R.id.type_name);
                // A box starts checked when its id matches the draft's type or a type_id already
                // restored from an edit copy.
                if(draftQuestion!=null && draftQuestion.getType_id()==type.getId()){
                    typeName.setChecked(true);
                }
                if(type_id>0 && type_id==type.getId()){
                    typeName.setChecked(true);
                }
                checkBoxes.add(typeName);
                typeName.setMinimumWidth((int) minWidth);
                typeName.setMinimumHeight((int) minWidth);
                typeName.setText(type.getName());
                // Makes the boxes act as radio buttons: checks the tapped box, unchecks all others
                // and records the chosen id.
                typeName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (CheckBox checkBox : checkBoxes) {
                            if (checkBox == typeName) {
                                typeName.setChecked(true);
                                type_id = type.getId();
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    }
                });
                mTypes.addView(view);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, ">>>onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The picker gets every result first so it can handle its own camera or gallery request
        // codes.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }

        // Missing coordinates default to 0 and are stored as "0.0"; the chosen place's title
        // becomes the area text.
        if (requestCode == CHOOSEADDRESS && resultCode == RESULT_OK) {
            longitude = String.valueOf(data.getDoubleExtra("longitude", 0));
            latitude = String.valueOf(data.getDoubleExtra("latitude", 0));
            area = data.getStringExtra("title");
            mLocation.setText(area);
        }
    }

    /**
     * Opens the address picker; its result is read in onActivityResult under CHOOSEADDRESS.
     */
    public void onClickChooseAddress(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ChooseAddressActivity.class);
        startActivityForResult(intent, CHOOSEADDRESS);
    }


    @Override
    public void onClick(View view) {
        // status is set before publish: 1 publishes and 2 saves as a draft. It is sent to the
        // server and read again in onPublishQuestionSuccess.
        if (view.getId() == R.id.edit_media) {
            imageOrVideoDialog();
        } else if (view.getId() == R.id.publish) {
            status = 1;
            publish();
        } else if (view.getId() == R.id.draft) {
            status = 2;
            publish();
        } else if (view.getId() == R.id.video_play) {
            ViewUtils.setGone(video_center_layout, false);
            ViewUtils.setGone(mVideoPlay, true);
            pb.setVisibility(View.VISIBLE);
            downloadRateView.setText("");
            loadRateView.setText("");
            downloadRateView.setVisibility(View.VISIBLE);
            loadRateView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(pickedFilePath)) {
                start(pickedFilePath, this);
            }
        } else if (view.getId() == R.id.tv_clear) {
            for (CheckBox checkBox : checkBoxes) {
                checkBox.setChecked(false);
            }
            mQuestionDetail.setText("");
            type_id = 0;
            isPickVideo = -1;
            pickedFilePath = "";
            if (imagesList != null) {
                imagesList.clear();
            }
            longitude = "";
            latitude = "";
            area = "";
            mLocation.setText(R.string.show_location);

            ViewUtils.setGone(mImage, false);
            ViewUtils.setGone(vpImages, true);
            ViewUtils.setGone(video_layout, true);
            ViewUtils.setGone(tvIndicate, true);
            ViewUtils.setGone(mVideoPlay, true);
            ViewUtils.setGone(tvIndicate, true);
        }
    }

    /**
     * With no type chosen it only shows a toast. For a draft in modes 0 and 1, the draft is
     * updated without uploading while pickedFilePath is still the value taken from the draft in
     * onCreate; a new pick leads to an upload. In mode 2 the draft is re-uploaded only after the
     * images were re-picked. Any other mode does nothing for a draft, and a new question always
     * goes through publishQuestion.
     */
    private void publish() {
        if (type_id == 0) {
            Toaster.showShort(this,"请选择发布主题的类型");
        } else if (draftQuestion != null) {
            Log.d("---lanjie---draftQuestion-------isPickVideo-"+isPickVideo);
            switch (isPickVideo) {
                case 0:
                case 1:
                    if (pickedFilePath == draftQuestion.getCover_url() || pickedFilePath == draftQuestion.getVideo()) {
                        publishDraft(status);
                    } else {
                        publishQuestion();
                    }
                    break;
                case 2:
                    if(isEditImage){
                        publishQuestion();
                    }else {
                        publishDraft(status);
                    }
                    break;
            }
        } else {
            Log.d("---lanjie---新发布--------");
            publishQuestion();
        }
    }

    /**
     * Binds the URI to the VideoView with this activity as zoom, info, completion and buffering
     * listener. On prepare it seeks to current_position, so playback resumes where the full-screen
     * player stopped, or starts at 0.
     */
    public void start(String path,Context context) {
        if (mediaController == null) {
            mediaController = new MediaController(context);
        }
        Uri uri = Uri.parse(path);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.initVideoView(false,this);
        mVideoView.setViewMargin(DensityUtil.dip2px(this,20));
        mVideoView.setVideoURI(uri);
        mediaController.setZoomListener(this);
        mVideoView.setMediaController(mediaController);
        mVideoView.requestFocus();

        mVideoView.setOnInfoListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setPlaybackSpeed(1.0f);
                mp.seekTo(current_position);
            }
        });
    }

    /**
     * Shows a progress dialog and fetches an upload token asynchronously. Mode 2 uploads every
     * image; modes 0 and 1 upload pickedFilePath under a timestamped key such as
     * "question/a_<millis>.jpg" or ".mp4". Each finished upload reports to onUploadQiniuSuccess,
     * and a token failure or error closes the dialog.
     */
    private void publishQuestion() {
        showProgressDialog("正在上传...");
        TokenLogic.getToken(new TokenLogic.GetTokenCallback() {
            @Override
            public void onGetTokenSuccess(String token) {
                String key = "";
                if (!TextUtils.isEmpty(token)) {
                    if (isPickVideo == 2) {
                        uploadMultiImages(token);
                    } else {
                        if (isPickVideo == 0) {
                            key = "question/a_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                        } else if (isPickVideo == 1) {
                            key = "question/a_" + Calendar.getInstance().getTimeInMillis() + ".mp4";
                        }
                        String fileName = pickedFilePath;
                        UploadQiniuLogic.upLoadQiniu(fileName, key, token, WriteQuestionActivity.this);
                    }
                }
            }

            @Override
            public void onGetTokenFailure(int errorCode, String errorMessage) {
                dismissProgressDialog();
                Toaster.showShort(WriteQuestionActivity.this, errorMessage);
            }

            @Override
            public void onGetTokenError(Exception error) {
                dismissProgressDialog();
                HandleErrorsLogic.def(WriteQuestionActivity.this, error);
            }
        });
    }

    /**
     * 1 means publish and 2 means draft, set by onClick before publish runs.
     */
    int status;

    public void publishDraft(int status) {
        Log.e(TAG, ">>>publishDraft");
        showProgressDialog("正在发布...");
        String content = mQuestionDetail.getText().toString();
        String imageStr = TextUtils.isEmpty(draftQuestion.getCover_url()) ? "" : draftQuestion.getCover_url();
        if (draftImages != null) {
            StringBuilder sb = new StringBuilder();
            for (QuestionImage image : draftImages) {
                sb.append("@"+image.getCover_url());
            }
            imageStr = sb.toString().substring("@".length());
        }
        QuestionLogic.updateQuestion(draftQuestion.getId(), content, type_id, imageStr, longitude,
                latitude, status, area, draftQuestion.getVideo(), this);

    }


    /**
     * Counts finished multi-image uploads; publishMultiImages compares it with imagesList.size().
     */
    private int uploadCount;
    /**
     * Upload keys in imagesList order, so the joined URL list keeps the picked order whatever
     * order the uploads finish in.
     */
    private ArrayList<String> multiKeyList;
    StringBuilder sbImages;
    /**
     * Local paths or http URLs of the images in mode 2; MyPageAdapter reads it by position.
     */
    private ArrayList<String> imagesList;

    /**
     * Starts all uploads at once. The index suffix keeps keys unique when they share one
     * millisecond, for example "question/a_<millis>_0.jpg" and "question/a_<millis>_1.jpg".
     */
    private void uploadMultiImages(String token) {
        multiKeyList = new ArrayList<>();
        uploadCount = 0;
        for (String imagePath : imagesList) {
            String key =  "question/a_" + Calendar.getInstance().getTimeInMillis() + "_" + multiKeyList.size() + ".jpg";
            multiKeyList.add(key);
            UploadQiniuLogic.upLoadQiniu(imagePath, key, token, this);
        }
    }

    /**
     * Offers camera photo (item_1), camera video (item_2) or the multi-image editor (item_0). The
     * editor is seeded with the current list only for a new question and with null for a draft.
     * The picker is created once and kept so onActivityResult can forward results to it, and picks
     * come back through onPicked or onMultiPicked.
     */
    private void imageOrVideoDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_publish_media_type, null);
        final MaterialDialog materialDialog = new MaterialDialog(this);
        materialDialog.setTitle("选择").setContentView(view).setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
        materialDialog.show();

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagePicker == null) {
                    imagePicker = new ImagePickerNoCrop(WriteQuestionActivity.this, WriteQuestionActivity.this);
                }

                if (v.getId() == R.id.item_1) {
                    imagePicker.pickImageFromCamera(WriteQuestionActivity.this, MediaStore.ACTION_IMAGE_CAPTURE);
                } else if (v.getId() == R.id.item_2) {
                    imagePicker.pickImageFromCamera(WriteQuestionActivity.this, MediaStore.ACTION_VIDEO_CAPTURE);
                } else if (v.getId() == R.id.item_0) {
                    if (draftQuestion == null) {
                        imagePicker.editMultiImage(WriteQuestionActivity.this,imagesList);
                    } else {
                        imagePicker.editMultiImage(WriteQuestionActivity.this, null);
                    }
                }
                materialDialog.dismiss();
            }
        };
        view.findViewById(R.id.item_0).setVisibility(View.VISIBLE);
        view.findViewById(R.id.item_0).setOnClickListener(listener);
        view.findViewById(R.id.item_1).setOnClickListener(listener);
        view.findViewById(R.id.item_2).setOnClickListener(listener);
    }

    @Override
    public void onPicked(File file, boolean isVideo) {
        Log.e(TAG, ">>>onPicked");
        if (file != null && file.exists()) {
            if (mVideoView.isPlaying()) {
                stopPlayback();
            }
            mVideoView.setVisibility(View.GONE);
            mVideoView.initVideoView(false,this);

            pickedFilePath = file.getAbsolutePath();
            Log.e(TAG, pickedFilePath);
            if (imagesList != null) {
                imagesList.clear();
            }
            if (!isVideo) {
                isPickVideo = 0;
                showView();
            } else {
                isPickVideo = 1;
                showView();
            }
        }
    }

    @Override
    public void onMultiPicked(List<String> updateImageList) {
        if (!updateImageList.isEmpty()) {
            isEditImage = true;
            if (imagesList == null) {
                imagesList = new ArrayList<>();
            } else {
                imagesList.clear();
            }
            imagesList.addAll(updateImageList);
            pickedFilePath = "";
            isPickVideo = 2;
            showView();
        }
    }

    @Override
    public void onPickCancel() {
    }

    @Override
    public void onPickError(Exception error) {
    }

    @Override
    public void onUploadQiniuSuccess(String key) {
        Log.e(TAG, key);
        String content = mQuestionDetail.getText().toString();
        String video_url = "", image_url="";

        if (isPickVideo == 2) {
            publishMultiImages(content,key);
        } else {
            if (isPickVideo == 0) {
                image_url = AppConfig.getMediaBaseUrl() + key;
            } else if (isPickVideo == 1) {
                video_url = AppConfig.getMediaBaseUrl() + key;
            }
            if (draftQuestion != null) {
                QuestionLogic.updateQuestion(draftQuestion.getId(), content, type_id, image_url, longitude,
                        latitude, status, area, video_url, this);
            } else {
                QuestionLogic.publishQuestion(content, type_id, image_url, longitude,
                        latitude, status, area, video_url, this);
            }
        }
    }

    /**
     * Acts only on the last upload: with three images, the first two calls just count and the
     * third joins "base+k0@base+k1@base+k2", resets the counter and sends the list with no video.
     */
    private void publishMultiImages(String content, String key) {
        uploadCount++;
        if (uploadCount == imagesList.size()) {
            uploadCount = 0;
            sbImages = new StringBuilder();
            for (String keySort : multiKeyList) {
                sbImages.append("@" + AppConfig.getMediaBaseUrl() + keySort);
            }

            if (draftQuestion != null) {
                QuestionLogic.updateQuestion(draftQuestion.getId(), content, type_id, sbImages.toString().substring("@".length()), longitude,
                        latitude, status, area, "", this);
            } else {
                QuestionLogic.publishQuestion(content, type_id, sbImages.toString().substring("@".length()), longitude,
                        latitude, status, area, "", this);
            }
        }
    }

    @Override
    public void onUploadQiniuFailure() {
        dismissProgressDialog();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            if (THKeybordUtils.isShouldHideInput(mQuestionDetail, ev)){
            }else {
                Log.e(TAG, ">>>dispatchTouchEvent");
                Keyboard.showSoftInput(mQuestionDetail);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.scrollTo(0, DensityUtil.dip2px(WriteQuestionActivity.this,250));
                    }
                }, 50);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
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
            mVideoView.start();
            pb.setVisibility(View.GONE);
            downloadRateView.setVisibility(View.GONE);
            loadRateView.setVisibility(View.GONE);
            break;
        case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
            downloadRateView.setText("" + extra + "kb/s" + "  ");
            break;
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        current_position = 0;
        ViewUtils.setGone(video_center_layout, true);
        ViewUtils.setGone(mVideoPlay, false);
        ViewUtils.setGone(video_layout, false);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Shows the buffered share as a percentage, for example "42%".
        loadRateView.setText(percent + "%");
    }

    /**
     * Set on a successful publish; onPause reads it to decide whether to drop the saved edit copy
     * or write a new one.
     */
    boolean publishSuccess;

    @Override
    public void onPublishQuestionSuccess(Question question) {
        dismissProgressDialog();
        publishSuccess = true;
        if(status==1){
            Toaster.showShort(this, "动态发表成功！");
            setResult(RESULT_OK);
        }else {
            Toaster.showShort(this, "保存草稿成功！");
        }
        EventBus.getDefault().post(new PublishDraftEvent());
        finish();
    }

    @Override
    public void onPublishQuestionFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onPublishQuestionError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(WriteQuestionActivity.this, error);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (publishSuccess == true) {
            AppConfig.remove("edit_question");
        } else {
            if (draftQuestion == null) {
                Question question = new Question();
                question.setContent(mQuestionDetail.getText().toString());
                question.setType_id(type_id);

                switch (isPickVideo) {
                    case 0:
                        question.setCover_url(pickedFilePath);
                        break;
                    case 1:
                        question.setVideo(pickedFilePath);
                        break;
                    case 2:
                        if (!imagesList.isEmpty()) {
                            StringBuilder sb = new StringBuilder();
                            for (String path : imagesList) {
                                sb.append("@" + path);
                            }
                            question.setCover_url(sb.toString().substring("@".length()));
                        }
                        break;
                }
                if (!TextUtils.isEmpty(longitude)) {
                    question.setLongitude(Double.parseDouble(longitude));
                    question.setLatitude(Double.parseDouble(latitude));
                }
                if (!TextUtils.isEmpty(area)) {
                    question.setArea(area);
                }

                Question.saveEditQuestion(question);
            }
        }

    }

    /**
     * Drops the controller so start builds a new one, detaches the media and hides the player; any
     * exception is printed and ignored.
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

    @Override
    public void onZoomIn() {

    }

    @Override
    public void onZoomOut() {
        final long current_position = mVideoView.getCurrentPosition();
        stopPlayback();
        ActivityUtils.startActivity(this, VideoFullScreenActivity.class, new HashMap<String, Object>() {{
            put("resource_url", pickedFilePath);
            put("current_position", current_position);
        }});
    }

    /**
     * greenrobot EventBus delivers events to methods named onEvent. Playback resumes only when the
     * event's URL still matches the current media, and the offset is stored first so onPrepared
     * seeks to it.
     */
    public void onEvent(ResumePlayEvent event){
        Log.e(TAG, ">>>ResumePlayEvent");
        if(event.getResource_url().equals(pickedFilePath)){
            current_position = event.getCurrent_position();
            start(event.getResource_url(), this);
        }
    }

    class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagesViewsList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object arg2) {
            if(position<imagesViewsList.size()){
                container.removeView(imagesViewsList.get(position));
            }
        }

        @Override
        public void finishUpdate(ViewGroup arg0) {

        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                      final int position) {
            View view = imagesViewsList.get(position);
            RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.image);

            if(imagesList.get(position).startsWith("http")){
                ViewUtils.setImageUrl(imagesList.get(position), imageView, null);
            }else {
                ViewUtils.setImageUrl("file://"+imagesList.get(position), imageView, null);
            }
            container.addView(view,0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }


    }

}
