/*
 * Hub screen listing six notification categories, each with an unread badge. onCreate makes each
 * row open its category's activity. onResume fetches the counts every time the screen becomes
 * visible, so the numbers are reloaded after returning from a category. A successful fetch fills
 * each badge through show() and posts the total unread count as a NotificationCountEvent.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.NotificationCountEvent;
import com.dranetor.app.model.NotificationCount;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.ErrorUtils;

import org.greenrobot.eventbus.EventBus;
import org.ixrira.annotation.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 通知: @我的, 评论, 赞, 新粉丝, 系统消息, 私信, 各自的未读数 (回到本页时刷新, 并发出 NotificationCountEvent)
 */
public class NotificationActivity extends BaseActivity {

    @ViewById(R.id.unread_at_me)
    private TextView mAtMe;
    @ViewById(R.id.unread_comments)
    private TextView mComments;
    @ViewById(R.id.unread_like)
    private TextView mLike;
    @ViewById(R.id.unread_new_followers)
    private TextView mNewFollowers;
    @ViewById(R.id.unread_system)
    private TextView mSystem;
    @ViewById(R.id.unread_conversation)
    private TextView mConversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        open(R.id.row_at_me, NotificationAtMeActivity.class);
        open(R.id.row_comments, NotificationCommentsActivity.class);
        open(R.id.row_like, NotificationLikeActivity.class);
        open(R.id.row_new_followers, NotificationNewFollowersActivity.class);
        open(R.id.row_system, NotificationSystemMessagesActivity.class);
        open(R.id.row_conversation, NotificationConversationActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume rather than onCreate, so the counts are fetched again every time the
        // user comes back to this screen.
        loadCount();
    }

    private void open(int rowId, final Class<?> cls) {
        // The lambda captures cls. Each row starts its activity with no extras.
        findViewById(rowId).setOnClickListener(v -> startActivity(new Intent(this, cls)));
    }

    private void loadCount() {
        Call<Result<NotificationCount>> call = API.getNotificationCount();
        call.enqueue(new Callback<Result<NotificationCount>>() {
            @Override
            public void onResponse(Call<Result<NotificationCount>> call, Response<Result<NotificationCount>> response) {
                if (ErrorUtils.isSuccessful(NotificationActivity.this, response)) {
                    Result<NotificationCount> result = response.body();
                    if (result.isSuccess()) {
                        NotificationCount count = result.getData();
                        show(mAtMe, count.getPost_at_unread_count());
                        show(mComments, count.getPost_comment_unread_count());
                        show(mLike, count.getPost_like_unread_count());
                        show(mNewFollowers, count.getUser_follow_unread_count());
                        show(mSystem, count.getSystem_unread_count());
                        show(mConversation, count.getPrivate_message_unread_count());
                        // The total is the server's all_unread_count field, not a sum of the six
                        // values shown.
                        EventBus.getDefault().post(new NotificationCountEvent(count.getAll_unread_count()));
                    } else {
                        ErrorUtils.show(NotificationActivity.this, result.getErrors());
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<NotificationCount>> call, Throwable t) {
                // After a failure the badges keep their previous values.
                ErrorUtils.show(NotificationActivity.this, t);
            }
        });
        addHttpCall(call);
    }

    /**
     * Zero or a negative count hides the badge. For example, 3 shows "3" and 0 hides it.
     */
    private static void show(TextView unread, int count) {
        unread.setText(String.valueOf(count));
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
