/*
 * Paged comment list for one post, with the post itself as the first row and an input bar for
 * writing a comment. The ListActivity base drives loading. onLoadInBackground fetches the
 * requested page with a blocking execute(). On the first page, onLoadComplete resets the items and
 * inserts an empty PostComment at index 0, so adapter positions line up with the head row. Sending
 * a comment posts it, raises the local post's comment count, posts PostCommentSaveEvent and
 * reloads from page 1. The @ button opens AtFollowingActivity and appends the chosen name to the
 * input.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.PostCommentSaveEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.PostComment;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.PostCommentViewHolder;
import com.dranetor.app.util.ErrorUtils;

import java.util.ArrayList;

import cn.ixrira.util.Keyboard;
import org.greenrobot.eventbus.EventBus;
import org.ixrira.annotation.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 作品的评论 (最新的在前, 分页), 第一行是作品; 写评论, @关注的人 (AtFollowingActivity); 发出后 PostCommentSaveEvent.
 * extras: extra_post_id, extra_post_uuid, extra_post (JSON)
 */
public class PostCommentActivity extends ListActivity<PostCommentViewHolder, PostComment, Result<ArrayList<PostComment>>>
        implements PostCommentViewHolder.OnCommentPageClickListener {

    private static final int VIEW_TYPE_HEAD = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int REQUEST_AT_USER = 1;

    @ViewById(R.id.edit_content)
    private EditText mContent;
    @ViewById(R.id.btn_at)
    private Button mAt;
    @ViewById(R.id.btn_send)
    private Button mSend;

    private String mPostUuid;
    /**
     * Used only for the head row and the local comment count, and the count update checks it for
     * null.
     */
    private Post mPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comment);

        mPostUuid = getIntent().getStringExtra("extra_post_uuid");
        mPost = Post.parse(getIntent().getStringExtra("extra_post"));

        mAt.setOnClickListener(v -> onClickAtUser(mContent));
        mSend.setOnClickListener(v -> sendComment());
        initLoader();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 always gets the head layout. This relies on the placeholder that
        // onLoadComplete puts at index 0.
        return position == 0 ? VIEW_TYPE_HEAD : VIEW_TYPE_ITEM;
    }

    @Override
    public PostCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType == VIEW_TYPE_HEAD
                ? R.layout.activity_post_comment_head : R.layout.activity_post_comment_list_item, parent, false);
        return new PostCommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PostCommentViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position == 0) {
            holder.bindHead(mPost, this);
        } else {
            // Positions include the placeholder, so the comment at position n is item n of the
            // source, and item 0 is never bound as a comment.
            holder.bind(getItem(position), this);
        }
    }

    @Override
    public Result<ArrayList<PostComment>> onLoadInBackground() throws Exception {
        // When the HTTP response has no body, null reaches onLoadComplete. An exception from
        // execute() is left for the base class to handle.
        Response<Result<ArrayList<PostComment>>> response = API.listPostComments(mPostUuid, getRequestPage()).execute();
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<PostComment>> data) {
        // A null result leaves the current items as they are, but still ends the refresh below.
        if (data != null) {
            setPagination(data.getPagination());
            // Clearing happens only on the first page, so a refresh replaces the list while later
            // pages append. For example, a first page of 20 comments gives 21 items.
            if (isFirstPage()) {
                getItemsSource().clear();
                // placeholder item for the post row
                getItemsSource().add(new PostComment());
            }
            // If the first page fails on the server, the list still holds the placeholder, so the
            // post row stays visible.
            if (data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
        }
        // Called on every path so the base class leaves its refreshing state.
        super.onRefreshComplete();
    }

    private void sendComment() {
        if (!Auth.checkOrToLogin(this)) {
            return;
        }
        String content = mContent.getText().toString().trim();
        if (content.isEmpty()) {
            Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled until the request ends, so a double tap cannot send the same
        // comment twice. Every callback path enables it again.
        mSend.setEnabled(false);
        Call<Result<PostComment>> call = API.createPostComment(mPostUuid, content);
        call.enqueue(new Callback<Result<PostComment>>() {
            @Override
            public void onResponse(Call<Result<PostComment>> call, Response<Result<PostComment>> response) {
                if (ErrorUtils.isSuccessful(PostCommentActivity.this, response)) {
                    Result<PostComment> result = response.body();
                    if (result.isSuccess()) {
                        mContent.setText("");
                        Keyboard.hideSoftInput(mContent);
                        if (mPost != null) {
                            // Only the local copy changes, which lets the head row show the new
                            // count after the refresh without refetching the post.
                            mPost.setComment_count(mPost.getComment_count() + 1);
                        }
                        EventBus.getDefault().post(new PostCommentSaveEvent());
                        // Reloading from page 1 puts the new comment at the top, since the list is
                        // newest first.
                        onRefresh();
                    } else {
                        ErrorUtils.show(PostCommentActivity.this, result.getErrors());
                    }
                }
                mSend.setEnabled(true);
            }

            @Override
            public void onFailure(Call<Result<PostComment>> call, Throwable t) {
                ErrorUtils.show(PostCommentActivity.this, t);
                mSend.setEnabled(true);
            }
        });
        addHttpCall(call);
    }

    @Override
    public void onClickComment(PostComment postComment) {
        // Only focuses the input and opens the keyboard. The tapped comment is not used.
        mContent.requestFocus();
        Keyboard.showSoftInput(mContent);
    }

    @Override
    public void onClickAvatar(User user, int layoutPosition, int adapterPosition) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("extra_user_id", user.getId());
        intent.putExtra("extra_user", user.toJSONString());
        startActivity(intent);
    }

    @Override
    public void onClickAtUser(TextView textView) {
        if (Auth.checkOrToLogin(this)) {
            startActivityForResult(new Intent(this, AtFollowingActivity.class), REQUEST_AT_USER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name goes at the end of the text, not at the cursor, followed by a space so typing
        // can continue.
        if (requestCode == REQUEST_AT_USER && resultCode == RESULT_OK && data != null) {
            User user = User.parse(data.getStringExtra("extra_user"));
            if (user != null) {
                mContent.append("@" + user.getName() + " ");
                mContent.requestFocus();
            }
        }
    }
}
