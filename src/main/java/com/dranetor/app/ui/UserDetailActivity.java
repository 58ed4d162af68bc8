/*
 * Shows one user's profile as a list: a head row, then that user's posts in rows that alternate
 * between a left and a right layout. onCreate reads the user id and user JSON from the intent and
 * puts a blank Post at index 0 to stand for the head. It then fetches fresh user data in the
 * background while post pages load through onLoadInBackground and are merged in onLoadComplete.
 * The shared mUser decides the head layout, the flags passed to each row, and what the follow,
 * message and share actions do. Follow and unfollow change mUser, post an EventBus event, rebind
 * the head and refresh the list.
 */
package com.dranetor.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.CancelFollowingEvent;
import com.dranetor.app.event.FollowingEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.ui.vh.UserDetailHeadViewHolder;
import com.dranetor.app.ui.vh.UserDetailListViewHolder;
import com.dranetor.app.util.ErrorUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDetailActivity extends ListActivity<ViewHolder, Post, Result<ArrayList<Post>>> implements UserDetailListViewHolder.OnUserDetailItemClickListener {

    /**
     * Zero means no user id was passed; onCreate then finishes at once.
     */
    private int mUserId = 0;
    /**
     * Starts as the user parsed from the intent JSON and is replaced by the server copy, or by the
     * User passed to follow, on success; it may stay null until then.
     */
    private User mUser = null;
    private String order_on;
    private boolean mShowFollowDialog = false;
    private FollowDialogFragment followDialogFragment;
    /**
     * Position 0 uses HEAD or FOLLOW_HEAD depending on whether mUser is followed, so following or
     * unfollowing changes the type of that row.
     */
    private static final int VIEW_TYPE_HEAD = 0;
    private static final int VIEW_TYPE_LEFT_ITEM = 1;
    private static final int VIEW_TYPE_RIGHT_ITEM = 2;
    private static final int VIEW_TYPE_FOLLOW_HEAD = 3;
    /**
     * The holder most recently bound at position 0; it stays null until the head has been bound
     * once, and updateView and unfollow use it directly.
     */
    private UserDetailHeadViewHolder headViewHolder;
    /**
     * Ids of the posts added since the last first-page load, used to drop posts that show up again
     * on a later page.
     */
    private HashSet<Integer> hashSet = new HashSet<>();
    /**
     * Every callback is empty, so the result of a share is not acted on.
     */
    private UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    public UserDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        // The extras are read before the id check so that mUser and mShowFollowDialog are set even
        // on the path that finishes.
        mUserId = getIntent().getIntExtra("extra_user_id", 0);
        mUser = User.parse(getIntent().getStringExtra("extra_user"));
        mShowFollowDialog = getIntent().getBooleanExtra("extra_show_follow_dialog", false);

        if (mUserId == 0) {
            finish();
        } else {

            //fake first item in list. This item used to show UserDetailActivity HeadView
            Post firstItem = new Post();
            // Index 0 of the items must always be this blank Post: getItemViewType,
            // onBindViewHolder and onLoadComplete all treat position 0 as the head, so a real post
            // there would be drawn as the head.
            getItemsSource().add(firstItem);

            Call<Result<User>> callGetUserInfo = API.getUserInfo(mUserId);
            callGetUserInfo.enqueue(new Callback<Result<User>>() {

                @Override
                public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {

                    if (ErrorUtils.isSuccessful(UserDetailActivity.this, response)) {
                        Result<User> result = response.body();
                        if (result.isSuccess()) {
                            mUser = result.getData();
                            getAdapter().notifyDataSetChanged(); // the head, and the last post's row that tells of the user's posts
                            if (mShowFollowDialog) {  // opened from a followers list to follow this user, open the dialog
                                onClickFollowOrUnfollow(null); // the head may not be bound yet
                            }
                        } else {
                            ErrorUtils.show(UserDetailActivity.this, result.getErrors());
                        }
                    } else {
                        // An unsuccessful HTTP response closes the screen, while a failed result
                        // inside a good response only shows its errors and keeps the screen open.
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<Result<User>> call, Throwable t) {

                    ErrorUtils.show(UserDetailActivity.this, t);
                }
            });
            // The call is passed to addHttpCall from the base class along with the other requests
            // this screen starts.
            addHttpCall(callGetUserInfo);
            initLoader();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        int id = item.getItemId();
        if (id == R.id.action_share) {
            // Sharing needs the loaded user's name and avatar; until mUser exists the item returns
            // false and super is not called.
            if (mUser != null) {
                String summery = mUser.getName();
                UMImage image = new UMImage(this, mUser.getAvatar_thumb_url());

                // The share text is the user's name, the image is the avatar thumbnail, and the
                // target link ends in mUserId.
                new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE)
                        .withText(summery)
                        .withMedia(image)
                        .withTargetUrl("http://api.app.example/v1/shares/users/" + mUserId)
                        .setCallback(mUMShareListener).open();

                result = true;
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {

        int type = 0;
        if (position == 0) {
            if (mUser != null && mUser.isFollowed()) {
                type = VIEW_TYPE_FOLLOW_HEAD;
            } else {
                type = VIEW_TYPE_HEAD;
            }
        } else {
            // Rows after the head alternate by position: position 1 gives 1 % 2 = 1 and the left
            // layout, and position 2 gives 0 and the right layout.
            position = position % 2;
            type = (position) != 0 ? VIEW_TYPE_LEFT_ITEM : VIEW_TYPE_RIGHT_ITEM;
        }
        return type;
    }


    /**
     * Left empty; taps on posts arrive through onUserPost on the listener given to each
     * UserDetailListViewHolder.
     */
    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_HEAD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_user_detail_head, parent, false);
            // Both head types use the same holder class and differ only in the layout they
            // inflate.
            viewHolder = new UserDetailHeadViewHolder(view, this);
        } else if (viewType == VIEW_TYPE_FOLLOW_HEAD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_user_detail_followers_head, parent, false);
            viewHolder = new UserDetailHeadViewHolder(view, this);
        } else if (viewType == VIEW_TYPE_LEFT_ITEM) {
            View itemViewLeft = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_user_detail_item, parent, false);
            viewHolder = new UserDetailListViewHolder(itemViewLeft, this);
        } else {
            View itemViewRight = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_user_detail_right_item, parent, false);
            viewHolder = new UserDetailListViewHolder(itemViewRight, this);

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (getItemViewType(position) == VIEW_TYPE_HEAD) {
            headViewHolder = ((UserDetailHeadViewHolder) holder);
            // A size of 1 means only the blank head item is present and there are no posts, so the
            // head is bound with flag 1; otherwise it gets 0.
            if (getItemsSource().size() == 1) {
                ((UserDetailHeadViewHolder) holder).bind(mUser, 1);
            } else {
                ((UserDetailHeadViewHolder) holder).bind(mUser, 0);
            }


        } else if (getItemViewType(position) == VIEW_TYPE_FOLLOW_HEAD) {
            headViewHolder = ((UserDetailHeadViewHolder) holder);
            if (getItemsSource().size() == 1) {
                ((UserDetailHeadViewHolder) holder).bind(mUser, 1);
            } else {
                ((UserDetailHeadViewHolder) holder).bind(mUser, 0);
            }
        } else {
            // The post count falls back to 0 while mUser is not loaded, so rows can still bind
            // before the user request returns.
            int postCount = mUser != null ? mUser.getPost_count() : 0;
            // Only the last row gets flag 1, and only once mUser is known; this is why onCreate's
            // user callback rebinds the whole adapter.
            if (position == (getItemsSource().size() - 1) && mUser != null) {
                //最后一条
                ((UserDetailListViewHolder) holder).bind(getItem(position), mUser, 1, this, position, postCount);

            } else {
                ((UserDetailListViewHolder) holder).bind(getItem(position), mUser, 0, this, position, postCount);
            }
        }

    }

    /**
     * Opens the post detail screen, passing the post's id, its uuid and its full JSON.
     */
    @Override
    public void onUserPost(Post post, int layoutPosition, int adapterPosition) {
        //to postdetail activity
        Intent intent = new Intent(this, PostDetailActivity.class);
        intent.putExtra("extra_post_id", post.getId());
        intent.putExtra("extra_post_uuid", post.getUuid());
        intent.putExtra("extra_post", post.toJSONString());
        startActivity(intent);


    }

    @Override
    public Result<ArrayList<Post>> onLoadInBackground() throws Exception {

        // Blocks on a Retrofit execute() call, so it must not run on the main thread; it asks for
        // the "all" list at the page the base class is on. It returns the body, which can be null,
        // and onLoadComplete handles that.
        Response<Result<ArrayList<Post>>> response = API.listUserPosts(mUserId, "all", getRequestPage()).execute();
        return response.body();
    }


    /**
     * Rebinds only the cached head holder with the same empty-list flag rule as onBindViewHolder,
     * then reports the refresh as complete.
     */
    private void updateView(User mUser) {

        //关注状态改变后，刷新界面
        if (mUser != null) {
            // update UI
            if (getItemsSource().size() == 1) {
                headViewHolder.bind(mUser, 1);
            } else {
                headViewHolder.bind(mUser, 0);
            }
            onRefreshComplete();

        }


    }

    @Override
    public void onLoadComplete(Result<ArrayList<Post>> data) {
        if (data != null) {

            // Pagination is stored before isFirstPage is checked, so the check reflects this
            // response.
            setPagination(data.getPagination());
            if (isFirstPage()) {
                // On the first page the list is rebuilt from scratch: it is cleared, the blank
                // head item is put back at index 0 and the seen ids are forgotten. This happens
                // before the success check, so a failed first page leaves only the head.
                getItemsSource().clear();
                // firstItem is Head ViewHolder
                Post firstItem = new Post();
                getItemsSource().add(firstItem);
                //注意列表的设计，有时候会出现重复数据的现象
                hashSet.clear();
            }
            if (data.isSuccess()) {

                ArrayList<Post> posts = data.getData();
                for (Post post : posts) {
                    // Duplicates are skipped across pages. For example, page 1 with ids 5 and 6
                    // followed by page 2 with ids 6 and 7 adds only 7 from the second page.
                    if (hashSet.contains(post.getId())) {
                        continue;
                    }
                    hashSet.add(post.getId());
                    getItemsSource().add(post);
                }
            }
        }
        // Runs even when data is null, so the refresh always ends.
        super.onRefreshComplete();
    }

    public void othersUserMess(View view) {
    }

    public void onMessage(View v) {
        // Messaging needs a loaded user and a signed-in viewer; checkOrToLogin may send the viewer
        // to log in instead.
        if (mUser != null && Auth.checkOrToLogin(this)) {
            // Private messages are only allowed to users the viewer follows; otherwise a short
            // toast explains this and nothing opens.
            if (!mUser.isFollowed()) {
                Toast.makeText(this, "您还没有关注TA，陌生人之间不方便讲悄悄话", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, PrivateMessageActivity.class);
            intent.putExtra("extra_user_id", mUser.getId());
            intent.putExtra("extra_user_name", mUser.getName());
            intent.putExtra("extra_user", mUser.toJSONString());
            startActivity(intent);
        }
    }

    public void userFollow(View view) {
        Intent intent = new Intent(this, UserFollowersActivity.class);
        intent.putExtra("extra_user_id", mUserId);
        // The follower list is told 3 when the profile is the viewer's own and 2 for anyone else;
        // the following list below always gets 2.
        if (mUserId == Auth.getCurrentUserId()) {
            //点击自己的粉丝
            intent.putExtra("extra_is_other_user", 3);
        } else {
            intent.putExtra("extra_is_other_user", 2);
        }
        startActivity(intent);
    }

    public void userFollowing(View view) {
        Intent intent = new Intent(this, UserFollowingActivity.class);
        intent.putExtra("extra_user_id", mUserId);
        intent.putExtra("extra_is_other_user", 2);
        startActivity(intent);
    }

    //关注
    public void onClickFollowOrUnfollow(View view) {

        if (mUser != null && Auth.checkOrToLogin(this)) {
            // A followed user gets a confirmation dialog, and only its positive button calls
            // unfollow. The message warns that following again must be paid for.
            if (mUser.isFollowed()) {
                //已经关注过了，点击显示对话框(是否取消对ta的关注)
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("再次关注需重新付费，您确定要取消对TA的关注吗？");
                builder.setTitle("提示");

                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        unfollow();
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
                return;
            } else {
                //未关注
                int followPrice = mUser.getFollow_price();
                // A free follow skips the dialog and calls follow directly with an empty order
                // number.
                if (followPrice == 0) {
                    //关注价格为0
                    follow("", mUserId, mUser);
                    return;
                }

                //弹出关注对话框
                Bundle args = new Bundle();
                // The dialog fragment receives the user as JSON and the id as a String, unlike the
                // int id extras sent elsewhere.
                args.putString("extra_user", mUser.toJSONString());
                args.putString("extra_user_id", String.valueOf(mUserId));
                followDialogFragment = new FollowDialogFragment();
                followDialogFragment.setArguments(args);
                followDialogFragment.show(getSupportFragmentManager(),"FollowDialogFragment");
            }
        }
    }

    private void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
    }

    /**
     * Returns the cached head holder, which is null until the head row has been bound.
     */
    public UserDetailHeadViewHolder getHeadViewHolder() {
        return headViewHolder;
    }

    /**
     * Sends a follow request with the given order number. On success newUser becomes mUser, is
     * marked followed and has its follower count raised by one, so a count of 10 becomes 11. A
     * FollowingEvent is then posted, the head is rebound and the list is reloaded.
     */
    public void follow(String orderNo, int userId, final User newUser) {
        Call<Result> call = API.userRelationship(userId, "follow", orderNo);
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (ErrorUtils.isSuccessful(UserDetailActivity.this, response)) {
                    Result result = response.body();
                    if (result.isSuccess()) {
                        // newUser must not be null, because it is changed right after it is
                        // assigned.
                        mUser = newUser;
                        mUser.setFollowed(true);
                        mUser.setFollowers(mUser.getFollowers() + 1);
                        EventBus.getDefault().post(new FollowingEvent(mUser));
                        updateView(mUser);
                        onRefresh();
                    } else {
                        ErrorUtils.show(UserDetailActivity.this, result.getErrors());
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                Log.e("TAG", String.valueOf(t.getLocalizedMessage()));
                ErrorUtils.show(UserDetailActivity.this, t);
            }
        });
        addHttpCall(call);
    }

    /**
     * Mirrors follow for the current mUserId with an empty order number. On success the follower
     * count drops by one, the user is marked not followed, a CancelFollowingEvent is posted, the
     * head's message button is disabled and the list is reloaded.
     */
    private void unfollow() {
        //进行取消关注的接口调用
        Call<Result> call = API.userRelationship(mUserId, "unfollow", "");
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (ErrorUtils.isSuccessful(UserDetailActivity.this, response)) {
                    Result result = response.body();
                    if (result.isSuccess()) {
                        mUser.setFollowers(mUser.getFollowers() - 1);
                        mUser.setFollowed(false);
                        //发送取消关注事件
                        EventBus.getDefault().post(new CancelFollowingEvent(mUser));
                        // This uses headViewHolder without a null check, so it relies on the head
                        // having been bound, which it must be for the confirmation dialog to have
                        // been opened from it.
                        headViewHolder.mSendPrivateMessage.setEnabled(false);
                        updateView(mUser);
                        onRefresh();
                    } else {
                        ErrorUtils.show(UserDetailActivity.this, result.getErrors());
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                Log.e("TAG", String.valueOf(t.getLocalizedMessage()));
                ErrorUtils.show(UserDetailActivity.this, t);
            }
        });


        addHttpCall(call);
    }

    /**
     * Opens the full post list for this profile, keyed only by mUserId.
     */
    public void onClickUserPosts(View view) {
        Intent intent = new Intent(UserDetailActivity.this, UserPostsActivity.class);
        intent.putExtra("extra_user_id", mUserId);
        startActivity(intent);
    }

    /**
     * Returns this activity instance itself.
     */
    public UserDetailActivity getUserDetailActivity() {
        return this;
    }


}
