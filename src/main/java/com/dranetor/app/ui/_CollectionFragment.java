/*
 * Shows the logged-in user's collected questions as a paged pull-to-refresh list. Loading runs
 * through the base ListFragment: loadInBackground picks the page, and onLoadComplete merges the
 * result and tracks mCurrentPage. A refresh is triggered on first resume, on an OK return from the
 * detail screen, on collect, login and logout events from EventBus, and after an item is removed
 * through the long-press dialog. When no user is logged in, refreshing only empties the list.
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
import com.dranetor.app.event.CollectQuestionEvent;
import com.dranetor.app.event.UserLoginEvent;
import com.dranetor.app.event.UserLogoutEvent;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.Result;
import com.dranetor.app.ui.base.ListFragment;
import com.dranetor.app.ui.base.PullToRefreshMode;
import com.dranetor.app.ui.vh.QuestionViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class _CollectionFragment extends ListFragment<QuestionViewHolder, Question, Void, Result<ArrayList<Question>>> implements QuestionLogic.CollectCallback {
    public static final String TAG = _CollectionFragment.class.getSimpleName();

    //保存分页加载在第几页
    private int mCurrentPage = 1;

    public static _CollectionFragment newInstance() {
        return new _CollectionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Registered for the fragment's whole lifetime and unregistered in onDestroy, so the
        // onEvent methods refresh even while the fragment is not visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_collection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Enables both pull-down refresh and pull-up load-more.
        setMode(PullToRefreshMode.BOTH);

        // A long press asks for confirmation, and only "是" calls QuestionLogic.collect with the
        // item's id. Its result arrives in onCollectSuccess, onCollectFailure or onCollectError
        // below.
        getListView().setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); //先得到构造器
                builder.setTitle("删除收藏"); //设置标题
                builder.setMessage("是否删除该收藏？"); //设置内容

                builder.setPositiveButton("是", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        dialogInterface.dismiss(); // 关闭dialog
                        QuestionLogic.collect(getItem(position).getId(), _CollectionFragment.this);
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        dialogInterface.dismiss(); // 关闭dialog
                    }
                });

                //参数都设置完成了，创建并显示出来
                builder.create().show();

                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // mFirstLoaded comes from the base class. A load happens on the first resume and again
        // after a logged-out refresh has reset the flag.
        if (!mFirstLoaded) {
            onRefresh();
        }

    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_my_question_list_item, parent, false);
        return new QuestionViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        holder.bindMyCollection(getItem(position));
    }

    @Override
    public void onRefresh() {
        // Without a logged-in user no request is made. The list is emptied, the refresh indicator
        // finished and mFirstLoaded reset, so the next onResume tries again.
        if (!UserLogic.checkIsLogged(getActivity(), false)) {
            getData().clear();
            onRefreshComplete();
            mFirstLoaded = false;
        } else {
            super.onRefresh();
        }
    }

    @Override
    public Result<ArrayList<Question>> loadInBackground() throws Exception {
        int page;

        // A refresh always asks for page 1, and a load-more asks for the page after the last one
        // loaded.
        if (!isLoadMore()) {
            page = 1;
        } else {
            page = mCurrentPage + 1;
        }

        return QuestionLogic.getCollectedQuestion(page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Question>> data) {

        if (data.isSuccess()) {

            if (!isLoadMore()) {
                getData().clear();
                mCurrentPage = 1;
            } else if (data.getData().size() > 0) {
                mCurrentPage++;
            }

            getData().addAll(data.getData());

        } else {
            // On failure the message is shown and the items already listed stay untouched.
            Toaster.showShort(getActivity(), data.getMsg());
        }

        // Called on success and failure alike, so the pull indicator always stops.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Question question = getItem(position);

        Intent intent = new Intent();
        intent.setClass(getActivity(), QuestionDetailActivity.class);

        // The detail screen receives both the question's JSON and its id. Request code 3334
        // matches the check in onActivityResult.
        intent.putExtra("question_detail", question.toJSONString());

        intent.putExtra("question_id", question.getId());

        startActivityForResult(intent, 3334);
        getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, ">>>onActivityResult");

        // Reloads only when the detail screen finished with RESULT_OK for this request.
        if (requestCode == 3334 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * All three events only reload. Through onRefresh, a login fills the user's list and a logout
     * empties it.
     */
    public void onEvent(CollectQuestionEvent event) {
        onRefresh();
    }

    public void onEvent(UserLoginEvent event) {
        onRefresh();
    }

    public void onEvent(UserLogoutEvent event) {
        onRefresh();
    }

    @Override
    public void onCollectSuccess(String successMessage, boolean isCollected) {
        // collect is called only from the long-press delete dialog, so success is reported as a
        // deletion. The reload then drops the removed item from the list.
        Toaster.showShort(getActivity(), "删除成功");

        onRefresh();
    }

    @Override
    public void onCollectFailure(int errorCode, String errorMessage) {
        Toaster.showShort(getActivity(), errorMessage);
    }

    @Override
    public void onCollectError(Exception error) {
        HandleErrorsLogic.def(getActivity(), error);
    }
}
