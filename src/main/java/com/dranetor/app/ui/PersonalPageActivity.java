/*
 * Shows one user's profile as a single list. Position 0 is a header with the user, position 1 is a
 * tab row, and the rest are either that user's questions or their answers, chosen by type.
 * loadInBackground fetches the profile while isFirstLoad is set, then fetches one page of the
 * current tab. onLoadComplete wraps the page into QA rows and keeps a per-tab cache and page
 * counter. Switching tabs rebuilds the list from that cache, and answers are fetched the first
 * time their tab opens. A floating RadioGroup mirrors the in-list tab row and appears once the
 * header scrolls away. Both controls stay in step through onChangeButtonState and
 * onCheckedChanged.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.util.Log;
import cn.ixrira.widget.Toaster;

import com.alibaba.fastjson.JSON;
import com.dranetor.app.R;
import com.dranetor.app.event.FollowUserEvent;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.media.VoicePlayManager;
import com.dranetor.app.model.Answer;
import com.dranetor.app.model.QA;
import com.dranetor.app.model.QAResult;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ListActivity;
import com.dranetor.app.ui.base.PullToRefreshMode;
import com.dranetor.app.ui.vh.PersonViewHolder;
import com.dranetor.app.util.ActivityUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalPageActivity extends ListActivity<PersonViewHolder, QA, Void, QAResult>
        implements RadioGroup.OnCheckedChangeListener, PersonViewHolder.ChangePageButtonStateListener, PersonViewHolder.OnFollowClickListener, PersonViewHolder.AnswerListener {


    /**
     * The first two constants also serve as list indices: onLoadComplete and onCheckedChanged
     * insert null placeholders at positions 0 and 1 so those rows become the header and the tab
     * row.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_SECOND = 1;
    public static final int VIEW_TYPE_ITEM_QUESTION = 2;
    public static final int VIEW_TYPE_ITEM_ANSWER = 3;

    private final String TAG = PersonalPageActivity.class.getSimpleName();

    @ViewById(R.id.radio_header)
    private RadioGroup mRadioHeader;

    @ViewById(R.id.radio_question)
    private RadioButton mRadioQuestion;

    @ViewById(R.id.radio_answer)
    private RadioButton mRadioAnswer;


    /**
     * While true, each load also fetches the profile shown in the header.
     */
    private boolean isFirstLoad = true;
    private boolean isAsk = true;
    private User user;

    /**
     * 0 means the questions tab and 1 the answers tab; it chooses the endpoint, page counter,
     * cache and row type.
     */
    private int type = 0;
    /**
     * Per-tab copies of the loaded rows, so switching tabs can redisplay them without another
     * request.
     */
    private ArrayList<QA> qaArrayListForQuestion = new ArrayList<QA>();
    private ArrayList<QA> qaArrayListForAnswer = new ArrayList<QA>();


    /**
     * Last page loaded for each tab; a load-more asks for this value plus one.
     */
    private int mCurrentPageForAsk = 1;
    private int mCurrentPageForAnswer = 1;


    private boolean isLoadQuestion;
    /**
     * isLoadAnswer turns true after a successful answer fetch, and onCheckedChanged then shows
     * cached answers instead of reloading.
     */
    private boolean isLoadAnswer;

    private int userId;
    private VoicePlayManager voicePlayManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_page);
        voicePlayManager = new VoicePlayManager();
        setMode(PullToRefreshMode.BOTH);
        // When the extra is missing the id is -1, and nothing is loaded.
        userId = getIntent().getIntExtra("user_id", -1);
        if (userId > -1) {
            onRefresh();
        }

        mRadioHeader.setOnCheckedChangeListener(this);
        //列表滚过header后显示顶部的切换栏
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem of 1 or more means the header row at position 0 has scrolled
                // off, so the floating tab bar is shown; at 0 it is hidden again.
                if (firstVisibleItem >= 1) {
                    mRadioHeader.setVisibility(View.VISIBLE);
                } else {
                    mRadioHeader.setVisibility(View.GONE);
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if(voicePlayManager != null){
            // Any voice playback is released on both resume and pause, so a clip does not keep
            // playing across a pause.
            voicePlayManager.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(voicePlayManager != null){
            voicePlayManager.release();
        }
    }


    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Any view type other than header, tab row or question gets the answer item layout.
        View convertView = LayoutInflater.from(viewGroup.getContext())
                .inflate(i == VIEW_TYPE_HEADER ? R.layout.activity_personal_page_header :
                        i == VIEW_TYPE_SECOND ? R.layout.activity_personal_page_second
                                : i == VIEW_TYPE_ITEM_QUESTION ? R.layout.fragment_home_home_page_list_item
                                : R.layout.fragment_home_my_answer_list_item, viewGroup, false);
        return new PersonViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, int i) {
        // At positions 0 and 1 this is the null placeholder, which those branches do not use.
        QA qa = getItem(i);
        switch (getItemViewType(i)) {
            case VIEW_TYPE_HEADER:
                personViewHolder.bindHeader(user, this);
                break;
            case VIEW_TYPE_SECOND:
                personViewHolder.bindRadio(isAsk, this);
                break;
            case VIEW_TYPE_ITEM_QUESTION:
                personViewHolder.bindPersonalQuestion(qa.getQuestion());

                // Question rows are a third of the list's measured height: a 900 px list gives 300
                // px rows, and a list not yet measured gives 0.
                int viewHeight = getListView().getMeasuredHeight();
                int itemHeight = (int) (viewHeight / 3f);


                personViewHolder.initPageHeight(itemHeight);
                break;
            case VIEW_TYPE_ITEM_ANSWER:
                personViewHolder.bindPersonalAnswer(qa.getMyAnswer(), this);
                break;
        }
    }


    @Override
    public QAResult loadInBackground() throws Exception {
        Log.e(TAG,">>>USER_ID:"+userId);
        // The profile is fetched on the background thread but assigned on the UI thread. If the
        // fetch fails, user keeps its previous value, which is null at first.
        if (isFirstLoad) {
            final com.dranetor.app.model.Result<User> userInfo = UserLogic.getPersonalPage(userId);
            if (userInfo.isSuccess()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        user = userInfo.getData();
                    }
                });
            }

        }

        QAResult result = new QAResult();
        // A refresh always asks for page 1. A load-more asks for the current tab's counter plus
        // one; after two question pages that is page 3.
        int page = !isLoadMore() ?
                1 :
                type == 0 ?
                        mCurrentPageForAsk + 1 :
                        mCurrentPageForAnswer + 1;

        Log.e(TAG,">>>PAGE_COUNT: "+page);
        if (type == 0) {
            // Question pages also send getLastId(), which is the id of the last shown question on
            // a load-more and 0 otherwise.
            com.dranetor.app.model.Result<ArrayList<Question>> r = QuestionLogic.getUserQuestionList(userId, page, getLastId());
            if (!r.isSuccess()) {
                // A failed fetch returns a result carrying the server's code and message, so the
                // "success" status below is never set for it.
                result = new QAResult(r.getCode(), r.getMsg());
                return result;
            } else {
                result.setQuestions(r.getData());
            }
        } else {
            com.dranetor.app.model.Result<ArrayList<Answer>> r = QuestionLogic.getUserAnswerList(userId, page);
            if (!r.isSuccess()) {
                result = new QAResult(r.getCode(), r.getMsg());
                return result;
            } else {
                result.setAnswers(r.getData());
                isLoadAnswer = true;
            }
        }

        result.setStatus("success");
        return result;
    }


    @Override
    public void onLoadComplete(QAResult data) {
        Log.e(TAG,JSON.toJSONString(data));

        // A refresh resets the current tab's cache and counter to 1 and restarts the list with the
        // two placeholders. A load-more instead bumps the counter to match the page that was just
        // requested.
        if (data.isSuccess()) {
            if (!isLoadMore()) {
                if (type == 0) {
                    qaArrayListForQuestion.clear();
                    mCurrentPageForAsk = 1;
                } else {
                    qaArrayListForAnswer.clear();
                    mCurrentPageForAnswer = 1;
                }

                getData().clear();
                getData().add(VIEW_TYPE_HEADER, null);
                getData().add(VIEW_TYPE_SECOND, null);
            } else {
                if (type == 0) {
                    mCurrentPageForAsk++;
                } else {
                    mCurrentPageForAnswer++;
                }
            }

            // Each Question or Answer is wrapped in a QA with only that one field set;
            // onListItemClick relies on this to tell the two kinds apart.
            ArrayList<QA> qaList = new ArrayList<QA>();
            switch (type) {
                case 0:
                    for (int i = 0; i < data.getQuestions().size(); i++) {
                        Question q = data.getQuestions().get(i);
                        QA qa = new QA();
                        qa.setQuestion(q);
                        qaList.add(qa);
                    }
                    qaArrayListForQuestion.addAll(qaList);
                    break;
                case 1:
                    for (int i = 0; i < data.getAnswers().size(); i++) {
                        Answer a = data.getAnswers().get(i);
                        QA qa = new QA();
                        qa.setMyAnswer(a);
                        qaList.add(qa);
                    }
                    qaArrayListForAnswer.addAll(qaList);
                    break;
            }
            // New rows go into both the tab cache and the shown list, so a later tab switch can
            // restore them.
            getData().addAll(qaList);
        } else {
            // On failure the shown rows and page counters are left as they were.
            Toaster.showShort(this, data.getMsg());
        }
        super.onRefreshComplete();
    }


    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are fixed. Every other row takes its type from the current tab, and
        // any type other than 0 gives an answer row.
        switch (position) {
            case VIEW_TYPE_HEADER:
                return VIEW_TYPE_HEADER;
            case VIEW_TYPE_SECOND:
                return VIEW_TYPE_SECOND;
            default:
                if (type == 0) {
                    return VIEW_TYPE_ITEM_QUESTION;
                } else if (type == 1) {
                    return VIEW_TYPE_ITEM_ANSWER;
                }
                return VIEW_TYPE_ITEM_ANSWER;
        }
    }

    @Override
    public int getViewTypeCount() {
        // One view type for each of the four VIEW_TYPE constants.
        return 4;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions 0 and 1 are the null placeholders, so only real rows open a question.
        if (position > 1) {
            final QA qa = getItem(position);
            if (qa.getQuestion() != null) {
                final Question question = qa.getQuestion();
                ActivityUtils.startActivity(
                        this,
                        QuestionDetailActivity.class,
                        new HashMap<String, Object>() {{
                            put("question_id", question.getId());
                            // Question rows also pass the asker's name and avatar, while answer
                            // rows pass only the question id.
                            put("user_name", question.getUser().getName());
                            put("user_avatar", question.getUser().getAvatar_thumb_url());
                        }});
            } else if (qa.getMyAnswer() != null) {
                ActivityUtils.startActivity(
                        this,
                        QuestionDetailActivity.class,
                        new HashMap<String, Object>() {{
                            put("question_id", qa.getMyAnswer().getQuestion_id());
                        }});
            }
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The list is rebuilt from the placeholders plus the selected tab's cache. Questions are
        // never refetched here; answers are fetched only until one answer load has succeeded.
        getData().clear();
        getData().add(VIEW_TYPE_HEADER, null);
        getData().add(VIEW_TYPE_SECOND, null);
        switch (checkedId) {
            case R.id.radio_question:
                isAsk = true;
                type = 0;
                if (qaArrayListForQuestion.size() > 0) {
                    getData().addAll(qaArrayListForQuestion);
                    notifyDataSetChanged();
                }
                break;
            case R.id.radio_answer:
                isAsk = false;
                type = 1;
                if (isLoadAnswer) {
                    if (qaArrayListForAnswer.size() > 0) {
                        getData().addAll(qaArrayListForAnswer);
                        notifyDataSetChanged();
                    }
                    break;
                }
                // The first time the answers tab opens, this fetches page 1 of answers.
                onRefresh();
                break;
        }
    }


    @Override
    public void onChangeButtonState(boolean isAsk) {
        // Setting these buttons fires onCheckedChanged on mRadioHeader, so a choice in the in-list
        // tab row also switches the list and the floating bar.
        mRadioQuestion.setChecked(isAsk);
        mRadioAnswer.setChecked(! isAsk);
    }



    @Override
    public void onClickFollow(final CheckedTextView checkedTextView) {
        // Follows the profile's user. On success the checked state is flipped, the toast matches
        // the new state, and FollowUserEvent is posted so subscribers such as PartakeChildFragment
        // reload.
        if (UserLogic.checkIsLogged(PersonalPageActivity.this, true)) {

            UserLogic.follow(userId, new UserLogic.FollowCallback() {
                @Override
                public void onFollowSuccess() {
                    checkedTextView.setChecked(!checkedTextView.isChecked());
                    EventBus.getDefault().post(new FollowUserEvent());
                    if (checkedTextView.isChecked()) {
                        Toaster.showShort(PersonalPageActivity.this, "关注成功");
                    } else {
                        Toaster.showShort(PersonalPageActivity.this, "已取消关注");
                    }
                }

                @Override
                public void onFollowFailure(int errorCode, String errorMessage) {
                    Toaster.showShort(PersonalPageActivity.this, errorMessage);
                }

                @Override
                public void onFollowError(Exception error) {
                    HandleErrorsLogic.def(PersonalPageActivity.this, error);
                }
            });
        }
    }

    @Override
    public void onClickVoicePlay(ImageView ctrPlayButton, TextView ctrLength, Answer answer) {

        // All clips play through the one shared manager, which is released again in onResume and
        // onPause.
        voicePlayManager.play(PersonalPageActivity.this,ctrPlayButton,ctrLength,answer.getRecorder());

    }

    private int getLastId() {
        // Only a load-more on the questions tab with rows uses the last row. If that row is a
        // placeholder or holds no question the result is 0, and a list ending in question 57 gives
        // 57.
        if (isLoadMore() && type == 0 && getData().size() > 0) {
            int id = 0;
            QA qa = getItem(getItemCount() - 1);
            if (qa != null) {
                Question question = qa.getQuestion();
                if (question != null) {
                    id = question.getId();
                }
            }
            return id;
        }
        return 0;
    }


}
