/*
 * Shows a paged list of "user_follow" notifications and lets the user open the follower behind
 * each one. Pages are fetched with a blocking call in onLoadInBackground, and the response is
 * handed to onLoadComplete, which updates pagination and fills the shared items list. Tapping a
 * row opens UserDetailActivity, asks the server to mark that notification read, and updates the
 * row locally without waiting for the server. Pressing back reports RESULT_OK to the caller.
 */
package com.dranetor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetor.app.R;
import com.dranetor.app.model.Notification;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.NotificationNewFollowersViewHolder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationNewFollowersActivity
        extends ListActivity<NotificationNewFollowersViewHolder, Notification, com.dranetor.app.api.Result<ArrayList<Notification>>> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_new_followers);
        initLoader();
    }

    @Override
    public NotificationNewFollowersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_notification_new_followers_list_item, parent, false);
        return new NotificationNewFollowersViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(NotificationNewFollowersViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));

    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        // The follower's user id is taken from the notification's sender.
        intent.putExtra("extra_user_id", getItem(position).getFrom_user().getId());
        int notification_id = getItem(position).getId();
        sendUpdate(notification_id);
        startActivity(intent);
        // The unread flag is cleared locally right away, so the row changes even if the status
        // request later fails. notifyItemChanged rebinds only this row.
        getItem(position).setUnread(false);
        getAdapter().notifyItemChanged(position);
    }

    private void sendUpdate(int notification_id) {
        // Asks the server to set this notification's status to "read". The response is not used
        // for anything.
        Call<com.dranetor.app.api.Result> call = API.changeNotificationStatus(notification_id, "read");
        call.enqueue(new Callback<com.dranetor.app.api.Result>() {
            @Override
            public void onResponse(Call<com.dranetor.app.api.Result> call, Response<com.dranetor.app.api.Result> response) {
                com.dranetor.app.api.Result result = response.body();
                if (result != null && result.isSuccess()) {

                }

            }

            @Override
            public void onFailure(Call<com.dranetor.app.api.Result> call, Throwable t) {

            }
        });
        addHttpCall(call);
    }

    @Override
    public com.dranetor.app.api.Result<ArrayList<Notification>> onLoadInBackground() throws Exception {
        Call<com.dranetor.app.api.Result<ArrayList<Notification>>> call = API.listUserNotification(getRequestPage(), "user_follow");
        Response<com.dranetor.app.api.Result<ArrayList<Notification>>> response;
        // execute() blocks until the response arrives. A non-successful HTTP response gives a null
        // body, which onLoadComplete treats as no data.
        response = call.execute();
        return response.body();
    }

    @Override
    public void onLoadComplete(com.dranetor.app.api.Result<ArrayList<Notification>> data) {
        // A null body leaves both the list and the pagination unchanged.
        if (data != null) {
            setPagination(data.getPagination());
            // The first page clears old items, so a refresh replaces the list instead of appending
            // to it. This runs before the success check, so a failed first page leaves the list
            // empty.
            if (isFirstPage()) {
                getItemsSource().clear();
            }
            if (data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
        }
        // Runs even when data is null, so the refresh still finishes.
        super.onRefreshComplete();
    }
    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, or the caller will not
        // receive it.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}
