/*
 * Shows a paged list of posts and keeps its rows in step with events posted on the EventBus. A
 * loader fetches one page on a background thread in onLoadInBackground, and onLoadComplete merges
 * it into the base list's items, using the set of post IDs to drop posts already shown. Subscriber
 * methods patch rows in place when an author is followed or unfollowed, a post is created, deleted
 * or edited, or its like counts change. Like and dislike taps either send an asynchronous request
 * or open a dialog, and every path ends by enabling the row's buttons again.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.CancelFollowingEvent;
import com.dranetor.app.event.FollowingEvent;
import com.dranetor.app.event.PostEvent;
import com.dranetor.app.event.PostLikeOrDislikeEvent;
import com.dranetor.app.event.SubscribeEvent;
import com.dranetor.app.event.UserAuthEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Category;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.recycler.ListFragment;
import com.dranetor.app.ui.vh.PostNormalViewHolder;
import com.dranetor.app.util.ErrorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.ixrira.annotation.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The generic arguments fix the row holder, the item type, and the type that onLoadInBackground
 * returns and onLoadComplete receives.
 */
public class HomePostNormalFragment extends ListFragment<
        PostNormalViewHolder, Post, Result<ArrayList<Post>>>
        implements PostNormalViewHolder.OnPostItemClickListener {

    private static final String TAG = HomePostNormalFragment.class.getSimpleName();
    /**
     * Bound through the annotation rather than findViewById, and given its click handler in
     * onViewCreated.
     */
    @ViewById(R.id.fab)
    private FloatingActionButton fab;

    /**
     * Reassigned on every bind, so it holds whichever row was bound last, not any particular row.
     */
    private PostNormalViewHolder viewHolder;

    // 因为刷新的分页重复，用set来存帖子ID来判断
    private Set<Integer> set = new HashSet<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so the bus drops its reference
        // to this fragment when the fragment is destroyed.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_post_normal, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button jumps straight to the first row. The first page load starts only after the
        // view exists.
        fab.setOnClickListener(v -> getRecyclerView().scrollToPosition(0));
        initLoader();

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(final UserAuthEvent event) {
        // Any change in login state reloads the list from the first page.
        firstRefresh();
    }

    @Subscribe
    public void onEvent(final SubscribeEvent event) {
        firstRefresh();
    }

    @Subscribe
    public void onEvent(FollowingEvent followingEvent) {
        User user = followingEvent.getUser();
        if (user != null) {
            // There is no break, because one author can have several posts in the list. If rows 0
            // and 3 share that author, both are flagged and redrawn.
            for (int i = 0; i < getItemsSource().size(); i++) {
                if (getItem(i).getUser_id() == user.getId()) {
                    getItem(i).getUser().setFollowed(true);
                    getAdapter().notifyItemChanged(i);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(CancelFollowingEvent cancelFollowingEvent) {
        User user = cancelFollowingEvent.getUser();
        if (user != null) {
            // Mirrors the follow handler: every post by this author is marked unfollowed and its
            // row is redrawn.
            for (int i = 0; i < getItemsSource().size(); i++) {
                if (getItem(i).getUser_id() == user.getId()) {
                    getItem(i).getUser().setFollowed(false);
                    getAdapter().notifyItemChanged(i);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(PostEvent event) {
        switch (event.getAction()) {
            // Post create
            case PostEvent.ACTION_CREATED:
                // Recording the ID makes a later page that contains this post skip it in
                // onLoadComplete. The post itself is appended to the end of the items before the
                // list scrolls up and refreshes.
                if (!set.contains(event.getPostId())) {
                    set.add(event.getPostId());
                }
                getItemsSource().add(event.getPost());
                scrollToTop();
                onRefresh();
                break;

            // Post delete
            case PostEvent.ACTION_DELETED:
                // Removes only the first row whose ID matches and then stops. The ID also leaves
                // the set, so a later reload can show that post again.
                for (int i = 0; i < getItemsSource().size(); i++) {
                    Post deletedPost = getItem(i);
                    if (event.getPostId() != deletedPost.getId()) {
                        continue;
                    }
                    getItemsSource().remove(i);
                    if (set.contains(event.getPostId())) {
                        set.remove(event.getPostId());
                    }
                    break;
                }
                getAdapter().notifyDataSetChanged();
                break;

            // Post update
            case PostEvent.ACTION_UPDATED:
                // Swaps the edited post in at the same index, so its position stays put. The set
                // needs no change, because the ID is unchanged.
                for (int i = 0; i < getItemsSource().size(); i++) {
                    Post oldPost = getItem(i);
                    if (event.getPostId() != oldPost.getId()) {
                        continue;
                    }
                    getItemsSource().remove(i);
                    getItemsSource().add(i, event.getPost());
                    getAdapter().notifyItemChanged(i);
                    break;
                }
                break;
        }
    }


    @Subscribe
    public void onEvent(PostLikeOrDislikeEvent postLikeOrDislikeEvent) {
        // Only the four like and dislike fields are copied into the list's own Post object. The
        // rest of that row's data is left untouched.
        int postId = postLikeOrDislikeEvent.getPost().getId();
        for (int i = 0; i < getItemsSource().size(); i++) {
            if (postId != getItem(i).getId()) {
                continue;
            }
            Post post = postLikeOrDislikeEvent.getPost();
            if (post != null) {
                getItem(i).setLike_count(post.getLike_count());
                getItem(i).setLiked(post.isLiked());
                getItem(i).setDislike_count(post.getDislike_count());
                getItem(i).setDisliked(post.isDisliked());
                getAdapter().notifyItemChanged(i);
            }
            break;
        }
    }

    @Override
    public PostNormalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_home_post_normal_list_item, parent, false);
        // The holder is given the activity along with the inflated row view.
        return new PostNormalViewHolder(getActivity(), itemView);
    }

    @Override
    public void onBindViewHolder(PostNormalViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        viewHolder = holder;
        // Passing this as the listener routes the avatar, category, location, like and dislike
        // taps back to the handlers below.
        viewHolder.bind(getItem(position), this);
    }


    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {

        Post post = getItem(position);

        // The detail screen receives the post's ID, its UUID and a JSON copy of the whole post.
        Intent intent = new Intent(getActivity(), PostDetailActivity.class);
        intent.putExtra("extra_post_id", post.getId());
        intent.putExtra("extra_post_uuid", post.getUuid());
        intent.putExtra("extra_post", post.toJSONString());
        startActivity(intent);

    }

    @Override
    public Result<ArrayList<Post>> onLoadInBackground() throws Exception {
        // getRequestPage picks which page to fetch. execute blocks, which is fine on the loader's
        // background thread. The body can be null on an unsuccessful response, which
        // onLoadComplete checks for.
        Call<Result<ArrayList<Post>>> call = API.listPosts(getRequestPage(), null);
        Response<Result<ArrayList<Post>>> response = call.execute();
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Post>> data) {

        if (data != null) {
            // Pagination is stored first so that isFirstPage describes the page just loaded. On
            // the first page, the items and the ID set are cleared together, keeping them in step.
            setPagination(data.getPagination());
            if (isFirstPage()) {
                getItemsSource().clear();
                set.clear();
            }
            if (data.isSuccess()) {
                ArrayList<Post> postList = data.getData();
                for (Post post : postList) {
                    // Example: page 1 showed IDs 10 and 11, and the server shifts so page 2
                    // returns 11, 12 and 13. Only 12 and 13 are added.
                    if (!set.contains(post.getId())) {
                        set.add(post.getId());
                        getItemsSource().add(post);
                    }
                }
            }
        }
        // Called even when data is null, so the refresh state always ends.
        super.onRefreshComplete();
    }


    @Override
    public void onClickAvatar(User user, int layoutPosition, int adapterPosition) {
        // A null user is ignored, so no screen opens.
        if (user != null) {
            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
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
        // If the user is not logged in, the row's buttons are enabled again before returning, and
        // no request is sent.
        if (!Auth.checkOrToLogin(getActivity())) {
            EnableButtons(adapterPosition);
            return;
        }

        // A tap sends a like only when the post has neither a like nor a dislike. Otherwise it
        // opens the list of likes.
        if (!post.isLiked() && !post.isDisliked()) {
            Call<Result> call = API.postLikes(post.getUuid());
            call.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    // When the response is judged unsuccessful, the buttons are re-enabled and the
                    // post is left unchanged.
                    if (!ErrorUtils.isSuccessful(getActivity(), response)) {
                        EnableButtons(adapterPosition);
                        return;
                    }
                    Result result = response.body();
                    // On success, the same Post object the row shows is changed in place. The
                    // count is raised locally, for example from 4 to 5, instead of being fetched
                    // again. The row is then redrawn by the position captured when it was tapped.
                    if (result.isSuccess()) {
                        post.setLiked(true);
                        post.setLike_count(post.getLike_count() + 1);
                        getAdapter().notifyItemChanged(adapterPosition);
                        Toast.makeText(getActivity(), "有创意+1", Toast.LENGTH_SHORT).show();
                    } else {
                        ErrorUtils.show(getActivity(), result.getErrors());
                    }
                    EnableButtons(adapterPosition);
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    EnableButtons(adapterPosition);
                    ErrorUtils.show(getActivity(), t);
                }
            });
            // The call is handed to the base class after it has been enqueued.
            addHttpCall(call);
        } else {
            LikesAndDislikesDialogFragment likesAndDislikesDialogFragment = new LikesAndDislikesDialogFragment();
            Bundle args = new Bundle();
            args.putString("extra_post_uuid", post.getUuid());
            // The "tab" argument selects the likes list in the dialog.
            args.putString("tab", "likes");
            likesAndDislikesDialogFragment.setArguments(args);
            likesAndDislikesDialogFragment.show(getActivity().getSupportFragmentManager(), "LikesAndDislikesDialogFragment");
            EnableButtons(adapterPosition);
        }
    }

    @Override
    public void onClickDislike(Post post, int layoutPosition, int adapterPosition) {
        if (!Auth.checkOrToLogin(getActivity())) {
            EnableButtons(adapterPosition);
            return;
        }

        // Follows the same rules as onClickLike, but uses the dislike endpoint, the dislike fields
        // and the "dislikes" tab.
        if (!post.isLiked() && !post.isDisliked()) {
            Call<Result> call = API.postDislikes(post.getUuid());
            call.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    if (!ErrorUtils.isSuccessful(getActivity(), response)) {
                        EnableButtons(adapterPosition);
                        return;
                    }
                    Result result = response.body();
                    if (result.isSuccess()) {
                        // Marks the post as disliked and raises its dislike count by one, for
                        // example from 2 to 3.
                        post.setDisliked(true);
                        post.setDislike_count(post.getDislike_count() + 1);
                        getAdapter().notifyItemChanged(adapterPosition);
                        Toast.makeText(getActivity(), "无感+1", Toast.LENGTH_SHORT).show();
                    } else {
                        ErrorUtils.show(getActivity(), result.getErrors());
                    }
                    EnableButtons(adapterPosition);
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    EnableButtons(adapterPosition);
                    ErrorUtils.show(getActivity(), t);
                }
            });
            addHttpCall(call);
        } else {
            LikesAndDislikesDialogFragment likesAndDislikesDialogFragment = new LikesAndDislikesDialogFragment();
            Bundle args = new Bundle();
            args.putString("extra_post_uuid", post.getUuid());
            args.putString("tab", "dislikes");
            likesAndDislikesDialogFragment.setArguments(args);
            likesAndDislikesDialogFragment.show(getActivity().getSupportFragmentManager(), "LikesAndDislikesDialogFragment");
            EnableButtons(adapterPosition);
        }
    }

    /**
     * Called on every exit path of the like and dislike handlers, including failures and the
     * dialog branch.
     */
    private void EnableButtons(int adapterPosition) {
        // the tapped row's holder; none when it is off screen, and binding it again enables its buttons
        PostNormalViewHolder holder = (PostNormalViewHolder) getRecyclerView().findViewHolderForAdapterPosition(adapterPosition);
        if (holder == null) {
            return;
        }
        // Enables the three layouts that take like and dislike taps.
        holder.event_like_layout.setEnabled(true);
        holder.like_layout.setEnabled(true);
        holder.dislike_layout.setEnabled(true);
    }

    public void scrollToTop() {
        // Public so that other code can return the list to its first row, as the post-created
        // event does.
        getRecyclerView().scrollToPosition(0);
    }
}
