/*
 * Hosts a ListFragment subclass in a plain AppCompatActivity and checks how it pages through data.
 * The first load fills 20 rows, and selecting the last row requests the next page and appends it.
 * An empty page stops further requests and changes the footer text, and a refresh starts again at
 * page 1, replacing the data. Every bind is recorded so the positions and the two alternating view
 * types can be checked.
 */
package com.dranetor.app.ui.base;

import static com.dranetor.app.ui.base.MainLooper.preloadProgressDrawables;
import static com.dranetor.app.ui.base.MainLooper.settle;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dranetor.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ListView 列表 (旧的 ui.base.ListFragment 与 cn.ixrira 库): 到底加载更多, 没有新数据后停止, 条目的位置与类型 */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentLoadMoreTest {

    /**
     * Serves 20 strings named page-index for pages 1 and 2, and an empty list for page 3 and
     * beyond.
     */
    public static class Numbers extends ListFragment<ViewHolder, String, Void, List<String>> {
        /**
         * Synchronized because loadInBackground may add to it on a worker thread while the test
         * reads it.
         */
        final List<Integer> requests = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * Each entry is position:viewType; for example, "1:1" means position 1 was bound with type
         * 1 % 2.
         */
        final List<String> bound = new ArrayList<>();

        TextView footerText() {
            return (TextView) mLoadMoreView.findViewById(R.id.load_more_progress_text);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_home_collection, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Both pull directions are enabled, then onRefresh starts the first load as soon as
            // the view exists.
            setMode(PullToRefreshMode.BOTH);
            onRefresh();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView item = new TextView(parent.getContext());
            item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
            return new ViewHolder(item);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bound.add(holder.getPosition() + ":" + holder.getItemViewType());
            ((TextView) holder.itemView).setText(getItem(position));
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions get type 0 and odd positions type 1, matching the count of 2 below.
            return position % 2;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public List<String> loadInBackground() throws Exception {
            // A load-more request asks for one past the number of requests so far: after page 1
            // the next is 2, then 3. A refresh asks for page 1 without clearing the log.
            int page = isLoadMore() ? requests.size() + 1 : 1;
            requests.add(page);
            List<String> items = new ArrayList<>();
            // page < 3 is the guard: pages 1 and 2 produce 20 items each, and page 3 produces
            // none.
            for (int i = 0; page < 3 && i < 20; i++) {
                items.add(page + "-" + i);
            }
            return items;
        }

        @Override
        public void onLoadComplete(List<String> data) {
            // A refresh replaces the rows; a load-more appends to them.
            if (!isLoadMore()) {
                getData().clear();
            }
            getData().addAll(data);
            super.onRefreshComplete();
        }
    }

    @Test
    public void loadsMoreAtTheEndUntilNothingNewComes() throws Exception {
        // Must run before the fragment inflates any progress bar.
        preloadProgressDrawables();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Numbers list = new Numbers();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        waitUntil(() -> list.getItemCount() == 20);
        // Position 1 was bound as type 1 and position 2 as type 0.
        assertTrue(list.bound.contains("1:1"));
        assertTrue(list.bound.contains("2:0"));

        // Selecting row 19, the last of 20, reaches the end and triggers page 2.
        list.getListView().setSelection(19);
        waitUntil(() -> list.getItemCount() == 40);
        assertEquals("2-0", list.getItem(20));
        list.getListView().setSelection(39);
        // Page 3 comes back empty. After the screen settles, selecting the end again must not
        // trigger a fourth request.
        waitUntil(() -> list.requests.size() == 3);
        settle();
        list.getListView().setSelection(39);
        settle();
        assertEquals(Arrays.asList(1, 2, 3), list.requests);
        assertEquals(40, list.getItemCount());
        // With nothing new loaded, the footer shows the no-more text.
        assertEquals("没有更多了", list.footerText().getText().toString());

        list.onRefresh();
        waitUntil(() -> list.getItemCount() == 20);
        // The fourth request is page 1, and its 20 rows replace the earlier 40.
        assertEquals(Integer.valueOf(1), list.requests.get(3));
        assertEquals("1-0", list.getItem(0));
    }
}
