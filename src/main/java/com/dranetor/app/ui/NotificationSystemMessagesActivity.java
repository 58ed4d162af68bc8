/*
 * Shows a paged list of system notifications whose rows expand when tapped. A background load
 * fetches one page with a blocking call, and onLoadComplete puts that page into the list,
 * replacing the old items when it is the first page. Tapping a row sends a "read" status for that
 * notification, marks it read locally, flips the row's entry in expandedArray and rebinds the row,
 * so onBindViewHolder shows the new state.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetor.app.R;
import com.dranetor.app.model.Notification;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.NotificationSystemMessageViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationSystemMessagesActivity
        extends ListActivity<NotificationSystemMessageViewHolder, Notification, com.dranetor.app.api.Result<ArrayList<Notification>>> {


    /**
     * Keyed by adapter position, not by notification id, so the state belongs to a row slot and is
     * cleared whenever the first page is reloaded.
     */
    private HashMap<Integer, Boolean> expandedArray = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_system_message);
        initLoader();
    }

    @Override
    public NotificationSystemMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_notification_system_message_list_item, parent, false);
        return new NotificationSystemMessageViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(NotificationSystemMessageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));

        // Show either the collapsed content or the expanded area, and remember the row's state
        if (expandedArray.containsKey(position) && expandedArray.get(position)) {
            holder.mMessage_content.setVisibility(View.GONE);
            holder.mExpandArea.setVisibility(View.VISIBLE);
            expandedArray.put(position, true);
        } else {
            holder.mMessage_content.setVisibility(View.VISIBLE);
            holder.mExpandArea.setVisibility(View.GONE);
            expandedArray.put(position, false);
        }
    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {

        sendUpdate(getItem(position).getId());
        getItem(position).setUnread(false);
        // Relies on the row having been bound once, since onBindViewHolder is what creates the
        // entry for this position.
        expandedArray.put(position, !expandedArray.get(position));
        getAdapter().notifyItemChanged(position);
    }

    private void sendUpdate(int notification_id) {
        // Queued asynchronously; the local unread flag is changed right away without waiting for
        // this reply.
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
        Call<com.dranetor.app.api.Result<ArrayList<Notification>>> call = API.listUserNotification(getRequestPage(), "system");
        Response<com.dranetor.app.api.Result<ArrayList<Notification>>> response;
        // execute blocks the calling thread until the response arrives. Retrofit gives a null body
        // for an error status, and onLoadComplete skips a null result.
        response = call.execute();
        return response.body();
    }

    @Override
    public void onLoadComplete(com.dranetor.app.api.Result<ArrayList<Notification>> data) {
        if (data != null) {
            // Pagination is stored for every non-null result, even one that is not a success, and
            // before the first-page check.
            setPagination(data.getPagination());
            if (isFirstPage()) {
                getItemsSource().clear();
                expandedArray.clear();
            }
            if (data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
        }
        // Called on every outcome, including a null or failed result, so the refresh ends either
        // way.
        super.onRefreshComplete();
    }
}
