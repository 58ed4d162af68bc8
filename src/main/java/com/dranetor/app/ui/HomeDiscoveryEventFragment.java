/*
 * Lists events in a vertical list fed by the ListFragment loader. initLoader starts it,
 * onLoadInBackground fetches one page, and onLoadComplete merges it, dropping events whose id is
 * already in the seen-id set that persists across pages. A login on the event bus reloads from the
 * first page. Tapping a row opens the event detail screen, while the favorite control sends an
 * asynchronous toggle. The local flag flips only after the server reports success.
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
import com.dranetor.app.event.UserAuthEvent;
import com.dranetor.app.model.Event;
import com.dranetor.app.ui.base.recycler.ListFragment;
import com.dranetor.app.ui.vh.EventViewHolder;
import com.dranetor.app.util.ErrorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeDiscoveryEventFragment extends ListFragment<EventViewHolder, Event, com.dranetor.app.api.Result<ArrayList<Event>>> implements EventViewHolder.OnFavoriteClickListener {
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Paired with unregister in onDestroy, so login events are received for the whole fragment
       // lifetime.
       EventBus.getDefault().register(this);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_discovery_event, container, false);
        return inflater.inflate(R.layout.fragment_home_discovery_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLoader();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void onEvent(UserAuthEvent e) { //登录后通知刷新
        this.firstRefresh();
    }
    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_discovery_event_list_item, parent, false);
        return new EventViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        holder.bind(getItem(position), this);
    }

    /**
     * Ids of events already shown, consulted by onLoadComplete so an event repeated on a later
     * page is not added twice; cleared with the list on each first page.
     */
    private Set<Integer> set = new HashSet<>();

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
        Event event = getItem(position);
        Intent intent = new Intent(getActivity(), EventDetailActivity.class);
        intent.putExtra("extra_event_id", event.getId());
        intent.putExtra("extra_event", event.toJSONString());
        startActivity(intent);
    }

    @Override
    public com.dranetor.app.api.Result<ArrayList<Event>> onLoadInBackground() throws Exception {
        // execute() blocks, so this runs only on the loader's background thread. For a non-2xx
        // response Retrofit returns a null body, which onLoadComplete treats as no data.
        Response<com.dranetor.app.api.Result<ArrayList<Event>>> response = API.listEvents(getRequestPage()).execute();
        return response.body();
    }

    @Override
    public void onLoadComplete(com.dranetor.app.api.Result<ArrayList<Event>> data) {
        if (data != null) {
            setPagination(data.getPagination());
            // A first-page result replaces both the list and the seen ids, so a refresh starts
            // clean; any later page appends to them.
            if (isFirstPage()) {
                getItemsSource().clear();
                set.clear();
            }
            if (data.isSuccess()) {
                ArrayList<Event> eventList = data.getData();
                for (Event event : eventList) {
                    // If page 2 repeats event 42 from page 1, the id is already in the set and the
                    // event is skipped.
                    if (!set.contains(event.getId())) {
                        set.add(event.getId());
                        getItemsSource().add(event);
                    }
                }
            }
        }
        // Called whether data is null, unsuccessful or merged, so the refresh indicator ends in
        // every case; pagination is updated only for non-null data.
        super.onRefreshComplete();
    }

    @Override
    public void onClickFavoriteOrCancel(final Event event, int layoutPosition, final int adapterPosition) {
        if (event != null) {
            // The request mirrors the current flag: an event not yet favorited sends "favorite", a
            // favorited one sends "unfavorite".
            String action = !event.isFavorited() ? "favorite" : "unfavorite";
            Call<com.dranetor.app.api.Result> call = API.favorite(event.getId(), action, "event");
            call.enqueue(new Callback<com.dranetor.app.api.Result>() {
                @Override
                public void onResponse(Call<com.dranetor.app.api.Result> call, Response<com.dranetor.app.api.Result> response) {
                    // HTTP-level failures are handled inside ErrorUtils.isSuccessful; after that,
                    // an error in the result body is shown instead of changing the row.
                    if (ErrorUtils.isSuccessful(getActivity(), response)) {
                        com.dranetor.app.api.Result result = response.body();
                        if (result.isSuccess()) {
                            // Flips the flag the event holds now and redraws only the tapped row,
                            // using the adapter position captured when it was clicked.
                            event.setFavorited(!event.isFavorited());
                            getAdapter().notifyItemChanged(adapterPosition);
                        } else {
                            ErrorUtils.show(getActivity(), result.getErrors());
                        }
                    }
                }

                @Override
                public void onFailure(Call<com.dranetor.app.api.Result> call, Throwable t) {
                    // Network or conversion failures leave the favorite flag unchanged and only
                    // surface the error.
                    ErrorUtils.show(getActivity(), t);
                }
            });
            this.addHttpCall(call);
        }
    }
}
