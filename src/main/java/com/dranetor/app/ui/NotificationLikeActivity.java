/*
 * Shows a paged list of the user's "post_like" notifications; tapping a row opens the liked post
 * and marks the notification read. onLoadInBackground fetches each page synchronously, and
 * onLoadComplete resets the shared list on the first page and appends on later ones. Unlike the
 * other notification lists, a tap first opens the post if one exists. It then always sends the
 * read status, clears the unread flag and redraws the row.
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
import com.dranetor.app.model.Notification;
import com.dranetor.app.model.Post;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.NotificationLikeViewHolder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationLikeActivity extends ListActivity<NotificationLikeViewHolder, Notification, Result<ArrayList<Notification>>> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the at-me screen layout; only the row layout is specific to likes.
        setContentView(R.layout.activity_notification_at_me);
        initLoader();
    }

    @Override
    public NotificationLikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_notification_like_list_item, parent, false);
        return new NotificationLikeViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(NotificationLikeViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));
    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
        Post post = getItem(position).getPost();
        if (post != null) {
            // The post's id, uuid and JSON string are sent as three extras.
            Intent intent = new Intent(this, PostDetailActivity.class);
            intent.putExtra("extra_post_id", post.getId());
            intent.putExtra("extra_post_uuid", post.getUuid());
            intent.putExtra("extra_post", post.toJSONString());
            startActivity(intent);
        }
        // These steps run for every tap, so a row without a post is still marked read and redrawn.
        int notification_id = getItem(position).getId();
        sendUpdate(notification_id);
        getItem(position).setUnread(false);
        getAdapter().notifyItemChanged(position);
    }

    private void sendUpdate(int notification_id) {
        Call<Result> call = API.changeNotificationStatus(notification_id, "read");
        // The request is queued asynchronously, and its reply changes nothing in the list.
        call.enqueue(new retrofit2.Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                Result result = response.body();
                if (result != null && result.isSuccess()) {

                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
            }
        });
        addHttpCall(call);
    }

    @Override
    public Result<ArrayList<Notification>> onLoadInBackground() throws Exception {
        // Blocks until the server answers; "post_like" selects like notifications for the current
        // request page.
        Response<Result<ArrayList<Notification>>> response = API.listUserNotification(getRequestPage(), "post_like").execute();
        // Null for a non-2xx reply, which makes onLoadComplete skip every update except ending the
        // refresh.
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Notification>> data) {
        if (data != null) {
            setPagination(data.getPagination());
            // On the first page the old rows are dropped; e.g. 30 rows refreshed with a page of 20
            // leave 20, and a second page of 20 then gives 40.
            if (isFirstPage()) {
                getItemsSource().clear();
            }
            // An unsuccessful reply adds no rows, even after the first-page clear.
            if (data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
        }
        super.onRefreshComplete();
    }
}
