/*
 * Drives UserDetailActivity under Robolectric against a local ApiServer that is started fresh for
 * each test. The server holds one logged-in account and a second account that owns one post. Each
 * test opens the page with an Intent carrying the second account's id. Paid cases also carry its
 * serialized user and a flag that opens the follow dialog. The test then waits on the main looper
 * until the head and the post row have loaded. Tests edit the server's Account objects directly,
 * under the server's lock where requests may read them, and afterwards check both the screen and
 * those objects. The instance subscribes to the default EventBus, so follow and unfollow events
 * from the page collect in events.
 */
package com.dranetor.app.ui;

import static com.dranetor.app.ui.base.MainLooper.settle;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.api.Result;
import com.dranetor.app.event.CancelFollowingEvent;
import com.dranetor.app.event.FollowingEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.ApiServer;
import server.PostRoutes;

/** A user's page: details hidden until followed, free and paid follow, too little balance, unfollow, message. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {
    private ApiServer server;
    private ApiServer.Account me, other;
    /**
     * Filled in posting order by the two subscribers, and tests read its first or last entry.
     * JUnit builds a new instance for each test method, so the list starts empty every time.
     */
    public final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        me = Backend.account(server, "13800000001", "secret1", "小明");
        other = Backend.account(server, "13800000002", "secret2", "小红");
        // The post list is changed while holding the server's monitor. Other tests hold this same
        // monitor to keep the server from answering, so adding the post cannot interleave with a
        // request being served.
        synchronized (server) {
            server.module(PostRoutes.class).addPost(other, "夜色", 1, null, new ArrayList<>());
        }
        // Logs in only after both accounts exist on the server, so the session belongs to the
        // first account.
        Backend.login("13800000001", "secret1");
        // Registration comes before any activity opens, so no event is missed. The default bus is
        // process-wide, so tearDown must unregister to stop this instance collecting events from
        // later tests.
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
    public void onEvent(CancelFollowingEvent e) {
        events.add(e);
    }

    /**
     * setup() runs the whole create-to-resume sequence. The wait then needs two adapter items (the
     * head at position 0 and the one post at 1) and a non-empty name, so both the user request and
     * the posts request have answered before the test continues.
     */
    private UserDetailActivity open(Intent intent) throws InterruptedException {
        UserDetailActivity a = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        waitUntil(() -> a.getItemCount() == 2 && name(a).length() > 0);
        return a;
    }

    private static String name(UserDetailActivity a) {
        return ((TextView) a.findViewById(R.id.others_user_name)).getText().toString();
    }

    /**
     * Fails the test if the sex icon is hidden. Otherwise it returns the resource id Robolectric
     * recorded when the drawable was created, so tests compare it with R.drawable ids.
     */
    private static int sexImage(UserDetailActivity a) {
        ImageView sex = (ImageView) a.findViewById(R.id.others_user_sex);
        assertEquals(View.VISIBLE, sex.getVisibility());
        return shadowOf(sex.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void freeFollowByIdThenMessageTheUserShown() throws Exception {
        // as the deep link dranetor://users?id= opens it: the id only
        other.profile = "爱画画";
        // Set before opening, so the user JSON served to the page carries them. Below, sex 1 is
        // expected to show the male icon and the profile to fill the bio, but only once the user
        // is followed.
        other.sex = 1;
        Intent intent = new Intent().putExtra("extra_user_id", other.id);
        UserDetailActivity a = open(intent);
        // Before a follow, the page shows the placeholder name instead of the real one.
        assertEquals("匿名（关注可见）", name(a));
        assertEquals("夜色", a.getItem(1).getContent());
        // clickMenuItem returns true only when the activity handled the share item.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_share));

        // No follow_price is set on the account, so this click follows at once with no dialog, and
        // the real name replaces the placeholder.
        a.findViewById(R.id.others_user_follow).performClick();
        waitUntil(() -> "小红".equals(name(a)));
        assertEquals("爱画画", ((TextView) a.findViewById(R.id.other_user_bio)).getText().toString());
        assertEquals(R.drawable.ic_sex_male, sexImage(a));
        // Checks the server's own record, not just the screen, and then that the page posted a
        // FollowingEvent as the first event.
        assertTrue(me.following.contains(other.id));
        assertTrue(events.get(0) instanceof FollowingEvent);

        // The message button starts the private message screen with the id both as an int extra
        // and inside the serialized user.
        a.findViewById(R.id.others_user_private).performClick();
        Intent message = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivateMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(other.id, message.getIntExtra("extra_user_id", 0));
        assertEquals(other.id, User.parse(message.getStringExtra("extra_user")).getId());
    }

    /** Opened by id, the posts come before the user's details: the post rows and the head's buttons wait for them. */
    @Test
    public void postsBeforeTheUserDetails() throws Exception {
        // Fetched through the app's own API client outside the lock, so the result can be handed
        // to onLoadComplete by hand while the user request is still held back.
        Result<ArrayList<Post>> posts = ApiClient.getService().listUserPosts(other.id, "all", 1).execute().body();
        UserDetailActivity a;
        // While this thread owns the server's monitor, the page's user request cannot be answered.
        // So the message, follow and followers clicks below run with no user details loaded and
        // must not throw; the followers click still starts a screen with the id taken from the
        // Intent.
        synchronized (server) { // the user's details not answered yet
            a = Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("extra_user_id", other.id)).setup().get();
            a.findViewById(R.id.others_user_private).performClick();
            a.findViewById(R.id.others_user_follow).performClick();
            ((View) a.findViewById(R.id.other_user_followers).getParent()).performClick();
            assertEquals(other.id, shadowOf(a).getNextStartedActivity().getIntExtra("extra_user_id", 0));
            // Delivers the posts before the user details, the order this test is about.
            a.onLoadComplete(posts); // the posts answered first
            a.getRecyclerView().scrollToPosition(1); // down to the posts
            // Scrolling only requests a position, and settle() lets layout bind the row so its
            // view holder exists.
            settle();
            assertTrue(a.getRecyclerView().findViewHolderForAdapterPosition(1) != null);
        }
        UserDetailActivity page = a;
        // After the lock is released, the user details arrive. The wait then needs the post row's
        // reminder text, which counts the user's one post.
        waitUntil(() -> "Ta共有1条创意".equals(((TextView) page.getRecyclerView().findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.user_detail_remind_text)).getText().toString()));
    }

    /**
     * Waits twice because the fragment is added and its view is created in later looper passes;
     * asking for the view right after the tag appears can give null.
     */
    private FollowDialogFragment followDialog(UserDetailActivity a) throws InterruptedException {
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("FollowDialogFragment") != null);
        FollowDialogFragment f = (FollowDialogFragment) a.getSupportFragmentManager().findFragmentByTag("FollowDialogFragment");
        waitUntil(() -> f.getView() != null);
        return f;
    }

    /**
     * The price and balance are written under the lock because the server may be reading these
     * accounts. Amounts are in fen: 2000 is ¥20.00.
     */
    private UserDetailActivity openPaid(int balance) throws InterruptedException {
        synchronized (server) {
            other.follow_price = 500;
            me.wallet = balance;
        }
        // as the followers list opens a user one doesn't follow
        Intent intent = new Intent().putExtra("extra_user_id", other.id)
                .putExtra("extra_user", server.userJson(other, me).toString())
                .putExtra("extra_show_follow_dialog", true);
        // The serialized user is rendered as the first account sees the second, before any follow.
        return open(intent);
    }

    @Test
    public void paidFollowFromTheWalletThenUnfollow() throws Exception {
        UserDetailActivity a = openPaid(2000);
        FollowDialogFragment f = followDialog(a);
        // Only the range 100 to 1000 fen is checked, not equality with follow_price. The label is
        // the fen value over 100 with two decimals, e.g. 500 gives ¥5.00.
        int price = f.amount_fen;
        assertTrue(price >= 100 && price <= 1000);
        assertEquals(String.format("¥%.2f", price / 100.0), ((TextView) f.getView().findViewById(R.id.follow_price)).getText().toString());

        // Pays from the wallet. The server balance must fall by exactly the price (e.g. 2000 − 500
        // = 1500), and the client's cached wallet must match it.
        f.mPay.performClick();
        waitUntil(() -> "小红".equals(name(a)));
        assertEquals(2000 - price, me.wallet);
        assertEquals(2000 - price, Auth.getCurrentWallet().getAmount());
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // No sex was set on this account, and the page is expected to show the female icon for it.
        assertEquals(R.drawable.ic_sex_female, sexImage(a));

        // unfollow, after the warning that following again costs again
        a.findViewById(R.id.others_user_follow).performClick();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("再次关注需重新付费，您确定要取消对TA的关注吗？", shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "匿名（关注可见）".equals(name(a)));
        assertFalse(me.following.contains(other.id));
        // The last entry is read because the FollowingEvent from the paid follow came first.
        assertTrue(events.get(events.size() - 1) instanceof CancelFollowingEvent);
    }

    @Test
    public void thePriceReadsTheSameUnderADecimalCommaLocale() throws Exception {
        // Under the German locale the decimal separator is a comma, so a default-locale format of
        // 500 fen would read 5,00. The expected text is built with Locale.US, so the dialog must
        // show a dot.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            FollowDialogFragment f = followDialog(openPaid(2000));
            int price = f.amount_fen;
            assertTrue(price >= 100 && price <= 1000);
            assertEquals(String.format(Locale.US, "¥%.2f", price / 100.0), ((TextView) f.getView().findViewById(R.id.follow_price)).getText().toString());
        } finally {
            // Restored in finally because Locale.setDefault is JVM-wide and would leak into later
            // tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aPayTheServerRefusesClosesTheDialogAndChargesNothing() throws Exception {
        // the session ends before the wallet is read, then (logged in again) before the order is made
        for (int step = 0; step < 2; step++) {
            // Logs in again each round because the previous round cleared the client's cookie.
            Backend.login("13800000001", "secret1");
            UserDetailActivity a = openPaid(2000);
            FollowDialogFragment f = followDialog(a);
            if (step == 0) {
                // Drops the client's cookie before the click, so the first request after it goes
                // out without a session.
                ApiClient.setCookie(null);
            } else {
                // The decorator runs inside the server whenever it renders a user. It clears the
                // client's cookie partway through the sequence instead of before it, so the later
                // requests go out without a session.
                server.userDecorators.add((u, viewer, o) -> ApiClient.setCookie(null));
            }
            f.mPay.performClick();
            // In both rounds the dialog must close, and no follow or charge may reach the server.
            waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("FollowDialogFragment") == null);
            assertFalse(me.following.contains(other.id));
            assertEquals(2000, me.wallet);
        }
    }

    @Test
    public void tooLittleBalanceLeadsToTheWallet() throws Exception {
        // 50 fen is below the lowest price the dialog can show (100), so paying cannot succeed.
        UserDetailActivity a = openPaid(50);
        FollowDialogFragment f = followDialog(a);
        f.mPay.performClick();
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("BalanceDialogFragment") != null);
        // settle() lets the follow dialog's dismissal commit before its absence is checked.
        settle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("FollowDialogFragment"));
        assertFalse(me.following.contains(other.id));
        assertEquals(50, me.wallet);

        DialogFragment balance = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("BalanceDialogFragment");
        // The recharge button opens the wallet with the flag that shows the recharge dialog at
        // once.
        balance.getView().findViewById(R.id.btn_recharge).performClick();
        Intent wallet = shadowOf(a).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        assertTrue(wallet.getBooleanExtra("extra_show_balance_dialog", false));
    }
}
