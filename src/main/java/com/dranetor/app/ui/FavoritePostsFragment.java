/*
 * Fetches pages of posts from API.listMyFavoritePosts on the base class loader, merges them into
 * the ListFragment's item list and opens a detail screen when an item is tapped. It also listens
 * on the default EventBus for PostEvent, so a post favorited elsewhere is put at the top and a
 * refetch starts, and an unfavorited post is removed by id. The bus registration made in onCreate
 * is dropped in onDestroy.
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
import com.dranetor.app.event.PostEvent;
import com.dranetor.app.model.Post;
import com.dranetor.app.ui.base.recycler.ListFragment;
import com.dranetor.app.ui.vh.UserPostViewHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class FavoritePostsFragment extends ListFragment<UserPostViewHolder, Post, Result<ArrayList<Post>>> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_posts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, because onLoadComplete updates the list and
        // adapter.
        initLoader();
    }

    @Override
    public UserPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_user_post_list_item, parent, false);
        UserPostViewHolder vh = new UserPostViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(UserPostViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));
    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
        Post post = getItem(position);
        Intent intent = new Intent(getActivity(), PostDetailActivity.class);
        intent.putExtra("extra_post_id", post.getId());
        intent.putExtra("extra_post_uuid", post.getUuid());
        // The detail screen gets the post as id, uuid and a JSON string.
        intent.putExtra("extra_post", post.toJSONString());
        startActivity(intent);
    }

    @Override
    public Result<ArrayList<Post>> onLoadInBackground() throws Exception {
        Call<Result<ArrayList<Post>>> call = API.listMyFavoritePosts(getRequestPage());
        // The call is handed to the base class before it runs; execute blocks on the loader
        // thread.
        addHttpCall(call);
        Response<Result<ArrayList<Post>>> response = call.execute();
        // Retrofit gives a null body for a non-2xx response, which onLoadComplete checks for.
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Post>> data) {
        if (data != null) {
            // Pagination is set first so that isFirstPage describes the page that just arrived.
            setPagination(data.getPagination());

            if (isFirstPage()) {
                // A first page replaces old items, even when isSuccess is false; later pages
                // append.
                getItemsSource().clear();
            }

            if (data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
        }

        // Runs even when data is null, so the refresh state always ends.
        super.onRefreshComplete();
    }

    @Subscribe
    public void onEvent(PostEvent event) {
        switch (event.getAction()) {
            case PostEvent.ACTION_FAVORITE:
                // The post shows at once at position 0, then onRefresh reloads the list from the
                // server.
                getItemsSource().add(0, event.getPost());
                getAdapter().notifyDataSetChanged();
                getRecyclerView().scrollToPosition(0);

                onRefresh();
                break;
            case PostEvent.ACTION_UNFAVORITE:
                // Only the first post with a matching id is removed; with no match the list stays
                // as it is.
                for (int i = 0; i < getItemsSource().size(); i++) {
                    Post post = getItem(i);
                    if (event.getPostId() == post.getId()) {
                        getItemsSource().remove(i);
                        break;
                    }
                }
                getAdapter().notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Without this, the bus keeps a reference to the destroyed fragment and keeps delivering
        // events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
