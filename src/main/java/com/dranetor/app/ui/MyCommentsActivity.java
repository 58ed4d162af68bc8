/*
 * Paged list of the current user's comments. Each page is fetched in the background with
 * listMyComments for the current request page and merged into the items source, then the refresh
 * is ended. Tapping a row opens the commented post's detail screen with its id, uuid and JSON. A
 * long press copies the comment text to the clipboard. onCreate sets the layout before it starts
 * the loader.
 */
package com.dranetor.app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.PostComment;
import com.dranetor.app.ui.base.recycler.ListActivity;
import com.dranetor.app.ui.vh.MyCommentViewHolder;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * 我的评论: 点开评论的创意, 长按复制评论
 */
public class MyCommentsActivity extends ListActivity<MyCommentViewHolder, PostComment, Result<ArrayList<PostComment>>>
        implements MyCommentViewHolder.OnLongClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_post);
        initLoader();
    }

    @Override
    public MyCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_comments_list_item, parent, false);
        return new MyCommentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyCommentViewHolder holder, int position) {
        // Calls super first, so the base binding runs before this holder receives its item and the
        // long-click listener.
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position), this);
    }

    @Override
    protected void onListItemClick(RecyclerView rv, View v, int position, long id) {
        // A comment with no attached post ignores the tap.
        Post post = getItem(position).getPost();
        if (post != null) {
            Intent intent = new Intent(this, PostDetailActivity.class);
            intent.putExtra("extra_post_id", post.getId());
            intent.putExtra("extra_post_uuid", post.getUuid());
            intent.putExtra("extra_post", post.toJSONString());
            startActivity(intent);
        }
    }

    @Override
    public void onLongClick(PostComment postComment, int layoutPosition, int adapterPosition) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip. The label is only metadata; the text that gets pasted
        // is the comment content.
        clipboard.setPrimaryClip(ClipData.newPlainText("comment", postComment.getContent()));
        Toast.makeText(this, "评论已复制", Toast.LENGTH_SHORT).show();
    }

    @Override
    public Result<ArrayList<PostComment>> onLoadInBackground() throws Exception {
        Response<Result<ArrayList<PostComment>>> response = API.listMyComments(getRequestPage()).execute();
        // Retrofit's body() is null for a non-2xx response, and onLoadComplete treats that as no
        // data.
        return response.body();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<PostComment>> data) {
        // A null result skips the merge and keeps the current rows.
        if (data != null) {
            setPagination(data.getPagination());
            // On a first page the old rows are cleared even when the server reports failure. Later
            // pages keep their rows and append only on success.
            if (isFirstPage()) {
                getItemsSource().clear();
            }
            if (data.isSuccess()) {
                getItemsSource().addAll(data.getData());
            }
        }
        // Reached for null and failed results too, so the refreshing state is ended on every load.
        super.onRefreshComplete();
    }
}
