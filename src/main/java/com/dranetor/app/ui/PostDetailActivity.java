/*
 * Shows one post in full and lets the viewer act on it. The intent supplies an id, a uuid and
 * optionally the post as JSON; if that JSON parses, the screen renders at once, and the loader
 * then fetches the post by uuid and renders it again. updateView builds every view from the shared
 * mPost and picks the event layout or the default layout by post type. The favorite, like,
 * dislike, delete and report actions each enqueue a Retrofit call, change mPost in place on
 * success, refresh the affected views and post EventBus events. EventBus handlers keep the comment
 * count and avatar in step with changes made on other screens.
 */
package com.dranetor.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.CancelFollowingEvent;
import com.dranetor.app.event.FollowingEvent;
import com.dranetor.app.event.PostCommentSaveEvent;
import com.dranetor.app.event.PostEvent;
import com.dranetor.app.event.PostLikeOrDislikeEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Category;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.PostItem;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseFragment;
import com.dranetor.app.ui.base.recycler.LoaderActivity;
import com.dranetor.app.util.AMapUtils;
import com.dranetor.app.util.DateUtils;
import com.dranetor.app.util.ErrorUtils;
import com.dranetor.app.util.ViewUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.ixrira.annotation.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The loader result type Result<Post> links onLoadInBackground, which produces it, to
 * onLoadComplete, which consumes it; the page-change callbacks below take no action.
 */
public class PostDetailActivity extends LoaderActivity<Result<Post>>
        implements ViewPager.OnPageChangeListener {

    @ViewById(R.id.toolbar) private Toolbar mToolbar;
    /**
     * Container for non-event posts; updateView makes visible only this one or for_event_layout,
     * depending on the post type.
     */
    @ViewById(R.id.for_default_layout) private RelativeLayout for_default_layout;
    @ViewById(R.id.viewpager) private ViewPager viewpager;
    @ViewById(R.id.indicator) private CirclePageIndicator indicator;
    @ViewById(R.id.location) private TextView location;
    @ViewById(R.id.created_at) private TextView created_at;
    @ViewById(R.id.avatar) private ImageView avatar;
    @ViewById(R.id.category_name) private TextView category_name;
    @ViewById(R.id.content) private TextView content;
    @ViewById(R.id.chk_like) private CheckBox like_check;
    @ViewById(R.id.chk_dislike) private CheckBox dislike_check;
    @ViewById(R.id.btn_report) private Button report;
    @ViewById(R.id.btn_delete) private Button delete;
    @ViewById(R.id.like_count) private CheckedTextView like_count;
    @ViewById(R.id.dislike_count) private CheckedTextView dislike_count;
    @ViewById(R.id.btn_comment) private LinearLayout comment;
    @ViewById(R.id.like) private LinearLayout like;
    @ViewById(R.id.dislike) private LinearLayout dislike;

    @ViewById(R.id.comment_count) private TextView comment_count;
    @ViewById(R.id.favorite_count) private CheckBox favorite_count;
    @ViewById(R.id.btn_favorite) private LinearLayout favorite;
    /**
     * Replaced by a new adapter each time updateView runs on a post whose item list is non-null.
     */
    private PostItemAdapter mAdapter;

    /**
     * Container for posts whose type is "event"; it holds its own avatar, like control and entry
     * number, separate from the default layout.
     */
    @ViewById(R.id.for_event_layout) private RelativeLayout for_event_layout;
    @ViewById(R.id.avatar_event) private ImageView avatar_event;
    @ViewById(R.id.like_layout) private LinearLayout like_layout;
    @ViewById(R.id.like_count_event) private CheckBox like_count_event;
    @ViewById(R.id.event_post_no) private TextView event_post_no;

    /**
     * Starts as the intent extra, or 0 if absent, and is replaced by the loaded post's id; the
     * favorite and report requests send this value.
     */
    private int mPostId = 0;
    /**
     * Set only from the intent and never from the loaded post; the load, share, delete and
     * likes-list requests use it.
     */
    private String mPostUuid = null;
    /**
     * Null until the intent JSON parses or the load succeeds; the click handlers and event
     * handlers all read this one shared object.
     */
    private Post mPost = null;

    /**
     * Passed to the share action as its callback; all three methods have empty bodies, so nothing
     * happens after a share completes, fails or is cancelled.
     */
    private UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        // Paired with the unregister in onDestroy; from here on the @Subscribe handlers below can
        // receive events.
        EventBus.getDefault().register(this);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_left_wihte));

        mPostId = getIntent().getIntExtra("extra_post_id", 0);
        mPostUuid = getIntent().getStringExtra("extra_post_uuid");
        // If this parses to a post, the screen fills in before the network load returns; otherwise
        // mPost stays null and clicks that check it do nothing.
        mPost = Post.parse(getIntent().getStringExtra("extra_post"));

        // Make the view pager as tall as the screen is wide
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The pager's height is set to the screen width in pixels, so each page is square; on a
        // screen 1080 px wide the pager becomes 1080 px tall.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dm.widthPixels);
        viewpager.setLayoutParams(layoutParams);

        // Does nothing until a post is available; the comment screen gets the post as JSON as well
        // as its id and uuid.
        comment.setOnClickListener(v -> {
            if (mPost != null) {
                Intent intent = new Intent(this, PostCommentActivity.class);
                intent.putExtra("extra_post_id", mPost.getId());
                intent.putExtra("extra_post_uuid", mPost.getUuid());
                intent.putExtra("extra_post", mPost.toJSONString());
                startActivity(intent);
            }
        });

        favorite.setOnClickListener(v -> {
            favoritePost();
        });

        if (mPost != null) {
            updateView();
        }

        // Starts the background load by uuid; onLoadComplete then re-renders over any view built
        // from the intent extra.
        initLoader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess = false;
        // The share item returns true only when a post is loaded; with mPost null it returns
        // false, and every other item goes to the superclass.
        if (item.getItemId() == R.id.action_share) {
            if (mPost != null) {
                String content = mPost.getContent();
                // The share image is the URL of the cover item's full image, and the share text is
                // the post content.
                UMImage image = new UMImage(this, mPost.getCover_post_item().getImage_url());

                new ShareAction(this)
                        .setDisplayList(SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.SINA,
                            SHARE_MEDIA.QQ,
                            SHARE_MEDIA.QZONE)
                        .withText(content)
                        .withMedia(image)
                        .withTargetUrl("http://api.app.example/v1/shares/posts/" + mPostUuid)
                        .setCallback(mUMShareListener)
                        .open();

                isSuccess = true;
            }
        } else {
            isSuccess = super.onOptionsItemSelected(item);
        }

        return isSuccess;
    }

    /**
     * Rebuilds the screen from mPost; it runs on creation, after a load, and after a successful
     * like or dislike, so each section sets both its shown and its empty state.
     */
    private void updateView() {
        Post data = mPost;
        final User user = data.getUser();
        final Category category = data.getCategory();
        ArrayList<PostItem> items = data.getItems();

        // Type
        if ("event".equals(mPost.getType())) {
            for_event_layout.setVisibility(View.VISIBLE);
            setTitle("作品");
            setEventLayout(data, user);
        } else {
            for_default_layout.setVisibility(View.VISIBLE);
            setDefaultLayout(data, user);
        }

        // Category name
        if (category != null) {
            category_name.setText(category.getName());
            // Both branches give the category label no working click behaviour; this branch sets a
            // listener that does nothing.
            category_name.setOnClickListener(v -> { });
        } else {
            category_name.setText("");
        }

        // Content
        content.setText(data.getContent().trim());

        // Items
        if (items != null) {
            // A fresh adapter is built over the current mPost so the pager and the circle
            // indicator show the newly loaded item list.
            mAdapter = new PostItemAdapter(getSupportFragmentManager(), mPost);
            viewpager.setAdapter(mAdapter);
            viewpager.addOnPageChangeListener(this);
            indicator.setViewPager(viewpager);
        }

        // Location
        if (!TextUtils.isEmpty(data.getLocation())) {
            // With a location, the label becomes clickable and opens a map at the post's longitude
            // and latitude through AMapUtils; without one, it is cleared and given a listener that
            // does nothing.
            location.setTextColor(getResources().getColor(R.color.colorForeground));
            location.setText(data.getLocation());
            location.setOnClickListener(v -> {
                AMapUtils.jumpToAMap(this,
                    data.getLongitude(), data.getLatitude(), data.getLocation());
            });
            ViewUtils.setInvisible(location, false);
        } else {
            location.setText("");
            location.setOnClickListener(v -> { });
            ViewUtils.setInvisible(location, true);
        }

        // Created at
        created_at.setText(DateUtils.toTimeAgo(this, data.getCreated_at()));

        // Owner may delete, others may report
        if (data.getUser_id() == Auth.getCurrentUserId()) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(v -> {
                deletePost();
            });
        } else {
            report.setVisibility(View.VISIBLE);
            report.setTextColor(getResources().getColor(R.color.primaryGrayLine));
            report.setOnClickListener(v -> {
                reportPost();
            });
        }

        // Comment count
        comment_count.setText(String.valueOf(data.getComment_count()));

        // Favorite count
        favorite_count.setChecked(mPost.isFavorited());
        favorite_count.setText(String.valueOf(mPost.getFavorite_count()));
    }

    /**
     * Fills the default layout's avatar and like and dislike controls from the given post and
     * user.
     */
    private void setDefaultLayout(Post post, final User user) {
        // Set avatar
        if (user != null) {
            // The real avatar image loads only if the viewer follows the author or is the author;
            // otherwise the image is cleared and the view is filled with the author's avatar
            // colour.
            if (user.isFollowed() || user.getId() == Auth.getCurrentUserId()) {
                ViewUtils.setAvatarURI(this, user.getAvatar_thumb_url(), avatar);
            } else {
                avatar.setImageResource(0);
                avatar.setBackgroundColor(Color.parseColor(user.getAvatar_color()));
            }

            // Tapping the avatar opens the author's profile, passing the user id and the user as
            // JSON.
            avatar.setOnClickListener(v -> {
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("extra_user_id", user.getId());
                intent.putExtra("extra_user", user.toJSONString());
                startActivity(intent);
            });
        }

        like.setOnClickListener(v -> onClickLike());
        dislike.setOnClickListener(v -> onClickDislike());

        // Like & dislike
        if (post.isLiked() || post.isDisliked()) {
            ViewUtils.setVisible(like_count, true);
            ViewUtils.setVisible(dislike_count, true);
            like_count.setText(String.valueOf(post.getLike_count()));
            dislike_count.setText(String.valueOf(post.getDislike_count()));

            like_check.setChecked(post.isLiked());
            dislike_check.setChecked(post.isDisliked());
            like_count.setChecked(post.isLiked());
            dislike_count.setChecked(post.isDisliked());
        } else {
            ViewUtils.setGone(like_count, true);
            ViewUtils.setGone(dislike_count, true);

            like_check.setChecked(false);
            dislike_check.setChecked(false);
            like_count.setChecked(false);
            dislike_count.setChecked(false);
        }
    }
    
    /**
     * Fills the event layout: avatar, a single like toggle and the entry number. It follows the
     * same avatar rule as the default layout.
     */
    private void setEventLayout(Post post, final User user) {
        // Set avatar
        if (user != null) {
            if (user.isFollowed() || user.getId() == Auth.getCurrentUserId()) {
                ViewUtils.setAvatarURI(this, user.getAvatar_thumb_url(), avatar_event);
            } else {
                avatar_event.setImageResource(0);
                avatar_event.setBackgroundColor(Color.parseColor(user.getAvatar_color()));
            }

            avatar_event.setOnClickListener(v -> {
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("extra_user_id", user.getId());
                intent.putExtra("extra_user", user.toJSONString());
                startActivity(intent);
            });
        }

        like_layout.setOnClickListener(v -> onClickLikeEvent());

        // The like count text appears only when the viewer has liked the entry; otherwise the
        // checkbox text is empty.
        like_count_event.setChecked(post.isLiked());
        if (post.isLiked()) {
            like_count_event.setText(String.valueOf(post.getLike_count()));
        } else {
            like_count_event.setText("");
        }

        // The entry number is shown as "No." followed by the value, e.g. 12 gives "No.12".
        event_post_no.setText("No." + String.valueOf(post.getEvent_post_no()));
    }

    @Override
    public Result<Post> onLoadInBackground() throws Exception {
        Call<Result<Post>> call = API.getPost(mPostUuid);
        Response<Result<Post>> response = call.execute();
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<Post> data) {
        // A null body or a result that is not successful leaves the current view as it is.
        if (data != null && data.isSuccess()) {
            mPost = data.getData();
            // The server's id replaces the intent id so later favorite and report requests use it.
            mPostId = mPost.getId();
            updateView();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Toggles the favorite. The button is disabled while the request is in flight and re-enabled
     * on every callback path, including a non-successful HTTP response.
     */
    private void favoritePost() {
        if (mPost != null) {
            favorite.setEnabled(false);
            // The request type comes from the state before the toggle: a post that is not
            // favorited sends "favorite".
            String type = !mPost.isFavorited() ? "favorite" : "unfavorite";
            Call<Result> call = API.favorite(mPostId, type, "post");
            call.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    if (ErrorUtils.isSuccessful(PostDetailActivity.this, response)) {
                        Result result = response.body();
                        if (result.isSuccess()) {
                            // The count is adjusted while isFavorited still holds the old state;
                            // e.g. not favorited with a count of 5 gives 6, and only afterwards is
                            // the flag flipped to true.
                            mPost.setFavorite_count(mPost.getFavorite_count() +
                                    (mPost.isFavorited() ? -1 : 1));

                            // This still tests the old state, so the ACTION_FAVORITE event and its
                            // toast go with a newly added favorite.
                            if (!mPost.isFavorited()) {
                                EventBus.getDefault().post(new PostEvent(PostEvent.ACTION_FAVORITE, mPost));
                                Toast.makeText(PostDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                            } else {
                                EventBus.getDefault().post(new PostEvent(PostEvent.ACTION_UNFAVORITE, mPost));
                                Toast.makeText(PostDetailActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
                            }

                            mPost.setFavorited(!mPost.isFavorited());
                            favorite_count.setChecked(mPost.isFavorited());
                            favorite_count.setText(String.valueOf(mPost.getFavorite_count()));
                        } else {
                            ErrorUtils.show(PostDetailActivity.this, result.getErrors());
                        }
                    }
                    favorite.setEnabled(true);
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    ErrorUtils.show(PostDetailActivity.this, t);
                    favorite.setEnabled(true);
                }
            });
            // The call is registered with the base activity through addHttpCall after it has been
            // enqueued.
            addHttpCall(call);
        }
    }

    /**
     * Asks for confirmation before deleting; only the positive button sends the delete request, by
     * uuid.
     */
    private void deletePost() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除该作品");
        builder.setMessage("删除作品后将不能找回, 是否继续?");
        builder.setPositiveButton("删除", (dialog, which) -> {
            Call<Result> call = API.deletePost(mPostUuid);
            call.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    if (ErrorUtils.isSuccessful(PostDetailActivity.this, response)) {
                        Result result = response.body();
                        if (result.isSuccess()) {
                            Toast.makeText(PostDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                            // Other screens learn of the deletion through ACTION_DELETED, then
                            // this screen closes; on an error the dialog is already gone and the
                            // screen stays open.
                            EventBus.getDefault().post(new PostEvent(PostEvent.ACTION_DELETED, mPost));
                            finish();
                        } else {
                            ErrorUtils.show(PostDetailActivity.this, result.getErrors());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    ErrorUtils.show(PostDetailActivity.this, t);
                }
            });
            addHttpCall(call);
            dialog.dismiss();
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * Offers a fixed list of reasons; picking one sends that label's text as the report reason,
     * with the target type "post" and mPostId.
     */
    private void reportPost() {
        final CharSequence[] items = {"诽谤辱骂", "淫秽色情", "垃圾广告", "血腥暴力", "违法违规", "其他"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("举报该作品");
        builder.setItems(items, (dialog, which) -> {
            // which is the index of the tapped label in items, so the reason sent is exactly the
            // text the user saw.
            Call<Result> call = API.createReport("post", mPostId, items[which].toString());
            call.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    if (ErrorUtils.isSuccessful(PostDetailActivity.this, response)) {
                        Result result = response.body();
                        if (result.isSuccess()) {
                            Toast.makeText(PostDetailActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            ErrorUtils.show(PostDetailActivity.this, result.getErrors());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    ErrorUtils.show(PostDetailActivity.this, t);
                }
            });
            addHttpCall(call);
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * Like and dislike are exclusive: if neither is set, this sends a like; if either is already
     * set, it opens the likes list instead of sending anything.
     */
    public void onClickLike() {
        final Post post = mPost;

        // Returns early when Auth.checkOrToLogin reports false, before any button is disabled.
        if (!Auth.checkOrToLogin(this)) {
            return;
        }

        // Disabled to block repeat taps while the request runs; each branch below enables it
        // again.
        like.setEnabled(false);

        if (!post.isLiked() && !post.isDisliked()) {
            Call<Result> call = API.postLikes(post.getUuid());
            call.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    if (ErrorUtils.isSuccessful(PostDetailActivity.this, response)) {
                        Result result = response.body();
                        if (result.isSuccess()) {
                            // The local post is updated by hand, not reloaded: the flag is set,
                            // the count goes up by one, the change is broadcast, and then the
                            // screen is redrawn.
                            post.setLiked(true);
                            post.setLike_count(post.getLike_count() + 1);
                            EventBus.getDefault().post(new PostLikeOrDislikeEvent(post));
                            updateView();
                            Toast.makeText(PostDetailActivity.this,
                                    "有创意+1", Toast.LENGTH_SHORT).show();
                        } else {
                            ErrorUtils.show(PostDetailActivity.this, result.getErrors());
                        }
                    }
                    like.setEnabled(true);
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    like.setEnabled(true);
                    ErrorUtils.show(PostDetailActivity.this, t);
                }
            });
            addHttpCall(call);
        } else {
            // The dialog gets the uuid and the "likes" tab; the button is enabled again at once
            // because no request is pending.
            LikesAndDislikesDialogFragment fragment = new LikesAndDislikesDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString("extra_post_uuid", mPostUuid);
            arguments.putString("tab", "likes");
            fragment.setArguments(arguments);
            fragment.show(getSupportFragmentManager(), "LikesAndDislikesDialogFragment");

            like.setEnabled(true);
        }
    }

    /**
     * Mirror of onClickLike for dislikes: it sends a dislike only when neither vote is set, and
     * otherwise opens the same dialog on the "dislikes" tab.
     */
    public void onClickDislike() {
        final Post post = mPost;

        if (!Auth.checkOrToLogin(this)) {
            return;
        }

        dislike.setEnabled(false);

        if (!post.isLiked() && !post.isDisliked()) {
            Call<Result> call = API.postDislikes(post.getUuid());
            call.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    if (ErrorUtils.isSuccessful(PostDetailActivity.this, response)) {
                        Result result = response.body();
                        if (result.isSuccess()) {
                            post.setDisliked(true);
                            // Example: a dislike count of 3 becomes 4 locally on success, and
                            // updateView then shows both counts because isDisliked is now true.
                            post.setDislike_count(post.getDislike_count() + 1);
                            EventBus.getDefault().post(new PostLikeOrDislikeEvent(post));
                            updateView();
                            Toast.makeText(PostDetailActivity.this,
                                    "无感+1", Toast.LENGTH_SHORT).show();
                        } else {
                            ErrorUtils.show(PostDetailActivity.this, result.getErrors());
                        }
                    }
                    dislike.setEnabled(true);
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    ErrorUtils.show(PostDetailActivity.this, t);
                    dislike.setEnabled(true);
                }
            });
            addHttpCall(call);
        } else {
            LikesAndDislikesDialogFragment fragment = new LikesAndDislikesDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString("extra_post_uuid", mPostUuid);
            arguments.putString("tab", "dislikes");
            fragment.setArguments(arguments);
            fragment.show(getSupportFragmentManager(), "LikesAndDislikesDialogFragment");

            dislike.setEnabled(true);
        }
    }

    @Subscribe
    public void onEvent(PostCommentSaveEvent event) {
        mPost.setComment_count(mPost.getComment_count() + 1);
        comment_count.setText(String.valueOf(mPost.getComment_count()));
    }

    @Subscribe
    public void onEvent(final FollowingEvent event) {
        final User user = mPost.getUser();
        if (user != null) {
            user.setFollowed(true);
            if ("event".equals(mPost.getType())) {
                ViewUtils.setAvatarURI(this, user.getAvatar_thumb_url(), avatar_event);
            } else {
                ViewUtils.setAvatarURI(this, user.getAvatar_thumb_url(), avatar);
            }
        }
    }

    @Subscribe
    public void onEvent(final CancelFollowingEvent event) {
        final User user = mPost.getUser();
        if (user != null) {
            user.setFollowed(false);
            if ("event".equals(mPost.getType())) {
                avatar_event.setBackgroundColor(Color.parseColor(user.getAvatar_color()));
            } else {
                avatar.setBackgroundColor(Color.parseColor(user.getAvatar_color()));
            }
        }
    }

    /**
     * Event entries have only a like toggle: each tap sends the same like request, and the local
     * result depends on isLiked when the response arrives.
     */
    public void onClickLikeEvent() {
        final Post post = mPost;

        if (!Auth.checkOrToLogin(this)) {
            return;
        }

        like_layout.setEnabled(false);

        Call<Result> call = API.postLikes(post.getUuid());
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (ErrorUtils.isSuccessful(PostDetailActivity.this, response)) {
                    Result result = response.body();
                    if (result.isSuccess()) {
                        // Already liked means the count drops by one and the flag clears;
                        // otherwise the count rises by one and the flag sets. Either way the
                        // change is broadcast and the view redrawn.
                        if (post.isLiked()) {
                            Toast.makeText(PostDetailActivity.this,
                                    "取消点赞", Toast.LENGTH_SHORT).show();
                            post.setLiked(false);
                            post.setLike_count(post.getLike_count() - 1);
                        } else {
                            Toast.makeText(PostDetailActivity.this,
                                    "点赞成功", Toast.LENGTH_SHORT).show();
                            post.setLiked(true);
                            post.setLike_count(post.getLike_count() + 1);
                        }
                        EventBus.getDefault().post(new PostLikeOrDislikeEvent(post));
                        updateView();
                    } else {
                        ErrorUtils.show(PostDetailActivity.this, result.getErrors());
                    }
                }
                like_layout.setEnabled(true);
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                ErrorUtils.show(PostDetailActivity.this, t);
                like_layout.setEnabled(true);
            }
        });
        addHttpCall(call);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Feeds the image pager one page per post item, reading the post given at construction.
     */
    public static class PostItemAdapter extends FragmentStatePagerAdapter {
        private Post mPost = null;

        public PostItemAdapter(FragmentManager fm, Post post) {
            super(fm);
            mPost = post;
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes straight into the item list, so it must be less than
            // getCount().
            PostItem item = mPost.getItems().get(position);
            return PostItemFragment.newInstance(mPost, item, position);
        }

        @Override
        public int getCount() {
            // The page count is the item list's size; updateView builds this adapter only when
            // that list is non-null.
            return mPost.getItems().size();
        }
    }

    /**
     * One pager page: it shows an item's thumbnail and opens the full-size gallery when tapped.
     */
    public static class PostItemFragment extends BaseFragment {
        @ViewById(R.id.image) private ImageView mImage;

        private Post mPost;
        private PostItem mPostItem;
        private int mPosition = 0;

        /**
         * The post, item and position are stored in the fragment's fields, not in an arguments
         * Bundle.
         */
        public static PostItemFragment newInstance(Post post, PostItem postItem, int position) {
            PostItemFragment fragment = new PostItemFragment();
            fragment.mPost = post;
            fragment.mPostItem = postItem;
            fragment.mPosition = position;
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, 
                @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_post_detail_view_pager_item, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // With no item, the page stays blank and has no click handler.
            if (mPostItem != null) {
                ViewUtils.setImageURI(getActivity(), mPostItem.getImage_thumb_url(), mImage);
                mImage.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), com.dranetor.app.ui.photoview.PhotoViewActivity.class);
                    ArrayList<String> photos = new ArrayList<>();
                    // The gallery receives the full-size URLs of every item in the post, not just
                    // this one, and starts at this page's index, so swiping continues through the
                    // whole post.
                    for (PostItem item : mPost.getItems()) {
                        photos.add(item.getImage_url());
                    }
                    intent.putExtra("extra_photos", photos);
                    intent.putExtra("extra_photos_index", mPosition);
                    startActivity(intent);
                });
            }
        }
    }
}
