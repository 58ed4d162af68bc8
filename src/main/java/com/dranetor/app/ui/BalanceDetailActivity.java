/*
 * Shows wallet records as a paged list. ListActivity drives loading: onLoadInBackground fetches
 * the page it requests with a blocking Retrofit call, and onLoadComplete stores the pagination,
 * clears the list on the first page and appends successful results before ending the refresh.
 * Tapping a record does nothing.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.UserWalletRecord;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.BalanceDetailViewHolder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class BalanceDetailActivity extends ListActivity<BalanceDetailViewHolder, UserWalletRecord, Result<ArrayList<UserWalletRecord>>> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_detail);
        initLoader();
    }

    @Override
    public BalanceDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_balance_detail_list_item, parent, false);
        // The holder gets this activity as well as the inflated row view.
        return new BalanceDetailViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(BalanceDetailViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));
    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
    }

    @Override
    public Result<ArrayList<UserWalletRecord>> onLoadInBackground() throws Exception {
        Call<Result<ArrayList<UserWalletRecord>>> call = API.listWalletRecords(getRequestPage());
        Response<Result<ArrayList<UserWalletRecord>>> response = call.execute();
        // A non-2xx response gives a null body here, which onLoadComplete skips.
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<UserWalletRecord>> data) {
        if (data != null) {
            // Pagination must be set before isFirstPage is checked, so that the check sees this
            // response.
            setPagination(data.getPagination());
            if (isFirstPage()) {
                getItemsSource().clear();
            }
            // A failed result leaves the list as it is, or empty after a first-page clear.
            if (data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
        }
        // Reached on every path, including null or failed data, so the refresh always ends.
        super.onRefreshComplete();
    }
}
