/*
 * Lists the current user's favorite events page by page, using the base list fragment's loader.
 * onLoadInBackground requests a page with a blocking call, and onLoadComplete resets the list on
 * the first page and then appends successful results. Clicking an event opens EventDetailActivity
 * with the event's id and JSON. The favorite button sends a favorite or unfavorite request and
 * flips the event's flag when the server reports success.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.Event;
import com.dranetor.app.ui.base.recycler.ListFragment;
import com.dranetor.app.ui.vh.EventViewHolder;
import com.dranetor.app.util.ErrorUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteEventsFragment extends ListFragment<EventViewHolder, Event, Result<ArrayList<Event>>> implements EventViewHolder.OnFavoriteClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts once the view exists, after super.onViewCreated has run.
        initLoader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_discovery_event_list_item, parent, false);
        EventViewHolder vh = new EventViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position), this);
    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
        Event event = getItem(position);
        Intent intent = new Intent(getActivity(), EventDetailActivity.class);
        // These are the same two extras EventDetailActivity reads; with the JSON it can show the
        // header without fetching the event again.
        intent.putExtra("extra_event_id", event.getId());
        intent.putExtra("extra_event", event.toJSONString());
        startActivity(intent);
    }

    @Override
    public Result<ArrayList<Event>> onLoadInBackground() throws Exception {
        Call<Result<ArrayList<Event>>> call = API.listMyFavoriteEvents(getRequestPage());
        Response<Result<ArrayList<Event>>> response = call.execute();
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Event>> data) {
        // A null body leaves the list untouched. On the first page the list is cleared before
        // success is checked, so a failed first page leaves it empty.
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

    // event handler

    @Override
    public void onClickFavoriteOrCancel(Event data, int layoutPosition, int adapterPosition) {
        final Event event = data;

        if (event != null) {
            // The action is chosen from the current state: a favorited event sends unfavorite and
            // any other sends favorite; the type is always event.
            String action = event.isFavorited() ? "unfavorite" : "favorite";

            Call<Result> call = API.favorite(event.getId(), action, "event");

            call.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    if (ErrorUtils.isSuccessful(getActivity(), response)) {
                        Result result = response.body();

                        if (result.isSuccess()) {
                            // Only the flag flips, so an unfavorited event stays in this list
                            // until the next reload.
                            event.setFavorited(!event.isFavorited());
                            getAdapter().notifyItemChanged(adapterPosition);
                        } else {
                            ErrorUtils.show(getActivity(), result.getErrors());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    ErrorUtils.show(getActivity(), t);
                }
            });

            // Registered with the base class like the other requests.
            addHttpCall(call);
        }
    }
}
