package com.dranetor.app.ui;

import static com.dranetor.app.ui.PostDetailActivityTest.text;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dranetor.app.Backend;
import com.dranetor.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import server.ApiServer;
import server.PostRoutes;

/** dranetor://posts?uuid=, events?id=, users?id= links open the post, the event or the user. */
@RunWith(RobolectricTestRunner.class)
public class WebTransferActivityTest {
    /**
     * Assigned in setUp and stopped in tearDown, so every test runs against a server of its own.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The link is first resolved through the package manager, so a broken intent filter fails here
     * and not only later in the routing. The activity is then run through setup, must be
     * finishing, and must have started an intent aimed at screen; that intent is returned so
     * callers can check its extras.
     */
    private static Intent follow(String link, Class<?> screen) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(WebTransferActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        WebTransferActivity a = Robolectric.buildActivity(WebTransferActivity.class, view).setup().get();
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void linksOpenThePostTheEventTheUser() throws Exception {
        ApiServer.Account author = Backend.account(server, "13800000002", "secret2", "小红");
        PostRoutes.PostRec post;
        // Holds the server's monitor while adding, so the new post is not interleaved with other
        // code synchronized on the same server object.
        synchronized (server) {
            post = server.module(PostRoutes.class).addPost(author, "晨雾", 1, null, Collections.singletonList("http://x/1.jpg"));
        }
        Intent intent = follow("dranetor://posts?uuid=" + post.uuid, PostDetailActivity.class);
        PostDetailActivity a = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        // The detail screen loads the post in the background, so the main looper is advanced until
        // the content view shows the post's text.
        waitUntil(() -> "晨雾".equals(text(a.getWindow().getDecorView(), R.id.content)));

        // Only the extra of the routed intent is checked; the event and user screens are never
        // built. Because getIntExtra defaults to 0 here, a missing extra fails these asserts.
        assertEquals(2, follow("dranetor://events?id=2", EventDetailActivity.class).getIntExtra("extra_event_id", 0));
        assertEquals(author.id, follow("dranetor://users?id=" + author.id, UserDetailActivity.class).getIntExtra("extra_user_id", 0));
    }

    @Test
    public void linksWithNoIdOrAWrongOneOpenNothing() {
        // Covers both a missing query and a non-numeric id for the events and users hosts.
        for (String link : new String[] {"dranetor://events", "dranetor://events?id=x", "dranetor://users", "dranetor://users?id=x"}) {
            WebTransferActivity a = Robolectric.buildActivity(WebTransferActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            assertTrue(a.isFinishing());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }
}
