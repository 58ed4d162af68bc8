/*
 * Shows the people who voted on one question under one vote type, as a pull-to-refresh list. The
 * isPinwei flag chooses which QuestionLogic endpoint loadInBackground calls and is also handed to
 * each row holder. onLoadComplete puts the fetched people into the list. From onCreate to
 * onDestroy the fragment is registered on the EventBus, and any login, logout or follow event
 * reloads the list. Rows call back into followClickLisntener and itemClickListener, which follow a
 * user or open that user's profile page.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ixrira.widget.Toaster;

import com.dranetor.app.R;
import com.dranetor.app.event.FollowUserEvent;
import com.dranetor.app.event.UserLoginEvent;
import com.dranetor.app.event.UserLogoutEvent;
import com.dranetor.app.logic.HandleErrorsLogic;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.Person;
import com.dranetor.app.model.Result;
import com.dranetor.app.ui.base.ListFragment;
import com.dranetor.app.ui.base.PullToRefreshMode;
import com.dranetor.app.ui.vh.MeizhiPinWeiViewHolder;
import com.dranetor.app.util.ActivityUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class PartakeChildFragment extends ListFragment<MeizhiPinWeiViewHolder, Person, Void, Result<ArrayList<Person>>> implements MeizhiPinWeiViewHolder.FollowClickListener{
    public static final String TAG = PartakeChildFragment.class.getSimpleName();
    private int question_id;
    private int vote_type;
    private boolean isPinwei = false;
    /**
     * Builds the fragment with the question id and vote type to query, plus the flag that chooses
     * the endpoint and the row holder's mode.
     */
    public static PartakeChildFragment newInstance(int question_id,int vote_type,boolean isPinwei){
        PartakeChildFragment partakeChildFragment = new PartakeChildFragment();
        partakeChildFragment.question_id = question_id;
        partakeChildFragment.vote_type = vote_type;
        partakeChildFragment.isPinwei = isPinwei;
        return partakeChildFragment;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PullToRefreshMode.PULL_FROM_START); // 投票的人一次取全, 没有下一页
        // Starts the first load as soon as the view exists, with no wait for a user pull.
        onRefresh();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_partake_child, container, false);
    }
    @Override public void onResume() {
        super.onResume();
        // mFirstLoaded comes from the base class; resuming starts another load only while that
        // flag is still false.
        if (!mFirstLoaded) {
            onRefresh();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registering here and unregistering in onDestroy means the onEvent handlers below run
        // only during that span.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override public void onLoadComplete(Result<ArrayList<Person>> data) {
        // A successful refresh replaces the rows, and a successful load-more appends to them. A
        // failure empties the list and shows a toast. Both paths end the refresh indicator.
        if (data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
            }
            getData().addAll(data.getData());
        } else {
            getData().clear();
            Toaster.showShort(getActivity(), "出错啦...");
        }
        super.onRefreshComplete();
    }
    @Override public Result<ArrayList<Person>> loadInBackground() throws Exception {
        // The same question_id and vote_type go to either endpoint, and only isPinwei decides
        // which one.
        return isPinwei ? QuestionLogic.getPinweiList(question_id,vote_type) : QuestionLogic.getMeizhiList(question_id,vote_type);
    }

    @Override public void onBindViewHolder(MeizhiPinWeiViewHolder holder, int position) {
        Person person = getItem(position);
        holder.bind(person,this);

    }
    @Override
    public MeizhiPinWeiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_meizhi_list_item, parent, false);
        return new MeizhiPinWeiViewHolder(convertView,this.isPinwei);
    }
    /**
     * 登录后刷新列表
     *
     * @param event
     */
    public void onEvent(UserLoginEvent event) {
        onRefresh();
    }

    /**
     * 登出后刷新列表
     *
     * @param event
     */
    public void onEvent(UserLogoutEvent event) {
        onRefresh();
    }

    /**
     * 关注用户后刷新列表
     *
     * @param event
     */
    public void onEvent(FollowUserEvent event) {
    // Following someone from this list posts this event, which comes straight back here and
    // reloads the list.
    onRefresh();
    }
    @Override protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }
    @Override public void followClickLisntener(final Person person) {

        // The follow request is sent only when checkIsLogged reports a logged-in user.
        if (UserLogic.checkIsLogged(getActivity(), true)) {

            UserLogic.follow(person.getId(), new UserLogic.FollowCallback() {
                @Override public void onFollowSuccess() {

                    EventBus.getDefault().post(new FollowUserEvent());
                    Toaster.showShort(getActivity(),"关注成功");
                }

                @Override public void onFollowFailure(int errorCode, String errorMessage) {
                    Toaster.showShort(getActivity(), errorMessage);
                }

                @Override public void onFollowError(Exception error) {
                    HandleErrorsLogic.def(getActivity(), error);
                }
            });
        }
    }

    @Override
    public void itemClickListener(final Person person) {        ActivityUtils.startActivity(getActivity(), PersonalPageActivity.class, new HashMap<String, Object>() {
        {
            // "user_id" is the extra PersonalPageActivity reads with getIntExtra, and that
            // activity loads nothing when it gets its default of -1.
            put("user_id", person.getId());
        }
    });
    }

}
