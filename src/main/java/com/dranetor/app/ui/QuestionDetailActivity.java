/*
 * Shows one question with its paged list of answers, and lets a signed-in user reply with text, an
 * image, a voice clip, a location or an @-mention, and like, dislike, collect, report or share the
 * question. Row 0 of the list is a single header holder for the question, and every later row is
 * an answer. loadInBackground fetches the question detail and one answer page, then onLoadComplete
 * rebuilds the list with a null placeholder at index 0. A reply goes from send() either straight
 * to QuestionLogic or, when media is attached, through publishAnswer, a token fetch, one upload
 * per file and onUploadQiniuSuccess, which posts once the needed keys are in keyMap. isChange
 * records likes, collects and new answers, so leaving the screen returns RESULT_OK.
 */
package com.dranetor.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.util.Keyboard;
import cn.ixrira.util.Log;
import cn.ixrira.widget.Toaster;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dranetor.app.AppConfig;
import com.dranetor.app.R;
import com.dranetor.app.event.CollectQuestionEvent;
import com.dranetor.app.event.ReplyEvent;
import com.dranetor.app.event.ResumePlayEvent;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.logic.LogicCallback;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.logic.SharingLogic;
import com.dranetor.app.logic.TokenLogic;
import com.dranetor.app.logic.UploadQiniuLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.media.PressToSpeakListener;
import com.dranetor.app.media.VoicePlayManager;
import com.dranetor.app.model.Answer;
import com.dranetor.app.model.Person;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ListActivity;
import com.dranetor.app.ui.base.PullToRefreshMode;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.ui.vh.EmotionGvAdapter;
import com.dranetor.app.ui.vh.EmotionPagerAdapter;
import com.dranetor.app.ui.vh.QuestionDetailContentViewHolder;
import com.dranetor.app.ui.vh.QuestionDetailReplyViewHolder;
import com.dranetor.app.ui.widget.LineEditText;
import com.dranetor.app.ui.widget.SwipeBackLayout;
import com.dranetor.app.util.ActivityUtils;
import com.dranetor.app.util.DensityUtil;
import com.dranetor.app.util.EmotionUtils;
import com.dranetor.app.util.ImagePickerNoCrop;
import com.dranetor.app.util.ScreenUtils;
import com.dranetor.app.util.StringUtils;
import com.dranetor.app.util.TextUtils;
import com.dranetor.app.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Acts as its own listener for clicks, list scrolling, image picking, uploads, answer posting,
 * voice playback and sharing. Every callback below therefore runs on this one instance and reads
 * and writes the same draft fields: content, the two files, keyMap, the location strings and the
 * reply target.
 */
public class QuestionDetailActivity extends ListActivity<ViewHolder, Answer, Integer, Result<ArrayList<Answer>>>
    implements SharingLogic.ShareCallback,
    View.OnClickListener,
    QuestionDetailContentViewHolder.QuestionClickListener,
    QuestionDetailReplyViewHolder.AnswerClickListener, AbsListView.OnScrollListener,
    ImagePickerNoCrop.MediaPickerListener, UploadQiniuLogic.UploadQiniuCallback, QuestionLogic.AnswerCallback,
    VoicePlayManager.PlayCompleteCallback {

    /**
     * Returned by getItemViewType: 0 only for position 0, which holds the question header, and 1
     * for every answer row after it. getViewTypeCount reports exactly these two types.
     */
    public static final int VIEW_TYPE_CONTENT = 0x00;
    public static final int VIEW_TYPE_REPLY = 0x01;
    public static final String TAG = QuestionDetailActivity.class.getSimpleName();
    /**
     * Null until either the intent's JSON extra parses or loadInBackground delivers the detail.
     * Like, dislike and collect callbacks read and update its flags and counts, so they keep the
     * header in step with local actions.
     */
    private Question question;
    /**
     * -1 means the intent carried no id. loadInBackground then copies the id from question before
     * requesting answers, and the detail request is skipped while it is still -1.
     */
    private int questionId;
    /**
     * Floor number to jump to, read only when the intent has a "to_floor" extra; 0 otherwise.
     */
    private int toFloor = 0;
    /**
     * Non-null only while a share dialog built in onOptionsItemSelected is live. onActivityResult
     * forwards unmatched results to SharingLogic only in that case, and onShareSuccess dismisses
     * and clears it.
     */
    private ShareDialogFragment sdf;
    /**
     * Built once in onCreateViewHolder and handed back for every position-0 request. The video
     * callbacks, the resume event and onDestroy all use this same instance.
     */
    private QuestionDetailContentViewHolder contentViewHolder;
    @ViewById(R.id.person) private LinearLayout mPerson;
    @ViewById(R.id.avatar) private RoundedImageView mAvatar;
    @ViewById(R.id.name) private TextView mName;
    @ViewById(R.id.send) private TextView mSend;
    @ViewById(R.id.reply_layout) private LinearLayout mReplyLayout;
    @ViewById(R.id.select_type) private LinearLayout mSelectType;
    @ViewById(R.id.add_media_checkbox) private CheckBox mAddMediaCheckBox;
    @ViewById(R.id.add_media_layout) private FrameLayout mAddMediaLayout;
    @ViewById(R.id.rl_text_input) private RelativeLayout rlTextInput;
    @ViewById(R.id.add_photo) private ImageButton mAddImage;
    @ViewById(R.id.add_voice) private ImageView mAddVoice;
    @ViewById(R.id.add_location) private ImageView mAddLocation;
    @ViewById(R.id.ib_more) ImageButton ibMore;
    @ViewById(R.id.main_content) private SwipeBackLayout swipeBackLayout;
    @ViewById(R.id.id_toolbar) private Toolbar mToolBar;
    @ViewById(R.id.recording_container) private RelativeLayout mRecordStatus;
    @ViewById(R.id.audio_play_layout) private LinearLayout mAudioPlayLayout;
    @ViewById(R.id.voice_play) private ImageView mVoicePlay;
    @ViewById(R.id.record_again) private ImageView mRecordAgain;
    @ViewById(R.id.image_layout) private FrameLayout mImageLayout;
    @ViewById(R.id.image) private ImageView mImage;
    @ViewById(R.id.remove_image) private ImageButton mRemoveImage;
    @ViewById(R.id.comment_content) private LineEditText mCommentContent;
    @ViewById(R.id.ib_face) private ImageButton ibFace;
    @ViewById(R.id.ll_emotion_dashboard) private LinearLayout llEmotionDashboard;
    @ViewById(R.id.vp_emotion_dashboard) private ViewPager vpEmotionDashboard;
    @ViewById(R.id.btn_voice) private Button btnVoice;
    @ViewById(R.id.picked_location)
    private TextView picked_location;
    @ViewById(R.id.location_clear)
    private ImageButton location_clear;
    @ViewById(R.id.location_layout)
    private LinearLayout location_layout;
    private ImagePickerNoCrop imagePicker;
    private VoicePlayManager voicePlayManager;

    /**
     * Upload keys remembered by publishAnswer so that onUploadQiniuSuccess can tell which of the
     * two uploads has finished.
     */
    private String imageKey;
    private String recordKey;
    /**
     * Picked place, stored as strings and sent with every answer. Clearing the location or a
     * successful post sets all three to "".
     */
    private String latitude, longitude, area;
    private File recordFile;
    private File pickedFile;
    /**
     * Clip length reported by the recorder in onRecorded. It is sent with an answer that carries a
     * voice key.
     */
    private int recordTime;
    private int uploadCount;
    /**
     * Snapshot of the input text taken by send(). The upload callback posts this value, not
     * whatever the box holds by then.
     */
    private String content;
    /**
     * True when the last edit made the text shorter. This keeps a backspace that leaves '@' as the
     * final character from opening the contact picker again.
     */
    private boolean isDel = false;
    /**
     * Set by a successful like, dislike, collect, answer like or post. Back and home then return
     * RESULT_OK so the caller can reload.
     */
    private boolean isChange;

    /**
     * Touch Y at ACTION_DOWN. The list's touch listener compares later move events with it to set
     * the drag direction flags below.
     */
    float downY;
    private boolean moveToUP;
    private boolean isMoveToUP;
    /**
     * Text before and after each edit, captured by the TextWatcher. Comparing their lengths gives
     * isDel.
     */
    private String beforeString = "";
    private String afterString = "";

    /**
     * True after tapping another user's answer. send() and the upload callback then use
     * answerToUser with reply_floor and to_user_id. A finger drag on the list sets it back to
     * false.
     */
    private boolean isToSomeOne = false;

    /**
     * Holds "image_key" and "record_key" as media base URL plus key. A size of 2 means both
     * uploads have finished. It is cleared after a successful post.
     */
    private HashMap<String, String> keyMap = new HashMap<>();
    /**
     * Id of the user picked after typing '@'; 0 means no mention. send() resets it to 0 when the
     * text no longer contains '@'.
     */
    private int invate_user_id = 0;
    private int reply_floor;
    private int to_user_id;
    private boolean isPullNoRecord;
    /**
     * True only for the first load of a screen opened with "to_floor". That load asks for the page
     * around toFloor, and notifyDataSetChanged then clears the flag so later loads page normally.
     */
    private boolean isToFloor;
    /**
     * Load-more requests page mCurrentPage + 1; a refresh always requests page 1.
     */
    private int mCurrentPage = 1;

    /**
     * Wires listeners first, then reads the intent extras and starts the first load. The EventBus
     * registration here is matched by the unregister in onDestroy. The reply bar stays hidden for
     * guests.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        voicePlayManager = new VoicePlayManager();
        Toolbar.LayoutParams layoutParams =
            new Toolbar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mPerson.setLayoutParams(layoutParams);
        mPerson.setOnClickListener(this);
        mSend.setOnClickListener(this);
        mCommentContent.setOnClickListener(this);
        ibMore.setOnClickListener(this);
        ibFace.setOnClickListener(this);
        mAddImage.setOnClickListener(this);
        mAddVoice.setOnClickListener(this);
        mAddLocation.setOnClickListener(this);
        mRemoveImage.setOnClickListener(this);
        mRecordAgain.setOnClickListener(this);

        // Compares the text before and after each edit. Example: "hi" becomes "hi@", so the new
        // length 3 exceeds the old 2, isDel is false, the last character is '@' and
        // InvitePersonActivity opens. Deleting "hi@x" down to "hi@" sets isDel and opens nothing.
        // Only the final character is checked, so an '@' typed mid-text does not open the picker.
        mCommentContent.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeString = s.toString();
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                afterString = s.toString();
                if (afterString.length() < beforeString.length()) {
                    isDel = true;
                } else {
                    isDel = false;
                }
                if (s.length() > 0) {
                    int pos = s.length() - 1;
                    if (s.charAt(pos) == '@' && !isDel) {
                        Intent intent = new Intent(QuestionDetailActivity.this, InvitePersonActivity.class);
                        startActivityForResult(intent, InvitePersonActivity.PERSON_CONTACT);
                    }
                }
                // The send button replaces the more button whenever any text is present, and they
                // swap back once the box is empty.
                if (!TextUtils.isEmpty(s)) {
                    showSendBtn(true);
                } else {
                    showSendBtn(false);
                }
            }
        });

        // Records whether the last drag moved up or down. Returning false leaves the event to the
        // list, so scrolling and row clicks still work.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getY() - downY > 0) {
                            isMoveToUP = false;
                        } else {
                            isMoveToUP = true;
                        }
                        if (moveToUP != isMoveToUP) {
                            moveToUP = isMoveToUP;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // A completed swipe-back closes the screen with no exit animation.
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override public void onSwipeBack() {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        swipeBackLayout.setPullToRefreshLayout(getPullToRefreshLayout());
        swipeBackLayout.setListView(getListView());

        // When the swipe layout reports this callback and the question has a video, the header's
        // player is stopped and set up again.
        swipeBackLayout.setActivityColorListener(new SwipeBackLayout.ActivityColorListener() {
            @Override public void onActivityColor() {
                if (question != null && !TextUtils.isEmpty(question.getVideo())) {
                    contentViewHolder.stopPlayback();
                    contentViewHolder.initVideo();
                }
            }
        });
        setSupportActionBar(mToolBar);
        getSupportActionBar().setTitle(null);
        mAddMediaLayout.setOnClickListener(this);
        // The question may arrive as a JSON string extra, the id as an int extra, or both. toFloor
        // is read only when the extra exists, so isToFloor is never set by a default value.
        question = Question.parseObject(getIntent().getStringExtra("question_detail"));
        questionId = getIntent().getIntExtra("question_id", -1);
        if (getIntent().hasExtra("to_floor")) {
            isToFloor = true;
            toFloor = getIntent().getIntExtra("to_floor", 0);
        }
        // With a question from the intent, the toolbar name, avatar and recorder are ready at
        // once. Otherwise they wait for loadInBackground to fetch the detail.
        if (question != null) {
            mName.setText(question.getUser().getName());
            ViewUtils.setAvatarUrl(question.getUser().getAvatar_thumb_url(), mAvatar);
            initRecorder();
        } else {
            onRefresh();
        }
        // Enables pulling in both directions, for refresh and for load-more, before the first load
        // starts.
        setMode(PullToRefreshMode.BOTH);
        onRefresh();
        EventBus.getDefault().register(this);
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed on entry. ADJUST_RESIZE shrinks the
        // window so the reply bar stays above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOnListScrollListener(this);
        // The location row stays hidden until onActivityResult stores a place. The clear button
        // empties the three strings, so later posts send empty values.
        ViewUtils.setGone(location_layout, true);
        location_clear.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                longitude = "";
                latitude = "";
                area = "";
                ViewUtils.setGone(location_layout, true);
                picked_location.setText("请选择位置");
            }
        });

        if (User.getCurrentUser() == null) {
            mReplyLayout.setVisibility(View.GONE);
        }

        initEmotion();
    }

    /**
     * The send and more buttons share one slot, and each call shows exactly one of them.
     */
    private void showSendBtn(boolean isShow) {
        if (isShow) {
            mSend.setVisibility(View.VISIBLE);
            ibMore.setVisibility(View.GONE);
        } else {
            mSend.setVisibility(View.GONE);
            ibMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The player is released on both resume and pause, so no clip keeps playing across leaving and
     * returning.
     */
    @Override public void onResume() {
        super.onResume();
        if(voicePlayManager!=null){
            voicePlayManager.release();
        }

    }

    @Override public void onPause() {
        super.onPause();
        if(voicePlayManager!=null){
            voicePlayManager.release();
        }

    }

    /**
     * Needs question for its id, so it is a no-op until the question is known. It is called from
     * onCreate and again after each successful detail load. Each call installs a fresh listener
     * whose output name is "reply_", the question id, "_" and the current milliseconds, for
     * example "reply_42_" plus the clock value.
     */
    private void initRecorder() {
        if(question!=null){
            String output = String.format("reply_%d_%d", question.getId(), Calendar.getInstance().getTimeInMillis());
            // The press callbacks swap the button label, onRecorded keeps the length, and
            // onConverted keeps the converted file. onConverted then shows the play controls and
            // sends at once, so a voice reply posts without pressing send.
            btnVoice.setOnTouchListener(new PressToSpeakListener(this, mRecordStatus, output, new PressToSpeakListener.Callback() {
                @Override
                public void onPressed() {
                    btnVoice.setText(R.string.loosen_voice);
                    Log.e(TAG,">>>onPressed");
                }

                @Override
                public void onRelease() {
                    btnVoice.setText(R.string.press_voice);
                    Log.e(TAG,">>>onRelease");
                }

                @Override
                public void onRecorded(int length) {
                    Log.e(TAG, ">>>onRecorded");
                    recordTime = length;
                }

                @Override
                public void onConverted(File output) {
                    Log.e(TAG, ">>>onConverted");
                    recordFile = output;
                    mAddVoice.setVisibility(View.GONE);
                    mAudioPlayLayout.setVisibility(View.VISIBLE);
                    mVoicePlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Plays the local clip with no length view and shows the pause icon.
                            // onPlayComplete switches it back to play.
                            voicePlayManager.play(QuestionDetailActivity.this, null, null, recordFile.getAbsolutePath());
                            mVoicePlay.setBackgroundResource(R.drawable.btn_video_pause);
                        }
                    });
                    if(recordFile!=null){
                        send();
                    }else{
                        Toaster.showShort(QuestionDetailActivity.this, "录音失败，请重试");
                    }
                }
            }));
        }
    }
    
    /**
     * 9400 is the request code add_location uses. Coordinates arrive as doubles, 0.0 when missing,
     * and are kept as their string form. A picked contact's name plus a space is appended after
     * the '@' already typed, and the cursor moves to the end. Any other result goes to the image
     * picker, and to SharingLogic while a share dialog exists.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9400 && resultCode == RESULT_OK) {
            longitude = String.valueOf(data.getDoubleExtra("longitude", 0d));
            latitude = String.valueOf(data.getDoubleExtra("latitude", 0d));
            area = data.getStringExtra("title");
            picked_location.setText(area);
            ViewUtils.setGone(location_layout, false);
        } else if (requestCode == InvitePersonActivity.PERSON_CONTACT && resultCode == RESULT_OK) {
            User user = (User) data.getSerializableExtra("person");
            invate_user_id = user.getId();
            afterString = user.getName() + " ";
            mCommentContent.append(afterString);
            mCommentContent.setSelection(mCommentContent.length());
        } else {
            if (imagePicker != null) {
                imagePicker.onActivityResult(requestCode, resultCode, data);
            }
            if (sdf != null) {
                SharingLogic.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Stops the header's playback when leaving, but only if a header holder was ever created.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (contentViewHolder != null) {
            contentViewHolder.stopPlayback();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_question_detail, menu);
        return true;
    }

    /**
     * Share does nothing until the question is loaded. It builds the link from the question id and
     * keeps the dialog in sdf for the result routing. Home, like back, reports RESULT_OK only when
     * isChange is set.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            if (question == null) {
                return true;
            }
            String targetUrl = "http://share.example/api/v3/share?question_id=" + question.getId();
            sdf = ShareDialogFragment.newInstance(question.getCover_thumb_url(), question.getContent(), targetUrl, this);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            sdf.show(ft, "shareDialog");
        } else if (item.getItemId() == android.R.id.home) {
            if (isChange) {
                setResult(RESULT_OK);
            }
            finish();
            overridePendingTransition(0, R.anim.base_slide_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The header holder is inflated and bound with the current question only on its first request.
     * Later type-0 requests return the same object, and onBindViewHolder leaves it unchanged.
     * Answer rows get a new holder each time.
     */
    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;

        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                if (contentViewHolder == null) {
                    View convertView = LayoutInflater//
                        .from(parent.getContext())//
                        .inflate(R.layout.activity_question_detail_header, parent, false);
                    contentViewHolder = new QuestionDetailContentViewHolder(convertView, questionId);
                    contentViewHolder.bind(question, this, this);
                }
                holder = contentViewHolder;
                break;
            case VIEW_TYPE_REPLY:
                View convertView = LayoutInflater//
                    .from(parent.getContext())//
                    .inflate(R.layout.activity_question_detail_list_item, parent, false);
                holder = new QuestionDetailReplyViewHolder(convertView);
                break;
        }

        return holder;
    }

    /**
     * Only answer rows are bound here; the header was already bound when it was created.
     */
    @Override public void onBindViewHolder(ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_REPLY:
                final Answer answer = getItem(position);
                ((QuestionDetailReplyViewHolder) holder).bind(answer, this);
                break;
        }
    }

    /**
     * Runs as the list's background load, so the detail result reaches the views through
     * runOnUiThread. Page example: a refresh asks for page 1 with last id 0. A load-more after
     * answer id 87, with mCurrentPage 1, asks for page 2 with 87. In floor mode the floor endpoint
     * is used instead and the page is ignored.
     */
    @Override public Result<ArrayList<Answer>> loadInBackground() throws Exception {
        if (questionId != -1) {
            final Result<Question> result = QuestionLogic.getQuestionDetail(questionId);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (result.isSuccess()) {
                        question = result.getData();
                        mName.setText(question.getUser().getName());
                        ViewUtils.setAvatarUrl(question.getUser().getAvatar_thumb_url(), mAvatar);
                        initRecorder();
                    }
                }
            });
        }

        int page = 1;
        if (isLoadMore()) {
            page = mCurrentPage + 1;
        } 
        // When only a question object was passed, its id is used from here on, so later loads also
        // fetch the detail.
        if (questionId == -1 && question != null) {
            questionId = question.getId();
        }
        return isToFloor? QuestionLogic.getFloorAnswerList(questionId, toFloor) : QuestionLogic.getAnswerList(questionId, page, getLastId());
    }

    /**
     * A refresh clears the list and puts null at index 0 as the header's slot, so answers start at
     * index 1. A load-more appends. On failure the old rows stay and the message is shown.
     * onRefreshComplete runs in both cases.
     */
    @Override public void onLoadComplete(Result<ArrayList<Answer>> data) {
        if (data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
                getData().add(0, null);
            }
            getData().addAll(data.getData());
        } else {
            Toaster.showShort(this, data.getMsg());
        }
        super.onRefreshComplete();
    }

    /**
     * After the floor-mode load, this scrolls once to three rows above the target. Example:
     * toFloor 10 selects row 7, while toFloor 2 gives -1, which is clamped to 1, the first answer
     * row. allHasLoaded(false) is then called when there are more than 2 rows and the last floor
     * lies in [toFloor, toFloor+5): 12 qualifies for toFloor 10, but 15 does not.
     */
    @Override public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (isToFloor) {
            isToFloor = false;
            int to;
            if (toFloor - 3 < 1) {
                to = 1;
            } else {
                to = toFloor - 3;
            }
            getListView().setSelection(to);
            if (getData().size() > 2 && getData().get(getData().size() - 1).getFloor() >= toFloor && getData().get(getData().size() - 1).getFloor() < toFloor + 5) {
                allHasLoaded(false);
            }
        }
    }

    @Override public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_CONTENT : VIEW_TYPE_REPLY;
    }

    @Override public int getViewTypeCount() {
        return 2;
    }

    /**
     * Closes the dialog and drops the reference, so later unmatched activity results are no longer
     * sent to SharingLogic.
     */
    @Override public void onShareSuccess() {
        if (sdf != null) {
            sdf.dismiss();
            sdf = null;
        }
    }

    /**
     * The dialog stays open after a failure, so the user can pick another target.
     */
    @Override public void onShareFailure(int code) {
        Toaster.showShort(this, "分享失败，请重试！");
    }

    /**
     * add_photo creates the picker only once. remove_image and record_again undo an attachment.
     * add_location starts the address picker with code 9400. add_media_layout switches between
     * text and voice input, where a checked box means voice is showing. The face and more buttons
     * open their panels.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_photo:
                if (imagePicker == null) {
                    imagePicker = new ImagePickerNoCrop(this, this);
                }
                imagePicker.pick();
                break;
            case R.id.remove_image:
                pickedFile = null;
                showSendBtn(false);
                ViewUtils.setGone(mImageLayout, true);
                ViewUtils.setInvisible(mAddImage, false);
                break;
            case R.id.record_again:
                mAddVoice.setVisibility(View.VISIBLE);
                mAudioPlayLayout.setVisibility(View.GONE);
                recordFile = null;
                mVoicePlay.setOnClickListener(null);
                break;
            case R.id.add_location:
                ActivityUtils.startActivity(this, ChooseAddressActivity.class,
                    new HashMap<String, Object>(), 9400);
                break;


            // Opens the author's profile only when the question is loaded and the user id is not
            // -1.
            case R.id.person:
                if (question != null && question.getUser().getId() != -1) {
                    ActivityUtils.startActivity(this, PersonalPageActivity.class, new HashMap<String, Object>() {{
                        put("user_id", question.getUser().getId());
                    }});
                }
                break;

            // Checked means the voice button is showing, so this branch restores the text box and
            // keyboard. The other branch hides the box and keyboard, shows the voice button and
            // hides send.
            case R.id.add_media_layout:
                if (mAddMediaCheckBox.isChecked()) {
                    //点击了输入
                    btnVoice.setVisibility(View.GONE);
                    rlTextInput.setVisibility(View.VISIBLE);
                    mCommentContent.setVisibility(View.VISIBLE);
                    mCommentContent.requestFocus();
                    Keyboard.showSoftInput(mCommentContent);
                    mAddMediaCheckBox.setChecked(false);
                } else {
                    //点击了录音
                    mCommentContent.setFocusable(false);
                    mCommentContent.setVisibility(View.GONE);
                    Keyboard.hideSoftInput(this);
                    rlTextInput.setVisibility(View.GONE);
                    btnVoice.setVisibility(View.VISIBLE);
                    mAddMediaCheckBox.setChecked(true);
                    showSendBtn(false);
                }
                break;
            case R.id.comment_content:
                mSelectType.setVisibility(View.GONE);
                llEmotionDashboard.setVisibility(View.GONE);
                break;
            // Hides the keyboard and the media panel, then toggles the emotion panel 200 ms later.
            case R.id.ib_face:
                Keyboard.hideSoftInput(this);
                mSelectType.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llEmotionDashboard.setVisibility(llEmotionDashboard.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                }, 200);
                break;
            case R.id.send:
                send();
                break;
            // Hiding the media panel is immediate, while showing it waits 200 ms after the
            // keyboard hide request. The emotion panel is always closed first, so the two panels
            // never show together.
            case R.id.ib_more:
                Keyboard.hideSoftInput(this);
                llEmotionDashboard.setVisibility(View.GONE);
                if (mSelectType.getVisibility() == View.VISIBLE) {
                    mSelectType.setVisibility(View.GONE);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            mSelectType.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
                break;
        }
    }

    /**
     * Needs non-blank trimmed text, a voice file or an image. Otherwise the user gets a prompt.
     * With a voice clip the text is dropped: "hi" plus a clip posts empty content. Text-only
     * replies go straight to QuestionLogic. Any file goes through publishAnswer. The progress
     * dialog opened here is closed by the answer or upload callbacks.
     */
    private void send() {
        content = mCommentContent.getText().toString();
        if (!content.contains("@")) {
            invate_user_id = 0;
        }
        int question_id = questionId;
        if (!TextUtils.isEmpty(mCommentContent.getText().toString().trim()) ||
            recordFile != null || pickedFile != null) {
            if (!TextUtils.isEmpty(content) && recordFile != null) {
                content = "";
            }
            showProgressDialog("正在发送...");
            if (isToSomeOne) {
                if (pickedFile == null && recordFile == null) {
                    QuestionLogic.answerToUser(question_id, content, "", invate_user_id, 0, "", longitude, latitude, area, reply_floor, to_user_id, this);
                } else {
                    publishAnswer(pickedFile, recordFile);
                }
            } else {
                if (pickedFile == null && recordFile == null) {
                    QuestionLogic.answer(question_id, invate_user_id, content, "", 0, "", longitude, latitude, area, this);
                } else {
                    publishAnswer(pickedFile, recordFile);
                }
            }
        } else {
            Toaster.showShort(this, "请输入回复的内容或录音");
        }
    }

    /**
     * EventBus calls this by its onEvent name and ReplyEvent type; it reloads the list from page
     * 1.
     */
    public void onEvent(ReplyEvent replyEvent) {
        Log.e("QuestionDetailActivity", "onReplyEvent");
        onRefresh();
    }

    /**
     * Gets an upload token, then starts one upload per non-null file under the same token. Keys
     * are "question_", the id, "_answer_a_", the current milliseconds and ".jpg" or ".mp3". Each
     * upload reports to onUploadQiniuSuccess or onUploadQiniuFailure. A token failure or error
     * only closes the dialog and reports it.
     */
    private void publishAnswer(final File imageFile, final File recordFile) {
        TokenLogic.getToken(new TokenLogic.GetTokenCallback() {
            @Override
            public void onGetTokenSuccess(String token) {
                if (!TextUtils.isEmpty(token)) {
                    if (imageFile != null) {
                        imageKey = "question_" + questionId + "_answer_a_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                        String imageName = pickedFile.getAbsolutePath();
                        UploadQiniuLogic.upLoadQiniu(imageName, imageKey, token, QuestionDetailActivity.this);
                    }
                    if (recordFile != null) {
                        recordKey = "question_" + questionId + "_answer_a_" + Calendar.getInstance().getTimeInMillis() + ".mp3";
                        String recordName = recordFile.getAbsolutePath();
                        UploadQiniuLogic.upLoadQiniu(recordName, recordKey, token, QuestionDetailActivity.this);
                    }
                }
            }

            @Override
            public void onGetTokenFailure(int errorCode, String errorMessage) {
                dismissProgressDialog();
                Toaster.showShort(QuestionDetailActivity.this, errorMessage);
            }

            @Override
            public void onGetTokenError(Exception e) {
                dismissProgressDialog();
                HandleErrorsLogic.def(QuestionDetailActivity.this, e);
            }
        });
    }

    /**
     * A guest gets the checkbox reset. On success the label, the question's flag and isChange
     * follow the server's isCollected, and a CollectQuestionEvent is posted. Failure and error
     * restore the label and checkbox from question.isCollected, the last confirmed state.
     */
    @Override public void onClickCollectQuestion(Question question, final CheckBox mCollect) {
        if (!UserLogic.checkIsLogged(this, true)) {
            mCollect.setChecked(false);
        } else {
            QuestionLogic.collect(question.getId(), new QuestionLogic.CollectCallback() {
                @Override public void onCollectSuccess(String successMessage, boolean isCollected) {
                    if (isCollected) {
                        mCollect.setText("已收藏");
                    } else {
                        mCollect.setText("收藏");
                    }
                    mCollect.setEnabled(true);
                    QuestionDetailActivity.this.question.setCollected(isCollected);
                    EventBus.getDefault().post(new CollectQuestionEvent());
                    Toaster.showShort(QuestionDetailActivity.this, successMessage);
                    isChange = true;
                }

                @Override public void onCollectFailure(int errorCode, String errorMessage) {
                    if (QuestionDetailActivity.this.question.isCollected()) {
                        mCollect.setText("已收藏");
                    } else {
                        mCollect.setText("收藏");
                    }
                    mCollect.setChecked(QuestionDetailActivity.this.question.isCollected());
                    mCollect.setEnabled(true);
                    Toaster.showShort(QuestionDetailActivity.this, errorMessage);
                }

                @Override public void onCollectError(Exception e) {
                    if (QuestionDetailActivity.this.question.isCollected()) {
                        mCollect.setText("已收藏");
                    } else {
                        mCollect.setText("收藏");
                    }
                    mCollect.setChecked(QuestionDetailActivity.this.question.isCollected());
                    mCollect.setEnabled(true);
                    HandleErrorsLogic.def(QuestionDetailActivity.this, e);
                }
            });
        }
    }

    /**
     * Six report options share one listener, and the tapped item's own text is sent as the reason.
     * The dialog closes only on success, so after a failure the user can pick again.
     */
    @Override public void onClickReportQuestion(final Question question) {
        final View view = LayoutInflater.from(this).inflate(R.layout.activity_question_detail_reports, null);
        final MaterialDialog materialDialog = new MaterialDialog(this);
        materialDialog.setTitle("举报该主题")
            .setContentView(view)
            .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    materialDialog.dismiss();
                }
            });
        materialDialog.show();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                String content = ((TextView) v).getText().toString();
                showProgressDialog("正在举报问题...");
                QuestionLogic.report(question.getId(), content, new LogicCallback<Void>() {
                    @Override public void success(Void result) {
                        materialDialog.dismiss();
                        dismissProgressDialog();
                        Toaster.showShort(QuestionDetailActivity.this, "举报成功！");
                    }

                    @Override public void failure(int code, String message) {
                        dismissProgressDialog();
                        Toaster.showShort(QuestionDetailActivity.this, message);
                    }
                });
            }
        };
        view.findViewById(R.id.item_1).setOnClickListener(listener);
        view.findViewById(R.id.item_2).setOnClickListener(listener);
        view.findViewById(R.id.item_3).setOnClickListener(listener);
        view.findViewById(R.id.item_4).setOnClickListener(listener);
        view.findViewById(R.id.item_5).setOnClickListener(listener);
        view.findViewById(R.id.item_6).setOnClickListener(listener);
    }

    /**
     * Question and answer location taps both open the same map handling in jumpToAMap.
     */
    @Override public void onClickQuestionLocation(double longitude, double latitude, String area) {
        jumpToAMap(longitude, latitude, area);
    }

    /**
     * Votes only when the user has neither liked nor disliked; otherwise it opens PartakeActivity
     * with vote_type 1 to list likers. On success the local count moves by one, both buttons hide,
     * and each grid gets min(count, 5) columns, for example 3 likes give 3 columns and 8 give 5.
     * Type 0 voters fill the dislike grid and type 1 the like grid, each cut to five.
     */
    @Override public void onClickLikeQuestion(Question question, final ImageView leftArrow, final GridView likeGridView, final GridView disLikeGridView, final TextView txtLikePerson, final TextView txtDisLikePerson, final RelativeLayout rlLike, final RelativeLayout rlDisLike, final CheckBox mQuestionLike, final CheckBox mQuestionDislike) {
        if (!UserLogic.checkIsLogged(this, true)) {
            mQuestionLike.setChecked(false);
        } else {
            boolean isLike = this.question.isLiked();
            if (!isLike && !this.question.isDisliked()) {
                QuestionLogic.likeQuestion(question.getId(), "question", new QuestionLogic.LikeQuestionCallback() {
                    @Override public void onLikeQuestionSuccess(String successMessage, boolean isLiked, boolean isFirst) {
                        int maxColumns = 5;
                        int like_count = QuestionDetailActivity.this.question.getLike_count();
                        if (isLiked) {
                            like_count++;
                        } else {
                            like_count--;
                        }
                        QuestionDetailActivity.this.question.setLike_count(like_count);
                        QuestionDetailActivity.this.question.setLiked(isLiked);
                        mQuestionLike.setVisibility(View.GONE);
                        mQuestionDislike.setVisibility(View.GONE);
                        leftArrow.setVisibility(View.VISIBLE);
                        disLikeGridView.setNumColumns(QuestionDetailActivity.this.question.getDislike_count() > 5 ? 5 : QuestionDetailActivity.this.question.getDislike_count());
                        likeGridView.setNumColumns(QuestionDetailActivity.this.question.getLike_count() > 5 ? maxColumns : QuestionDetailActivity.this.question.getLike_count());

                        QuestionLogic.getSimilaritySort(questionId, 0, new QuestionLogic.DisPlayCallback() {
                            @Override public void onPersonResult(List<Person> data) {
                                ViewUtils.setAddImageViews(disLikeGridView, data.size() >= 5 ? data.subList(0, 5) : data, QuestionDetailActivity.this);
                            }

                            @Override public void onPersonResultError() {

                            }
                        });
                        QuestionLogic.getSimilaritySort(questionId, 1, new QuestionLogic.DisPlayCallback() {
                            @Override public void onPersonResult(List<Person> data) {
                                ViewUtils.setAddImageViews(likeGridView, data.size() >= 5 ? data.subList(0, 5) : data, QuestionDetailActivity.this);
                            }

                            @Override public void onPersonResultError() {

                            }
                        });

                        // The two counters swap colours depending on isLiked. An extra toast is
                        // shown only when the server marks this as the user's first vote.
                        txtLikePerson.setText(like_count + "人觉得有创意");
                        txtLikePerson.setTextColor(isLiked ? getResources().getColor(R.color.primaryBlack) : getResources().getColor(R.color.primaryMainYellow));
                        txtDisLikePerson.setText(QuestionDetailActivity.this.question.getDislike_count() + "人觉得无感");
                        txtDisLikePerson.setTextColor(isLiked ? getResources().getColor(R.color.primaryMainYellow) : getResources().getColor(R.color.primaryBlack));

                        if (isLiked) {
                            rlLike.setBackgroundResource(R.drawable.btn_like_or_not_mainyellow);
                        }
                        Toaster.showShort(QuestionDetailActivity.this, successMessage);
                        isChange = true;
                        if (isFirst) {
                            Toaster.showShort(QuestionDetailActivity.this, getResources().getString(R.string.first_vote));
                        }
                    }

                    // Only re-enables the button. The question's like state and count are left as
                    // they were, since they change only on success.
                    @Override public void onLikeQuestionFailure(int errorCode, String errorMessage) {
                        mQuestionLike.setEnabled(true);
                        Toaster.showShort(QuestionDetailActivity.this, errorMessage);
                    }

                    @Override public void onLikeQuestionError(Exception e) {
                        mQuestionLike.setEnabled(true);
                        HandleErrorsLogic.def(QuestionDetailActivity.this, e);
                    }
                });
            } else {
                mQuestionLike.setVisibility(View.GONE);
                if (isLike) {
                    rlLike.setBackgroundResource(R.drawable.btn_like_or_not_mainyellow);
                }
                Intent intent = new Intent(this, PartakeActivity.class);
                intent.putExtra("question_id", questionId);
                intent.putExtra("vote_type", 1);
                startActivity(intent);
            }
        }
    }

    /**
     * Mirror of the like handler: it votes only when neither vote exists; otherwise it opens
     * PartakeActivity with vote_type 0. Failure and error put the checkbox, its visibility and the
     * background back from question.isDisliked.
     */
    @Override public void onClickDislikeQuestion(Question question, final ImageView rightArrow, final GridView likeGridView, final GridView disLikeGridView, final TextView txtLikePerson, final TextView txtDisLikePerson, final RelativeLayout rlLike, final RelativeLayout rlDisLike, final CheckBox mQuestionLike, final CheckBox mQuestionDislike) {
        if (!UserLogic.checkIsLogged(this, true)) {
            mQuestionDislike.setChecked(false);
        } else {
            boolean isDislike = this.question.isDisliked();
            if (!isDislike && !this.question.isLiked()) {
                QuestionLogic.dislikeQuestion(question.getId(), new QuestionLogic.LikeQuestionCallback() {
                    @Override public void onLikeQuestionSuccess(String successMessage, boolean isDisliked, boolean isFirst) {
                        int maxColumns = 5;
                        int dislike_count = QuestionDetailActivity.this.question.getDislike_count();
                        if (isDisliked) {
                            dislike_count++;
                        } else {
                            dislike_count--;
                        }
                        QuestionDetailActivity.this.question.setDislike_count(dislike_count);
                        QuestionDetailActivity.this.question.setDisliked(isDisliked);
                        mQuestionLike.setVisibility(View.GONE);
                        mQuestionDislike.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.VISIBLE);
                        disLikeGridView.setNumColumns(dislike_count > 5 ? 5 : dislike_count);
                        likeGridView.setNumColumns(QuestionDetailActivity.this.question.getLike_count() > 5 ? maxColumns : QuestionDetailActivity.this.question.getLike_count());

                        QuestionLogic.getSimilaritySort(questionId, 0, new QuestionLogic.DisPlayCallback() {
                            @Override public void onPersonResult(List<Person> data) {
                                ViewUtils.setAddImageViews(disLikeGridView, data.size() >= 5 ? data.subList(0, 5) : data, QuestionDetailActivity.this);
                            }

                            @Override public void onPersonResultError() {

                            }
                        });
                        QuestionLogic.getSimilaritySort(questionId, 1, new QuestionLogic.DisPlayCallback() {
                            @Override public void onPersonResult(List<Person> data) {
                                ViewUtils.setAddImageViews(likeGridView, data.size() >= 5 ? data.subList(0, 5) : data, QuestionDetailActivity.this);
                            }

                            @Override public void onPersonResultError() {

                            }
                        });

                        txtLikePerson.setText(QuestionDetailActivity.this.question.getLike_count() + "人觉得有创意");
                        txtLikePerson.setTextColor(isDisliked ? getResources().getColor(R.color.primaryMainYellow) : getResources().getColor(R.color.primaryBlack));
                        txtDisLikePerson.setText(dislike_count + "人觉得无感");
                        txtDisLikePerson.setTextColor(isDisliked ? getResources().getColor(R.color.primaryBlack) : getResources().getColor(R.color.primaryMainYellow));

                        if (isDisliked) {
                            rlDisLike.setBackgroundResource(R.drawable.btn_like_or_not_mainyellow);
                        }
                        mQuestionDislike.setVisibility(View.GONE);
                        Toaster.showShort(QuestionDetailActivity.this, successMessage);
                        isChange = true;
                        if (isFirst) {
                            Toaster.showShort(QuestionDetailActivity.this, getResources().getString(R.string.first_vote));
                        }
                    }

                    @Override public void onLikeQuestionFailure(int errorCode, String errorMessage) {
                        mQuestionDislike.setChecked(QuestionDetailActivity.this.question.isDisliked());
                        mQuestionDislike.setVisibility(QuestionDetailActivity.this.question.isDisliked() ? View.GONE : View.VISIBLE);
                        if (QuestionDetailActivity.this.question.isDisliked()) {
                            rlDisLike.setBackgroundResource(R.color.primaryMainYellow);
                        }
                        Toaster.showShort(QuestionDetailActivity.this, errorMessage);

                    }

                    @Override public void onLikeQuestionError(Exception e) {
                        mQuestionDislike.setChecked(QuestionDetailActivity.this.question.isDisliked());
                        mQuestionDislike.setVisibility(QuestionDetailActivity.this.question.isDisliked() ? View.GONE : View.VISIBLE);
                        if (QuestionDetailActivity.this.question.isDisliked()) {
                            rlDisLike.setBackgroundResource(R.color.primaryMainYellow);
                        }
                        HandleErrorsLogic.def(QuestionDetailActivity.this, e);
                    }
                });

            } else {
                if (isDislike) {
                    rlDisLike.setBackgroundResource(R.drawable.btn_like_or_not_mainyellow);
                }
                Intent intent = new Intent(this, PartakeActivity.class);
                intent.putExtra("question_id", questionId);
                intent.putExtra("vote_type", 0);
                startActivity(intent);
            }
        }
    }

    /**
     * On success the checkbox follows the server's isLiked and the list reloads to show new
     * counts. Failure and error flip the checkbox back, undoing the toggle the tap made.
     */
    @Override public void onClickLikeAnswer(Answer questionAnswer, final CheckBox mZanAnswer) {
        if (!UserLogic.checkIsLogged(this, true)) {
            mZanAnswer.setChecked(false);
        } else {
            QuestionLogic.likeQuestion(questionAnswer.getId(), "answer", new QuestionLogic.LikeQuestionCallback() {
                @Override public void onLikeQuestionSuccess(String successMessage, boolean isLiked, boolean isFirst) {
                    mZanAnswer.setChecked(isLiked);
                    mZanAnswer.setEnabled(true);
                    Toaster.showShort(QuestionDetailActivity.this, successMessage);
                    isChange = true;
                    onRefresh();
                }

                @Override public void onLikeQuestionFailure(int errorCode, String errorMessage) {
                    mZanAnswer.setChecked(!mZanAnswer.isChecked());
                    mZanAnswer.setEnabled(true);
                    Toaster.showShort(QuestionDetailActivity.this, errorMessage);
                }

                @Override public void onLikeQuestionError(Exception e) {
                    mZanAnswer.setChecked(!mZanAnswer.isChecked());
                    mZanAnswer.setEnabled(true);
                    HandleErrorsLogic.def(QuestionDetailActivity.this, e);
                }
            });
        }
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Same exit as the toolbar home button: RESULT_OK only when isChange is set, and a slide-out
     * animation.
     */
    @Override public void onBackPressed() {
        if (isChange) {
            setResult(RESULT_OK);
        }
        finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * Only a finger drag, not a fling or idle, resets the reply target. It hides the keyboard and
     * panel, so the next post goes to the question.
     */
    @Override public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            Keyboard.hideSoftInput(mCommentContent);
            mSelectType.setVisibility(View.GONE);
            mCommentContent.setHint("输入回复");
            isToSomeOne = false;
        }
    }

    @Override public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Position 0 is the header, and one's own answers are skipped. Otherwise the reply target
     * becomes this answer's author and floor until a drag resets it.
     */
    @Override public void onAnswerClick(Answer questionAnswer, int position) {
        if (User.getCurrentUser() != null && position != 0 && questionAnswer.getUser_id() != User.getCurrentId()) {
            Keyboard.showSoftInput(mCommentContent);
            mSelectType.setVisibility(View.GONE);
            mCommentContent.setHint("回复 " + questionAnswer.getUser().getName());
            isToSomeOne = true;
            to_user_id = questionAnswer.getUser_id();
            reply_floor = questionAnswer.getFloor();
        }
    }

    /**
     * Only the question's author gets this dialog. Labels come from the answer's current values:
     * is_true 0 shows accept and status 0 shows unshield. The dialog closes only on success, and
     * the list then reloads.
     */
    @Override public void onAnswerLongClick(final Answer answer) {
        if (User.getCurrentId() == question.getUser().getId()) {
            final View view = LayoutInflater.from(this).inflate(R.layout.activity_question_detail_answer_deal, null);
            final MaterialDialog materialDialog = new MaterialDialog(this);
            materialDialog.setTitle("采纳答案")
                .setContentView(view)
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });
            materialDialog.show();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (v.getId() == R.id.item_1) {
                        showProgressDialog("正在采纳...");
                        QuestionLogic.acceptAnswer(answer.getId(), new QuestionLogic.AnswerControlCallback() {
                            @Override public void onAnswerControlSuccess(String successMessage) {
                                materialDialog.dismiss();
                                dismissProgressDialog();
                                onRefresh();
                                Toaster.showShort(QuestionDetailActivity.this, successMessage);
                            }

                            @Override public void onAnswerControlFailure(int errorCode, String errorMessage) {
                                dismissProgressDialog();
                                Toaster.showShort(QuestionDetailActivity.this, errorMessage);
                            }

                            @Override public void onAnswerControlError(Exception e) {
                                dismissProgressDialog();
                                HandleErrorsLogic.def(QuestionDetailActivity.this, e);
                            }
                        });
                    } else if (v.getId() == R.id.item_2) {
                        showProgressDialog("正在屏蔽该答案...");
                        QuestionLogic.shieldAnswer(answer.getId(), new QuestionLogic.AnswerControlCallback() {
                            @Override public void onAnswerControlSuccess(String successMessage) {
                                materialDialog.dismiss();
                                onRefresh();
                                dismissProgressDialog();
                                Toaster.showShort(QuestionDetailActivity.this, successMessage);
                            }

                            @Override public void onAnswerControlFailure(int errorCode, String errorMessage) {
                                dismissProgressDialog();
                                Toaster.showShort(QuestionDetailActivity.this, errorMessage);
                            }

                            @Override public void onAnswerControlError(Exception e) {
                                dismissProgressDialog();
                                HandleErrorsLogic.def(QuestionDetailActivity.this, e);
                            }
                        });
                    }
                }
            };
            TextView item1 = (TextView) view.findViewById(R.id.item_1);
            TextView item2 = (TextView) view.findViewById(R.id.item_2);
            if (answer.getStatus() == 0) {
                item2.setText("取消屏蔽");
            } else {
                item2.setText("屏蔽");
            }
            if (answer.getIs_true() == 0) {
                item1.setText("采纳");
            } else {
                item1.setText("取消采纳");
            }
            item1.setOnClickListener(listener);
            item2.setOnClickListener(listener);
        }
    }

    @Override public void onClickAnswerLocation(double longitude, double latitude, String area) {
        jumpToAMap(longitude, latitude, area);
    }

    /**
     * Opens the tapped user's profile by id.
     */
    @Override public void onClickAvatar(final User user) {
        ActivityUtils.startActivity(this, PersonalPageActivity.class, new HashMap<String, Object>() {{
            put("user_id", user.getId());
        }});
    }

    /**
     * Plays the answer's recorder value through the shared player, with the row's button and
     * length views as its controls.
     */
    @Override public void onClickVoicePlay(ImageView ctrPlayButton, TextView ctrLength, Answer answer) {          //click播放
        voicePlayManager.play(this, ctrPlayButton, ctrLength, answer.getRecorder());

    }

    /**
     * Reloads, then selects the last row of the list as it is now, before the reload lands. It
     * clears the text, files, upload keys and location and resets the image and voice controls, so
     * the next reply starts empty.
     */
    @Override public void onAnswerSuccess(String successMessage) {
        onRefresh();
        dismissProgressDialog();
        getListView().setSelection(getListView().getCount() - 1);
        Keyboard.hideSoftInput(mCommentContent);
        mCommentContent.setText("");
        Toaster.showShort(this, "发表成功");
        isChange = true;
        location_layout.setVisibility(View.GONE);
        pickedFile = null;
        recordFile = null;
        keyMap.clear();
        longitude = "";
        latitude = "";
        area = "";
        mSelectType.setVisibility(View.GONE);
        pickedFile = null;
        ViewUtils.setGone(mImageLayout, true);
        ViewUtils.setInvisible(mAddImage, false);
        mAddVoice.setVisibility(View.VISIBLE);
        mAudioPlayLayout.setVisibility(View.GONE);
    }

    /**
     * Only closes the dialog and reports. The draft, files and any upload keys are kept for a
     * retry.
     */
    @Override public void onAnswerFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        Toaster.showShort(this, errorMessage);
    }

    @Override public void onAnswerError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }

    /**
     * Accepts only an existing image file; picked videos are ignored. It shows a preview, hides
     * the add button and shows send.
     */
    @Override public void onPicked(File file, boolean isPickVideo) {
        if (file != null && file.exists() && !isPickVideo) {
            pickedFile = file;
            ViewUtils.setImageFile(pickedFile, mImage);
            ViewUtils.setGone(mImageLayout, false);
            ViewUtils.setInvisible(mAddImage, true);
            showSendBtn(true);
        }
    }

    @Override public void onMultiPicked(List<String> imageList) {

    }

    @Override public void onPickCancel() {
    }

    @Override public void onPickError(Exception e) {
    }

    /**
     * Tries a map app through its URI scheme and package with the place name and coordinates. If
     * no activity handles it, ActivityNotFoundException falls back to the in-app browser with the
     * map service's mobile web page for the same point.
     */
    private void jumpToAMap(final double longitude, final double latitude, final String area) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=DemoApp&poiname=" + area + "&lat=" + latitude + "&lon=" + longitude + "&dev=0"));
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ActivityUtils.startActivity(this, BrowserActivity.class, new HashMap<String, Object>() {{
                put("extra_title", area);
                put("extra_url", "http://m.amap.com/?q=" + latitude + "," + longitude + "&name=" + area + "&dev=0");
            }});
        }
    }

    /**
     * Matches the key with ==, so it relies on the callback handing back the same String objects
     * publishAnswer stored. With one file, either file reference is null and the first success
     * posts. With both, the first success leaves the size at 1 and only the second, at size 2,
     * posts. A missing key is passed as null.
     */
    @Override public void onUploadQiniuSuccess(String key) {

        Log.e(TAG, ">>>KEY: " + key);
        if (key == imageKey) {
            keyMap.put("image_key", AppConfig.getMediaBaseUrl() + key);
        }
        if (key == recordKey) {

            keyMap.put("record_key", AppConfig.getMediaBaseUrl() + key);
        }
        if (pickedFile == null || recordFile == null || keyMap.size() == 2) {
            if (isToSomeOne) {
                QuestionLogic.answerToUser(questionId, content, keyMap.get("record_key"), invate_user_id, recordTime, keyMap.get("image_key"), longitude, latitude, area, reply_floor, to_user_id, this);
            } else {
                QuestionLogic.answer(questionId, invate_user_id, content, keyMap.get("record_key"), recordTime, keyMap.get("image_key"), longitude, latitude, area, this);
            }
        }

    }

    /**
     * A failure of either upload closes the dialog and shows a generic failure toast.
     */
    @Override public void onUploadQiniuFailure() {
        dismissProgressDialog();
        Toaster.showShort(this, "回复失败");
    }

    /**
     * Resets the play icon set by the local preview click.
     */
    @Override
    public void onPlayComplete() {
        Log.e(TAG, ">>>onPlayComplete");
        mVoicePlay.setBackgroundResource(R.drawable.btn_video_play);
    }

    /**
     * Resumes the header video from the reported position, but only when the event's URL equals
     * the question's video.
     */
    public void onEvent(ResumePlayEvent resume) {
        Log.e(TAG, ">>>ResumePlayEvent");
        if (resume.getResource_url().equals(question.getVideo())) {
            contentViewHolder.setCurrent_position(resume.getCurrent_position());
            contentViewHolder.start(question, this);
        }
    }

    /**
     * After a refresh index 0 is the null header slot, so this yields 0 unless a real answer sits
     * there.
     */
    public int getFirstId() {
        int id = 0;
        if (isLoadMore() && getData().size() > 0) {
            Answer answer = getItem(0);
            if (answer != null) {
                id = answer.getId();
            }
        }
        return id;

    }

    /**
     * Cursor for load-more: the id of the last row, or 0 on a refresh or an empty list.
     */
    public int getLastId() {
        int id = 0;
        if (isLoadMore() && getData().size() > 0) {
            Answer answer = getItem(getItemCount() - 1);
            if (answer != null) {
                id = answer.getId();
            }
        }
        return id;
    }

    /**
     * 初始化表情面板内容
     */
    private void initEmotion() {
        // 获取屏幕宽度
        int gvWidth = ScreenUtils.getWindowWith(this);
        // 表情之间的间距
        int spacing = DensityUtil.dip2px(this, 8);
        // GridView中item的宽度
        int itemWidth = (gvWidth - spacing * 8) / 7;
        // GridView的高度
        int gvHeight = itemWidth * 3 + spacing * 4;

        // 生成表情的gridview集合
        List<GridView> gvs = new ArrayList<GridView>();
        // 生成每个gridview的表情名称集合，20个为一组
        List<String> emotionNames = new ArrayList<String>();
        // Width math: eight gaps, the two paddings plus six between seven columns. Example: 1080
        // px wide with 8 dp at 24 px gives (1080 - 192) / 7 = 126 per item and a height of 126 * 3
        // + 24 * 4 = 474. Pages hold 20 names, leaving one cell of the 7 by 3 grid. The click
        // handler treats the adapter's last position as delete.
        for (String emojiName : EmotionUtils.emojiMap.keySet()) {
            emotionNames.add(emojiName);
            // 每20个表情作为一组,同时添加到ViewPager对应的view集合中
            if (emotionNames.size() == 20) {
                GridView gv = createEmotionGridView(emotionNames, gvWidth, spacing, itemWidth, gvHeight);
                gvs.add(gv);

                // 添加完一组表情,重新创建一个表情名称集合
                emotionNames = new ArrayList<>();
            }
        }

        // 判断最后是否有不足20个表情的剩余情况
        if (emotionNames.size() > 0) {
            // The final partial page, for example 5 names left after three full pages, still gets
            // its own grid.
            GridView gv = createEmotionGridView(emotionNames, gvWidth, spacing, itemWidth, gvHeight);
            gvs.add(gv);
        }

        // 将多个GridView添加显示到ViewPager中
        EmotionPagerAdapter emotionPagerGvAdapter = new EmotionPagerAdapter(gvs);
        vpEmotionDashboard.setAdapter(emotionPagerGvAdapter);

        // 设置ViewPager高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gvWidth, gvHeight);
        // The pager takes the grid's computed size, so every page shows exactly three rows without
        // scrolling.
        vpEmotionDashboard.setLayoutParams(params);
    }

    /**
     * 创建显示表情的GridView
     */
    private GridView createEmotionGridView(List<String> emotionNames, int gvWidth, int padding, int itemWidth, int gvHeight) {
        // 创建GridView
        GridView gv = new GridView(this);
        gv.setBackgroundColor(Color.rgb(233, 233, 233));
        gv.setSelector(android.R.color.transparent);
        // 设置7列
        gv.setNumColumns(7);
        // The padding and spacing equal the spacing used in initEmotion's width math, so seven
        // items of itemWidth fill the row exactly.
        gv.setPadding(padding, padding, padding, padding);
        gv.setHorizontalSpacing(padding);
        gv.setVerticalSpacing(padding);

        // 设置GridView大小
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(gvWidth, gvHeight);
        gv.setLayoutParams(params);

        // 创建显示每个表情的适配器
        EmotionGvAdapter adapter = new EmotionGvAdapter(this, emotionNames, itemWidth);
        gv.setAdapter(adapter);
        // The adapter's last position sends a delete key press to the input. Any other cell
        // inserts its name at the cursor, re-renders the text through
        // StringUtils.getEmotionContent, and puts the cursor after the insert.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter itemAdapter = parent.getAdapter();
                if (itemAdapter instanceof EmotionGvAdapter) {
                    EmotionGvAdapter emotionGvAdapter = (EmotionGvAdapter) itemAdapter;
                    if (position == emotionGvAdapter.getCount() - 1) {
                        // 如果点击了最后一个回退按钮,则调用删除键事件
                        mCommentContent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL));
                    } else {
                        // 如果点击了表情,则添加到输入框中
                        String emotionName = emotionGvAdapter.getItem(position);

                        // 获取当前光标位置,在指定位置上添加表情图片文本
                        int curPosition = mCommentContent.getSelectionStart();
                        // Example: text "ab" with the cursor at 1 and a 4-character name gives the
                        // name between a and b. The cursor then moves to 1 + 4 = 5.
                        StringBuilder sb = new StringBuilder(mCommentContent.getText().toString());
                        sb.insert(curPosition, emotionName);

                        // 特殊文字处理,将表情等转换一下
                        mCommentContent.setText(StringUtils.getEmotionContent(QuestionDetailActivity.this, mCommentContent, null, sb.toString()));

                        // 将光标设置到新增完表情的右侧
                        mCommentContent.setSelection(curPosition + emotionName.length());
                    }
                }
            }
        });

        return gv;
    }
}
