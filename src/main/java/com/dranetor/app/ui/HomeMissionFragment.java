/*
 * Shows missions in a list: the fragment inflates its layout, starts the loader once the base list
 * fragment has set up the view, and binds each row through a mission view holder. When loading
 * completes, the pagination and shared item list are updated before the adapter is told to redraw.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.Mission;
import com.dranetor.app.ui.base.recycler.ListFragment;
import com.dranetor.app.ui.vh.MissionViewHolder;

import java.util.ArrayList;

public class HomeMissionFragment extends ListFragment<MissionViewHolder, Mission, Result<ArrayList<Mission>>> {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment system; the container only
        // supplies layout parameters.
        return inflater.inflate(R.layout.fragment_home_mission, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLoader();
    }

    @Override
    public MissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_home_mission_list_item, parent, false);
        return new MissionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MissionViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public Result<ArrayList<Mission>> onLoadInBackground() throws Exception {
        return null;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Mission>> data) {
        if (data != null) {
            setPagination(data.getPagination());
            if (isFirstPage()) {
                // On the first page old items are dropped, so a refresh replaces the list while
                // later pages append.
                getItemsSource().clear();
            }
            if (data.isSuccess()) {
                // A failed result on the first page leaves the list empty.
                getItemsSource().addAll(data.getData());
            }
        }

        // Runs even when data is null, so the refresh state always ends.
        getAdapter().notifyDataSetChanged();
        super.onRefreshComplete();

    }
}
