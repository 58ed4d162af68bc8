/*
 * Shows the current user's draft questions in a paged list set to PullToRefreshMode.BOTH.
 * loadInBackground picks a page number and the id of the last shown row. onLoadComplete then
 * either replaces the list for a fresh load or appends to it and advances mCurrentPage for a
 * load-more. A long press offers deleting or publishing the draft, and either one refreshes the
 * list on success; a tap opens WriteQuestionActivity with the draft as JSON. The fragment stays on
 * the default EventBus from onCreate to onDestroy, so login, logout and publish events each
 * trigger a refresh.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixrira.widget.Toaster;

import com.dranetor.app.R;
import com.dranetor.app.event.EditSomethingEvent;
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
import com.dranetor.app.util.ActivityUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import me.drakeet.materialdialog.MaterialDialog;

public class _MyDraftFragment extends ListFragment<QuestionViewHolder, Question, Void, Result<ArrayList<Question>>> {

    /**
     * Extra key under which onListItemClick hands the tapped draft's JSON to
     * WriteQuestionActivity.
     */
    public static final String IS_DRAFT = "draft";
    /**
     * Last page loaded. A fresh load resets it to 1, and a load-more advances it only when items
     * come back. Example: after pages 1 and 2 it holds 2, so the next load-more asks for 3; if
     * page 3 is empty it stays 2 and the next one asks for 3 again.
     */
    private int mCurrentPage = 1;  //  第一页

    public static _MyDraftFragment newInstance() {
        return new _MyDraftFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the onEvent handlers live for the
        // fragment's whole life, even while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_draft, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setMode(PullToRefreshMode.BOTH);


        //  长按草稿：删除或直接发布
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView <?> parent, View view, final int position, long l) {
                // Captured when the dialog opens and used by the publish branch; the delete branch
                // looks its item up again by position when the button is pressed.
                final Question question = getData().get(position);
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.activity_myself_letter_delete_item, null);
                final MaterialDialog materialDialog = new MaterialDialog(getActivity());
                materialDialog.setTitle("草稿").setContentView(item).setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });
                materialDialog.show();
                // Both dialog options share this listener: it dismisses the dialog first, then
                // branches on the clicked view's id.
                View.OnClickListener dialogTextListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                        if (v.getId() == R.id.item_1) {
                            // A successful delete reloads from page one so the row disappears; a
                            // failure only toasts the server message, and exceptions go to
                            // HandleErrorsLogic.def.
                            QuestionLogic.delete(getItem(position).getId(), new QuestionLogic.DeleteCallback() {
                                @Override
                                public void onDeleteSuccess(String successMessage) {
                                    Toaster.showShort(getActivity(), successMessage);
                                    onRefresh();
                                }

                                @Override
                                public void onDeleteFailure(int errorCode, String errorMessage) {
                                    Toaster.showShort(getActivity(), errorMessage);
                                }

                                @Override
                                public void onDeleteError(Exception error) {
                                    HandleErrorsLogic.def(getActivity(), error);
                                }
                            });
                        } else if (v.getId() == R.id.item_2) {
                            showProgressDialog("正在发布...");
                            // Publishes by resubmitting the draft's stored fields through
                            // updateQuestion, with longitude and latitude converted to strings
                            // with String.valueOf.
                            QuestionLogic.updateQuestion(
                                    question.getId(), question.getContent(), question.getType_id(), question.getCover_url(), String.valueOf(question.getLongitude()),
                                    String.valueOf(question.getLatitude()), 1, question.getArea(), question.getVideo(),
                                    new QuestionLogic.PublishQuestionCallback() {
                                        @Override
                                        public void onPublishQuestionSuccess(Question question) {
                                            Toaster.showShort(getActivity(), "发布成功");
                                            // Every callback dismisses the progress dialog; only
                                            // success posts EditSomethingEvent and reloads the
                                            // list.
                                            EventBus.getDefault().post(new EditSomethingEvent());
                                            dismissProgressDialog();
                                            onRefresh();
                                        }

                                        @Override
                                        public void onPublishQuestionFailure(int errorCode, String errorMessage) {
                                            dismissProgressDialog();
                                            Toaster.showShort(getActivity(), errorMessage);
                                        }

                                        @Override
                                        public void onPublishQuestionError(Exception error) {
                                            dismissProgressDialog();
                                            HandleErrorsLogic.def(getActivity(), error);
                                        }
                                    });
                        }
                    }
                };
                TextView tv = (TextView) item.findViewById(R.id.item_1);
                final TextView tv_2 = (TextView) item.findViewById(R.id.item_2);
                // The publish option is made visible explicitly before both text views are wired
                // to the shared listener.
                tv_2.setVisibility(View.VISIBLE);
                tv_2.setOnClickListener(dialogTextListener);
                tv.setOnClickListener(dialogTextListener);

                // Returning true consumes the long press, so Android does not also deliver an item
                // click for it.
                return true;
            }

        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Keeps retrying the first load on each resume until mFirstLoaded is set; onRefresh clears
        // it again when no one is logged in.
        if (!mFirstLoaded) {
            onRefresh();
        }
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_my_draft_list_item, parent, false);
        return new QuestionViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        holder.bindDraft(getItem(position));
    }

    @Override
    public void onRefresh() {
        // With no login, the list is emptied and the refresh indicator is stopped instead of
        // loading. mFirstLoaded is cleared so that a later onResume or login event loads again.
        if (!UserLogic.checkIsLogged(this.getActivity(), false)) {
            getData().clear();
            onRefreshComplete();
            mFirstLoaded = false;
        } else {
            super.onRefresh();
        }
    }

    @Override
    public Result<ArrayList<Question>> loadInBackground() throws Exception {
        if (User.getCurrentUser() == null) {
            return null;
        }

        // A fresh load always requests page 1; a load-more requests the page after mCurrentPage,
        // along with the last row's id from getLastId.
        int page = !isLoadMore() ? 1 : mCurrentPage + 1;
        return QuestionLogic.getDraftList(User.getCurrentId(), page, getLastId());
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Question>> data) {
        // On failure the existing rows are kept and only the message is shown; onRefreshComplete
        // runs on both paths so the indicator always stops.
        if (data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
                mCurrentPage = 1;
            } else if (data.getData().size() > 0) {
                mCurrentPage++;
            }
            getData().addAll(data.getData());
        } else {
            Toaster.showShort(getActivity(), data.getMsg());
        }
        super.onRefreshComplete();

    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Question question = getData().get(position);
        // The anonymous HashMap subclass with an initializer block builds the extras map inline,
        // carrying the draft under IS_DRAFT.
        ActivityUtils.startActivity(getActivity(), WriteQuestionActivity.class, new HashMap <String, Object>() {
            {
                put(IS_DRAFT, question.toJSONString());
            }
        });


    }

    /**
     * Publish, login and logout events all go through onRefresh, which rechecks the login before
     * loading.
     */
    public void onEvent(PublishDraftEvent event) {
        onRefresh();
    }

    public void onEvent(UserLoginEvent event) {
        onRefresh();
    }

    public void onEvent(UserLogoutEvent event) {
        onRefresh();
    }

    /**
     * Gives the id of the last row during a load-more with rows present, and 0 otherwise. Example:
     * rows with ids 30, 25 and 18 make a load-more send 18, while a fresh load sends 0.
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
