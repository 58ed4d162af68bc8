/*
 * Checks the comment list reached from a post's page against a backend started and stopped around
 * each test. setUp creates two accounts and a one-image post by the second, has that author leave
 * one comment, and then logs in as the first account. The test opens the post through
 * PostDetailActivityTest.open and builds PostCommentActivity from the intent the comment button
 * starts. It returns a user as AtFollowingActivity's result to insert a mention, sends a comment,
 * and checks the list, the server's record and the still-open post page.
 */
package com.dranetor.app.ui;

import static com.dranetor.app.ui.PostDetailActivityTest.text;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import server.ApiServer;
import server.PostRoutes;

/** A post's comments from its page: newest first, write one with an @ of a followed user; the post's count follows. */
@RunWith(RobolectricTestRunner.class)
public class PostCommentActivityTest {
    private ApiServer server;
    /**
     * The server-side record, read after the send to count comments.
     */
    private PostRoutes.PostRec post;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.account(server, "13800000001", "secret1", "小明");
        ApiServer.Account other = Backend.account(server, "13800000002", "secret2", "小红");
        synchronized (server) {
            // Records are added while holding the server's monitor.
            post = server.module(PostRoutes.class).addPost(other, "晨雾", 1, null, Collections.singletonList("http://x/1.jpg"));
        }
        Backend.login("13800000002", "secret2");
        // The author comments first, so the list opens with one comment.
        ApiClient.getService().createPostComment(post.uuid, "好看").execute();
        // All later calls, including the test's, act as the first account.
        Backend.login("13800000001", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void readAndWriteCommentsWithAnAt() throws Exception {
        PostDetailActivity detail = PostDetailActivityTest.open(post);
        // The post page shows the one comment written in setUp.
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.comment_count));
        detail.findViewById(R.id.btn_comment).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PostCommentActivity.class.getName(), intent.getComponent().getClassName());

        PostCommentActivity a = Robolectric.buildActivity(PostCommentActivity.class, intent).setup().get();
        // Two items, the count header and the one comment; the child count is awaited too so both
        // rows are laid out before they are read.
        waitUntil(() -> a.getItemCount() == 2 && a.getRecyclerView().getChildCount() == 2);
        assertEquals("1个评论", text(a.getRecyclerView().getChildAt(0), R.id.tv_comment_count));
        assertEquals("好看", text(a.getRecyclerView().getChildAt(1), R.id.content));
        // The only comment is floor 1.
        assertEquals("1楼", text(a.getRecyclerView().getChildAt(1), R.id.floor));

        // @ someone one follows
        a.findViewById(R.id.btn_at).performClick();
        ShadowActivity.IntentForResult at = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AtFollowingActivity.class.getName(), at.intent.getComponent().getClassName());
        // The author's user JSON is fetched from the server in the form the @ picker returns it
        // under "extra_user".
        String user = ApiClient.getService().getUserInfo(post.user).execute().body().getData().toJSONString();
        shadowOf(a).receiveResult(at.intent, Activity.RESULT_OK, new Intent().putExtra("extra_user", user));
        EditText content = (EditText) a.findViewById(R.id.edit_content);
        // The picked nickname is inserted with a leading @ and a trailing space, so typed text
        // follows it.
        assertEquals("@小红 ", content.getText().toString());

        content.append("你拍的吗");
        a.findViewById(R.id.btn_send).performClick();
        // The new comment shows at position 1, just under the header, because the list is newest
        // first.
        waitUntil(() -> a.getItemCount() == 3 && "@小红 你拍的吗".equals(text(a.getRecyclerView().getChildAt(1), R.id.content)));
        // Being the second comment, it is floor 2 even though it is listed first.
        assertEquals("2楼", text(a.getRecyclerView().getChildAt(1), R.id.floor));
        assertEquals("2个评论", text(a.getRecyclerView().getChildAt(0), R.id.tv_comment_count));
        // The input is emptied after a successful send.
        assertEquals("", content.getText().toString());
        assertEquals(2, post.comments.size());
        // PostCommentSaveEvent brought the count to the post's page
        assertEquals("2", text(detail.getWindow().getDecorView(), R.id.comment_count));
    }
}
