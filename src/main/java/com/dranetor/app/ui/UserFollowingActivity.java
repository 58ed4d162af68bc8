/*
 * Shows the users that one user follows, loaded page by page from the API on a background loader
 * and shown through ListActivity's RecyclerView. onCreate reads the target user id and the
 * other-user flag from the Intent, falls back to the logged-in user when no id is given, and then
 * starts the loader. onLoadInBackground fetches the requested page and onLoadComplete merges it
 * into the shared items list. EventBus follow and unfollow events edit that same list in place, so
 * the registration made in onCreate is matched by unregistration in onDestroy.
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
import com.dranetor.app.event.CancelFollowingEvent;
import com.dranetor.app.event.FollowingEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.UserFollowingViewHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class UserFollowingActivity extends ListActivity<
    UserFollowingViewHolder,
    User,
    Result<ArrayList<User>>
    >
    implements UserFollowingViewHolder.OnFollowingItemClickListener {

  /**
   * onCreateViewHolder ignores the view type, so both values inflate the same row layout.
   */
  private static final int VIEW_TYPE_FOLLOWING_ITEM = 1;
  private static final int VIEW_TYPE_FOLLOWER_ITEM = 2;

  /**
   * Zero means no user was passed; onCreate then replaces it with the logged-in user's id.
   */
  private int mUserId = 0;
  private boolean mShowFollowerItem = true;

  /**
   * Read from the Intent and passed unchanged to each row's bind call.
   */
  private int mIsOtherUser = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_following);

    EventBus.getDefault().register(this);

    mUserId = getIntent().getIntExtra("extra_user_id", 0);
    mIsOtherUser = getIntent().getIntExtra("extra_is_other_user", 0);

    setTitle("ta的关注");
    // Without a user id the logged-in user's own list is shown, so login is required; if
    // checkOrToLogin returns false the activity finishes and returns before initLoader runs.
    if (mUserId == 0) {
      if (!Auth.checkOrToLogin(this)) {
        finish();
        return;
      }
      mUserId = Auth.getCurrentUserId();
      setTitle("我关注的人");
      // The user's own list uses the following view type instead of the follower one.
      mShowFollowerItem = false;
    }

    // 调用网络
    initLoader();
  }

  @Override public UserFollowingViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.activity_user_following_list_item, parent, false);
    return new UserFollowingViewHolder(itemView);
  }

  @Override public void onBindViewHolder(final UserFollowingViewHolder holder, final int position) {
    super.onBindViewHolder(holder, position);
    // The activity itself is the row click listener, receiving the private message and follower
    // callbacks below.
    holder.bind(getItem(position), this, mIsOtherUser);
  }

  @Override public int getItemViewType(int position) {
    // The type depends only on mShowFollowerItem, never on position, so every row in one list has
    // the same type.
    int viewType = VIEW_TYPE_FOLLOWING_ITEM;
    if (mShowFollowerItem) {
      viewType = VIEW_TYPE_FOLLOWER_ITEM;
    }
    return viewType;
  }

  @Override protected void onListItemClick(RecyclerView rv, View v, int position, long itemId) {
    User user = getItemsSource().get(position);
    Intent intent = new Intent(this, UserDetailActivity.class);
    intent.putExtra("extra_user_id", user.getId());
    intent.putExtra("extra_user", user.toJSONString());
    startActivity(intent);
  }

  @Override public Result<ArrayList<User>> onLoadInBackground() throws Exception {
    // getRequestPage selects the page, and execute blocks, which is acceptable only because the
    // loader calls this off the main thread.
    Call<Result<ArrayList<User>>> listCall = API.listUserFollowing(mUserId, getRequestPage());
    Response<Result<ArrayList<User>>> resp = listCall.execute();
    // Retrofit returns a null body for unsuccessful HTTP responses; onLoadComplete handles that
    // null.
    return resp.body();
  }

  @Override public void onLoadComplete(Result<ArrayList<User>> data) {
    if (data != null) {
      // 数据处理
      setPagination(data.getPagination());
      // A first-page load replaces the list so a refresh does not duplicate rows; later pages
      // append.
      if (isFirstPage()) {
        getItemsSource().clear();
      }
      // A failed result still clears the list on the first page but adds nothing.
      if (data.isSuccess()) {
        getItemsSource().addAll(data.getData());
      }
    }
    super.onRefreshComplete();
    // When the logged-in user's own list is empty, identified by its title, tapping the root view
    // closes the screen.
    if (getItemsSource().size() == 0) {
      if (getTitle().equals("我关注的人")) {
        mRoot.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            finish();
          }
        });
      }
    }
  }

  @Override public void onClickSendPrivateMessage(User user, int layoutPosition,
      int adapterPosition) {
    // 开启私信
    Intent intent = new Intent(this, PrivateMessageActivity.class);
    intent.putExtra("extra_user_id", user.getId());
    intent.putExtra("extra_user_name", user.getName());
    intent.putExtra("extra_user", user.toJSONString());
    startActivity(intent);
  }

  @Override public void onClickFollower(User user, int layoutPosition, int adapterPosition) {
    // 跳转到关注人详情界面
    Intent intent = new Intent(this, UserDetailActivity.class);
    intent.putExtra("extra_user_id", user.getId());
    intent.putExtra("extra_user_name", user.getName());
    intent.putExtra("extra_user", user.toJSONString());
    // Asks the detail screen to offer a follow dialog only for users not yet followed.
    if (!user.isFollowed()) {
      intent.putExtra("extra_show_follow_dialog", true);
    }
    startActivity(intent);
  }

  /**
   * Matches by user id and acts on the first match only: on the user's own list the row is removed
   * with a removal animation, on another user's list the row stays and is marked unfollowed.
   */
  @Subscribe public void onEvent(CancelFollowingEvent event) {
    for (int i = 0; i < getItemsSource().size(); i++) {
      User user = getItem(i);
      if (event.getUser().getId() != user.getId()) {
        continue;
      }
      // Compares ids rather than mShowFollowerItem, so an id passed explicitly that equals the
      // logged-in user also counts as the own list.
      if (mUserId == Auth.getCurrentUserId()) {
        // 执行删除动画
        getItemsSource().remove(i);
        // item减一
        getAdapter().notifyItemRemoved(i);
      } else {
        // 改变状态
        getItem(i).setFollowed(false);
        getAdapter().notifyItemChanged(i);
      }
      break;
    }
  }

  /**
   * Marks a listed user as followed; on the user's own list a user not yet listed is appended at
   * the end.
   */
  @Subscribe public void onEvent(FollowingEvent event) {
    User user = event.getUser();
    if (user == null) {
      return;
    }
    // 如果列表中有该用户，则更新列表
    int userId = user.getId();
    boolean listed = false;
    for (int i = 0; i < getItemsSource().size(); i++) {
      if (getItem(i).getId() != userId) {
        continue;
      }
      // 改变状态
      getItem(i).setFollowed(true);
      listed = true;
      break;
    }
    // On another user's list an unlisted user is not added, only the refresh below runs.
    if (!listed && mUserId == Auth.getCurrentUserId()) {// 当前为自己的关注列表, 列表中还没有该用户
      // 添加该用户到列表
      getItemsSource().add(event.getUser());
    }
    // notifyDataSetChanged
    getAdapter().notifyDataSetChanged();
  }

  @Override public void onDestroy() {
    // Unregisters before super so no event handler touches the list after teardown begins.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
