/*
 * Shows the signed-in user's own answers as a paged, pull-to-refresh list. Pages load in the
 * background through QuestionLogic and are merged in onLoadComplete. A long press confirms and
 * deletes an answer, and the delete callbacks either reload the list or report the error. A tap
 * opens the answer's question detail and reloads when that screen returns OK. Login and logout
 * events from the default EventBus, registered from onCreate to onDestroy, also reload, and a
 * single VoicePlayManager plays answer recordings and is released on resume and pause.
 */
package com.dranetor.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixrira.util.Log;
import cn.ixrira.widget.Toaster;

import com.dranetor.app.R;
import com.dranetor.app.event.UserLoginEvent;
import com.dranetor.app.event.UserLogoutEvent;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.media.VoicePlayManager;
import com.dranetor.app.model.Answer;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ListFragment;
import com.dranetor.app.ui.base.PullToRefreshMode;
import com.dranetor.app.ui.vh.MyAnswerViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class _MyAnswerFragment extends
    ListFragment<MyAnswerViewHolder, Answer, Void, Result<ArrayList<Answer>>>
        implements QuestionLogic.DeleteCallback,
        MyAnswerViewHolder.AnswerListener {

    public static final String TAG = _MyAnswerFragment.class.getSimpleName();

    /**
     * Last page merged into the list: a fresh load resets it to 1, and each load-more requests the
     * page after it.
     */
    private int mCurrentPage = 1;
    private VoicePlayManager voicePlayManager;

    public static _MyAnswerFragment newInstance() {
        return new _MyAnswerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Paired with the unregister in onDestroy, so the onEvent handlers receive login and
        // logout events for the fragment's whole life, even while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_my_answer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Made anew for each view; onClickVoicePlay uses it without a null check, so playback
        // relies on the view having been created.
        voicePlayManager = new VoicePlayManager();

        setMode(PullToRefreshMode.BOTH);

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("删除回复");
                builder.setMessage("是否删除该回复？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The position captured at long-press is resolved to an item only when the
                        // user confirms, and its id is sent for deletion with this fragment as the
                        // callback.
                        QuestionLogic.deleteAnswer(getItem(position).getId(),
                                _MyAnswerFragment.this);
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user is logged out, onRefresh sets mFirstLoaded back to false, so every resume
        // retries the load until a login succeeds.
        if (!mFirstLoaded) onRefresh();
        // Releasing on resume stops any playback left over from before the pause.
        if (voicePlayManager != null) voicePlayManager.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (voicePlayManager != null) voicePlayManager.release();
    }


    @Override
    public MyAnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_home_my_answer_list_item, parent, false);
        return new MyAnswerViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyAnswerViewHolder holder, int position) {
        Answer myAnswer = getItem(position);
        holder.bind(myAnswer, this);
    }

    @Override
    public void onRefresh() {
        // When nobody is logged in, the list is emptied and the refresh is finished without any
        // background load.
        if (!UserLogic.checkIsLogged(getActivity(), false)) {
            getData().clear();
            onRefreshComplete();
            mFirstLoaded = false;
            return;
        }
        super.onRefresh();
    }

    @Override
    public Result<ArrayList<Answer>> loadInBackground() throws Exception {
        int page;
        // Worked example: after a refresh mCurrentPage is 1, so a load-more requests page 2; only
        // on success does onLoadComplete move mCurrentPage to 2, and the next load-more asks for
        // page 3.
        if (!isLoadMore()) {
            page = 1;
        } else {
            page = mCurrentPage + 1;
        }
        return QuestionLogic.getUserAnswerList(User.getCurrentId(), page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Answer>> data) {
        // On failure the list and page counter stay unchanged, so the next load-more retries the
        // same page.
        if (data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
                mCurrentPage = 1;
            } else if (getData().size() > 0) {
                mCurrentPage++;
            }

            getData().addAll(data.getData());
        } else {
            Toaster.showShort(getActivity(), "出错啦...");
        }

        // Called on both branches so the pull-to-refresh indicator always stops.
        super.onRefreshComplete();
    }

    @Override
    public void onDeleteSuccess(String successMessage) {
        // Reloads from page 1 rather than removing the row locally, so paging restarts after each
        // delete.
        onRefresh();
        Toaster.showShort(getActivity(), "删除成功");

    }

    @Override
    public void onDeleteFailure(int errorCode, String errorMessage) {
        Toaster.showShort(getActivity(), errorMessage);
    }

    @Override
    public void onDeleteError(Exception error) {
        HandleErrorsLogic.def(getActivity(), error);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Question question = getItem(position).getQuestion();
        Intent intent = new Intent();
        intent.setClass(getActivity(), QuestionDetailActivity.class);
        intent.putExtra("question_detail", question.toJSONString());
        intent.putExtra("question_id", question.getId());
        intent.putExtra("to_floor", getItem(position).getFloor());
        // The request code 3334 is matched again in onActivityResult.
        startActivityForResult(
                intent, 3334
        );
        getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, ">>>onActivityResult");
        // Only an OK result from the detail screen triggers a reload; other results leave the list
        // as it is.
        if (requestCode == 3334 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * Both events simply reload; after a logout the not-logged-in path in onRefresh empties the
     * list.
     */
    public void onEvent(UserLoginEvent event) {
        onRefresh();
    }

    public void onEvent(UserLogoutEvent event) {
        onRefresh();
    }

    @Override
    public void onClickVoicePlay(ImageView ctrPlayButton, TextView ctrLength, Answer answer) {
        voicePlayManager.play(getActivity(), ctrPlayButton, ctrLength, answer.getRecorder());
    }
}
