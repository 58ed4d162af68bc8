/*
 * Shows the logged-in user's events as a paged list and lets the user open an event or toggle its
 * favorite flag. onCreate records the user id and then starts the ListActivity loader.
 * onLoadInBackground fetches one page for that id, and onLoadComplete merges the result into the
 * shared items source. Favorite taps from each row's view holder come back here and send an
 * asynchronous request; the row is redrawn only after the server reports success.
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
import com.dranetor.app.model.Event;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.MyEventsViewHolder;
import com.dranetor.app.util.ErrorUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class MyEventsActivity extends ListActivity<MyEventsViewHolder, Event, Result<ArrayList<Event>>> implements MyEventsViewHolder.OnFavoriteClickListener {
    /**
     * Stays 0 until onCreate reads the current user, so it must be set before the loader runs.
     */
    private int mUserId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_events);

        // Read before initLoader so the first background request already uses the real user id
        // rather than 0.
        mUserId = Auth.getCurrentUserId();

        initLoader();
    }

    @Override
    public MyEventsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_events_list_item, parent, false);
        return new MyEventsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyEventsViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Passing this activity as the listener routes the row's favorite taps to
        // onClickFavoriteOrCancel.
        holder.bind(getItem(position), this);
    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
        Event evt = getItem(position);
        if (evt != null) {
            Intent intent = new Intent(this, EventDetailActivity.class);
            intent.putExtra("extra_event_id", evt.getId());
            // The event travels both as its id and as a JSON string of the whole object.
            intent.putExtra("extra_event", evt.toJSONString());
            startActivity(intent);
        }
    }

    @Override
    public Result<ArrayList<Event>> onLoadInBackground() throws Exception {
        // execute() blocks, which is acceptable on the loader's background thread; Retrofit leaves
        // body() null for unsuccessful HTTP responses.
        Response<Result<ArrayList<Event>>> response = API.listUserEvents(mUserId, getRequestPage()).execute();
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Event>> data) {
        // A null body leaves the list untouched but still ends the refresh below.
        if (data != null) {
            setPagination(data.getPagination());
            // Clearing only for the first page makes a refresh replace the list while later pages
            // append; the clear happens even when isSuccess is false, so a failed first page
            // empties the list.
            if (isFirstPage()) {
                getItemsSource().clear();
            }
            if (data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
        }

        // Reached on every path, including null data, so the refresh state always ends.
        super.onRefreshComplete();
    }

    @Override
    public void onClickFavoriteOrCancel(Event event, int layoutPosition, int adapterPosition) {
        if(event != null){
            // The action is chosen from the current flag: an already favorited event sends
            // "unfavorite".
            String favoriteAction = !event.isFavorited() ? "favorite" : "unfavorite";
            Call<Result> call = API.favorite(event.getId(), favoriteAction, "event");
            call.enqueue(new retrofit2.Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    if (!ErrorUtils.isSuccessful(MyEventsActivity.this, response)) {
                        return;
                    }
                    Result result = response.body();
                    if (result.isSuccess()) {
                        // The local flag flips only after the server confirms, and the adapter
                        // position captured at tap time picks the row to redraw.
                        event.setFavorited(!event.isFavorited());
                        getAdapter().notifyItemChanged(adapterPosition);
                    } else {
                        ErrorUtils.show(MyEventsActivity.this, result.getErrors());
                    }
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    ErrorUtils.show(MyEventsActivity.this, t);
                }
            });
            addHttpCall(call);
        }
    }
}
