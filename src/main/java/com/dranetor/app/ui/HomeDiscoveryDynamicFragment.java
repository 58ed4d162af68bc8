/*
 * Shows posts of the "dynamic" list in a two-column grid, paged through the GridFragment loader.
 * initLoader starts it, onLoadInBackground fetches the requested page, and onLoadComplete merges
 * the result while a shared set of post ids keeps repeats out. Bus events change the list between
 * loads: login reloads from the first page, follow refreshes, and unfollow removes that user's
 * posts in place. Taps open the post or author detail screen.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetor.app.R;
import com.dranetor.app.event.CancelFollowingEvent;
import com.dranetor.app.event.FollowingEvent;
import com.dranetor.app.event.UserAuthEvent;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.recycler.GridFragment;
import com.dranetor.app.ui.vh.DynamicViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class HomeDiscoveryDynamicFragment extends GridFragment<DynamicViewHolder, Post, com.dranetor.app.api.Result<ArrayList<Post>>> implements
        DynamicViewHolder.OnDynamicItemClickListener {
    private static final String TAG = HomeDiscoveryDynamicFragment.class.getSimpleName();
    private DynamicViewHolder dynamicViewHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so bus events arrive for the whole fragment
        // lifetime, even while its view is torn down.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_discovery_dynamic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLoader();
    }


    @Subscribe
    public void onEvent(UserAuthEvent e) { //登录后通知刷新
        this.firstRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onEvent(CancelFollowingEvent e) {
        //取消关注后删除该用户的帖子

        int targetId = e.getUser().getId();
        // Walks from the last index down, so removing item i only shifts indices already visited.
        // For user ids [5,7,5] and target 5, index 2 then index 0 go, leaving [7].
        for (int i = getItemCount() - 1; i >= 0; i--)
            if (getItem(i).getUser_id() == targetId) {
                Log.e(TAG, "PostId: " + getItem(i).getId());
                getItemsSource().remove(i);
                getAdapter().notifyItemRemoved(i);
            }

    }
    @Subscribe
    public void onEvent(FollowingEvent e) {
        onRefresh();
    }

    /**
     * Ids of posts already merged into the list, checked by onLoadComplete to skip a post repeated
     * on a later page.
     */
    private Set<Integer> set = new HashSet<>();

    @Override
    protected int getSpanCount() {
        return 2;
    }

    @Override
    public DynamicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fragment_home_discovery_dynamic_list_item, parent, false);
        return new DynamicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DynamicViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        dynamicViewHolder = holder;
        dynamicViewHolder.bind(getItem(position), this);
        // With two spans per row, odd positions are right-hand cells showing the left gap and even
        // positions are left-hand cells showing the right gap. Both branches set both views
        // because holders are recycled across positions.
        if (position % 2 == 1) {
            dynamicViewHolder.left_gap.setVisibility(View.VISIBLE);
            dynamicViewHolder.right_gap.setVisibility(View.GONE);
        } else {
            dynamicViewHolder.left_gap.setVisibility(View.GONE);
            dynamicViewHolder.right_gap.setVisibility(View.VISIBLE);
        }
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
    public com.dranetor.app.api.Result<ArrayList<Post>> onLoadInBackground() throws Exception {
        // execute() blocks, so this must run on the loader's background thread. A non-2xx response
        // gives a null body, which onLoadComplete treats as no data.
        Response<com.dranetor.app.api.Result<ArrayList<Post>>> response = API.listPosts(getRequestPage(), "dynamic")
                .execute();
        return response.body();
    }

    @Override
    public void onLoadComplete(com.dranetor.app.api.Result<ArrayList<Post>> data) {
        if (data != null) {
            setPagination(data.getPagination());
            // A first page replaces the list and forgets seen ids. Later pages append.
            if (isFirstPage()) {
                getItemsSource().clear();
                set.clear();
            }
            if (data.isSuccess()) {
                ArrayList<Post> postList = data.getData();
                for (Post post : postList) {
                    if (!set.contains(post.getId())) {
                        set.add(post.getId());
                        getItemsSource().add(post);
                    }
                }
            }
        }
        // Reached even for null or failed results, so the refresh state always ends.
        super.onRefreshComplete();
    }
    @Override
    public void onClickAvatar(User user, int layoutPosition, int adapterPosition) {
        if (user != null) {
            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
            intent.putExtra("extra_user_id", user.getId());
            startActivity(intent);
        }
    }
}
