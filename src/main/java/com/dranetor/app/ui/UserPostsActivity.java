/*
 * Shows the posts of one user as a paginated list, loading each page from the API on a background
 * loader. onCreate reads the user id, registers for EventBus events and starts the loader;
 * onLoadComplete merges each page into the shared items list. Tapping a row opens
 * PostDetailActivity with the post's id, uuid and JSON form. Post deletion events remove the
 * matching post from the list, so registration is undone in onDestroy.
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
import com.dranetor.app.event.PostEvent;
import com.dranetor.app.model.Post;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.UserPostViewHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class UserPostsActivity extends ListActivity<
    UserPostViewHolder,
    Post,
    Result<ArrayList<Post>>
    > {

  /**
   * Taken from the Intent and used as is, including the default of 0 when the extra is absent.
   */
  private int mUserId = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_post);
    mUserId = getIntent().getIntExtra("extra_user_id", 0);

    EventBus.getDefault().register(this);

    initLoader();
  }

  @Override public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override public UserPostViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.activity_user_post_list_item, parent, false);
    return new UserPostViewHolder(itemView);
  }

  @Override public void onBindViewHolder(UserPostViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    holder.bind(getItem(position));
  }

  @Override protected void onListItemClick(RecyclerView rv, View v, int position, long itemId) {
    Post post = getItem(position);
    Intent intent = new Intent(this, PostDetailActivity.class);
    intent.putExtra("extra_post_id", post.getId());
    intent.putExtra("extra_post_uuid", post.getUuid());
    intent.putExtra("extra_post", post.toJSONString());
    startActivity(intent);
  }

  @Override public Result<ArrayList<Post>> onLoadInBackground() throws Exception {
    // Requests the given page with the "all" filter; execute blocks, relying on the loader's
    // background thread.
    Call<Result<ArrayList<Post>>> listCall =
        API.listUserPosts(mUserId, "all", getRequestPage());
    Response<Result<ArrayList<Post>>> resp = listCall.execute();
    return resp.body();
  }

  @Override public void onLoadComplete(Result<ArrayList<Post>> data) {
    if (data != null) {
      // 数据处理
      setPagination(data.getPagination());
      // The first page replaces the list so a refresh does not duplicate posts; later pages are
      // appended.
      if (isFirstPage()) {
        getItemsSource().clear();
      }
      if (data.isSuccess()) {
        getItemsSource().addAll(data.getData());
      }
    }
    // Runs even when data is null, so the refresh state always ends after a load.
    super.onRefreshComplete();
  }

  @Subscribe public void onEvent(PostEvent event) {
    // Only ACTION_DELETED is handled; any other action leaves the list untouched.
    switch (event.getAction()) {
      // 删除帖子
      case PostEvent.ACTION_DELETED:
        for (int i = 0; i < getItemsSource().size(); i++) {
          Post deletedPost = getItem(i);
          // Removes the first post with the event's id; the full refresh below runs even when no
          // post matched.
          if (event.getPostId() == deletedPost.getId()) {
            getItemsSource().remove(i);
            break;
          }
        }
        getAdapter().notifyDataSetChanged();
        break;
    }
  }
}
