/*
 * Shows a paged list of posts fetched with the "great" filter. Each page loads in the background
 * through the ListFragment loader and is merged into the adapter's item source, skipping post ids
 * already seen. The EventBus registration runs from onCreate to onDestroy, so subscription and
 * auth events can reload or empty the list. Tapping a row opens PostDetailActivity with the post's
 * id, uuid and JSON.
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
import com.dranetor.app.event.SubscribeEvent;
import com.dranetor.app.event.UserAuthEvent;
import com.dranetor.app.model.Post;
import com.dranetor.app.ui.base.recycler.ListFragment;
import com.dranetor.app.ui.vh.PostGreatViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class HomePostGreatFragment extends ListFragment<PostGreatViewHolder, Post, Result<ArrayList<Post>>> {

    /**
     * Ids of posts already in the list. It is cleared along with the items on the first page, so a
     * post repeated across pages is shown once.
     */
    private Set<Integer> set = new HashSet<Integer>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy keeps events arriving while the view is
        // destroyed and recreated.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_post_great, container, false);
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
    public void onEvent(SubscribeEvent event) {
        firstRefresh();
    }

    @Subscribe
    public void onEvent(UserAuthEvent event) {

        // Action 2 empties the list, ends any refresh, then reloads from the first page. Action 3
        // only empties the list and redraws it, without reloading.
        if (event.getAction() == 2) {
            getItemsSource().clear();
            onRefreshComplete();
            firstRefresh();

        } else if (event.getAction() == 3) {
            getItemsSource().clear();
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public PostGreatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_post_great_list_item, parent, false);
        return new PostGreatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PostGreatViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        holder.bind(getItem(position));
    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
        Post post = getItem(position);

        Intent intent = new Intent(getActivity(), PostDetailActivity.class);
        intent.putExtra("extra_post_id", post.getId());
        intent.putExtra("extra_post_uuid", post.getUuid());
        intent.putExtra("extra_post", post.toJSONString());
        startActivity(intent);
    }

    @Override
    public Result<ArrayList<Post>> onLoadInBackground() throws Exception {
        // execute() runs the call synchronously on the loader's thread. Retrofit's body() is null
        // for a non-2xx response, which onLoadComplete treats as nothing loaded.
        Response<Result<ArrayList<Post>>> resp = API.listPosts(getRequestPage(), "great").execute();
        return resp.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Post>> data) {
        if (data != null) {
            setPagination(data.getPagination());

            // On the first page the old items and seen ids are dropped, so a refresh replaces the
            // list rather than appending to it.
            if (isFirstPage()) {
                getItemsSource().clear();
                set.clear();
            }

            if (data.isSuccess()) {
                ArrayList<Post> postList = data.getData();
                for (Post post : postList) {
                    // If page 1 held ids 5 and 7 and page 2 returns 7 and 9, only 9 is appended.
                    if (!set.contains(post.getId())) {
                        set.add(post.getId());
                        getItemsSource().add(post);
                    }
                }
            }
        }

        // Reached for null data as well, so a failed load still ends the refresh.
        super.onRefreshComplete();
    }
}
