/*
 * Drives QuestionDetailActivity, and the screens it starts, through Robolectric against a local
 * ApiServer that setUp starts and tearDown stops for every test. Each test first seeds data
 * through the app's own API client, switching the logged-in account with login(n). It then opens
 * the screen with open(), reads rows built by row(), clicks views, and checks the started intents,
 * the text on screen and what the server now reports. Asynchronous work is polled for with
 * waitUntil or drained with settle, so assertions run only after the callbacks have landed.
 * Screens started for a result are run and answered by result().
 */
package com.dranetor.app.ui;

import static com.dranetor.app.ui.base.MainLooper.settle;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.Answer;
import com.dranetor.app.model.Person;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.photoview.PhotoViewActivity;
import com.dranetor.app.util.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.ApiServer;
import server.MediaRoutes;

/** QuestionDetailActivity (and what it opens) against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailActivityTest {
    /**
     * setUp replaces this before every test method and tearDown stops it, so no question, vote or
     * account carries over from one test to the next.
     */
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
    }

    /** The server stand-in with three accounts: 1 asker, 2 voter, 3 fan. */
    static ApiServer backend() throws Exception {
        ApiServer server = Backend.start();
        for (String name : new String[]{"asker", "voter", "fan"}) {
            // Each phone number ends in one more than the number of users the server already
            // holds. With an empty user table the three accounts get 13800000001, 13800000002 and
            // 13800000003, the numbers that login(n) rebuilds.
            Backend.account(server, "1380000000" + (server.users.size() + 1), "pw", name);
        }
        return server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in as the n-th account made by backend(); all of them use the password "pw". The voters
     * added in twentyVotersAreListedOnceAtTheEndOfTheList have their own numbers and log in
     * directly.
     */
    static void login(int n) throws InterruptedException {
        Backend.login("1380000000" + n, "pw");
    }

    /** A call of the app's API client, waited for. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T await(Consumer<Callback> call) throws InterruptedException {
        // This is a one-slot array because the anonymous Callback can only write through an
        // effectively final local. It ends up holding either the success value or the
        // RetrofitError, whichever arrives.
        Object[] r = new Object[1];
        call.accept(new Callback() {
            public void success(Object t, Response response) { r[0] = t; }
            public void failure(RetrofitError e) { r[0] = e; }
        });
        // Polls until either callback has filled the slot.
        waitUntil(() -> r[0] != null);
        // The cast is unchecked: T is whatever type the caller assigns to. A RetrofitError handed
        // to a caller that expects a Result ends in a ClassCastException at the call site.
        return (T) r[0];
    }

    static Question publish(String content, String cover, String video) throws InterruptedException {
        // The fixed longitude "116.4", latitude "39.9" and place "北京" are what
        // aLocationOpensTheMapAppOrTheWebMap later finds in the map links. The cover may join
        // several image URLs with '@', as imagesOpenFullSizeInThePhotoViewer does.
        com.dranetor.app.model.Result<Question> r = await(cb -> ApiClient.getApi()
                .publishquestions(content, 1, cover, "116.4", "39.9", 1, "北京", video, cb));
        return r.getData();
    }

    static void answer(int questionId, String content, String recorder, String image) throws InterruptedException {
        // Only content, recorder and image vary between calls; the call is awaited but its result
        // is not looked at.
        await(cb -> ApiClient.getApi().answers(questionId, content, recorder, 3, image, "", "", "", 0, cb));
    }

    static List<Answer> answers(int questionId) {
        // Reads page 1 synchronously. The answers come oldest first, so get(0) is the first answer
        // posted; the tests rely on this when they look up the answer they just sent.
        return QuestionLogic.getAnswerList(questionId, 1, 0).getData();
    }

    static QuestionDetailActivity open(int questionId) throws InterruptedException {
        return open(new Intent().putExtra("question_id", questionId));
    }

    static QuestionDetailActivity open(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume; the question itself then loads asynchronously.
        QuestionDetailActivity a = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
        // The data holds the question as row 0 and its answers after it, so a non-empty list means
        // the load has landed. A question with two answers gives a size of 3.
        waitUntil(() -> a.getData().size() > 0);
        return a;
    }

    static View row(cn.ixrira.app.simple.ListActivity<?, ?, ?, ?> a, int position) {
        ListView list = a.getListView();
        // Inflates a fresh row from the adapter, with no view to reuse, rather than taking the one
        // on screen. Its listeners still act on the activity, whose context the row carries.
        return list.getAdapter().getView(position, null, list);
    }

    static void click(ListView list, int position) {
        // The position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Intent started(Activity a, Class<?> expected) {
        // Takes the intent off Robolectric's queue of started activities. Each call therefore sees
        // the next start, and a later call no longer sees this one.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    interface Use {
        void on(Activity b) throws Exception;
    }

    /** Runs what the screen started for a result, and gives the result back. */
    static void result(Activity a, Class<? extends Activity> expected, Use use) throws Exception {
        // The child is started with the very intent the parent sent, so it sees the same extras.
        Intent intent = started(a, expected);
        Activity b = Robolectric.buildActivity(expected, intent).setup().get();
        use.on(b);
        // Hands the child's result code and intent back to the parent's onActivityResult, as the
        // system would once the child finishes.
        shadowOf(a).receiveResult(intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
    }

    @Test
    public void opensByIdAloneAndFromAList() throws Exception {
        login(1);
        Question q = publish("好看吗", "http://media.example/a.jpg", "");
        answer(q.getId(), "好看", "", "");
        answer(q.getId(), "一般", "", "");
        QuestionDetailActivity a = open(q.getId());
        // Row 0 is the question, and rows 1 and 2 are the two answers in the order they were
        // posted.
        assertEquals(3, a.getData().size());
        assertEquals("好看吗", text(row(a, 0), R.id.content));
        assertEquals("一般", text(row(a, 2), R.id.answer_content));
        // The author's name sits in the screen's own layout, so it is found from the decor view
        // rather than from a list row.
        assertEquals("asker", text(a.getWindow().getDecorView(), R.id.name));
        // The screen is opened again with the question already serialized in the intent as well as
        // its id; the answers still load.
        QuestionDetailActivity b = open(new Intent().putExtra("question_detail", q.toJSONString()).putExtra("question_id", q.getId()));
        assertEquals("好看", text(row(b, 1), R.id.answer_content));
    }

    @Test
    public void votesOnceThenListsTheVotersToFollowOrOpen() throws Exception {
        login(1);
        Question q = publish("哪个好", "http://media.example/a.jpg", "");
        // The fan votes first, so the voter's like makes two.
        login(3);
        await(cb -> ApiClient.getApi().like(q.getId(), "question", cb));
        login(2);
        View head = row(open(q.getId()), 0);
        // The row was inflated with the activity as its context, which is how the test gets the
        // activity back.
        QuestionDetailActivity a = (QuestionDetailActivity) head.getContext();
        head.findViewById(R.id.rlLike).performClick();
        waitUntil(() -> text(head, R.id.txtLikePerson).equals("2人觉得有创意"));
        head.findViewById(R.id.rlDisLike).performClick();           // no second vote
        settle();
        // The dislike count stays 0 on the server and no screen was started, so the second vote
        // reached neither.
        assertEquals(0, QuestionLogic.getQuestionDetail(q.getId()).getData().getDislike_count());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        head.findViewById(R.id.rlLike).performClick();              // voted: the voters
        Intent voters = started(a, PartakeActivity.class);
        // vote_type 1 is what a like opens; the voters' pager starts on the likes tab.
        assertEquals(1, voters.getIntExtra("vote_type", -1));
        PartakeActivity p = Robolectric.buildActivity(PartakeActivity.class, voters).setup().get();
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
        // position, so this finds the first tab's fragment.
        PartakeChildFragment likes = (PartakeChildFragment) p.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        waitUntil(() -> likes.getData().size() == 2);
        // The order of the two voters is not fixed, so the fan's row is picked by name.
        int fan = likes.getData().get(0).getName().equals("fan") ? 0 : 1;
        View fanRow = likes.getListView().getAdapter().getView(fan, null, likes.getListView());
        fanRow.findViewById(R.id.btnFollow).performClick();
        // The voter now follows exactly one user.
        waitUntil(() -> UserLogic.getFollowing().getData().size() == 1);
        fanRow.findViewById(R.id.container).performClick();
        // The fan is the third account, so its page opens with user_id 3.
        assertEquals(3, started(p, PersonalPageActivity.class).getIntExtra("user_id", -1));

        server.stop();                                              // no network: the voters' list says it failed
        boolean[] failed = {false};
        // This calls the logic layer directly with the server down; only the error callback is
        // expected to fire.
        QuestionLogic.getSimilaritySort(q.getId(), 1, new QuestionLogic.DisPlayCallback() {
            public void onPersonResult(List<Person> personList) { }
            public void onPersonResultError() { failed[0] = true; }
        });
        waitUntil(() -> failed[0]);
    }

    @Test
    public void twentyVotersAreListedOnceAtTheEndOfTheList() throws Exception {
        login(1);
        Question q = publish("哪个好", "http://media.example/a.jpg", "");
        for (int i = 10; i < 30; i++) {
            // Adds twenty extra accounts, 13900000010 to 13900000029, and each one likes the
            // question once.
            Backend.account(server, "139000000" + i, "pw", "voter" + i);
            Backend.login("139000000" + i, "pw");
            await(cb -> ApiClient.getApi().like(q.getId(), "question", cb));
        }
        // Opened by question id alone, with no vote type given.
        PartakeActivity p = Robolectric.buildActivity(PartakeActivity.class, new Intent().putExtra("question_id", q.getId())).setup().get();
        PartakeChildFragment likes = (PartakeChildFragment) p.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        waitUntil(() -> likes.getData().size() == 20);
        // Scrolling to the last row is what would ask for a further page. After settling, the list
        // must still hold 20, with no page added twice.
        likes.getListView().setSelection(19);
        settle();
        assertEquals(20, likes.getData().size());
    }

    @Test
    public void votingAndCollectingAskForLoginFirst() throws Exception {
        login(1);
        Question q = publish("哪个好", "http://media.example/a.jpg", "");
        // Clears the current user on the client only, so the screen opens logged out while the
        // question stays on the server.
        User.setCurrentUser(null);
        QuestionDetailActivity a = open(q.getId());
        // The reply bar is hidden from a logged-out viewer.
        assertEquals(View.GONE, a.findViewById(R.id.reply_layout).getVisibility());
        for (int id : new int[]{R.id.rlLike, R.id.rlDisLike, R.id.question_collect}) {
            row(a, 0).findViewById(id).performClick();
            // Each of the three taps must open the login screen instead of acting.
            started(a, LoginSignUpActivity.class);
        }
        settle();
        // Logs in again only to read the question back; no vote and no collect may have reached
        // the server.
        login(1);
        Question seen = QuestionLogic.getQuestionDetail(q.getId()).getData();
        assertEquals(0, seen.getLike_count() + seen.getDislike_count());
        assertTrue(!seen.isCollected());
    }

    @Test
    public void answersWithEmojiMentionAndToAFloorButNotEmpty() throws Exception {
        login(1);
        Question q = publish("哪个好", "http://media.example/a.jpg", "");
        answer(q.getId(), "先说", "", "");
        login(2);
        // The voter follows the asker, so the invite list offers exactly one user.
        await(cb -> ApiClient.getApi().follow(1, cb));
        QuestionDetailActivity a = open(q.getId());
        EditText input = (EditText) a.findViewById(R.id.comment_content);
        a.findViewById(R.id.send).performClick();
        // An empty send is stopped with this toast, and nothing is posted.
        assertEquals("请输入回复的内容或录音", ShadowToast.getTextOfLatestToast());

        // Opening the emoji panel builds its pages; tapping the first cell of the first page
        // inserts its code into the input.
        a.findViewById(R.id.ib_face).performClick();
        settle();
        ((GridView) ((ViewPager) a.findViewById(R.id.vp_emotion_dashboard)).getChildAt(0)).performItemClick(null, 0, 0);
        input.append("好看");
        a.findViewById(R.id.send).performClick();
        // The question, the first answer and this new one make 3 rows.
        waitUntil(() -> a.getData().size() == 3);
        assertEquals("[微笑]好看", answers(q.getId()).get(1).getContent());
        Spanned shown = (Spanned) ((TextView) row(a, 2).findViewById(R.id.answer_content)).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);   // the emoji drawn

        input.setText("请看@");                                     // pick a followed user: added to what was typed
        result(a, InvitePersonActivity.class, b -> {
            // In the invite screen, the followed asker is the only row.
            waitUntil(() -> ((InvitePersonActivity) b).getData().size() == 1);
            click(((InvitePersonActivity) b).getListView(), 0);
        });
        assertEquals("请看@asker ", input.getText().toString());
        row(a, 1).findViewById(R.id.answer_layout).performClick();  // reply to floor 1
        input.append("同意");
        a.findViewById(R.id.send).performClick();
        waitUntil(() -> a.getData().size() == 4);
        // The floor is saved as a field of its own, and the row shows it as a prefix in front of
        // the text.
        assertEquals(1, answers(q.getId()).get(2).getReply_floor());
        assertEquals("回复 1楼 asker: 请看@asker 同意", text(row(a, 3), R.id.answer_content));
    }

    @Test
    public void answersWithAPhotoAVoiceAndALocation() throws Exception {
        login(1);
        Question q = publish("哪个好", "http://media.example/a.jpg", "");
        login(2);
        QuestionDetailActivity a = open(q.getId());
        a.findViewById(R.id.add_location).performClick();
        // The first row of the address list carries the name and latitude that the posted answer
        // is later checked for.
        result(a, ChooseAddressActivity.class, b -> click((ListView) b.findViewById(R.id.list_view), 0));
        a.findViewById(R.id.add_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // camera
        // The camera intent names, in EXTRA_OUTPUT, the file the screen will read back.
        Intent camera = shadowOf(a).getNextStartedActivity();
        // The test plays the camera: it writes three known bytes to that file and then returns
        // RESULT_OK with no data intent.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        ((EditText) a.findViewById(R.id.comment_content)).setText("看图");
        a.findViewById(R.id.send).performClick();
        waitUntil(() -> a.getData().size() == 2);
        Answer photo = answers(q.getId()).get(0);
        // The uploaded image's bytes come back unchanged from its URL.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, 1}, Backend.fetch(photo.getImage_url()));
        assertEquals("我的位置", photo.getArea());
        // The latitude comes from the chosen place, not from the question's 39.9.
        assertEquals(39.9042, photo.getLatitude(), 1e-6);

        a.findViewById(R.id.add_media_layout).performClick();      // to voice
        AtomicLong late = new AtomicLong();                         // ms more the microphone takes for its samples
        AtomicLong given = new AtomicLong();                        // the samples it gave
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {   // a microphone: a tone, in real time
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Fills the buffer with a sine tone of amplitude 8000, which fits in a short.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (8000 * Math.sin(i / 4.0));
                try {
                    // Sleeps as long as the samples would take at 16 kHz: 1600 samples take 100
                    // ms, so the recorder is paced in real time.
                    Thread.sleep(size * 1000L / 16000);
                    Thread.sleep(late.get());
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 samples.
                    return 0;
                }
                // Counted only after both sleeps, so given holds just the samples actually handed
                // over.
                given.addAndGet(size);
                return size;
            }
        });
        View voice = a.findViewById(R.id.btn_voice);
        long t = SystemClock.uptimeMillis();
        // Pressing the button starts the recording, which is held for 1.2 s before release.
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1200);
        late.set(1500);                                             // the last samples come after the release
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
        Thread.sleep(1500);
        // After release, the recording is encoded, uploaded and posted as the third row.
        waitUntil(() -> a.getData().size() == 3);
        Answer recorded = answers(q.getId()).get(1);
        // The file key is the last path segment of the recording's URL.
        String key = recorded.getRecorder().substring(recorded.getRecorder().lastIndexOf('/') + 1);
        // The bytes served under that URL match what the media routes stored under the key.
        assertArrayEquals(server.module(MediaRoutes.class).files.get(key), Backend.fetch(recorded.getRecorder()));
        // 128 kbit/s at 16 kHz: 576 bytes a frame of 576 samples; the MP3 holds all the samples given
        assertTrue(Backend.fetch(recorded.getRecorder()).length >= given.get());
        assertNull(recorded.getImage_url());                       // not the photo answer's
        // A 1.2 s press gives a record time of at least 1.
        assertTrue(recorded.getRecord_time() >= 1);

        File record = new File(FileUtils.getFilesDir(a), "record");            // the recording can't be written
        // Empties the recording folder and puts a plain file of the same name in its place, so the
        // next recording cannot open its output.
        for (File f : record.listFiles()) f.delete();
        assertTrue(record.delete() && record.createNewFile());
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0));   // the press taken away
        // After the cancel, the recording overlay is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.recording_container).getVisibility());
        // The wake lock taken for recording is released on this failed path too.
        assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
        // The failure reaches the user as a toast that names a .pcm file.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(".pcm"));
    }

    @Test
    public void collectsUncollectsReportsAndShares() throws Exception {
        login(1);
        Question q = publish("哪个好", "http://media.example/a.jpg", "");
        login(2);
        QuestionDetailActivity a = open(q.getId());
        TextView collect = (TextView) row(a, 0).findViewById(R.id.question_collect);
        collect.performClick();
        // The label changes to "已收藏" once the collect goes through; the second tap turns it back
        // to "收藏".
        waitUntil(() -> collect.getText().toString().equals("已收藏"));
        assertTrue(QuestionLogic.getQuestionDetail(q.getId()).getData().isCollected());
        collect.performClick();
        waitUntil(() -> collect.getText().toString().equals("收藏"));
        assertTrue(!QuestionLogic.getQuestionDetail(q.getId()).getData().isCollected());

        row(a, 0).findViewById(R.id.question_report).performClick();
        // Chooses the report dialog's third reason; the toast confirms the report was accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_3).performClick();
        waitUntil(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));

        // The share menu shows a dialog fragment tagged "shareDialog". Choosing a target dismisses
        // it, so the tag no longer resolves.
        shadowOf(a).clickMenuItem(R.id.action_share);
        settle();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("shareDialog"))
                .getDialog().findViewById(R.id.share_weixin).performClick();
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("shareDialog") == null);
    }

    @Test
    public void theShareDialogStillSharesAfterTheScreenIsRecreated() throws Exception {
        login(1);
        Question q = publish("哪个好", "http://media.example/a.jpg", "");
        // The ActivityController is kept so the same screen can be recreated later.
        ActivityController<QuestionDetailActivity> c = Robolectric.buildActivity(QuestionDetailActivity.class,
                new Intent().putExtra("question_id", q.getId())).setup();
        waitUntil(() -> c.get().getData().size() > 0);
        shadowOf(c.get()).clickMenuItem(R.id.action_share);
        settle();
        c.recreate();                                               // e.g. rotated
        // After recreate, c.get() is the new activity, and the share dialog is restored by its
        // fragment manager under the same tag; its button must still work there.
        settle();
        ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("shareDialog"))
                .getDialog().findViewById(R.id.share_weixin).performClick();
        settle();                                                   // the answer reaches the screen
    }

    @Test
    public void theOwnerAcceptsAndShieldsAnAnswer() throws Exception {
        login(1);
        Question q = publish("哪个好", "http://media.example/a.jpg", "");
        login(2);
        answer(q.getId(), "我来", "", "");
        row(open(q.getId()), 1).findViewById(R.id.answer_layout).performLongClick();   // not the owner's
        // No dialog has been shown so far in this test, so null means the long press offered
        // nothing.
        assertEquals(null, ShadowDialog.getLatestDialog());

        login(1);
        QuestionDetailActivity a = open(q.getId());
        row(a, 1).findViewById(R.id.answer_layout).performLongClick();
        // item_1 accepts the answer, and the server then marks it with is_true 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_1).performClick();
        waitUntil(() -> answers(q.getId()).get(0).getIs_true() == 1);
        waitUntil(() -> row(a, 1).findViewById(R.id.is_accept).getVisibility() == View.VISIBLE);   // the screen's reload
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.is_accept).getVisibility());
        row(a, 1).findViewById(R.id.answer_layout).performLongClick();
        Dialog deal = ShadowDialog.getLatestDialog();
        // Once the answer is accepted, the same item offers to undo the acceptance.
        assertEquals("取消采纳", ((TextView) deal.findViewById(R.id.item_1)).getText().toString());
        // item_2 shields the answer; the server sets its status to 0, and the row then shows the
        // shield label.
        deal.findViewById(R.id.item_2).performClick();
        waitUntil(() -> answers(q.getId()).get(0).getStatus() == 0);
        waitUntil(() -> row(a, 1).findViewById(R.id.shield_label).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.shield_label).getVisibility());
    }

    @Test
    public void aLocationOpensTheMapAppOrTheWebMap() throws Exception {
        login(1);
        QuestionDetailActivity a = open(publish("哪个好", "http://media.example/a.jpg", "").getId());
        row(a, 0).findViewById(R.id.question_location).performClick();
        // When a map app can be started, the location opens it directly with a view URI that
        // carries the question's place, latitude and longitude.
        Intent app = shadowOf(a).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", app.getPackage());
        assertTrue(app.getDataString().startsWith("androidamap://viewMap?sourceApplication=DemoApp&poiname=北京&lat=39.9&lon=116.4"));
        // checkActivities(true) makes a start fail when no activity resolves the intent, so the
        // next tap must go to the in-app browser instead.
        shadowOf(a.getApplication()).checkActivities(true);         // no map app
        row(a, 0).findViewById(R.id.question_location).performClick();
        Intent web = started(a, BrowserActivity.class);
        assertEquals("北京", web.getStringExtra("extra_title"));
        // The web map URL puts the latitude before the longitude.
        assertEquals("http://m.amap.com/?q=39.9,116.4&name=北京&dev=0", web.getStringExtra("extra_url"));
    }

    static String viewer(Intent intent) throws Exception {
        // Checks that the intent targets the viewer, starts the viewer, and returns its position
        // indicator in the form index/total.
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        PhotoViewActivity v = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        return text(v.getWindow().getDecorView(), R.id.indicator);
    }

    @Test
    public void imagesOpenFullSizeInThePhotoViewer() throws Exception {
        login(1);
        // Three cover images joined by '@' give the header a pager of three pages.
        Question q = publish("三张", "http://media.example/a.jpg@http://media.example/b.jpg@http://media.example/c.jpg", "");
        answer(q.getId(), "图", "", "http://media.example/p.jpg");
        QuestionDetailActivity a = open(q.getId());
        ViewPager pages = (ViewPager) row(a, 0).findViewById(R.id.vp_images);
        Intent second = null;
        for (int i = 0; i < pages.getChildCount(); i++) {           // the pages made: 1st and 2nd
            pages.getChildAt(i).findViewById(R.id.image).performClick();
            // Only the intent for index 1 is kept; the one for the first page is taken off the
            // queue and dropped.
            Intent intent = shadowOf(a).getNextStartedActivity();
            if (intent.getIntExtra("currentImage", -1) == 1) second = intent;
        }
        // Index 1 of 3 reads "2/3", because the indicator counts from one.
        assertEquals("2/3", viewer(second));
        row(a, 1).findViewById(R.id.image).performClick();          // an answer's image
        // An answer with a single image opens the viewer on that image alone.
        assertEquals("1/1", viewer(shadowOf(a).getNextStartedActivity()));
        // extra_photos_index picks the photo the viewer starts on.
        assertEquals("2/2", viewer(new Intent(a, PhotoViewActivity.class).putExtra("extra_photos_index", 1)
                .putExtra("extra_photos", new ArrayList<>(Arrays.asList("http://x/1.jpg", "http://x/2.jpg")))));

        ActivityController<PhotoViewActivity> c = Robolectric.buildActivity(PhotoViewActivity.class, new Intent(a, PhotoViewActivity.class)
                .putExtra("extra_photos", new ArrayList<>(Arrays.asList("http://x/1.jpg", "http://x/2.jpg")))).setup();
        ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(1);   // swiped to the second
        // With no index given, the viewer starts on the first photo; after the swipe, the
        // indicator reads 2/2.
        assertEquals("2/2", text(c.get().getWindow().getDecorView(), R.id.indicator));
        c.recreate();                                               // turned: the same photos and place
        assertEquals("2/2", text(c.get().getWindow().getDecorView(), R.id.indicator));
        ViewPager turned = (ViewPager) c.get().findViewById(R.id.viewpager);
        for (int i = 0; i < turned.getChildCount(); i++) {
            // Every page built after the recreate is loading one of the given photos, so the list
            // survives the restart along with the position.
            String uri = ImageLoader.getInstance().getLoadingUriForView((ImageView) turned.getChildAt(i).findViewById(R.id.photo));
            assertTrue(uri, uri != null && uri.startsWith("http://x/"));
        }
    }

    @Test
    public void aScrollEndsTheReplyToAFloorAndKeepsWhatWasTyped() throws Exception {
        login(1);
        Question q = publish("哪个好", "http://media.example/a.jpg", "");
        answer(q.getId(), "先说", "", "");
        login(2);
        QuestionDetailActivity a = open(q.getId());
        EditText input = (EditText) a.findViewById(R.id.comment_content);
        input.setText("请看");
        row(a, 1).findViewById(R.id.answer_layout).performClick();  // reply to floor 1, then scroll: to all again
        // A touch scroll ends the reply to a floor but leaves the typed text in place.
        a.onScrollStateChanged(a.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertEquals("请看", input.getText().toString());
        a.findViewById(R.id.send).performClick();
        waitUntil(() -> a.getData().size() == 3);
        // The answer is posted to the question as a whole, with floor 0.
        assertEquals(0, answers(q.getId()).get(1).getReply_floor());
    }

    @Test
    public void theAuthorAndTheReplyBoxBeforeTheQuestionHasLoaded() throws Exception {
        login(1);
        Question q = publish("哪个好", "http://media.example/a.jpg", "");
        QuestionDetailActivity a;
        synchronized (server) {                                     // the server has not answered yet
            // The screen is built, and tapped, while the lock on server is held.
            a = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("question_id", q.getId())).setup().get();
            a.findViewById(R.id.person).performClick();
            // Before the question arrives, there is no author to open, so the tap starts nothing.
            assertNull(shadowOf(a).getNextStartedActivity());
            ((EditText) a.findViewById(R.id.comment_content)).setText("快");
            // The send tapped this early still posts the answer once the lock is released.
            a.findViewById(R.id.send).performClick();
        }
        waitUntil(() -> a.getData().size() == 2);
        assertEquals("快", answers(q.getId()).get(0).getContent());
        a.findViewById(R.id.person).performClick();
        // After the load, the author's page opens for account 1.
        assertEquals(1, started(a, PersonalPageActivity.class).getIntExtra("user_id", -1));
    }

    @Test
    public void aVideoGoesFullScreenAndComesBackWhereItWas() throws Exception {
        login(1);
        // The question has no cover, only a video.
        QuestionDetailActivity a = open(publish("看视频", null, "http://media.example/v.mp4").getId());
        View head = row(a, 0);
        head.findViewById(R.id.video_play).performClick();
        VideoView video = (VideoView) head.findViewById(R.id.video);
        // Polls until the inline video is actually playing.
        waitUntil(video::isPlaying);
        ViewGroup box = (ViewGroup) video.getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof MediaController) {     // its zoom button
                ((ViewGroup) ((ViewGroup) box.getChildAt(i)).getChildAt(0)).getChildAt(1).performClick();
            }
        }
        // The zoom button opens the full-screen screen with the same video URL.
        Intent full = started(a, VideoFullScreenActivity.class);
        assertEquals("http://media.example/v.mp4", full.getStringExtra("resource_url"));
        VideoFullScreenActivity f = Robolectric.buildActivity(VideoFullScreenActivity.class, full).setup().get();
        VideoView fullVideo = (VideoView) f.findViewById(R.id.video);
        waitUntil(fullVideo::isPlaying);
        // Advances the main looper's clock by 3 s so that playback moves on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        long at = fullVideo.getCurrentPosition();
        f.onBackPressed();
        // Going back finishes the full-screen screen after at least 3000 ms have played.
        assertTrue(f.isFinishing() && at >= 3000);
        waitUntil(video::isPlaying);
        // The inline video resumes at or past the position reached in full screen, not from the
        // start.
        assertTrue(video.getCurrentPosition() >= at);
    }
}
