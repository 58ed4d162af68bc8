/*
 * Lists the users the current user follows, one page at a time, and returns the one tapped to the
 * calling screen. ListActivity drives the flow: onLoadInBackground fetches the page it asks for,
 * onLoadComplete merges that page into the shared item list and ends the refresh, and a row click
 * hands the chosen user back as a JSON extra and closes the screen.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.AtFollowingViewHolder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class AtFollowingActivity extends ListActivity<AtFollowingViewHolder, User, Result<ArrayList<User>>> {

    /**
     * Id whose following list is fetched; it is read from Auth before initLoader so the first
     * request already uses it.
     */
    private int mUserId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_following);
        mUserId = Auth.getCurrentUserId();
        initLoader();
    }

    @Override
    public AtFollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_at_following_list_item, parent, false);

        return new AtFollowingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AtFollowingViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));
    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
        // The position indexes the item list directly, so it must match the order the adapter
        // shows.
        User user = getItemsSource().get(position);
        Intent intent = new Intent(AtFollowingActivity.this, UserDetailActivity.class);
        // The caller reads the user back from "extra_user" as a JSON string. This intent only
        // carries the result and starts nothing.
        intent.putExtra("extra_user", user.toJSONString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Result<ArrayList<User>> onLoadInBackground() throws Exception {
        Call<Result<ArrayList<User>>> call = API.listUserFollowing(mUserId, getRequestPage());
        Response<Result<ArrayList<User>>> response = call.execute();
        // Retrofit returns a null body for a non-2xx response, which onLoadComplete treats as no
        // data.
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<User>> data) {
        if (data != null) {
            setPagination(data.getPagination());
            // Pagination is stored before this check; a first-page result clears old items, so a
            // refresh starts over while later pages append.
            if (isFirstPage()) {
                getItemsSource().clear();
            }
            // A failed result adds nothing, so on the first page the list stays empty.
            if (data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
        }
        super.onRefreshComplete();
        // The empty message shows only when both views exist and the list is empty, which includes
        // a null response on the first page.
        if (mTvEmptyType != null) {
            if (getItemsSource().size() == 0) {
                if (mLlEmpty != null) {
                    showEmpty(true);
                    mTvEmptyType.setText("关注列表空荡荡的,你的@只能听到回声");
                }
            }
        }
    }
}
