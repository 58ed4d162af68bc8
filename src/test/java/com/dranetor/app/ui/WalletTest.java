/*
 * Exercises the wallet screen and its recharge dialogs, the Ping++ payment round trip, paged
 * balance history, PayActivity's result and registration. Each test runs against a local ApiServer
 * with one logged-in account holding 500 fen. Screens are opened with AccountTest.open, and
 * tearDown winds down every controller in AccountTest.opened before stopping the server. payment()
 * catches the PaymentActivity Intent a screen starts for a result, and answer() builds that
 * activity and hands its result back to the screen. charge() reads the charge JSON from that
 * Intent, so amounts, channels and order numbers can be compared.
 */
package com.dranetor.app.ui;

import static com.dranetor.app.ui.AccountTest.click;
import static com.dranetor.app.ui.AccountTest.field;
import static com.dranetor.app.ui.AccountTest.getCode;
import static com.dranetor.app.ui.AccountTest.nextStarted;
import static com.dranetor.app.ui.AccountTest.open;
import static com.dranetor.app.ui.AccountTest.toast;
import static com.dranetor.app.ui.AccountTest.type;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranetor.app.AppConfig;
import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.ApiServer;
import server.WalletRoutes;

/** The wallet, recharge through Ping++, balance details, pay, register. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    ApiServer server;
    ApiServer.Account me;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        me = Backend.account(server, "13700000001", "secret1", "钱多多");
        synchronized (server) {
            // 500 fen, shown on the wallet screen as ￥5.00.
            me.wallet = 500;
        }
        Backend.login("13700000001", "secret1");
    }

    @After
    public void tearDown() {
        // Activities are paused, stopped and destroyed before the server stops, and the shared
        // list is cleared so the next test starts with none.
        for (ActivityController<?> c : AccountTest.opened) c.pause().stop().destroy();
        AccountTest.opened.clear();
        server.stop();
    }

    static DialogFragment dialog(FragmentActivity a, String tag) {
        // Idling the main looper first commits pending fragment transactions, so a dialog shown or
        // dismissed just before is seen. It returns null when no fragment has the tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The amount is typed as a yuan string, so empty, zero, too large and out-of-int-range input
     * can all reach the dialog's check. The recharge dialog must already be showing.
     */
    static void enterAmount(WalletActivity w, String yuan) {
        DialogFragment recharge = dialog(w, "RechargeDialogFragment");
        ((EditText) recharge.getView().findViewById(R.id.recharge_amount)).setText(yuan);
        recharge.getView().findViewById(R.id.btn_sure).performClick();
    }

    /** The payment the screen asked Ping++ for (createPayment starts PaymentActivity for a result). */
    static Intent payment(Activity a) throws Exception {
        // Waits because the screen starts PaymentActivity only after its charge request to the
        // server answers.
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent payment = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        return payment;
    }

    /** Ping++'s answer (the stand-in's PaymentActivity) back in the screen's onActivityResult. */
    static void answer(Activity a, Intent payment) {
        // Only create() runs: the result code and result Intent are read straight after creation
        // and passed to the screen's onActivityResult with the original request Intent.
        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, payment).create().get();
        shadowOf(a).receiveResult(payment, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    static JsonObject charge(Intent payment) {
        return new JsonParser().parse(payment.getStringExtra("com.pingplusplus.android.charge")).getAsJsonObject();
    }

    /**
     * The wallet screen's amount text, e.g. ￥5.00 for 500 fen.
     */
    static String balance(WalletActivity w) {
        return field(w, R.id.amount).getText().toString();
    }

    @Test
    public void rechargeAmountIsWholeYuanFrom1To100AndAnUnpaidAnswerLeavesTheBalance() throws Exception {
        WalletActivity w = open(WalletActivity.class);
        assertEquals("￥5.00", balance(w));
        w.findViewById(R.id.recharge).performClick();
        // Empty input gets its own prompt. 0, 101 and 10000000000 (beyond int range) all get the
        // same range message, and none of them opens the channel choice.
        enterAmount(w, "");
        assertEquals("请输入金额", toast());
        enterAmount(w, "0");
        assertEquals("充值金额限制1元~100元之间", toast());
        enterAmount(w, "101");
        assertEquals("充值金额限制1元~100元之间", toast());
        enterAmount(w, "10000000000");
        assertEquals("充值金额限制1元~100元之间", toast());
        assertNull(dialog(w, "SelectDialogFragment"));
        // 100 is accepted: the recharge dialog closes and the channel selection opens.
        enterAmount(w, "100");
        assertNull(dialog(w, "RechargeDialogFragment"));

        dialog(w, "SelectDialogFragment").getView().findViewById(R.id.btn_wx).performClick();
        Intent payment = payment(w);
        // 100 yuan is sent as 10000 fen on the wechat channel.
        assertEquals(10000, charge(payment).get("amount").getAsInt());
        assertEquals("wx", charge(payment).get("channel").getAsString());
        answer(w, payment); // nobody paid: the stand-in answers "cancel"
        assertEquals("充值失败", toast());
        // The balance is unchanged both on screen and on the server after a payment that was not
        // made.
        assertEquals("￥5.00", balance(w));
        assertEquals(500, me.wallet);
    }

    @Test
    public void paidRechargeRaisesTheBalance() throws Exception {
        // With this flag the wallet opens its recharge dialog at once, so the amount can be
        // entered without tapping recharge.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class);
        WalletActivity w = open(WalletActivity.class, intent.putExtra("extra_show_balance_dialog", true));
        enterAmount(w, "20"); // the recharge is open at once
        dialog(w, "SelectDialogFragment").getView().findViewById(R.id.btn_alipay).performClick();
        Intent payment = payment(w);

        // the test plays the payer and Ping++: the charge is paid, Ping++'s server tells the app's server
        Pingpp.answerNextPaymentForTest("success", "", "");
        JsonObject charge = charge(payment);
        charge.addProperty("paid", true);
        // Posts a charge.succeeded webhook with the charge marked paid straight to the app server.
        // The 200 shows the server took it, so the credit exists before the screen refreshes.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.getBaseUrl() + "v1/pingpp/webhooks").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"type\":\"charge.succeeded\",\"data\":{\"object\":" + charge + "}}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());

        answer(w, payment);
        assertEquals("充值成功", toast());
        // Waits for the refresh: 500 + 2000 = 2500 fen reads ￥25.00, and the client's cached
        // wallet must agree.
        waitUntil(() -> "￥25.00".equals(balance(w)));
        assertEquals(2500, Auth.getCurrentWallet().getAmount());
    }

    @Test
    public void balanceDetailsComePageByPage() throws Exception {
        synchronized (server) {
            // 25 records of 100 to 2500 fen, the i-th labelled with i.
            for (int i = 1; i <= 25; i++) WalletRoutes.record(server, me, 100 * i, "recharge", "充值" + i);
        }
        WalletActivity w = open(WalletActivity.class);
        shadowOf(w).clickMenuItem(R.id.action_balance_detail);
        Intent details = shadowOf(w).getNextStartedActivity();
        BalanceDetailActivity d = open(BalanceDetailActivity.class, details);
        // The first page holds 20 records, newest first: record 25 at the top with 2500 fen shown
        // as +25.00.
        waitUntil(() -> d.getItemCount() == 20);
        shadowOf(Looper.getMainLooper()).idle();
        View first = d.getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("充值25", ((TextView) first.findViewById(R.id.description)).getText().toString());
        assertEquals("+25.00", ((TextView) first.findViewById(R.id.amount)).getText().toString());

        // Scrolling to the last loaded row makes the list fetch the next page, adding the
        // remaining 5; the oldest, record 1, ends up last.
        d.getRecyclerView().scrollToPosition(19);
        waitUntil(() -> d.getItemCount() == 25);
        assertEquals("充值1", d.getItem(24).getDescription());
    }

    @Test
    public void payActivityReturnsPingppsAnswerAndTheOrderToItsCaller() throws Exception {
        ApiServer.Account other = Backend.account(server, "13700000002", "secret1", "被关注者");
        // The amount is a yuan string for display, the user id is a string, and the total is an
        // int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("extra_order_amount", "1.00")
                .putExtra("extra_user_id", String.valueOf(other.id))
                .putExtra("extra_order_amount_all", 100);
        PayActivity p = open(PayActivity.class, intent);
        assertEquals("应付：￥1.00元", field(p, R.id.should_pay).getText().toString());
        p.findViewById(R.id.wechat_pay).performClick();
        Intent payment = payment(p);
        // An unpaid payment: PayActivity still finishes and returns the result to its caller,
        // together with the order number from the charge it made.
        answer(p, payment);
        assertTrue(p.isFinishing());
        Intent result = shadowOf(p).getResultIntent();
        assertEquals("cancel", result.getStringExtra("extra_pay_result"));
        assertEquals(charge(payment).get("order_no").getAsString(), result.getStringExtra("extra_order_no"));
    }

    @Test
    public void registerWithSmsCodeSavesWhatTheNextStartLogsInWith() throws Exception {
        // Clears the current user and cookie so the register screen starts logged out.
        User.setCurrentUser(null);
        ApiClient.setCookie(null);
        RegisterActivity r = open(RegisterActivity.class);
        r.findViewById(R.id.user_agreement).performClick();
        assertEquals(UserAgreementActivity.class.getName(), nextStarted(r));
        assertNotNull(AccountTest.find(open(UserAgreementActivity.class).getWindow().getDecorView(),
                r.getString(R.string.user_agreement_text)));
        r.findViewById(R.id.privacy_policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted(r));
        assertNotNull(AccountTest.find(open(PrivacyPolicyActivity.class).getWindow().getDecorView(),
                r.getString(R.string.privacy_policy_text)));

        // getCode requests a code for the typed mobile number and returns it, so the registration
        // goes through the SMS step.
        type(r, R.id.verify_code, getCode(r, R.id.mobile, R.id.get_verify_code, "13700000009"));
        type(r, R.id.password, "secret9");
        click(r, "注册");
        // Waits until the client reports a login. The saved username and password are then what
        // the next start logs in with.
        waitUntil(Auth::check);
        assertEquals("注册成功", toast());
        assertEquals(HomeActivity.class.getName(), nextStarted(r));
        assertEquals("13700000009", AppConfig.getUsername());
        assertEquals("secret9", AppConfig.getPassword());
    }
}
