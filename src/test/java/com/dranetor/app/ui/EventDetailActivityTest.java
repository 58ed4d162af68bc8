/*
 * Exercises EventDetailActivity against a local ApiServer whose PostRoutes module holds the event
 * and post records. setUp creates two accounts, adds one entry by the second account to the first
 * event, logs in as the first, and registers this test on EventBus so that onEvent captures the
 * PostEvent sent when a post is created. The tests check what the screens sent by reading server
 * records directly: likes, new posts and stored media. The tall screen qualifier gives the list
 * room for both of its rows.
 */
package com.dranetor.app.ui;

import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.event.PostEvent;
import com.dranetor.app.model.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import server.ApiServer;
import server.MediaRoutes;
import server.PostRoutes;

/** An event with its entries: open by id alone, like an entry (a toggle), an ended event refuses likes, take part. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class EventDetailActivityTest {
    private ApiServer server;
    private PostRoutes posts;
    private ApiServer.Account me;
    /**
     * The entry added in setUp, replaced by the ended event's entry in the second test. Its likes
     * list is read to see which users liked it.
     */
    private PostRoutes.PostRec entry;
    /**
     * Stays null until a post is published during the test, and then holds the last PostEvent
     * delivered to onEvent.
     */
    private PostEvent created;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        me = Backend.account(server, "13800000001", "secret1", "小明");
        ApiServer.Account other = Backend.account(server, "13800000002", "secret2", "小红");
        posts = server.module(PostRoutes.class);
        // The server's records are changed while holding its monitor, as the ended-event test also
        // does.
        synchronized (server) {
            PostRoutes.EventRec open = posts.events.get(0);
            // The entry belongs to the other account, so the logged-in user is liking someone
            // else's post.
            entry = posts.addPost(other, "夜色中的外滩", open.category, open, Collections.singletonList("http://x/1.jpg"));
        }
        Backend.login("13800000001", "secret1");
        // Registered after login and unregistered in tearDown, so each test instance only sees
        // events from its own run.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(PostEvent e) {
        created = e;
    }

    private static EventDetailActivity open(Intent intent) throws InterruptedException {
        EventDetailActivity a = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        // Waits for exactly two items, the event header at position 0 and the single entry at 1,
        // and for both to be attached as RecyclerView children, so that row() can find their view
        // holders.
        waitUntil(() -> a.getItemCount() == 2 && a.getRecyclerView().getChildCount() == 2);
        return a;
    }

    private static View row(EventDetailActivity a, int position) {
        // findViewHolderForAdapterPosition gives null for positions not laid out. open() waits for
        // both rows first, so positions 0 and 1 are always present here.
        return a.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void byIdLikeAnEntryThenTakePartWithAPost() throws Exception {
        // as the deep link dranetor://events?id= opens it
        EventDetailActivity a = open(new Intent().putExtra("extra_event_id", posts.events.get(0).id));
        // When only the id is passed, the header's title is filled in after loading, hence the
        // wait and not a direct assert.
        waitUntil(() -> "城市夜色摄影征集".equals(((TextView) row(a, 0).findViewById(R.id.title)).getText().toString()));
        assertEquals("夜色中的外滩", ((TextView) row(a, 1).findViewById(R.id.cover_post_item_content)).getText().toString());

        // an entry's like is a toggle
        row(a, 1).findViewById(R.id.event_like_layout).performClick();
        waitUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // A like adds the logged-in account's id to the entry's likes on the server; the second
        // click removes it again.
        assertTrue(entry.likes.contains(me.id));
        row(a, 1).findViewById(R.id.event_like_layout).performClick();
        waitUntil(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(entry.likes.contains(me.id));

        // take part: publish a post with an image into the event
        row(a, 0).findViewById(R.id.btn_participate).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PostPublishActivity.class.getName(), intent.getComponent().getClassName());
        PostPublishActivity p = Robolectric.buildActivity(PostPublishActivity.class, intent).setup().get();
        assertEquals("参加活动：城市夜色摄影征集", ((TextView) p.findViewById(R.id.event_title)).getText().toString());
        p.findViewById(R.id.btn_pick_images).performClick();
        Intent pick = shadowOf(p).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // A three-byte file is written to the cache directory and returned as the image picker's
        // result, as if the user had chosen it.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(image.getPath()));
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        ((TextView) p.findViewById(R.id.content)).setText("我的夜景");
        p.findViewById(R.id.btn_publish).performClick();
        waitUntil(p::isFinishing);

        PostRoutes.PostRec mine = posts.posts.get(posts.posts.size() - 1);
        assertEquals("我的夜景", mine.content);
        assertEquals(posts.events.get(0).id, mine.event);
        // eventNo is 2 because the setUp entry was the first in this event and the new post is the
        // second.
        assertEquals(2, mine.eventNo);
        // The storage key is everything after "/media/" in the image URL; 7 is the length of
        // "/media/". The stored length of 3 matches the bytes written above.
        String key = mine.images.get(0).substring(mine.images.get(0).indexOf("/media/") + 7);
        assertEquals(3, server.module(MediaRoutes.class).files.get(key).length);
        // The PostEvent sent after publishing names the same post id, and its post has type
        // "event".
        assertEquals(mine.id, created.getPostId());
        assertEquals("event", created.getPost().getType());
    }

    @Test
    public void anEndedEventRefusesLikesAndEntries() throws Exception {
        // events.get(1) is the event that has already ended. An entry is added to it so there is a
        // row to try to like.
        PostRoutes.EventRec ended = posts.events.get(1);
        synchronized (server) {
            entry = posts.addPost(server.user(2), "手作", ended.category, ended, Collections.singletonList("http://x/2.jpg"));
        }
        // as the event list opens it: with the event's JSON
        String json = ApiClient.getService().getEvent(ended.id).execute().body().getData().toJSONString();
        EventDetailActivity a = open(new Intent().putExtra("extra_event_id", ended.id).putExtra("extra_event", json));
        assertTrue(Event.parse(json).isHas_expired());
        assertFalse(row(a, 0).findViewById(R.id.btn_participate).isEnabled());

        row(a, 1).findViewById(R.id.event_like_layout).performClick();
        // The refusal toast is checked without waiting, so it appears as soon as the row is
        // clicked, and the server's likes stay empty.
        assertEquals("该活动已结束", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.likes.isEmpty());
    }
}
