/*
 * Shows one event as a paged list whose first row is the event header and whose other rows are the
 * event's posts, loaded page by page through the base list activity. onLoadInBackground first
 * fetches the event itself when none was passed in, then a page of posts, and onLoadComplete puts
 * a placeholder post at index 0 so list positions line up with the header row. Clicks on avatars,
 * posts and the participate button open other activities. Likes go to the API asynchronously.
 * PostLikeOrDislikeEvent messages from EventBus, registered in onCreate and unregistered in
 * onDestroy, replace changed posts in place.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.PostLikeOrDislikeEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Category;
import com.dranetor.app.model.Event;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.base.ViewHolder;
import com.dranetor.app.ui.vh.EventHeadViewHolder;
import com.dranetor.app.ui.vh.PostNormalViewHolder;
import com.dranetor.app.util.ErrorUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventDetailActivity extends ListActivity<ViewHolder, Post, Result<ArrayList<Post>>> implements PostNormalViewHolder.OnPostItemClickListener, EventHeadViewHolder.OnEventHeadViewClickListener {

    /**
     * View types returned by getItemViewType: the header type is used only for position 0, and the
     * item type for every other position.
     */
    private final static int VIEW_TYPE_HEAD = 0;
    /**
     * Event shown in the header; parsed from the launching intent, or fetched in
     * onLoadInBackground when parsing gives null, and left null if that fetch fails.
     */
    private Event mEvent;
    /**
     * Defaults to 0 when the intent has no id; used for every API call, the share URL and the
     * publish screen.
     */
    private int mEventId;
    private final static int VIEW_TYPE_ITEM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        // Paired with unregister in onDestroy; it lets onEvent receive post updates while the
        // activity is alive.
        EventBus.getDefault().register(this);

        mEventId = getIntent().getIntExtra("extra_event_id", 0);
        mEvent = Event.parse(getIntent().getStringExtra("extra_event"));

        // Starts loading only after both event fields are set, since onLoadInBackground reads
        // them.
        initLoader();
    }

    /**
     * Every callback method is empty, so the success, error or cancellation of a share is ignored.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_share) {
            // Sharing needs both the event and its image URL; otherwise the item is reported as
            // not handled by returning false.
            if (mEvent != null && mEvent.getImage_url() != null) {
                String text = mEvent.getContent();
                UMImage media = new UMImage(this, mEvent.getImage_url());

                // Opens the share panel for the listed platforms with the event text, its image
                // and a share URL built from mEventId.
                new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .withText(text)
                        .withMedia(media)
                        .withTargetUrl("http://api.shareapp.example/v1/shares/events/" + mEventId)
                        .setCallback(mUMShareListener).open();
                handled = true;
            } else {
                handled = false;
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }


        return handled;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEAD : VIEW_TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        if (viewType == VIEW_TYPE_HEAD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_event_detail_list_head, parent, false);
            vh = new EventHeadViewHolder(v, this);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_post_normal_list_item, parent, false);
            vh = new PostNormalViewHolder(this, v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == VIEW_TYPE_HEAD) {
            EventHeadViewHolder vh = (EventHeadViewHolder) holder;
            // The header binds mEvent rather than the placeholder at position 0, so it binds null
            // when the event could not be loaded.
            vh.bind(mEvent, this);
        } else {
            PostNormalViewHolder vh = (PostNormalViewHolder) holder;
            vh.bind(getItem(position), this);
        }
    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
        // Position 0 is the header row, so clicks there open nothing; other rows pass the post's
        // id, uuid and JSON to PostDetailActivity.
        if (position != 0) {
            Post post = getItem(position);
            Intent intent = new Intent(this, PostDetailActivity.class);
            intent.putExtra("extra_post_id", post.getId());
            intent.putExtra("extra_post_uuid", post.getUuid());
            intent.putExtra("extra_post", post.toJSONString());
            startActivity(intent);
        }
    }

    @Override
    public Result<ArrayList<Post>> onLoadInBackground() throws Exception {
        if (mEvent == null) { // opened with the event's id alone (deep link)
            // Blocking call; a null body or an unsuccessful result leaves mEvent null.
            Result<Event> event = API.getEvent(mEventId).execute().body();
            mEvent = event != null && event.isSuccess() ? event.getData() : null;
        }
        // Requests whichever page the base class reports through getRequestPage.
        Call<Result<ArrayList<Post>>> call = API.listEventPosts(mEventId, getRequestPage());
        Response<Result<ArrayList<Post>>> response = call.execute();
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Post>> data) {
        if (data != null) {
            setPagination(data.getPagination());

            // The first page rebuilds the list: for example, 10 posts give 11 items, with posts at
            // positions 1 to 10. If that page is unsuccessful, only the placeholder remains, so
            // the header row still shows.
            if (isFirstPage()) {
                getItemsSource().clear();
                // placeholder item for the event header row
                getItemsSource().add(new Post());
            }

            if (data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
        }

        // Reached on every path, including a null body.
        super.onRefreshComplete();
    }

    // Event Handler

    @Override
    public void onClickAvatar(User user, int layoutPosition, int adapterPosition) {
        if (user != null) {
            Intent intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("extra_user_id", user.getId());
            intent.putExtra("extra_user", user.toJSONString());
            startActivity(intent);
        }
    }

    @Override
    public void onClickCategory(Category category, int layoutPosition, int adapterPosition) {

    }

    @Override
    public void onClickLocation(String location, double longitude, double latitude, int layoutPosition, int adapterPosition) {

    }

    @Override
    public void onClickLike(Post post, int layoutPosition, int adapterPosition) {
        // Continues only when Auth.checkOrToLogin returns true; on an expired event it shows a
        // toast and sends no request.
        if (Auth.checkOrToLogin(this)) {
            if (mEvent != null && mEvent.isHas_expired()) {
                Toast.makeText(this, "该活动已结束", Toast.LENGTH_SHORT).show();
            } else {
                // The same endpoint serves both like and unlike; the post's liked flag at response
                // time decides which local change is made.
                Call<Result> call = API.postLikes(post.getUuid());

                call.enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (ErrorUtils.isSuccessful(EventDetailActivity.this, response)) {
                            Result result = response.body();
                            if (result.isSuccess()) {
                                // Example: a liked post with 5 likes becomes unliked with 4, and
                                // an unliked post with 5 becomes liked with 6.
                                if (post.isLiked()) {
                                    Toast.makeText(EventDetailActivity.this, "取消点赞", Toast.LENGTH_SHORT).show();
                                    post.setLiked(false);
                                    post.setLike_count(post.getLike_count() - 1);
                                } else {
                                    Toast.makeText(EventDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                                    post.setLiked(true);
                                    post.setLike_count(post.getLike_count() + 1);
                                }

                                getAdapter().notifyItemChanged(adapterPosition);
                            } else {
                                ErrorUtils.show(EventDetailActivity.this, result.getErrors());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        ErrorUtils.show(EventDetailActivity.this, t);
                    }
                });

                // Hands the pending call to the base class through addHttpCall.
                addHttpCall(call);
            }
        }
    }

    @Override
    public void onClickDislike(Post post, int layoutPosition, int adapterPosition) {

    }

    @Override
    public void onClickParticipateEvent(Event data, int layoutPosition, int adapterPosition) {
        Intent intent = new Intent(this, PostPublishActivity.class);
        // Passes the same two extras this activity reads in onCreate.
        intent.putExtra("extra_event_id", mEventId);
        intent.putExtra("extra_event", mEvent.toJSONString());
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(PostLikeOrDislikeEvent event) {
        int postId = event.getPost().getId();
        // Replaces only the first item whose id matches, redraws that row by its position, and
        // stops.
        for (int i = 0; i < getItemsSource().size(); i++) {
            if (postId == getItem(i).getId()) {
                getItemsSource().remove(i);
                getItemsSource().add(i, event.getPost());
                getAdapter().notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to this
        // activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
