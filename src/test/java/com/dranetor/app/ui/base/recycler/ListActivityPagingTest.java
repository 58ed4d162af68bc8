/*
 * Exercises the RecyclerView ListActivity base with a subclass whose loader serves 20 strings per
 * page, plus a Pagination parsed from JSON. Scrolling to the end appends the next page until the
 * last page is reached, and a refresh reloads page 1. An empty first load shows the empty view, a
 * thrown error shows the network text, and clicking that text retries. The lastPage and offline
 * fields are switched by the test between loads to pick each case.
 */
package com.dranetor.app.ui.base.recycler;

import static com.dranetor.app.ui.base.MainLooper.preloadProgressDrawables;
import static com.dranetor.app.ui.base.MainLooper.settle;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.api.Pagination;
import com.dranetor.app.ui.base.ViewHolder;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 列表基类的分页: 第 1 页, 滚到底追加下一页, 到末页停止, 刷新从第 1 页开始, 空与出错视图 */
@RunWith(RobolectricTestRunner.class)
public class ListActivityPagingTest {

    /**
     * One loaded page: its rows and the pagination that the base class reads.
     */
    static class Page {
        List<String> data = new ArrayList<>();
        Pagination pagination;
    }

    public static class PagedActivity extends ListActivity<ViewHolder, String, Page> {
        /**
         * Synchronized because onLoadInBackground may add to it on a worker thread while the test
         * reads it.
         */
        final List<Integer> requests = Collections.synchronizedList(new ArrayList<Integer>());
        final List<Integer> clicked = new ArrayList<>();
        /**
         * Volatile because the loader reads it on another thread. A value of 0 returns no rows,
         * yet the JSON still reports one page.
         */
        volatile int lastPage = 3;
        volatile boolean offline;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_at_following);
            // Called after setContentView; the first test sees 20 rows without triggering any
            // further load.
            initLoader();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView item = new TextView(parent.getContext());
            item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
            return new ViewHolder(item);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The base binding is kept; the click test depends on the base class routing an item
            // click to onListItemClick.
            super.onBindViewHolder(holder, position);
            ((TextView) holder.itemView).setText(getItem(position));
        }

        @Override
        protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
            clicked.add(position);
        }

        @Override
        public Page onLoadInBackground() throws Exception {
            int page = getRequestPage();
            requests.add(page);
            if (offline) {
                throw new IOException("offline");
            }
            Page result = new Page();
            // With lastPage above 0, every page carries 20 rows; with 0, none.
            for (int i = 0; lastPage > 0 && i < 20; i++) {
                result.data.add(page + "-" + i);
            }
            // For page 2 with lastPage 3 this parses {"current_page":2,"last_page":3}. last_page
            // is never below 1.
            result.pagination = new Gson().fromJson(
                    "{\"current_page\":" + page + ",\"last_page\":" + Math.max(1, lastPage) + "}", Pagination.class);
            return result;
        }

        @Override
        public void onLoadComplete(Page data) {
            // setPagination runs first, so isFirstPage is asked about the page just loaded. A
            // first page replaces the rows; any later page is appended.
            setPagination(data.pagination);
            if (isFirstPage()) {
                getItemsSource().clear();
            }
            getItemsSource().addAll(data.data);
            super.onRefreshComplete();
        }
    }

    @Test
    public void pagesAreAppendedUntilTheLastAndRefreshStartsAgain() throws Exception {
        preloadProgressDrawables();
        PagedActivity a = Robolectric.buildActivity(PagedActivity.class).setup().get();
        waitUntil(() -> a.getItemCount() == 20);
        // The loading view is hidden once the first page is shown.
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());

        a.getRecyclerView().scrollToPosition(19);
        waitUntil(() -> a.getItemCount() == 40);
        assertEquals("2-0", a.getItem(20));
        a.getRecyclerView().scrollToPosition(39);
        waitUntil(() -> a.getItemCount() == 60);
        // Page 3 is the last page, so reaching row 59 must not request a fourth one.
        a.getRecyclerView().scrollToPosition(59);
        settle();
        assertEquals(Arrays.asList(1, 2, 3), a.requests);

        a.getRecyclerView().findViewHolderForAdapterPosition(59).itemView.performClick();
        assertEquals(Collections.singletonList(59), a.clicked);

        a.onRefresh();
        waitUntil(() -> a.getItemCount() == 20);
        // The refresh logs page 1 again after 1, 2 and 3.
        assertEquals(Arrays.asList(1, 2, 3, 1), a.requests);
        assertEquals("1-0", a.getItem(0));
    }

    @Test
    public void emptyAndErrorViews() throws Exception {
        preloadProgressDrawables();
        PagedActivity a = Robolectric.buildActivity(PagedActivity.class).setup().get();
        waitUntil(() -> a.getItemCount() == 20);

        a.lastPage = 0;
        // With lastPage 0 the reload returns no rows, so the list empties.
        a.firstRefresh();
        waitUntil(() -> a.getItemCount() == 0);
        assertEquals(View.VISIBLE, a.mLlEmpty.getVisibility());

        a.offline = true;
        a.onRefresh();
        TextView error = (TextView) a.findViewById(R.id.error);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // The IOException thrown while offline shows the network_not_connected text in the error
        // view.
        assertEquals(a.getString(R.string.network_not_connected), error.getText().toString());

        a.offline = false;
        a.lastPage = 3;
        // Clicking the error view retries with both switches restored, and both state views are
        // hidden again.
        error.performClick();
        waitUntil(() -> a.getItemCount() == 20);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, a.mLlEmpty.getVisibility());
    }
}
