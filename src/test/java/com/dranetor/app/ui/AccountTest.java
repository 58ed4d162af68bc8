/*
 * Drives the account screens end to end against a local ApiServer: QQ sign-in falling through to
 * sign-up, SMS sign-up followed by Weibo sign-in, login form checks, and password reset by SMS.
 * Each test starts with a fresh server, no current user and no cookie. Activities are opened
 * through open(), which records their controllers so that tearDown can destroy them before the
 * server stops. The static helpers find views by id or by their shown text, and read field errors,
 * the latest toast and the next started activity.
 */
package com.dranetor.app.ui;

import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranetor.app.AppConfig;
import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.ixrira.util.PreferenceUtils;
import cn.smssdk.SMSSDK;
import server.ApiServer;

/** Log in, QQ/Weibo sign-in, sign up, forgotten password, and the next start's login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Static so that the static open() helpers can record controllers. tearDown clears it after
     * every test, so nothing carries over from one test to the next.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Clearing both the current user and the cookie makes every test begin logged out, even if
        // an earlier test logged in.
        User.setCurrentUser(null);
        ApiClient.setCookie(null);
    }

    @After
    public void tearDown() {
        // Walks each recorded activity through pause, stop and destroy before the server is
        // stopped below.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
        server.stop();
    }

    // ---- helpers (also used by WalletTest) ----

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked at once.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static TextView find(View v, String text) {
        // Depth-first search: a match on v itself wins before any of its children are checked.
        // Buttons are TextViews too, so this finds buttons and links by their label.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        // The loop only runs when v is a ViewGroup. It returns the first match in child order, or
        // null when none exists, in which case click() throws a NullPointerException.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Clicks the button (or link) showing this text. */
    static void click(Activity a, String text) {
        find(a.getWindow().getDecorView(), text).performClick();
    }

    static TextView field(Activity a, int id) {
        // Any view with the id is cast to TextView. EditText and Button both qualify, so one
        // helper serves both inputs and buttons.
        return (TextView) a.findViewById(id);
    }

    static void type(Activity a, int id, String text) {
        field(a, id).setText(text);
    }

    static String error(Activity a, int id) {
        CharSequence e = field(a, id).getError();
        // Returns null when the field has no error set, so a missing message compares unequal to
        // any expected text.
        return e == null ? null : e.toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String nextStarted(Activity a) {
        // Consumes the intent, so each call returns the next launch or null once none are left.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Clicks the get-code button and waits for the SMS stand-in's code; the button counts down. */
    static String getCode(Activity a, int phoneField, int button, String phone) throws Exception {
        type(a, phoneField, phone);
        field(a, button).performClick();
        // Waits until the button's label ends with the countdown suffix, which shows that the code
        // request was accepted. The button must stay disabled while it counts down.
        waitUntil(() -> field(a, button).getText().toString().endsWith("秒后重新获取"));
        assertFalse(field(a, button).isEnabled());
        return SMSSDK.getLastCode(phone);
    }

    // ---- jobs ----

    @Test
    public void qqSignInWithAnUnknownUidGoesOnToSignUp() throws Exception {
        LoginSignUpActivity a = open(LoginSignUpActivity.class);
        a.findViewById(R.id.login_with_qq).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent signUp = shadowOf(a).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // The sign-up intent carries the QQ uid stored in preferences under "umeng_qq_uid", so the
        // new account can be linked to it.
        assertEquals(PreferenceUtils.getString("umeng_qq_uid", ""), signUp.getStringExtra(SignUpActivity.QQ_UID));
        assertEquals("该账号尚未注册, 请先注册", toast());
        assertFalse(Auth.check());

        // After the redirect, the landing screen's own links still route: "注册" opens sign-up and
        // "登录" opens login.
        click(a, "注册");
        assertEquals(SignUpActivity.class.getName(), nextStarted(a));
        click(a, "登录");
        assertEquals(LoginActivity.class.getName(), nextStarted(a));
    }

    @Test
    public void signUpWithSmsCodeAndWeiboUidThenWeiboSignsIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class);
        SignUpActivity a = open(SignUpActivity.class, intent.putExtra(SignUpActivity.WB_UID, "wb-42"));
        String code = getCode(a, R.id.account, R.id.send_verify_code, "13900000001");
        type(a, R.id.password, "secret1");
        // Picks a code that is sure to differ from the real one: "9998" when the real code is
        // "9999", otherwise "9999".
        type(a, R.id.verify_code, code.equals("9999") ? "9998" : "9999");
        click(a, "注册");
        // A wrong code brings the server's toast and leaves the user logged out.
        waitUntil(() -> "验证码错误".equals(toast()));
        assertFalse(Auth.check());

        type(a, R.id.verify_code, code);
        click(a, "注册");
        waitUntil(() -> a.isFinishing());
        assertEquals("13900000001", User.getCurrentUser().getAccount());

        // Dropping the local user and storing "wb-42" under "umeng_sina_uid" lets the landing
        // screen's Weibo button find the account created above with WB_UID "wb-42".
        User.setCurrentUser(null);
        PreferenceUtils.putString("umeng_sina_uid", "wb-42");
        LoginSignUpActivity landing = open(LoginSignUpActivity.class);
        landing.findViewById(R.id.login_with_weibo).performClick();
        waitUntil(() -> landing.isFinishing());
        assertEquals("13900000001", User.getCurrentUser().getAccount());
    }

    @Test
    public void loginShowsFieldErrorsAndTheServersMessageThenFillsTheDrawer() throws Exception {
        Backend.account(server, "13900000002", "secret1", "小美");
        // HomeActivity is opened before LoginActivity, so the login's effect on its drawer can be
        // checked afterwards.
        HomeActivity home = open(HomeActivity.class);
        LoginActivity a = open(LoginActivity.class);

        click(a, "登录");
        assertEquals("手机号格式不正确", error(a, R.id.account)); // empty: the format check runs after and wins
        // "1390000" has only seven digits, so it fails the format check even with a valid
        // password.
        type(a, R.id.account, "1390000");
        type(a, R.id.password, "secret1");
        click(a, "登录");
        assertEquals("手机号格式不正确", error(a, R.id.account));
        type(a, R.id.account, "13900000002");
        type(a, R.id.password, "");
        click(a, "登录");
        assertEquals("请输入密码", error(a, R.id.password));
        // "12345" is five characters, one below the six-character minimum.
        type(a, R.id.password, "12345");
        click(a, "登录");
        assertEquals("密码不能少于6位", error(a, R.id.password));

        // A well-formed but wrong password passes every local check, so the error comes back from
        // the server as a toast and not as a field error.
        type(a, R.id.password, "secret9");
        click(a, "登录");
        waitUntil(() -> "账号或密码错误".equals(toast()));
        assertFalse(Auth.check());

        type(a, R.id.password, "secret1");
        click(a, "登录");
        // A successful login finishes LoginActivity, while HomeActivity stays open and now shows
        // the account's nickname.
        waitUntil(() -> a.isFinishing());
        assertFalse(home.isFinishing());
        assertEquals("小美", field(home, R.id.nickname).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndTheNextStartUsesTheNewOne() throws Exception {
        Backend.account(server, "13900000003", "oldpass1", "小学");
        LoginActivity login = open(LoginActivity.class);
        click(login, "忘记密码？");
        assertEquals(MobileBindingActivity.class.getName(), nextStarted(login));
        MobileBindingActivity a = open(MobileBindingActivity.class);

        // With every field empty, the phone field is the one that reports the error.
        click(a, "确定");
        assertEquals("请输入手机号", error(a, R.id.phone));
        // "23900000003" has eleven digits but starts with 2, so it is still rejected as a bad
        // format.
        type(a, R.id.phone, "23900000003");
        click(a, "确定");
        assertEquals("手机号格式不正确", error(a, R.id.phone));
        String code = getCode(a, R.id.phone, R.id.get_verify_code, "13900000003");
        // A code has been sent, but the code field is still empty.
        click(a, "确定");
        assertEquals("请输入正确的验证码", error(a, R.id.verify_code));
        type(a, R.id.verify_code, code);
        // "new1" is four characters, below the six-character minimum for the new password.
        type(a, R.id.new_password, "new1");
        click(a, "确定");
        assertEquals("新密码不能少于6位", error(a, R.id.new_password));
        type(a, R.id.new_password, "newpass1");
        type(a, R.id.confirm_password, "newpass2");
        click(a, "确定");
        assertEquals("两次输入的密码不一致", error(a, R.id.confirm_password));

        // All local checks pass now, so a code known to be wrong reaches the server and comes back
        // as a toast.
        type(a, R.id.verify_code, code.equals("9999") ? "9998" : "9999");
        type(a, R.id.confirm_password, "newpass1");
        click(a, "确定");
        waitUntil(() -> "验证码错误".equals(toast()));
        assertFalse(Auth.check());

        // Advancing the main looper 61 seconds runs the countdown to its end, which re-enables the
        // button so a fresh code can be requested and used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdown ends
        assertTrue(field(a, R.id.get_verify_code).isEnabled());
        assertEquals("获取验证码", field(a, R.id.get_verify_code).getText().toString());
        type(a, R.id.verify_code, getCode(a, R.id.phone, R.id.get_verify_code, "13900000003"));
        click(a, "确定");
        waitUntil(() -> a.isFinishing());
        assertEquals("密码已重置", toast());
        // After the reset the user is logged in, and the phone and new password are stored in
        // AppConfig.
        assertTrue(Auth.check());
        assertEquals("13900000003", AppConfig.getUsername());
        assertEquals("newpass1", AppConfig.getPassword());   // what AppStart's next login reads (StartTest)
    }
}
