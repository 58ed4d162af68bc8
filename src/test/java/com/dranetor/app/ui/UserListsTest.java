/*
 * Drives the following, followers, posts and @-picker list screens against a fresh local ApiServer
 * with three accounts, logged in as the first. Follow relations and posts are written to the
 * server's Account objects under its lock before a screen opens. An Intent without extra_user_id
 * opens one's own list; one with it opens that user's list. Checks go through list(), which waits
 * for the expected count and a bound first row, and through row(), which reads views in that first
 * row and the Intents its buttons start.
 */
package com.dranetor.app.ui;

import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.event.FollowingEvent;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.recycler.ListActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.ApiServer;
import server.PostRoutes;

/** A user's posts, followers and following (one's own, as the "me" tab opens them, and another's), the @ picker. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {
    private ApiServer server;
    /**
     * Three accounts, so a list can show both a followed user and one who is not followed, and
     * follow edges can run in a chain.
     */
    private ApiServer.Account me, other, third;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        me = Backend.account(server, "13800000001", "secret1", "小明");
        other = Backend.account(server, "13800000002", "secret2", "小红");
        third = Backend.account(server, "13800000003", "secret3", "小刚");
        Backend.login("13800000001", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for the exact count and for a bound holder at position 0. A matching count can come
     * before layout, and row() needs the holder.
     */
    private <A extends ListActivity<?, ?, ?>> A list(Class<A> type, Intent intent, int count) throws InterruptedException {
        A a = Robolectric.buildActivity(type, intent).setup().get();
        waitUntil(() -> a.getItemCount() == count && a.getRecyclerView().findViewHolderForAdapterPosition(0) != null);
        return a;
    }

    /**
     * Reads only the first row. It would fail with a NullPointerException if that row were not
     * bound, which list() rules out.
     */
    private static View row(ListActivity<?, ?, ?> a, int id) {
        return a.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void postsFollowersAndFollowing() throws Exception {
        // The edges: the first account follows the second, the third follows the first, and the
        // second follows the third. So each of the four lists opened below has exactly one row.
        synchronized (server) {
            me.following.add(other.id);
            third.following.add(me.id);
            other.following.add(third.id);
            server.module(PostRoutes.class).addPost(other, "夜色", 1, null, new ArrayList<>());
        }
        UserFollowingActivity mine = list(UserFollowingActivity.class, new Intent(), 1);
        assertEquals("我关注的人", mine.getTitle().toString());
        assertEquals("小红", text(row(mine, R.id.name)));
        row(mine, R.id.btn_action).performClick();
        Intent chat = shadowOf(mine).getNextStartedActivity();
        assertEquals(PrivateMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other.id, User.parse(chat.getStringExtra("extra_user")).getId());

        // extra_is_other_user is passed as given, next to the id of the user whose lists are
        // shown.
        Intent ofOther = new Intent().putExtra("extra_user_id", other.id).putExtra("extra_is_other_user", 2);
        UserFollowingActivity theirs = list(UserFollowingActivity.class, ofOther, 1);
        assertEquals("ta的关注", theirs.getTitle().toString());
        // The second account's following is the third, whom the logged-in account does not follow.
        // So the name is hidden and the action button offers a follow.
        assertEquals("匿名用户", text(row(theirs, R.id.name)));
        assertEquals("关注", text(row(theirs, R.id.btn_action)));
        // Following from someone else's list opens that user's page with the flag that shows the
        // follow dialog, rather than following in place.
        row(theirs, R.id.btn_action).performClick();
        Intent follow = shadowOf(theirs).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals(third.id, follow.getIntExtra("extra_user_id", 0));
        assertTrue(follow.getBooleanExtra("extra_show_follow_dialog", false));

        UserFollowersActivity myFans = list(UserFollowersActivity.class, new Intent(), 1);
        assertEquals("我的粉丝", myFans.getTitle().toString());
        // One's own follower here is the third account, not followed back, so it is also shown
        // anonymous; the second account's follower is the logged-in user, shown by name.
        assertEquals("匿名用户", text(row(myFans, R.id.name)));
        UserFollowersActivity theirFans = list(UserFollowersActivity.class, ofOther, 1);
        assertEquals("小明", text(row(theirFans, R.id.name)));

        // The posts list needs only the user id; tapping the one post row opens the post's detail.
        UserPostsActivity posts = list(UserPostsActivity.class, new Intent().putExtra("extra_user_id", other.id), 1);
        assertEquals("夜色", text(row(posts, R.id.content)));
        posts.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PostDetailActivity.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());
    }

    /** A follow on a user's page (its FollowingEvent) reaches one's own following list: a new user joins it once. */
    @Test
    public void aFollowJoinsMyFollowingOnce() throws Exception {
        synchronized (server) {
            me.following.add(other.id);
        }
        // The list starts with the one followed user.
        UserFollowingActivity mine = list(UserFollowingActivity.class, new Intent(), 1);
        // The third account is posted first and the already listed account second. A count of 2
        // then shows the duplicate was dropped, and the order shows the new user was appended
        // after the existing row. No wait follows the posts; the count is read directly.
        EventBus.getDefault().post(new FollowingEvent(User.parse(server.userJson(third, me).toString())));
        EventBus.getDefault().post(new FollowingEvent(User.parse(server.userJson(other, me).toString())));
        assertEquals(2, mine.getItemCount());
        assertEquals(other.id, mine.getItem(0).getId());
        assertEquals(third.id, mine.getItem(1).getId());
    }

    @Test
    public void atFollowingReturnsThePickedUser() throws Exception {
        synchronized (server) {
            me.following.add(other.id);
        }
        AtFollowingActivity a = list(AtFollowingActivity.class, new Intent(), 1);
        assertEquals("小红", text(row(a, R.id.name)));
        // Tapping a row picks that user: the activity sets RESULT_OK with the serialized user and
        // finishes.
        a.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(other.id, User.parse(shadowOf(a).getResultIntent().getStringExtra("extra_user")).getId());
        assertTrue(a.isFinishing());
    }
}
