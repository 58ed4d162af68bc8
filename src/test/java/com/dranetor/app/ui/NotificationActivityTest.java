package com.dranetor.app.ui;

import static com.dranetor.app.ui.base.MainLooper.settle;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.api.ApiService;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Conversation;
import com.dranetor.app.ui.base.recycler.ListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.ApiServer;
import server.PostRoutes;

/** Notifications made by others' actions: the hub's unread counts, each list read item by item, the "me" tab's badge; the tab with nobody signed in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private ApiServer server;

    /** Hosts the "me" tab, which has no host of its own. */
    public static class Host extends AppCompatActivity {
        /**
         * The theme is set before super.onCreate so AppCompat finds one of its own themes.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeMineFragment()).commit();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withNobodySignedInTheAvatarOpensNothingAndMissionsAreNotTheProfile() throws Exception {
        // The server is started even though nothing is requested, so that tearDown has one to
        // stop.
        server = Backend.start();
        Auth.setCurrentUser(null);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.findViewById(R.id.avatar).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
        host.findViewById(R.id.btn_my_missions).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("攻城师们正在紧张开发中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countsGoDownAsEachListIsRead() throws Exception {
        server = Backend.start();
        ApiServer.Account me = Backend.account(server, "13800000001", "secret1", "小明");
        ApiServer.Account other = Backend.account(server, "13800000002", "secret2", "小红");
        ApiServer.Account third = Backend.account(server, "13800000003", "secret3", "小刚");
        String uuid;
        synchronized (server) {
            uuid = server.module(PostRoutes.class).addPost(me, "我的作品", 1, null, new java.util.ArrayList<>()).uuid;
            // Gives 小明 a balance above the 300 follow order he places below.
            me.wallet = 1000;
        }
        ApiService api = ApiClient.getService();
        Backend.login("13800000002", "secret2");
        // As 小红, each call leaves one unread item in one list: mention, comment, like, new
        // follower, conversation. Every row below expects the count "1".
        api.createPostComment(uuid, "@小明 好看").execute();
        api.postLikes(uuid).execute();
        api.userRelationship(me.id, "follow", "").execute();
        api.sendMessage(me.id, "你好").execute();
        Backend.login("13800000001", "secret1");
        api.createFollowOrder(third.id, 300).execute();

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        waitUntil(() -> host.findViewById(R.id.btn_notifications) != null);
        View badge = host.findViewById(R.id.iv_badge);
        host.findViewById(R.id.btn_notifications).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<NotificationActivity> hub = Robolectric.buildActivity(NotificationActivity.class, intent).setup();
        // The badge turns visible only once the unread counts have arrived.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);

        // Each row is: the hub row to tap, its unread count view, and the activity a tap on the
        // list's single item opens. Null means the tap opens nothing.
        Object[][] rows = {
                {R.id.row_at_me, R.id.unread_at_me, PostDetailActivity.class},
                {R.id.row_comments, R.id.unread_comments, PostDetailActivity.class},
                {R.id.row_like, R.id.unread_like, PostDetailActivity.class},
                {R.id.row_new_followers, R.id.unread_new_followers, UserDetailActivity.class},
                {R.id.row_system, R.id.unread_system, null},
                {R.id.row_conversation, R.id.unread_conversation, PrivateMessageActivity.class}};
        for (Object[] row : rows) {
            TextView unread = (TextView) hub.get().findViewById((Integer) row[1]);
            assertEquals("1", unread.getText().toString());
            assertEquals(View.VISIBLE, unread.getVisibility());

            hub.get().findViewById((Integer) row[0]).performClick();
            Intent open = shadowOf(hub.get()).getNextStartedActivity();
            // The list class is read from the intent the hub started, and the list is built with
            // that same intent.
            @SuppressWarnings("unchecked")
            ListActivity<?, ?, ?> list = Robolectric.buildActivity((Class<? extends ListActivity<?, ?, ?>>)
                    Class.forName(open.getComponent().getClassName()), open).setup().get();
            waitUntil(() -> list.getItemCount() == 1 && list.getRecyclerView().findViewHolderForAdapterPosition(0) != null);
            list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent item = shadowOf(list).getNextStartedActivity();
            if (row[2] == null) {
                assertEquals(null, item);
            } else {
                assertEquals(((Class<?>) row[2]).getName(), item.getComponent().getClassName());
                // Post notifications carry the post uuid. The follower and conversation rows carry
                // 小红's id.
                if (row[2] == PostDetailActivity.class) {
                    assertEquals(uuid, item.getStringExtra("extra_post_uuid"));
                } else {
                    assertEquals(other.id, item.getIntExtra("extra_user_id", 0));
                }
            }
            if (row[2] == PrivateMessageActivity.class) {
                // the conversation is read when it is opened
                PrivateMessageActivity chat = Robolectric.buildActivity(PrivateMessageActivity.class, item).setup().get();
                waitUntil(() -> chat.getItemCount() == 1);
            }
            waitUntil(() -> {   // the list marks its item read in the background; back on the hub, the count is gone
                // Each poll pauses and resumes the hub so it fetches the counts again.
                hub.pause().resume();
                return unread.getVisibility() == View.GONE;
            });
        }
        // After all six lists are read, the "me" tab's badge must go away.
        waitUntil(() -> badge.getVisibility() != View.VISIBLE);
    }

    /** Lists opened, then logged out (in the settings) and back: a tap marks read against the server's 401, no body. */
    @Test
    public void readAfterLogoutKeepsTheListsUp() throws Exception {
        server = Backend.start();
        ApiServer.Account me = Backend.account(server, "13800000001", "secret1", "小明");
        Backend.account(server, "13800000002", "secret2", "小红");
        String uuid;
        synchronized (server) {
            uuid = server.module(PostRoutes.class).addPost(me, "我的作品", 1, null, new ArrayList<>()).uuid;
        }
        Backend.login("13800000002", "secret2");
        ApiClient.getService().createPostComment(uuid, "@小明 好看").execute();
        ApiClient.getService().postLikes(uuid).execute();
        Backend.login("13800000001", "secret1");
        // These three lists mark an item read when it is tapped.
        Class<?>[] types = {NotificationAtMeActivity.class, NotificationCommentsActivity.class, NotificationLikeActivity.class};
        ListActivity<?, ?, ?>[] lists = new ListActivity<?, ?, ?>[types.length];
        for (int i = 0; i < types.length; i++) {
            @SuppressWarnings("unchecked")
            ListActivity<?, ?, ?> list = Robolectric.buildActivity((Class<? extends ListActivity<?, ?, ?>>) types[i]).setup().get();
            waitUntil(() -> list.getItemCount() == 1 && list.getRecyclerView().findViewHolderForAdapterPosition(0) != null);
            lists[i] = list;
        }
        // Logging out from the first list leaves all three activities up with their loaded rows.
        Backend.logout(lists[0]);
        for (ListActivity<?, ?, ?> list : lists) {
            list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
            // Even though marking read now gets a 401 with no body, the tap still opens the item.
            assertNotNull(shadowOf(list).getNextStartedActivity());
            // Lets the failed request finish before the next list is tapped.
            settle();
        }
    }

    /** A conversation whose last message is absent still shows as a row. */
    @Test
    public void conversationWithoutLastMessage() throws Exception {
        server = Backend.start();
        ApiServer.Account me = Backend.account(server, "13800000001", "secret1", "小明");
        Backend.account(server, "13800000002", "secret2", "小红");
        Backend.login("13800000002", "secret2");
        ApiClient.getService().sendMessage(me.id, "你好").execute();
        Backend.login("13800000001", "secret1");
        NotificationConversationActivity a = Robolectric.buildActivity(NotificationConversationActivity.class).setup().get();
        waitUntil(() -> a.getItemCount() == 1 && a.getRecyclerView().findViewHolderForAdapterPosition(0) != null);

        // A fresh reply from the server, with its only conversation's last message cleared.
        // Feeding it to onLoadComplete acts like a refresh.
        Result<ArrayList<Conversation>> reply = ApiClient.getService().listConversations().execute().body();
        reply.getData().get(0).setLast_message(null);
        a.onLoadComplete(reply); // as a refresh that brings it
        settle();
        View row = a.getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("小红", ((TextView) row.findViewById(R.id.from_user)).getText().toString());
        // With no last message, the content is empty and the sender still shows.
        assertEquals("", ((TextView) row.findViewById(R.id.content)).getText().toString());
    }
}
