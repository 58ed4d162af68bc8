/*
 * Shows, in a dialog, the users who reacted to one post, with two tabs that switch between the
 * likes list and the dislikes list. onCreate reads the post uuid and tab from the arguments and
 * registers on the EventBus. onViewCreated sets up the list and calls load(1), which keeps
 * fetching pages into mUsers until the pagination reports the last page. A follow or unfollow tap
 * goes through relationship(), which posts FollowingEvent or CancelFollowingEvent. This fragment
 * also subscribes to those events, so setFollowed updates matching rows whether the change started
 * here or on another screen.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.CancelFollowingEvent;
import com.dranetor.app.event.FollowingEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.BaseDialogFragment;
import com.dranetor.app.ui.vh.LikesAndDislikesViewHolder;
import com.dranetor.app.util.ErrorUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.ixrira.annotation.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 觉得一个作品"有创意"(likes) 或"无感"(dislikes) 的人; 参数 extra_post_uuid, tab ("likes" / "dislikes").
 * 可以关注 (需付费关注的人到其主页去关注) 或取消关注, 点头像或名字看其主页
 */
public class LikesAndDislikesDialogFragment extends BaseDialogFragment
        implements LikesAndDislikesViewHolder.OnClickFollowListener {

    @ViewById(R.id.tabs)
    private RadioGroup mTabs;
    @ViewById(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.empty)
    private TextView mEmpty;

    /**
     * Backing list for the adapter. Each page callback appends to it, and a tab switch clears it.
     */
    private final List<User> mUsers = new ArrayList<>();
    private String mPostUuid;
    /**
     * Either "likes" or "dislikes", and it picks the endpoint in load(). Any value other than
     * "dislikes" is treated as likes.
     */
    private String mTab;
    /**
     * The latest list request, kept so that the next load() can cancel it before starting another.
     */
    private Call<Result<ArrayList<User>>> mCall;

    /**
     * The adapter reads mUsers directly, so every change to mUsers has to be followed by a notify
     * call before the list redraws.
     */
    private final RecyclerView.Adapter<LikesAndDislikesViewHolder> mAdapter =
            new RecyclerView.Adapter<LikesAndDislikesViewHolder>() {
                @Override
                public LikesAndDislikesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new LikesAndDislikesViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_likes_and_dislikes_list_item, parent, false));
                }

                @Override
                public void onBindViewHolder(LikesAndDislikesViewHolder holder, int position) {
                    // Passing the fragment as the listener routes each row's follow, unfollow and
                    // user taps to the OnClickFollowListener methods below.
                    holder.bind(mUsers.get(position), LikesAndDislikesDialogFragment.this);
                }

                @Override
                public int getItemCount() {
                    return mUsers.size();
                }
            };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        mPostUuid = getArguments().getString("extra_post_uuid");
        // Falls back to "likes" when the caller gave no tab.
        mTab = getArguments().getString("tab", "likes");
        // Stays registered until onDestroy, so follow changes made on other screens also reach
        // this list.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_likes_and_dislikes_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        // The tab is checked before the listener is attached, so picking the initial tab does not
        // start a second load next to the one below.
        mTabs.check("dislikes".equals(mTab) ? R.id.tab_dislikes : R.id.tab_likes);
        // A tab switch empties the list and restarts at page 1. load() cancels any request still
        // running for the old tab.
        mTabs.setOnCheckedChangeListener((group, checkedId) -> {
            mTab = checkedId == R.id.tab_dislikes ? "dislikes" : "likes";
            mUsers.clear();
            mAdapter.notifyDataSetChanged();
            load(1);
        });
        load(1);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** 取一页, 有下一页时接着取 */
    private void load(int page) {
        // Without this cancel, a late page from the previous tab could be appended into mUsers
        // after the switch.
        if (mCall != null) {
            mCall.cancel();
        }
        mCall = "dislikes".equals(mTab) ? API.listPostDislikes(mPostUuid, page) : API.listPostLikes(mPostUuid, page);
        mCall.enqueue(new Callback<Result<ArrayList<User>>>() {
            @Override
            public void onResponse(Call<Result<ArrayList<User>>> call, Response<Result<ArrayList<User>>> response) {
                if (ErrorUtils.isSuccessful(getActivity(), response)) {
                    Result<ArrayList<User>> result = response.body();
                    if (result.isSuccess()) {
                        mUsers.addAll(result.getData());
                        mAdapter.notifyDataSetChanged();
                        // Pages are chained one after another. For example, current_page 1 with
                        // last_page 3 goes on to load pages 2 and 3, appending each. A missing
                        // pagination stops after the current page.
                        if (result.getPagination() != null
                                && result.getPagination().getCurrent_page() < result.getPagination().getLast_page()) {
                            load(page + 1);
                        }
                    } else {
                        ErrorUtils.show(getActivity(), result.getErrors());
                    }
                }
                // Runs after every HTTP response, successful or not, so the empty label follows
                // mUsers. A network failure goes to onFailure and leaves the label as it was.
                mEmpty.setVisibility(mUsers.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<Result<ArrayList<User>>> call, Throwable t) {
                ErrorUtils.show(getActivity(), t);
            }
        });
        addHttpCall(mCall);
    }

    @Override
    public void onClickFollow(User user) {
        if (!Auth.checkOrToLogin(getActivity())) {
            return;
        }
        // A positive follow price cannot be handled in place. The detail screen is opened with a
        // flag asking it to show its follow dialog.
        if (user.getFollow_price() > 0) {
            // 付费关注: 在其主页打开关注对话框
            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
            intent.putExtra("extra_user_id", user.getId());
            intent.putExtra("extra_user", user.toJSONString());
            intent.putExtra("extra_show_follow_dialog", true);
            startActivity(intent);
        } else {
            // Free follows go straight to the relationship request.
            relationship(user, "follow");
        }
    }

    @Override
    public void onClickUnfollow(User user) {
        if (Auth.checkOrToLogin(getActivity())) {
            relationship(user, "unfollow");
        }
    }

    @Override
    public void onClickUser(User user) {
        Intent intent = new Intent(getActivity(), UserDetailActivity.class);
        intent.putExtra("extra_user_id", user.getId());
        intent.putExtra("extra_user", user.toJSONString());
        startActivity(intent);
    }

    private void relationship(User user, String action) {
        Call<Result> call = API.userRelationship(user.getId(), action, "");
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (ErrorUtils.isSuccessful(getActivity(), response)) {
                    Result result = response.body();
                    if (result.isSuccess()) {
                        // The row's user changes only after the server confirms. The posted event
                        // also comes back to onEvent here, which syncs every row by id.
                        user.setFollowed("follow".equals(action));
                        EventBus.getDefault().post(user.isFollowed() ? new FollowingEvent(user) : new CancelFollowingEvent(user));
                    } else {
                        ErrorUtils.show(getActivity(), result.getErrors());
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                ErrorUtils.show(getActivity(), t);
            }
        });
        addHttpCall(call);
    }

    @Subscribe
    public void onEvent(FollowingEvent event) {
        setFollowed(event.getUser(), true);
    }

    @Subscribe
    public void onEvent(CancelFollowingEvent event) {
        setFollowed(event.getUser(), false);
    }

    private void setFollowed(User user, boolean followed) {
        for (User u : mUsers) {
            // Rows are matched by id rather than by reference, because the event's user may be a
            // different object from another screen. A null user changes no row, but the list is
            // still refreshed.
            if (user != null && u.getId() == user.getId()) {
                u.setFollowed(followed);
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
