/*
 * Robolectric tests that drive UserLogic, ApiClient, ErrorUtils and UnauthorizedLogic against a
 * test API server, started fresh on a free port for each test. setUp also clears the current user
 * and registers this object with both event buses. The onEvent methods collect login, logout and
 * unauthorized events from the de.greenrobot bus, and the @Subscribe method records auth actions.
 * Rec captures whichever UserLogic callback fires, and await blocks until one has. Tests create
 * accounts directly on the server and log in through Backend, then assert on callbacks, stored
 * settings, cookies, events and server responses.
 */
package com.dranetor.app.logic;

import android.app.Activity;
import android.os.Looper;

import com.dranetor.app.AppConfig;
import com.dranetor.app.Backend;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.UnauthorizedEvent;
import com.dranetor.app.event.UserAuthEvent;
import com.dranetor.app.event.UserLoginEvent;
import com.dranetor.app.event.UserLogoutEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.MainLooper;
import com.dranetor.app.util.ErrorUtils;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import cn.smssdk.SMSSDK;
import retrofit.RetrofitError;
import retrofit2.Response;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** UserLogic, ApiClient, ErrorUtils and UnauthorizedLogic against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserLogicTest {
    /**
     * Replaced in callWithoutSessionIsUnauthorized, so tearDown stops whichever server is current
     * at the end.
     */
    private ApiServer server;
    /**
     * Holds events from both buses in arrival order. Tests check its last element to see which
     * event came last.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Clears any user left from an earlier test, so login state starts empty.
        User.setCurrentUser(null);
        // Both buses are registered because the recorded events arrive on different ones: the
        // onEvent methods on de.greenrobot, the @Subscribe method on org.greenrobot.
        de.greenrobot.event.EventBus.getDefault().register(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        server.stop();
    }

    public void onEvent(UserLoginEvent e) { events.add(e); }

    public void onEvent(UserLogoutEvent e) { events.add(e); }

    public void onEvent(UnauthorizedEvent e) { events.add(e); }

    /**
     * Stored as text, so action 2 appears as "auth2" and can be found with contains.
     */
    @Subscribe
    public void onAuth(UserAuthEvent e) { events.add("auth" + e.getAction()); }

    /** Records what a UserLogic call answers (its callbacks run on the main looper). */
    static class Rec implements UserLogic.LoginCallback, UserLogic.SignUpCallback, UserLogic.FollowCallback {
        /**
         * Stays null until a callback runs. Every callback except onLoginStart sets it, and await
         * waits on that.
         */
        String result;
        /**
         * Set only by the failure callbacks; it stays 0 otherwise.
         */
        int code;

        public void onLoginStart() { }
        public void onLoginSuccess(User u) { result = "ok"; }
        public void onLoginFailure(int c, String msg) { code = c; result = msg; }
        public void onLoginError(Exception e) { result = "error " + e; }
        /**
         * Records "ok " followed by the returned number, so a test can check the prefix.
         */
        public void onSignUpSuccess(String msg, String meinum) { result = "ok " + meinum; }
        public void onSignUpFailure(int c, String msg) { code = c; result = msg; }
        public void onSignUpError(Exception e) { result = "error " + e; }
        public void onFollowSuccess() { result = "ok"; }
        public void onFollowFailure(int c, String msg) { code = c; result = msg; }
        public void onFollowError(Exception e) { result = "error " + e; }

        Rec await() throws InterruptedException {
            // Runs main-looper work until a callback has stored a result, since the callbacks run
            // on the main looper and assertions read the fields afterwards.
            MainLooper.waitUntil(() -> result != null);
            return this;
        }
    }

    private int account(String mobile) {
        // Uses the digits from index 7 on in the name. For example, a number ending in 0007 gives
        // "美学0007". Returns the server's id for the new account.
        return Backend.account(server, mobile, "secret1", "美学" + mobile.substring(7)).id;
    }

    @Test
    public void signUpThenLoginWithRightAndWrongPassword() throws Exception {
        Rec r = new Rec();
        // The verification code is read back with getLastCode, so sign-up sends the code that was
        // just issued.
        SMSSDK.getVerificationCode("86", "13800000001", null); // the code the SMS stand-in issues (the server checks it)
        UserLogic.signUp("13800000001", "secret1", null, null, null, SMSSDK.getLastCode("13800000001"), r);
        // The message argument is the text that gets reported if the assertion fails.
        assertTrue(r.await().result, r.result.startsWith("ok 1000"));
        Rec again = new Rec();
        // A second sign-up with the same phone is refused, and the refusal is checked by its
        // message text.
        UserLogic.signUp("13800000001", "secret1", null, null, null, "1234", again);
        assertEquals("该手机号已注册", again.await().result);

        Rec wrong = new Rec();
        UserLogic.login("13800000001", "wrong-password", null, null, null, wrong, null);
        // A wrong password reports code 1001 through onLoginFailure and leaves Auth.check false.
        assertEquals(1001, wrong.await().code);
        assertFalse(Auth.check());

        // After a good login the phone and password are stored, a cookie is held, auth action 2 is
        // recorded, and a UserLoginEvent is the last event.
        User user = Backend.login("13800000001", "secret1");
        assertEquals(user.getId(), User.getCurrentId());
        assertEquals("13800000001", AppConfig.getUsername());
        assertEquals("secret1", AppConfig.getPassword());
        assertNotNull(ApiClient.getCookie());
        assertTrue(events.contains("auth2"));
        assertTrue(events.get(events.size() - 1) instanceof UserLoginEvent);
    }

    @Test
    public void sessionCookieReachesTheNextCallsOfBothClients() throws Exception {
        account("13800000002");
        User user = Backend.login("13800000002", "secret1");
        // The Retrofit 2 service and the older client used by getFollowing must both send the
        // cookie set at login.
        Response<Result<User>> me = ApiClient.getService().getUserInfo().execute();
        assertTrue(me.body().isSuccess());
        assertEquals(user.getId(), me.body().getData().getId());
        assertTrue(UserLogic.getFollowing().isSuccess());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        account("13800000003");
        Backend.login("13800000003", "secret1");
        String cookie = ApiClient.getCookie();
        // The asserts right after logout run with no wait, so the local state it clears is already
        // gone when logout returns.
        UserLogic.logout(RuntimeEnvironment.getApplication());
        assertFalse(Auth.check());
        assertNull(ApiClient.getCookie());
        // The saved password becomes an empty string rather than being removed.
        assertEquals("", AppConfig.getPassword());
        assertTrue(events.contains("auth3"));
        assertTrue(events.get(events.size() - 1) instanceof UserLogoutEvent);
        int code = 0;
        // The old cookie is put back before each try, and up to 100 tries 10 ms apart give about a
        // second for the 401 to appear.
        for (int i = 0; i < 100 && code != 401; i++) { // the server ends the session when the logout call arrives
            Thread.sleep(10);
            ApiClient.setCookie(cookie);
            code = ApiClient.getService().getUserInfo().execute().code();
        }
        assertEquals(401, code);
    }

    @Test
    public void callWithoutSessionIsUnauthorized() throws Exception {
        account("13800000004");
        Backend.login("13800000004", "secret1");
        // The client still holds the old cookie while the new server has no accounts.
        server.stop(); // a new server knows neither the user nor the session
        server = Backend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // new API: ErrorUtils
        Response<Result<User>> r = ApiClient.getService().getUserInfo().execute();
        assertEquals(401, r.code());
        // Besides returning false for 401, this clears auth, records action 4 and shows the login
        // toast, as the next asserts show.
        assertFalse(ErrorUtils.isSuccessful(activity, r));
        assertFalse(Auth.check());
        assertTrue(events.contains("auth4"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // old API: UnauthorizedEvent, then (as HomeActivity does) UnauthorizedLogic
        try {
            // The old client throws RetrofitError on 401. Its UnauthorizedEvent is seen only after
            // the main looper is idled below.
            UserLogic.getFollowing();
            fail();
        } catch (RetrofitError e) {
            assertEquals(401, e.getResponse().getStatus());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.get(events.size() - 1) instanceof UnauthorizedEvent);
        assertTrue(UnauthorizedLogic.needJumpToLogin(activity));
        assertFalse(UnauthorizedLogic.needJumpToLogin(activity)); // once
    }

    @Test
    public void followThenUnfollow() throws Exception {
        account("13800000005");
        int other = account("13800000006");
        Backend.login("13800000005", "secret1");

        // The double-brace Rec subclass calls follow from its initializer and passes itself as the
        // callback.
        assertEquals("ok", new Rec() {{ UserLogic.follow(other, this); }}.await().result);
        User u = ApiClient.getService().getUserInfo(other).execute().body().getData();
        assertTrue(u.isFollowed());
        // A follower count of 1 shows the follow was recorded once on the other user.
        assertEquals(1, u.getFollowers());
        Result<ArrayList<User>> followers = ApiClient.getService().listUserFollowers(other, 1).execute().body();
        assertEquals(User.getCurrentId(), followers.getData().get(0).getId());

        // Unfollow goes through the service directly, with an empty third argument, instead of
        // through UserLogic.
        assertTrue(ApiClient.getService().userRelationship(other, "unfollow", "").execute().body().isSuccess());
        u = ApiClient.getService().getUserInfo(other).execute().body().getData();
        assertFalse(u.isFollowed());
        assertEquals(0, u.getFollowers());
        // An empty following list shows the unfollow also took effect on the current user's side.
        assertTrue(UserLogic.getFollowing().getData().isEmpty());
    }

    @Test
    public void userReadFromTheServersJsonByFastjsonAsAnIntentExtra() throws Exception {
        int other = account("13800000007");
        account("13800000008");
        Backend.login("13800000008", "secret1");
        new Rec() {{ UserLogic.follow(other, this); }}.await();

        // The JSON is fetched outside Retrofit with the session cookie set by hand, so User.parse
        // sees the server's field names untouched.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.getBaseUrl() + "v1/users/" + other).openConnection();
        c.setRequestProperty("Cookie", ApiClient.getCookie());
        String json;
        try (InputStream in = c.getInputStream()) {
            json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Only the data object is re-serialised and handed to User.parse, in the form a screen
        // would receive it as an intent extra.
        String data = new JsonParser().parse(json).getAsJsonObject().get("data").toString();
        User extra = User.parse(data);
        assertEquals(other, extra.getId());
        assertEquals("美学0007", extra.getName());
        assertTrue(extra.isFollowed());
        assertFalse(extra.is_follow_me());
        // The number is expected to be the id plus 100000; for example, id 7 gives "100007".
        assertEquals(String.valueOf(100000 + other), extra.getMx_number());
        assertEquals(1, extra.getFollowers_count());

        // and what the app passes on: toJSONString() -> parse(), Gson (retrofit) and fastjson agree
        User viaGson = ApiClient.getService().getUserInfo(other).execute().body().getData();
        // Sends a Gson-built user through toJSONString and parse to check that the two JSON
        // libraries agree on name, creation time and the follow flag.
        User back = User.parse(viaGson.toJSONString());
        assertEquals(viaGson.getName(), back.getName());
        assertEquals(viaGson.getCreated_at(), back.getCreated_at());
        assertTrue(back.isFollowed());
        // The false flag must appear in the output, not be left out.
        assertTrue(back.toJSONString().contains("\"is_follow_me\":false"));
    }
}
