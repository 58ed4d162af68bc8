/*
 * Lists the user's conversations and opens a private-message screen for the tapped one, then
 * reloads the list when that screen returns. Loading follows the notification lists:
 * onLoadInBackground makes a blocking fetch, and onLoadComplete replaces the rows on the first
 * page and appends on later ones. READ_MESSAGE ties startActivityForResult to the refresh in
 * onActivityResult.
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
import com.dranetor.app.model.Conversation;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.NotificationConversationViewHolder;

import java.util.ArrayList;

import retrofit2.Response;

public class NotificationConversationActivity extends ListActivity<NotificationConversationViewHolder, Conversation, Result<ArrayList<Conversation>>> {

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int READ_MESSAGE = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_conversation);
        initLoader();
    }

    @Override
    public NotificationConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_notification_conversation_list_item, parent, false);
        return new NotificationConversationViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(NotificationConversationViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        viewHolder.bind(getItem(position));
    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
        Intent intent = new Intent(this, PrivateMessageActivity.class);
        // Each conversation shown needs a non-null to_user, since id, name and JSON are all read
        // from it.
        intent.putExtra("extra_user_id", getItem(position).getTo_user().getId());
        intent.putExtra("extra_user_name", getItem(position).getTo_user().getName());
        intent.putExtra("extra_user", getItem(position).getTo_user().toJSONString());
        startActivityForResult(intent,READ_MESSAGE);
    }

    @Override
    public Result<ArrayList<Conversation>> onLoadInBackground() throws Exception {
        // No page number is sent here, yet the pagination in the reply is still stored below.
        Response<Result<ArrayList<Conversation>>> response = API.listConversations().execute();
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Conversation>> data) {
        // A null body from a failed HTTP reply leaves rows and pagination unchanged.
        if (data != null) {
            setPagination(data.getPagination());
            if (isFirstPage()) {
                getItemsSource().clear();
            }
            if (data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
        }
        super.onRefreshComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads whatever resultCode the message screen returned, cancellation included.
        if (requestCode == READ_MESSAGE) {
            onRefresh();
        }
    }
}
