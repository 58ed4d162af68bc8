/*
 * Shows the signed-in user's own questions in a pull-to-refresh list (BOTH mode). Tapping a row
 * opens a detail screen, and a confirmed long press deletes the question. Loading runs through the
 * ListFragment base: onRefresh decides whether to load at all, loadInBackground fetches a page
 * from mCurrentPage and the last item's id, and onLoadComplete merges the result into the shared
 * data list. Login, logout and draft-publish events, a successful delete, and an OK result from
 * the detail screen each trigger a full reload.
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
import android.widget.ListView;

import cn.ixrira.util.Log;
import cn.ixrira.widget.Toaster;

import com.dranetor.app.R;
import com.dranetor.app.event.PublishDraftEvent;
import com.dranetor.app.event.UserLoginEvent;
import com.dranetor.app.event.UserLogoutEvent;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ListFragment;
import com.dranetor.app.ui.base.PullToRefreshMode;
import com.dranetor.app.ui.vh.QuestionViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class _MyQuestionFragment extends ListFragment <QuestionViewHolder, Question, Void, Result<ArrayList <Question>>> implements QuestionLogic.DeleteCallback {
    public static final String TAG = _MyQuestionFragment.class.getSimpleName();

    /**
     * Page number of the last page merged into the list; reset to 1 on every successful refresh
     * and raised only by a successful load-more.
     */
    private int mCurrentPage = 1;  //  第一页

    public static _MyQuestionFragment newInstance() {
        return new _MyQuestionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registering here and unregistering in onDestroy keeps the onEvent handlers receiving
        // events for the fragment's whole lifetime, even while it is not resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_my_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setMode(PullToRefreshMode.BOTH);

        //  长按确认后删除该主题
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView <?> parent, View view, final int position, long id) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("删除主题");
                dialog.setMessage("是否删除该主题？");
                dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // position is captured at the long press, but getItem runs only when "是"
                        // is pressed, so the id comes from whatever item sits at that position
                        // then. The DeleteCallback methods below report the outcome.
                        QuestionLogic.delete(getItem(position).getId(), _MyQuestionFragment.this);
                    }
                });
                dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();

                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mFirstLoaded comes from the base class; each resume reloads until a load has been
        // recorded, e.g. after logout onRefresh clears it, so the next resume tries again.
        if (!mFirstLoaded) {
            onRefresh();
        }
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_home_my_question_list_item, parent, false);
        return new QuestionViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        holder.bindMyQuestion(getItem(position));
    }

    @Override
    public void onRefresh() {
        // With no user logged in, the list is emptied and the refresh indicator stopped without
        // any network load, and mFirstLoaded is cleared so onResume retries later.
        if (!UserLogic.checkIsLogged(this.getActivity(), false)) {
            getData().clear();
            onRefreshComplete();
            mFirstLoaded = false;
        } else {
            super.onRefresh();
        }
    }

    @Override
    public Result <ArrayList <Question>> loadInBackground() throws Exception {
        // A refresh always asks for page 1; a load-more asks for the next page, e.g. mCurrentPage
        // 2 gives page 3.
        int page = !isLoadMore() ? 1 : mCurrentPage + 1;
        return QuestionLogic.getUserQuestionList(User.getCurrentId(), page, getLastId());
    }

    @Override
    public void onLoadComplete(Result <ArrayList <Question>> data) {
        if (data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
                mCurrentPage = 1;
            } else {
                // The counter advances only when the list already held items, so a load-more on an
                // empty list leaves it unchanged.
                if (getData().size() > 0) {
                    mCurrentPage++;
                }
            }
            getData().addAll(data.getData());
        } else {
            // On failure the existing items stay, and the refresh indicator is still stopped
            // below.
            Toaster.showShort(getActivity(), "出错啦...");
        }
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Question question = getItem(position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), QuestionDetailActivity.class);
        // The detail screen receives the question both as JSON and by id; request code 3334 is
        // matched in onActivityResult.
        intent.putExtra("question_detail", question.toJSONString());
        intent.putExtra("question_id", question.getId());
        startActivityForResult(intent, 3334);
        getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, ">>>onActivityResult");
        // Only an OK result from the detail screen reloads the list; cancels and other request
        // codes are ignored.
        if (requestCode == 3334 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onDeleteSuccess(String successMessage) {
        Toaster.showShort(getActivity(), successMessage);
        // A full reload follows a delete rather than removing the row locally, so the list and
        // page counter match the server.
        onRefresh();
    }

    @Override
    public void onDeleteFailure(int errorCode, String errorMessage) {
        Toaster.showShort(getActivity(), errorMessage);
    }

    @Override
    public void onDeleteError(Exception error) {
        // Exceptions go to the shared error handler, while failure codes only show their message.
        HandleErrorsLogic.def(getActivity(), error);
    }

    /**
     * EventBus delivers events to these public onEvent methods by parameter type; each one
     * reloads, which after logout empties the list via onRefresh.
     */
    public void onEvent(UserLoginEvent event) {
        onRefresh();
    }

    public void onEvent(UserLogoutEvent event) {
        onRefresh();
    }

    public void onEvent(PublishDraftEvent event) {
        onRefresh();
    }

    /**
     * Yields the last item's id only during a load-more on a non-empty list; otherwise 0, as on
     * every refresh.
     */
    private int getLastId() {
        int lastId = 0;
        if (isLoadMore() && getData().size() > 0) {
            Question question = getItem(getItemCount() - 1);
            if (question != null) {
                lastId = question.getId();
            }
        }
        return lastId;
    }
}
