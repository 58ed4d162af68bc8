/*
 * Drives the question-writing screen from intents that carry text, a picked photo or video, an
 * image list, or a saved draft. The test picks a type and a place, presses publish or draft, and
 * reads user 1's questions or drafts back through QuestionLogic. Uploaded media are checked by
 * fetching the stored address and comparing its first byte with the marker that file() wrote. It
 * also covers a batch whose failed upload blocks publishing, and an unfinished question kept after
 * its screen is destroyed.
 */
package com.dranetor.app.ui;

import static com.dranetor.app.ui.QuestionDetailActivityTest.backend;
import static com.dranetor.app.ui.QuestionDetailActivityTest.click;
import static com.dranetor.app.ui.QuestionDetailActivityTest.login;
import static com.dranetor.app.ui.QuestionDetailActivityTest.result;
import static com.dranetor.app.ui.QuestionDetailActivityTest.text;
import static com.dranetor.app.ui.base.MainLooper.settle;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dranetor.app.AppConfig;
import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.model.Question;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ApiServer;
import server.MediaRoutes;

/** WriteQuestionActivity against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WriteQuestionActivityTest {
    /**
     * Set by backend() in setUp and stopped in tearDown.
     */
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
        // Logs in as user 1 before any screen opens, because publishing and the lists read by
        // mine() need a signed-in user.
        login(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A picked file whose first byte is n. */
    static String file(String name, int n) throws Exception {
        // The file is written to the app cache dir and holds two bytes, n and 1, so only the first
        // byte tells the files apart. Because n is cast to byte, values above 127 would wrap to
        // negative numbers.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) n, 1});
        }
        return f.getAbsolutePath();
    }

    static ActivityController<WriteQuestionActivity> write(Intent intent) {
        return Robolectric.buildActivity(WriteQuestionActivity.class, intent);
    }

    /** Opens the screen, waits for the question types and picks type `index` (0 = none). */
    static WriteQuestionActivity open(ActivityController<WriteQuestionActivity> c, int type) throws InterruptedException {
        WriteQuestionActivity a = c.setup().get();
        ViewGroup types = (ViewGroup) a.findViewById(R.id.types);
        // The eight type rows arrive asynchronously, and open waits for all eight. If the server
        // returns a different number of types, open fails.
        waitUntil(() -> types.getChildCount() == 8);
        // type is 1-based: row type-1 holds the clickable view at child 0. For example, type 3
        // clicks row index 2, and the first test expects that to publish as type_id 3.
        if (type > 0) ((ViewGroup) types.getChildAt(type - 1)).getChildAt(0).performClick();
        return a;
    }

    /**
     * Clicks the given button (publish or draft) and waits until the screen finishes. Finishing is
     * the sign that the save went through.
     */
    static void publish(WriteQuestionActivity a, int button) throws InterruptedException {
        a.findViewById(button).performClick();
        waitUntil(a::isFinishing);
    }

    /** Picks 北边 200 米 (the second place) with 选择位置. */
    static void pickPlace(WriteQuestionActivity a) throws Exception {
        ((View) a.findViewById(R.id.location).getParent()).performClick();
        // In the choose-address screen started by the click, list row 1 is clicked. That is the
        // second place, whose name the later asserts expect in the location field.
        result(a, ChooseAddressActivity.class, b -> click((ListView) b.findViewById(R.id.list_view), 1));
    }

    List<Question> mine(int status) {
        // A status of 1 selects the published list; any other value selects the drafts.
        return status == 1 ? QuestionLogic.getUserQuestionList(1, 1, 0).getData() : QuestionLogic.getDraftList(1, 1, 0).getData();
    }

    /** The first byte at the stored address, fetched as the image loader fetches it. */
    static byte uploaded(String url) throws Exception {
        // Only byte 0 is compared, because that is the marker file() writes first.
        return Backend.fetch(url)[0];
    }

    @Test
    public void publishesAPhotoWithTextTypeAndLocation() throws Exception {
        WriteQuestionActivity a = open(write(new Intent().putExtra("ask_content", "拍的")
                .putExtra("pickedFilePath", file("p.jpg", 7)).putExtra("pickVideo", 0)), 0);
        // open was called with 0, so no type is chosen yet and publishing is refused with a toast.
        a.findViewById(R.id.publish).performClick();
        assertEquals("请选择发布主题的类型", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.types)).getChildAt(2)).getChildAt(0).performClick();
        pickPlace(a);
        assertEquals("北边 200 米", text(a.getWindow().getDecorView(), R.id.location));
        publish(a, R.id.publish);
        Question q = mine(1).get(0);
        assertEquals("拍的", q.getContent());
        assertEquals(3, q.getType_id());
        assertEquals("北边 200 米", q.getArea());
        // A single photo's address is stored in cover_url; 7 is the marker of p.jpg.
        assertEquals(7, uploaded(q.getCover_url()));
    }

    @Test
    public void publishesUpToNineImagesOrAVideo() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        // Markers 0, 1 and 2, in list order.
        for (int i = 0; i < 3; i++) images.add(file("m" + i + ".jpg", i));
        WriteQuestionActivity a = open(write(new Intent().putExtra("imagesList", images).putExtra("pickVideo", 2)), 1);
        assertEquals("1/3", text(a.getWindow().getDecorView(), R.id.tv_indicate));
        publish(a, R.id.publish);
        // Several image addresses are joined with '@' in cover_url, in the picked order, as the
        // markers 0, 1 and 2 confirm.
        String[] urls = mine(1).get(0).getCover_url().split("@");
        assertEquals(3, urls.length);
        for (int i = 0; i < 3; i++) assertEquals(i, uploaded(urls[i]));

        // Across these tests pickVideo is 0 for one photo, 1 for a video and 2 for an image list.
        // get(0) is expected to be this newest question.
        publish(open(write(new Intent().putExtra("pickedFilePath", file("v.mp4", 9)).putExtra("pickVideo", 1)), 1), R.id.publish);
        assertEquals(9, uploaded(mine(1).get(0).getVideo()));
    }

    @Test
    public void aBatchWithAFailedUploadIsNotPublished() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) images.add(file("f" + i + ".jpg", i));
        new File(images.get(2)).delete();                           // gone: its upload fails
        WriteQuestionActivity a = open(write(new Intent().putExtra("imagesList", images).putExtra("pickVideo", 2)), 1);
        // Every stored upload lands in this map, so its size counts the successful uploads.
        Map<String, byte[]> files = server.module(MediaRoutes.class).files;
        for (int uploads : new int[]{2, 4}) {                       // published, then again
            a.findViewById(R.id.publish).performClick();
            // Two of the three images exist, so each press stores two files: 2 after the first
            // press and 4 after the second. The wait also requires every thread named qiniu-upload
            // to have ended, so the failing third upload has finished before settle lets the
            // screen react.
            waitUntil(() -> files.size() == uploads && Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> "qiniu-upload".equals(t.getName())));   // each upload answered
            settle();
        }
        // Neither press published anything, although four files were stored.
        assertTrue(mine(1).isEmpty());
    }

    @Test
    public void savesADraftThenPublishesItEdited() throws Exception {
        WriteQuestionActivity a = open(write(new Intent().putExtra("ask_content", "草稿")
                .putExtra("pickedFilePath", file("p.jpg", 7)).putExtra("pickVideo", 0)), 2);
        pickPlace(a);
        // Saving as a draft also finishes the screen, but the published list stays empty.
        publish(a, R.id.draft);
        assertEquals(0, mine(1).size());
        Question draft = mine(2).get(0);
        // Reopening from the draft's JSON and saving again keeps a single draft, as the count of 1
        // below shows.
        publish(open(write(new Intent().putExtra("draft", draft.toJSONString())), 0), R.id.draft);   // saved again
        assertEquals(1, mine(2).size());
        WriteQuestionActivity b = open(write(new Intent().putExtra("draft", draft.toJSONString())), 0);
        EditText text = (EditText) b.findViewById(R.id.question_detail);
        assertEquals("草稿", text.getText().toString());
        text.setText("改好了");
        publish(b, R.id.publish);
        // Publishing the edited draft removes it from the drafts. The cover, place and latitude
        // saved with the draft are carried over.
        assertEquals(0, mine(2).size());
        assertEquals("改好了", mine(1).get(0).getContent());
        assertEquals(draft.getCover_url(), mine(1).get(0).getCover_url());
        assertEquals("北边 200 米", mine(1).get(0).getArea());
        assertEquals(draft.getLatitude(), mine(1).get(0).getLatitude(), 1e-9);
    }

    @Test
    public void keepsAnUnfinishedQuestion() throws Exception {
        ActivityController<WriteQuestionActivity> c = write(new Intent().putExtra("ask_content", "写到一半")
                .putExtra("pickedFilePath", file("p.jpg", 7)).putExtra("pickVideo", 0));
        WriteQuestionActivity a = open(c, 5);
        pickPlace(a);
        c.pause().stop().destroy();                                 // left unpublished
        // edit_question set to true makes the new screen restore the question that the destroyed
        // screen left behind, including its text and place.
        ActivityController<WriteQuestionActivity> d = write(new Intent().putExtra("edit_question", true));
        WriteQuestionActivity b = open(d, 0);
        assertEquals("写到一半", text(b.getWindow().getDecorView(), R.id.question_detail));
        assertEquals("北边 200 米", text(b.getWindow().getDecorView(), R.id.location));
        publish(b, R.id.publish);
        // The screen is paused before the final check, so the stored entry must still be empty
        // after the pause step.
        d.pause();
        assertEquals(5, mine(1).get(0).getType_id());
        assertEquals("北边 200 米", mine(1).get(0).getArea());
        // Once the question is published, the edit_question config entry holds an empty string.
        assertTrue(AppConfig.getString("edit_question", "").isEmpty());
    }
}
