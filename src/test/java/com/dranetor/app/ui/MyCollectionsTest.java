/*
 * Drives the app's "me" screens with Robolectric against a local API server that the test starts
 * itself. The test seeds two accounts, two posts, two favourites and one comment through the
 * server's post module and the API client. It then builds each activity in turn and checks what
 * its first list row shows and what clicks on it do. The helper first waits on the main looper
 * until a list activity holds exactly one item and that row is bound, then returns a view from it.
 * The server field is assigned inside the test, and tearDown stops it, so tearDown expects the
 * test to have started one.
 */
package com.dranetor.app.ui;

import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.api.ApiService;
import com.dranetor.app.ui.base.recycler.ListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.ApiServer;
import server.PostRoutes;

/** The "me" tab's own lists: events taken part in, favourites (posts and events), comments; inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionsTest {
    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static View first(ListActivity<?, ?, ?> a, int id) throws InterruptedException {
        // Both conditions are needed: the adapter can report the item before the RecyclerView has
        // laid out and bound a holder for position 0, and then the lookup below would return null.
        waitUntil(() -> a.getItemCount() == 1 && a.getRecyclerView().findViewHolderForAdapterPosition(0) != null);
        return a.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void eventsFavoritesCommentsAndInvite() throws Exception {
        server = Backend.start();
        // The first account is the one logged in below; the second owns the post that gets
        // favourited and commented on.
        ApiServer.Account me = Backend.account(server, "13800000001", "secret1", "小明");
        ApiServer.Account other = Backend.account(server, "13800000002", "secret2", "小红");
        PostRoutes posts = server.module(PostRoutes.class);
        PostRoutes.PostRec theirs;
        // Two events are taken from the module's seeded list by index; the post below links the
        // logged-in account to the first one only.
        PostRoutes.EventRec event = posts.events.get(0), ended = posts.events.get(1);
        synchronized (server) {
            theirs = posts.addPost(other, "夜色", 1, null, new ArrayList<>());
            // Posting to the first event is what makes it the single row of MyEventsActivity
            // checked below.
            posts.addPost(me, "我的参赛作品", 1, event, new ArrayList<>());
        }
        // Logging in here makes the API calls below act as the first account.
        Backend.login("13800000001", "secret1");
        ApiService api = ApiClient.getService();
        // These three calls seed the favourite posts tab, the favourite events tab and the
        // comments list before any activity is built.
        api.favorite(theirs.id, "favorite", "post").execute();
        api.favorite(ended.id, "favorite", "event").execute();
        api.createPostComment(theirs.uuid, "真好看").execute();

        MyEventsActivity events = Robolectric.buildActivity(MyEventsActivity.class).setup().get();
        assertEquals(event.title, ((TextView) first(events, R.id.title)).getText().toString());
        first(events, R.id.favorite).performClick();
        // The row is looked up again inside the condition because the holder can be rebound after
        // the favourite request completes.
        waitUntil(() -> "已收藏".equals(((TextView) events.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite)).getText().toString()));
        assertTrue(event.favorites.contains(me.id));

        MyFavoritesActivity favorites = Robolectric.buildActivity(MyFavoritesActivity.class).setup().get();
        // The favourites screen is expected to host exactly two fragments, one per tab.
        waitUntil(() -> favorites.getSupportFragmentManager().getFragments() != null
                && favorites.getSupportFragmentManager().getFragments().size() == 2);
        FavoritePostsFragment favoritePosts = null;
        FavoriteEventsFragment favoriteEvents = null;
        // Any fragment that is not the posts tab is cast to the events tab, which holds only while
        // the count checked above is two.
        for (Fragment f : favorites.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavoritePostsFragment) favoritePosts = (FavoritePostsFragment) f;
            else favoriteEvents = (FavoriteEventsFragment) f;
        }
        // Effectively final copies, because the lambdas below cannot capture the loop-assigned
        // locals.
        FavoritePostsFragment postsTab = favoritePosts;
        waitUntil(() -> postsTab.getItemCount() == 1);
        assertEquals("夜色", postsTab.getItem(0).getContent());
        favorites.findViewById(R.id.tab_events).performClick();
        // Clicking the events tab moves the pager to page index 1.
        assertEquals(1, ((ViewPager) favorites.findViewById(R.id.viewpager)).getCurrentItem());
        FavoriteEventsFragment eventsTab = favoriteEvents;
        waitUntil(() -> eventsTab.getItemCount() == 2); // the one favourited in the list above, too
        // The event favourited through the API comes first and the one favourited from the list
        // second.
        assertEquals(ended.title, eventsTab.getItem(0).getTitle());
        assertEquals(event.title, eventsTab.getItem(1).getTitle());

        MyCommentsActivity comments = Robolectric.buildActivity(MyCommentsActivity.class).setup().get();
        assertEquals("真好看", ((TextView) first(comments, R.id.comment)).getText().toString());
        assertEquals("夜色", ((TextView) first(comments, R.id.post_content)).getText().toString());
        // A long click on the row copies the comment text to the clipboard, checked next.
        first(comments, R.id.linearLayout).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) comments.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("真好看", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A plain click on the same row starts the post page, keyed by the post's uuid extra.
        first(comments, R.id.linearLayout).performClick();
        Intent post = shadowOf(comments).getNextStartedActivity();
        assertEquals(theirs.uuid, post.getStringExtra("extra_post_uuid"));

        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        // performClick returns true as long as a listener is attached.
        assertTrue(invite.findViewById(R.id.btn_weixin).performClick());   // the three buttons' listeners are empty
    }
}
