/*
 * Exercises PersonalPageActivity, whose data holds a header row at index 0, a tab row at index 1
 * and then the chosen tab's questions or answers. Each test runs against a backend created in
 * setUp and stopped in tearDown. Content is made through helpers shared with
 * QuestionDetailActivityTest: user 1 publishes and answers, and the page is opened for user_id 1.
 * The first test covers following, which rows open a question, switching to answers and voice
 * playback. The second checks that already loaded answer pages are not fetched again after the
 * question list refreshes.
 */
package com.dranetor.app.ui;

import static com.dranetor.app.ui.QuestionDetailActivityTest.answer;
import static com.dranetor.app.ui.QuestionDetailActivityTest.backend;
import static com.dranetor.app.ui.QuestionDetailActivityTest.login;
import static com.dranetor.app.ui.QuestionDetailActivityTest.publish;
import static com.dranetor.app.ui.QuestionDetailActivityTest.row;
import static com.dranetor.app.ui.QuestionDetailActivityTest.started;
import static com.dranetor.app.ui.QuestionDetailActivityTest.text;
import static com.dranetor.app.ui.base.MainLooper.settle;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.dranetor.app.R;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.Question;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.ApiServer;

/** PersonalPageActivity against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageActivityTest {
    /**
     * Replaced for each test by setUp.
     */
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsAUserToFollowWithQuestionsAndAnswersToOpenAndPlay() throws Exception {
        login(1);
        Question first = publish("第一个", "http://media.example/a.jpg", "");
        publish("第二个", "http://media.example/b.jpg", "");
        // User 1 answers its own question with a voice clip, so the answers tab later has one row
        // with a voice control.
        answer(first.getId(), "", "http://media.example/v.mp3", "");
        // Viewing as user 2 lets the header's follow button act on user 1.
        login(2);
        PersonalPageActivity a = Robolectric.buildActivity(PersonalPageActivity.class,
                new Intent().putExtra("user_id", 1)).setup().get();
        // Four rows: the header, the tab row and the two questions.
        waitUntil(() -> a.getData().size() == 4);
        assertEquals("asker", text(row(a, 0), R.id.nickname));
        // Newest first: the second question sits at row 2 and the first at row 3.
        assertEquals("第二个", text(row(a, 2), R.id.content));

        CheckedTextView follow = (CheckedTextView) row(a, 0).findViewById(R.id.follow);
        follow.performClick();
        waitUntil(follow::isChecked);
        // After the follow, user 1 is the first entry of the following list; after the unfollow,
        // the list is empty.
        assertEquals(1, UserLogic.getFollowing().getData().get(0).getId());
        follow.performClick();
        waitUntil(() -> !follow.isChecked());
        assertEquals(0, UserLogic.getFollowing().getData().size());

        ListView list = a.getListView();
        list.performItemClick(row(a, 1), 1, 1);                     // the tab row opens nothing
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // Row 3 is the older question, so the started intent carries the first question's id.
        list.performItemClick(row(a, 3), 3, 3);
        assertEquals(first.getId(), started(a, QuestionDetailActivity.class).getIntExtra("question_id", -1));

        row(a, 1).findViewById(R.id.radio_answer_float).performClick();
        // Three rows after the switch: the header, the tab row and the single answer.
        waitUntil(() -> a.getData().size() == 3);
        row(a, 2).findViewById(R.id.voice).performClick();          // plays to the end
        // Advances the main looper's clock by 11 seconds so the clip's playback can run to its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    /**
     * The tab radio buttons live in the tab row at index 1.
     */
    private static void tab(PersonalPageActivity a, int radio) {
        row(a, 1).findViewById(radio).performClick();
    }

    @Test
    public void answerPagesStayLoadedWhenTheQuestionsRefresh() throws Exception {
        login(1);
        // Twenty-one questions in total, one more than the 20 a page shows here.
        for (int i = 0; i < 20; i++) publish("问题" + i, "http://media.example/a.jpg", "");
        Question q = publish("问题20", "http://media.example/a.jpg", "");
        for (int i = 0; i < 21; i++) answer(q.getId(), "回复" + i, "", "");
        PersonalPageActivity a = Robolectric.buildActivity(PersonalPageActivity.class,
                new Intent().putExtra("user_id", 1)).setup().get();
        // 22 is the header, the tab row and the first 20 of the 21 questions.
        waitUntil(() -> a.getData().size() == 22);
        tab(a, R.id.radio_answer_float);
        // The answers tab also opens on a 20-row page of its 21 answers, giving 22 rows.
        waitUntil(() -> a.getData().size() >= 22);
        // Selecting the last row is what triggers the next page.
        a.getListView().setSelection(a.getData().size() - 1);
        // 20 + 1 answers plus the two fixed rows gives 23.
        waitUntil(() -> a.getData().size() == 23);                  // both answer pages
        settle();
        waitUntil(() -> !a.isLoading());                            // the empty third page
        tab(a, R.id.radio_ask_float);
        settle();                                                   // the header row's rebind sets the tab again
        // Reloads the questions while the answers stay loaded.
        a.onRefresh();
        waitUntil(() -> !a.isLoading());
        tab(a, R.id.radio_answer_float);
        // Index 22 is the last of the 23 rows, the same position that asked for more before.
        a.getListView().setSelection(22);
        settle();
        waitUntil(() -> !a.isLoading());
        assertEquals(23, a.getData().size());                       // page 3 is empty, page 2 not again
    }
}
