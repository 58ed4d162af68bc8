/*
 * Drives HomeActivity and its drawer against a local ApiServer that has one account, 小美, created
 * in setUp with no current user. Most tests log in through Backend.login and publish questions
 * through the API client before opening the activity. They then click drawer rows by position and
 * wait for the fragment lists to fill. Started activities are read from the application's shadow
 * by assertStarted and built by hand when a test goes on into them, with results handed back
 * through receiveResult. Private fields such as markers, mapQuestions and voicePlayManager are
 * read by reflection.
 */
package com.dranetor.app.ui;

import static com.dranetor.app.ui.QuestionDetailActivityTest.await;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.dranetor.app.AppConfig;
import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.event.MyFollowFansEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.Result;
import com.wefika.flowlayout.FlowLayout;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import javax.imageio.ImageIO;
import server.ApiServer;
import server.MediaRoutes;

/** HomeActivity and its drawer: header and login gate, 首页, 主题, 回复, 草稿, 收藏, 关注, 地图, 设置, back twice. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private ApiServer server;
    private ApiServer.Account me;
    /**
     * Set only by open(), so tearDown destroys an activity only when the test opened one.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Clears the current user so that each test begins logged out.
        Auth.setCurrentUser(null);
        me = Backend.account(server, "13900000001", "secret1", "小美");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void headerOffersLoginThenModifiesTheProfile() throws Exception {
        open();
        // The drawer list carries a header row, so the header view is taken from the
        // HeaderViewListAdapter at position 0 and not from the list's children.
        View header = ((HeaderViewListAdapter) menu().getAdapter()).getView(0, null, menu());
        header.performClick();
        // While logged out, both the header and drawer row 2 lead to LoginSignUpActivity.
        assertStarted("LoginSignUpActivity");
        clickMenu(2);
        assertStarted("LoginSignUpActivity");

        // Logging in after the activity is open still updates the drawer header: the nickname, and
        // the number 100000 plus the account id, so id 1 would show 美号：100001.
        Backend.login("13900000001", "secret1");
        assertEquals("小美", text(R.id.nickname));
        assertEquals("美号：" + (100000 + me.id), text(R.id.mei_num));
        header.performClick();
        ModifyProfileActivity m = Robolectric.buildActivity(ModifyProfileActivity.class, assertStarted("ModifyProfileActivity")).setup().get();
        m.findViewById(R.id.avatar).performClick();
        // Item 0 of the avatar dialog starts the camera. The file behind its EXTRA_OUTPUT uri gets
        // a 16x16 JPEG written into it, as a camera would do, before the result is sent back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(m).getNextStartedActivity();
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera result leads to a crop request, whose result is answered twice below.
        Intent crop = shadowOf(m).getNextStartedActivity();
        shadowOf(m).receiveResult(crop, Activity.RESULT_OK, new Intent());      // a crop app that gives back no picture
        shadowOf(m).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        ((EditText) m.findViewById(R.id.name)).setText("小美美");
        ((EditText) m.findViewById(R.id.profile)).setText("爱生活");
        m.findViewById(R.id.sex_female).performClick();
        // Called directly with a null view, so the handler must not depend on its argument.
        m.onClickSave(null);
        waitUntil(m::isFinishing);
        assertEquals("小美美", text(R.id.nickname));
        assertEquals("爱生活", text(R.id.personal_declaration));
        // The save reaches the server: the avatar is stored under /media/avatar_ and the female
        // option stores sex 0.
        assertTrue(me.avatar_url.contains("/media/avatar_"));
        assertEquals(0, me.sex);
    }

    @Test
    public void homePagesLoadPageByPageAndRefreshAfterTheDetail() throws Exception {
        login();
        // The publish arguments are content, type, status, latitude and longitude; status 1
        // publishes, while the draft test uses 2.
        for (int i = 0; i < 21; i++) publish("问题" + i, 1, 1, 0, 0);
        open();
        assertEquals("广场", text(R.id.home_title));
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        assertEquals("最新", text(R.id.home_title));
        HomePageChildFragment latest = page(1);
        // The first load counts 21 items, the top row with the search and album buttons plus 20
        // questions, newest first.
        waitUntil(() -> latest.getItemCount() == 21);
        // Selecting the last row loads the next page, which brings in the one remaining question,
        // 问题0, at position 21.
        latest.getListView().setSelection(20);
        waitUntil(() -> latest.getItemCount() == 22);
        assertEquals("问题0", latest.getItem(21).getContent());

        // Position 1 is the first question, since position 0 is the top row.
        latest.getListView().performItemClick(null, 1, 1);
        Intent detail = assertStarted("QuestionDetailActivity");
        assertEquals(latest.getItem(1).getId(), detail.getIntExtra("question_id", 0));
        publish("新问题", 1, 1, 0, 0);
        // Returning from the detail with RESULT_OK reloads the list, so a question published
        // meanwhile shows up at position 1.
        shadowOf(home).receiveResult(detail, Activity.RESULT_OK, null);
        waitUntil(() -> "新问题".equals(latest.getItem(1).getContent()));
    }

    @Test
    public void searchByTypeTagOrKeywordAndAskByAlbum() throws Exception {
        login();
        publish("去大理", 2, 1, 0, 0);
        publish("吃火锅", 1, 1, 0, 0);
        open();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        HomePageChildFragment latest = page(1);
        waitUntil(() -> latest.getItemCount() == 3);
        // The pager starts with three pages; the type or search page is added at index 3 on
        // demand.
        assertEquals(3, pager.getAdapter().getCount());
        // Row 2 is 去大理, published with type 2. Clicking its type tag moves the pager to page 3,
        // titled 旅行, which lists only questions of that type.
        row(latest, 2).findViewById(R.id.type).performClick();
        assertEquals(3, pager.getCurrentItem());
        HomePageChildFragment search = page(3);
        assertEquals("旅行", text(R.id.home_title));
        waitUntil(() -> search.getItemCount() == 1 && "去大理".equals(search.getItem(0).getContent()));

        row(latest, 0).findViewById(R.id.ll_search).performClick();
        Intent intent = assertStarted("SearchQuestionActivity");
        SearchQuestionActivity s = Robolectric.buildActivity(SearchQuestionActivity.class, intent).setup().get();
        FlowLayout types = (FlowLayout) s.findViewById(R.id.types);
        // The search screen loads its type choices; eight of them show once loading ends.
        waitUntil(() -> types.getChildCount() == 8);
        ((EditText) s.findViewById(R.id.keyword)).setText("火锅");
        s.findViewById(R.id.search).performClick();
        assertTrue(s.isFinishing());
        // The search screen's result code and intent are passed to home by hand. Home then shows
        // the keyword as the page title and refills page 3.
        shadowOf(home).receiveResult(intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("火锅", text(R.id.home_title));
        waitUntil(() -> search.getItemCount() == 1 && "吃火锅".equals(search.getItem(0).getContent()));

        pager.setCurrentItem(1);
        // Back on 最新, the top row's album button starts the multi-image picker. Its result goes on
        // to WriteQuestionActivity with the chosen paths.
        row(latest, 0).findViewById(R.id.ask_by_album).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList("/sdcard/a.jpg"))));
        Intent write = assertStarted("WriteQuestionActivity");
        assertEquals(2, write.getIntExtra("pickVideo", 0));
        assertEquals(Arrays.asList("/sdcard/a.jpg"), write.getStringArrayListExtra("imagesList"));
    }

    @Test
    public void aSearchWithNoKeywordEndsItsLoading() throws Exception {
        // Nothing is published and no one logs in, so 最新 holds only its top row and counts 1.
        open();
        HomePageChildFragment latest = page(1);
        waitUntil(() -> latest.getItemCount() == 1);
        row(latest, 0).findViewById(R.id.ll_search).performClick();
        Intent intent = assertStarted("SearchQuestionActivity");
        SearchQuestionActivity s = Robolectric.buildActivity(SearchQuestionActivity.class, intent).setup().get();
        s.findViewById(R.id.search).performClick();
        shadowOf(home).receiveResult(intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // A search with an empty keyword still adds page 3. The test then waits for that page's
        // loading view to be hidden, so the search does not stay stuck loading.
        waitUntil(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount() == 4 && page(3).getView() != null);
        waitUntil(() -> page(3).getView().findViewById(R.id.loading).getVisibility() != View.VISIBLE);
    }

    @Test
    public void myQuestionsDeleteOnLongPress() throws Exception {
        login();
        publish("我的问题", 1, 1, 0, 0);
        open();
        clickMenu(2);
        assertEquals("主题", text(R.id.title));
        // fragment() picks the first attached fragment of the given type, the one the drawer row
        // just showed.
        _MyQuestionFragment f = fragment(_MyQuestionFragment.class);
        waitUntil(() -> f.getItemCount() == 1);
        f.getListView().performItemClick(null, 0, 0);
        assertStarted("QuestionDetailActivity");
        // Long-pressing row 0 and confirming the dialog deletes the question on the server, which
        // empties the list.
        longPressYes(f.getListView());
        waitUntil(() -> f.getItemCount() == 0);
    }

    @Test
    public void myQuestionWithoutCoverShowsNoOldPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Serves an 8x8 PNG from the media route, so the question's cover image can really load
        // into the row.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.module(MediaRoutes.class).files.put("a.png", png.toByteArray());
        login();
        QuestionDetailActivityTest.publish("有图的问题", "http://127.0.0.1:" + server.getPort() + "/media/a.png", null);
        open();
        clickMenu(2);
        _MyQuestionFragment f = fragment(_MyQuestionFragment.class);
        java.util.function.Supplier<ImageView> pic = () -> (ImageView) row(f, 0).findViewById(R.id.my_question_pic);
        waitUntil(() -> f.getItemCount() == 1 && pic.get() != null && pic.get().getDrawable() != null);
        publish("没有图的问题", 1, 1, 0, 0);
        f.onRefresh(); // pulled down: the new question takes the row that showed the picture
        waitUntil(() -> f.getItemCount() == 2 && pic.get() != null);
        // A recycled row must not keep the previous bitmap when its new question has no cover.
        assertEquals(null, pic.get().getDrawable());
    }

    @Test
    public void myAnswersPlayVoiceAndDelete() throws Exception {
        login();
        int q = publish("问题", 1, 1, 0, 0).getId();
        // Posts an answer to q that carries a voice URL, so the 回复 list has a row with a voice
        // button.
        await(cb -> ApiClient.getApi().answers(q, "听听", "http://127.0.0.1/media/v.mp3", 5, null, null, null, null, 0, cb));
        open();
        clickMenu(3);
        _MyAnswerFragment f = fragment(_MyAnswerFragment.class);
        waitUntil(() -> f.getItemCount() == 1);
        f.getListView().performItemClick(null, 0, 0);
        // Opening an answer passes the floor to jump to, 1 for this single answer.
        assertEquals(1, assertStarted("QuestionDetailActivity").getIntExtra("to_floor", 0));
        row(f, 0).findViewById(R.id.voice).performClick();
        // Reaches the player through the fragment's voicePlayManager by reflection, then waits
        // until it reports playing.
        Object player = field(field(f, "voicePlayManager"), "mediaPlayer");
        waitUntil(() -> ((io.vov.vitamio.MediaPlayer) player).isPlaying());
        longPressYes(f.getListView());
        waitUntil(() -> f.getItemCount() == 0);
    }

    @Test
    public void draftsOpenPublishAndDelete() throws Exception {
        login();
        // Status 2 saves a question as a draft: it shows in 草稿 but not in 最新 until it is
        // published.
        publish("草稿一", 1, 2, 0, 0);
        publish("草稿二", 1, 2, 0, 0);
        open();
        clickMenu(4);
        _MyDraftFragment f = fragment(_MyDraftFragment.class);
        waitUntil(() -> f.getItemCount() == 2);
        // Row 0 is the newer draft, 草稿二, which is passed to the editor as the "draft" extra.
        f.getListView().performItemClick(null, 0, 0);
        assertTrue(assertStarted("WriteQuestionActivity").getStringExtra("draft").contains("草稿二"));
        longPress(f.getListView());
        // In the long-press dialog, item_2 publishes the draft: 草稿 drops to one row and 最新 gains
        // 草稿二 at position 1. Below, item_1 deletes the other one.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_2).performClick();
        HomePageChildFragment latest = page(1);
        waitUntil(() -> f.getItemCount() == 1 && latest.getItemCount() == 2);
        assertEquals("草稿二", latest.getItem(1).getContent());
        longPress(f.getListView());
        ShadowDialog.getLatestDialog().findViewById(R.id.item_1).performClick();
        waitUntil(() -> f.getItemCount() == 0);
    }

    @Test
    public void collectedQuestionsUncollect() throws Exception {
        login();
        int q = publish("收藏的问题", 1, 1, 0, 0).getId();
        // Collects q through the API before home opens, so that 收藏 lists it.
        await(cb -> ApiClient.getApi().collectAndDelete(q, cb));
        open();
        clickMenu(5);
        _CollectionFragment f = fragment(_CollectionFragment.class);
        waitUntil(() -> f.getItemCount() == 1);
        f.getListView().performItemClick(null, 0, 0);
        assertEquals(q, assertStarted("QuestionDetailActivity").getIntExtra("question_id", 0));
        longPressYes(f.getListView());
        waitUntil(() -> f.getItemCount() == 0);
    }

    @Test
    public void followingAndFansPagesSearchUsersAndOpenTheDrawer() throws Exception {
        ApiServer.Account b = Backend.account(server, "13900000002", "secret2", "阿B");
        Backend.account(server, "13900000003", "secret3", "阿C");
        // While logged in as 阿C, the test follows 小美. Then 小美 logs in and follows 阿B, so her
        // following page holds 阿B and her fans page holds 阿C.
        Backend.login("13900000003", "secret3");
        await(cb -> ApiClient.getApi().follow(me.id, cb));
        login();
        await(cb -> ApiClient.getApi().follow(b.id, cb));
        open();
        clickMenu(6);
        ViewPager pager = (ViewPager) home.findViewById(R.id.follow_pager);
        _FollowFragment.FollowListFragment following = (_FollowFragment.FollowListFragment) item(pager, 0);
        _FollowFragment.FollowListFragment fans = (_FollowFragment.FollowListFragment) item(pager, 1);
        waitUntil(() -> following.getItemCount() == 1 && fans.getItemCount() == 1);
        assertEquals("阿B", following.getItem(0).getName());
        assertEquals("阿C", fans.getItem(0).getName());
        // Posting MyFollowFansEvent(true) on the EventBus switches the follow pager to the fans
        // page at index 1.
        EventBus.getDefault().post(new MyFollowFansEvent(true));
        assertEquals(1, pager.getCurrentItem());

        home.findViewById(R.id.follow_part).performClick();
        Intent intent = assertStarted("UserSearchActivity");
        UserSearchActivity s = Robolectric.buildActivity(UserSearchActivity.class, intent).setup().get();
        EditText box = (EditText) s.findViewById(R.id.search);
        box.setText("阿C");
        // The search runs from the keyboard's search action, not from a button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> s.getItemCount() == 1);
        ((GridView) s.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        assertEquals(s.getItem(0).getId(), shadowOf(s).getNextStartedActivity().getIntExtra("user_id", 0));
        // Following the found user through the API and then returning RESULT_OK to home reloads
        // the following list, which grows to two.
        await(cb -> ApiClient.getApi().follow(s.getItem(0).getId(), cb));
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        waitUntil(() -> following.getItemCount() == 2);

        // Back on the first page, a synthetic swipe from x 10 to x 210, in 30-pixel steps, is fed
        // to the pager.
        pager.setCurrentItem(0);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int x = 30; x <= 210; x += 30) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 210, 100, 0));
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.id_drawer_layout);
        // computeScroll moves the drawer's settle animation forward on each poll until it reports
        // the start-side drawer open.
        waitUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
    }

    @Test
    public void mapShowsQuestionsNearbyAndByKeyword() throws Exception {
        login();
        publish("北京烤鸭", 1, 1, 39.91, 116.40);
        publish("故宫雪景", 6, 1, 39.92, 116.39);
        // The question at latitude 0 and longitude 0 gets no marker, so only two markers appear.
        publish("没有位置", 1, 1, 0, 0);
        open();
        clickMenu(7);
        assertEquals(View.VISIBLE, home.findViewById(R.id.search_sth).getVisibility());
        _MapFragment f = fragment(_MapFragment.class);
        List<?> markers = (List<?>) field(f, "markers");
        waitUntil(() -> markers.size() == 2);
        EditText keyword = (EditText) home.findViewById(R.id.search_sth);
        keyword.setText("烤鸭");
        // A keyword search narrows mapQuestions to the single matching question, and its marker is
        // the last one in markers.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> ((List<?>) field(f, "mapQuestions")).size() == 1);
        Marker marker = (Marker) markers.get(markers.size() - 1);
        assertEquals("北京烤鸭", ((Question) marker.getObject()).getContent());
        // Clicking the marker's info window opens that question's detail by its id.
        f.onInfoWindowClick(marker);
        assertEquals(((Question) marker.getObject()).getId(), assertStarted("QuestionDetailActivity").getIntExtra("question_id", 0));

        // the next location fix (moved, a minute later) keeps to the search
        AppConfig.putString("location_latitude", "39.91");
        // After the stored latitude changes and a minute passes on the main looper, the markers
        // are rebuilt, so the last marker becomes a new object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitUntil(() -> markers.get(markers.size() - 1) != marker);
        assertEquals(1, ((List<?>) field(f, "mapQuestions")).size());
    }

    @Test
    public void settingsBindMobileAndLogOut() throws Exception {
        open();
        clickMenu(8);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, assertStarted("SettingsActivity")).setup().get();
        // While logged out the logout button is hidden, binding a mobile opens
        // MobileBindingActivity, and 广场 shows its login prompt.
        assertEquals(View.GONE, s.findViewById(R.id.logout).getVisibility());
        s.findViewById(R.id.bind_mobile).performClick();
        assertStarted("MobileBindingActivity");
        waitUntil(this::squareNeedsLogin);

        login();
        waitUntil(() -> !squareNeedsLogin());                       // 广场 follows the login
        clickMenu(5);                                               // logs out from 收藏
        // A new SettingsActivity is built while logged in. Its logout finishes the screen and puts
        // home back on 首页 with the login prompt showing.
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.logout).performClick();
        assertTrue(s.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.need_login_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.title).getVisibility());   // 首页's bar again
        assertEquals(View.VISIBLE, home.findViewById(R.id.indicator_layout).getVisibility());
        waitUntil(this::squareNeedsLogin);                          // and the logout
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        open();
        home.onBackPressed();
        // The first back press only shows a toast. The second one finishes the activity.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    // ---- helpers ----

    private void open() throws InterruptedException {
        // setup() does not wait for network loads, so the tests afterwards wait on item counts.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    private void login() throws InterruptedException {
        Backend.login("13900000001", "secret1");
    }

    /** 广场 shows 需登录可见 over its list. */
    private boolean squareNeedsLogin() {
        // Page 0 of the main pager is 广场.
        TextView show = (TextView) page(0).getView().findViewById(R.id.tv_login_show);
        return show.getVisibility() == View.VISIBLE && "需登录可见".contentEquals(show.getText());
    }

    private ListView menu() {
        return (ListView) home.findViewById(R.id.id_lv_left_menu);
    }

    private void clickMenu(int position) throws InterruptedException {
        // Positions count the header as 0, so 1 is 首页 and 8 is 设置, in the order the class comment
        // gives.
        menu().performItemClick(null, position, position);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static Intent assertStarted(String activity) {
        // Consumes the next intent started from the application and checks that it targets the
        // named class in the ui package.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.dranetor.app.ui." + activity, intent.getComponent().getClassName());
        return intent;
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Throws an AssertionError naming the type when no attached fragment matches.
        throw new AssertionError(type.getName());
    }

    private HomePageChildFragment page(int position) {
        return (HomePageChildFragment) item((ViewPager) home.findViewById(R.id.viewpager), position);
    }

    private static Fragment item(ViewPager pager, int position) {
        // Casts the adapter to FragmentPagerAdapter and asks it for the fragment at the given
        // position.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static View row(com.dranetor.app.ui.base.ListFragment<?, ?, ?, ?> list, int position) {
        // Turns an adapter position into a child index by subtracting the first visible position.
        // The result is null when the row is off screen.
        return list.getListView().getChildAt(position - list.getListView().getFirstVisiblePosition());
    }

    private static void longPressYes(ListView list) {
        longPress(list);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void longPress(ListView list) {
        // Calls the long-click listener directly for position 0 with a null view, so no touch
        // handling is involved.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
    }

    private static Object field(Object target, String name) {
        try {
            // getDeclaredField searches only the target's own class, not its superclasses. Any
            // reflection failure is turned into an AssertionError.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Question publish(String content, int type, int status, double lat, double lon) throws InterruptedException {
        // publishquestions takes the longitude before the latitude, both as strings, while this
        // helper takes the latitude first. The server's message becomes the failure text when the
        // call does not succeed.
        Result<Question> r = await(cb -> ApiClient.getApi().publishquestions(content, type, null, String.valueOf(lon),
                String.valueOf(lat), status, null, null, cb));
        assertTrue(r.getMsg(), r.isSuccess());
        return r.getData();
    }
}
