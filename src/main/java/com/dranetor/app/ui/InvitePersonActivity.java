/*
 * Shows the user's followed people as a pull-to-refresh list and returns the tapped person to the
 * caller. Each edit to the search box clears the list, sets the isSearch flag and starts a
 * refresh. The background load then reads that flag and the box's current text to choose between
 * the search query and the full following list. The completed result either replaces the list or
 * is appended to it when more is being loaded.
 */
package com.dranetor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;
import cn.ixrira.widget.Toaster;

import com.dranetor.app.R;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.ListActivity;
import com.dranetor.app.ui.base.PullToRefreshMode;
import com.dranetor.app.ui.vh.FollowViewHolder;
import com.dranetor.app.util.TextUtils;

import java.util.ArrayList;

/**
 * 关注的人列表，可按输入搜索，点击选中要邀请的人
 */
public class InvitePersonActivity extends ListActivity<FollowViewHolder, User, Void,
        Result<ArrayList<User>>> implements TextWatcher {

    public static final int PERSON_CONTACT = 13;

    @ViewById(R.id.title)
    private TextView mTitle;
    @ViewById(R.id.id_toolbar)
    private Toolbar mToolBar;

    @ViewById(R.id.etSearch)
    private EditText etSearch;

    /**
     * Written by afterTextChanged and read by loadInBackground to choose which UserLogic query
     * runs.
     */
    private boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_person);
        // Only pulling from the start of the list is enabled.
        setMode(PullToRefreshMode.PULL_FROM_START);

        setSupportActionBar(mToolBar);
        mTitle.setText(R.string.title_activity_invite_person);
        ActionBar ab = getSupportActionBar();
        // The title is set on mTitle, so the action bar's own title is cleared to keep it from
        // showing twice.
        ab.setTitle(null);
        ab.setDisplayHomeAsUpEnabled(true);

        etSearch.addTextChangedListener(this);

        // Starts the first load. isSearch is still false here, so the full following list is
        // fetched.
        onRefresh();
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .activity_invite_follow_list_item, parent, false);
        return new FollowViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(FollowViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public Result<ArrayList<User>> loadInBackground() throws Exception {
        Result<ArrayList<User>> userMapResult = null;
        // The query text is read when the load runs, not when it was typed. Typing "a" runs
        // getFollowingSearch("a"), and clearing the box runs getFollowing().
        if(isSearch){
            userMapResult = UserLogic.getFollowingSearch(etSearch.getText().toString());
        }else {
            userMapResult = UserLogic.getFollowing();
        }
        return userMapResult;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<User>> data) {
        if(data.isSuccess()){
            // A refresh replaces the list, while loading more keeps the old rows and appends the
            // new ones.
            if(!isLoadMore()){
                getData().clear();
            }
            getData().addAll(data.getData());
        }else {
            Toaster.showShort(this, data.getMsg());
        }
        // Called on both success and failure, so the refresh indicator stops even after an error
        // toast.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        User user = getItem(position);
        Intent intent = new Intent(this,QuestionDetailActivity.class);
        // The chosen user is returned under the "person" extra with RESULT_OK, and the activity
        // then finishes.
        intent.putExtra("person",user);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString();

        // Old rows are removed right away, so results for the previous key are not shown while the
        // new load runs.
        getData().clear();

        // An empty key switches back to the full following list.
        if(!TextUtils.isEmpty(key)){
            isSearch = true;
        }else {
            isSearch = false;
        }
        onRefresh();
    }
}
