/*
 * Drives PostDetailActivity and the posts feed fragment with Robolectric against a backend started
 * in setUp and stopped in tearDown. setUp makes three accounts and one two-image post by the
 * second, with a location and one existing like from the third. It also registers the test on the
 * default EventBus, so every FollowingEvent and PostEvent lands in events in delivery order. Each
 * test logs in as the viewer it needs, or clears the current user, opens the post through open,
 * acts on the UI and then checks PostRoutes' records on the server. open and text are static so
 * other tests can reuse them.
 */
package com.dranetor.app.ui;

import static com.dranetor.app.ui.base.MainLooper.settle;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.event.FollowingEvent;
import com.dranetor.app.event.PostEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.ui.photoview.PhotoViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;
import server.PostRoutes;

/** A post as the feeds open it: images, author, location; vote once (then the voters), favourite, report, delete one's own; a feed row's like after the login prompt. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {
    private ApiServer server;
    private PostRoutes posts;
    private ApiServer.Account me, other, third;
    private PostRoutes.PostRec post;
    /**
     * Filled by the two subscriber methods; tests read index 0 as the first event posted during
     * the test.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        me = Backend.account(server, "13800000001", "secret1", "小明");
        other = Backend.account(server, "13800000002", "secret2", "小红");
        third = Backend.account(server, "13800000003", "secret3", "小刚");
        posts = server.module(PostRoutes.class);
        synchronized (server) {
            // The content is padded with spaces; the page is expected to show it trimmed.
            post = posts.addPost(other, " 晨雾 ", 1, null, Arrays.asList("http://x/1.jpg", "http://x/2.jpg"));
            post.location = "外滩";
            post.longitude = 121.49;
            post.latitude = 31.24;
            // This earlier like means the count reads 2 after the viewer's like, and the likers
            // list has two rows.
            post.likes.add(third.id);
        }
        // The default bus is process-wide, so the instance is registered here and unregistered in
        // tearDown before the next test's instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(FollowingEvent e) {
        events.add(e);
    }

    @Subscribe
    public void onEvent(PostEvent e) {
        events.add(e);
    }

    /** Opened as the feeds open it: id, uuid and the post's JSON. */
    static PostDetailActivity open(PostRoutes.PostRec p) throws Exception {
        // The JSON comes from the server's own getPost response, so the "extra_post" extra matches
        // what a feed would pass; settle then runs the pending main-looper work before the
        // activity is returned.
        String json = ApiClient.getService().getPost(p.uuid).execute().body().getData().toJSONString();
        Intent intent = new Intent().putExtra("extra_post_id", p.id).putExtra("extra_post_uuid", p.uuid).putExtra("extra_post", json);
        PostDetailActivity a = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        settle();
        return a;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent next(PostDetailActivity a, Class<?> expected) {
        // Takes the next started activity from the shadow and asserts its class, returning the
        // intent so its extras can be checked.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void anotherUsersPostVoteOnceSeeTheVotersFollowFavouriteReport() throws Exception {
        Backend.login("13800000001", "secret1");
        PostDetailActivity a = open(post);
        assertEquals("晨雾", text(a.getWindow().getDecorView(), R.id.content));
        assertEquals("摄影", text(a.getWindow().getDecorView(), R.id.category_name));
        // One pager page for each of the post's two images.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The viewer is not the author, so report is shown and delete is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_report).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_delete).getVisibility());

        a.findViewById(R.id.location).performClick();
        // The location intent's data carries the place name and the coordinates set in setUp.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("poiname=外滩&lat=31.24&lon=121.49"));
        a.findViewById(R.id.avatar).performClick();
        assertEquals(other.id, next(a, UserDetailActivity.class).getIntExtra("extra_user_id", 0));
        // Only a PostItemFragment that already has a view can be clicked, so the first one with a
        // view is used.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof PostDetailActivity.PostItemFragment && f.getView() != null) {
                f.getView().findViewById(R.id.image).performClick();
                break;
            }
        }
        assertEquals(2, ((List<?>) next(a, PhotoViewActivity.class).getSerializableExtra("extra_photos")).size());
        // clickMenuItem returns true when the share item is handled.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_share));

        // one vote: like; pressing like or dislike again shows who voted instead
        a.findViewById(R.id.like).performClick();
        waitUntil(() -> "有创意+1".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(post.likes.contains(me.id));
        // 1 earlier like + the viewer's = 2.
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.like_count));
        // After one vote, pressing dislike records nothing and opens the voters dialog on its
        // dislikes tab.
        a.findViewById(R.id.dislike).performClick();
        settle();
        LikesAndDislikesDialogFragment d = (LikesAndDislikesDialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("LikesAndDislikesDialogFragment");
        assertEquals("dislikes", d.getArguments().getString("tab"));
        assertTrue(post.dislikes.isEmpty());

        // the likers; follow one of them from the list
        ((android.widget.RadioButton) d.getView().findViewById(R.id.tab_likes)).setChecked(true);
        RecyclerView list = (RecyclerView) d.getView().findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        // The first liker's row shows the anonymous label until the viewer follows it, then its
        // nickname.
        assertEquals("匿名用户", text(row, R.id.name));
        row.findViewById(R.id.follow).performClick();
        waitUntil(() -> me.following.contains(third.id) && "小刚".equals(text(list.getChildAt(0), R.id.name)));
        // Following from the list posts a FollowingEvent for that user.
        assertEquals(third.id, ((FollowingEvent) events.get(0)).getUser().getId());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.unfollow).getVisibility());
        list.getChildAt(0).findViewById(R.id.unfollow).performClick();
        waitUntil(() -> !me.following.contains(third.id));
        d.dismiss();

        // favourite and back
        CheckBox favorites = (CheckBox) a.findViewById(R.id.favorite_count);
        // Each press toggles the favourite: checked with a count of 1, then unchecked with the
        // server's set empty.
        a.findViewById(R.id.btn_favorite).performClick();
        waitUntil(() -> favorites.isChecked() && "1".equals(favorites.getText().toString()));
        assertTrue(post.favorites.contains(me.id));
        a.findViewById(R.id.btn_favorite).performClick();
        waitUntil(() -> !favorites.isChecked());
        assertTrue(post.favorites.isEmpty());

        a.findViewById(R.id.btn_report).performClick();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the reason at list position 2; the report stored on the server keeps its text at
        // index 3.
        reasons.getListView().performItemClick(null, 2, 2);
        waitUntil(() -> posts.reports.size() == 1);
        assertEquals("垃圾广告", posts.reports.get(0)[3]);
    }

    @Test
    public void votingNeedsALoginFirst() throws Exception {
        // With no current user, voting starts LoginActivity and the server's likes stay at the one
        // from setUp.
        Auth.setCurrentUser(null);
        PostDetailActivity a = open(post);
        a.findViewById(R.id.like).performClick();
        next(a, LoginActivity.class);
        settle();
        assertEquals(1, post.likes.size());
    }

    /** Hosts the posts tab's feed, which has no host of its own. */
    public static class FeedHost extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomePostNormalFragment(), "feed").commit();
        }
    }

    @Test
    public void inTheFeedAnUpperRowsLikeWorksAgainAfterTheLoginPrompt() throws Exception {
        Auth.setCurrentUser(null);
        synchronized (server) {
            // A second post makes the feed show two rows, so row 0 is an upper row.
            posts.addPost(other, "落日", 1, null, Arrays.asList("http://x/3.jpg"));
        }
        FeedHost host = Robolectric.buildActivity(FeedHost.class).setup().get();
        HomePostNormalFragment feed = (HomePostNormalFragment) host.getSupportFragmentManager().findFragmentByTag("feed");
        waitUntil(() -> feed.getRecyclerView().getChildCount() == 2);
        View like = feed.getRecyclerView().getChildAt(0).findViewById(R.id.like_layout);
        like.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // After the login prompt the like control stays enabled, so it can be pressed again.
        assertTrue(like.isEnabled());
    }

    @Test
    public void onlyTheAuthorDeletesAPost() throws Exception {
        // Logged in as the author, so delete is shown and report is hidden.
        Backend.login("13800000002", "secret2");
        PostDetailActivity a = open(post);
        assertEquals(View.GONE, a.findViewById(R.id.btn_report).getVisibility());
        // The next line confirms the dialog's positive button.
        a.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(posts.posts.contains(post));
        // The delete posts a PostEvent with the deleted action as the first event.
        assertEquals(PostEvent.ACTION_DELETED, ((PostEvent) events.get(0)).getAction());
    }

    @Test
    public void aFailedDeleteKeepsThePostOpen() throws Exception {
        Backend.login("13800000002", "secret2");
        PostDetailActivity a = open(post);
        synchronized (server) {
            posts.posts.remove(post);                               // already deleted on another device
        }
        a.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's error message is shown as a toast.
        waitUntil(() -> "作品不存在".equals(ShadowToast.getTextOfLatestToast()));
        // On a failed delete the activity keeps running instead of finishing.
        assertFalse(a.isFinishing());
    }
}
