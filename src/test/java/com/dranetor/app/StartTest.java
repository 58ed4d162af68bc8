package com.dranetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranetor.app.api.ApiClient;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.HomeActivity;
import com.dranetor.app.ui.base.MainLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.ApiServer;

/**
 * The start command (README "Start") and the test of the start job: the API server stand-in on loopback
 * (port -Dport, default 8080; a free port if that one is taken), then AppContext and AppStart under Robolectric:
 * the splash logs in silently with the saved phone and password and goes on to HomeActivity. Prints the texts on
 * the screen (home, then the opened drawer) and writes target/start.png and target/start-drawer.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsThroughTheSplashIntoHome() throws Exception {
        ApiServer server;
        try {
            // -Dport, default 8080; if it is taken, a free port instead.
            server = Backend.start(Integer.getInteger("port", 8080));
        } catch (BindException e) {
            server = Backend.start();
        }
        System.out.println("API server stand-in on http://127.0.0.1:" + server.getPort() + "/");
        try {
            // What the user made before this start: an account, logged in once (the app keeps phone + password),
            // a question asked; a new process has no session cookie.
            Backend.account(server, "13800000001", "secret1", "小美");
            Backend.login("13800000001", "secret1");
            ask("周末去哪儿拍照好看？", 6);
            // Drops the session cookie, as in a new process; only the saved phone and password
            // remain.
            ApiClient.setCookie(null);

            ActivityController<AppStart> splash = Robolectric.buildActivity(AppStart.class).setup();
            // The splash starts HomeActivity only after its silent login replies, so wait for the
            // started activity.
            MainLooper.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.get().isFinishing());
            // A cookie exists again only if the silent login succeeded.
            assertNotNull("silent login made a session", ApiClient.getCookie());

            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
            // Lets pending loads finish so the question list is on screen before the texts are
            // read.
            MainLooper.settle();
            List<String> texts = print("home", home.get());
            assertTrue(texts.contains("广场"));
            // The question asked before the start must be listed on the home page.
            assertTrue(texts.contains("周末去哪儿拍照好看？"));
            shot(home.get(), "target/start.png");

            DrawerLayout drawer = (DrawerLayout) home.get().findViewById(R.id.id_drawer_layout);
            drawer.openDrawer(Gravity.START);
            // the drawer slides on draw frames (computeScroll), which nothing draws here
            MainLooper.waitUntil(() -> {
                drawer.computeScroll();
                return drawer.isDrawerOpen(Gravity.START);
            });
            texts = print("drawer", home.get());
            // The drawer shows the logged-in user's name.
            assertTrue(texts.contains(User.getCurrentUser().getName()));
            assertTrue(texts.contains("首页"));
            shot(home.get(), "target/start-drawer.png");
            // Destroys the home activity so its loaders and listeners end before the server stops.
            home.pause().stop().destroy();
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    /** A question the user asked, as WriteQuestionActivity sends it. */
    private static void ask(String content, int typeId) throws InterruptedException {
        final boolean[] done = new boolean[1];
        ApiClient.getApi().publishquestions(content, typeId, null, null, null, 1, null, null, new Callback<Result<Question>>() {
            // done is set only for a successful reply, so a rejected question never ends the wait.
            public void success(Result<Question> result, Response response) { done[0] = result.isSuccess(); }
            public void failure(RetrofitError error) { throw new AssertionError(error); }
        });
        MainLooper.waitUntil(() -> done[0]);
    }

    private static List<String> print(String screen, HomeActivity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + screen + ": " + String.join(" | ", texts));
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Skips hidden views and views with no visible area, such as offscreen pages and a closed
        // drawer.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void shot(HomeActivity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out root; width and height must be above zero for createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ if it is not there yet.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + new File(path).getAbsolutePath());
    }
}
