package server;

import android.app.Application;

import com.dranetor.app.Backend;
import com.dranetor.app.api.Api;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.logic.MapLogic;
import com.dranetor.app.logic.QuestionLogic;
import com.dranetor.app.model.Answer;
import com.dranetor.app.model.Dislike;
import com.dranetor.app.model.Like;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.MainLooper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.ixrira.util.PreferenceUtils;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the question routes the question screens rest on, through the app's API client. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuestionRoutesTest {
    private ApiServer server;
    private final Api api = ApiClient.getApi();

    @Before
    public void setUp() throws Exception {
        PreferenceUtils.initialize(RuntimeEnvironment.getApplication());
        server = Backend.start();
        Backend.account(server, "13800000001", "secret1", "Asker");
        Backend.account(server, "13800000002", "secret2", "Voter");
        User.setCurrentUser(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for a callback call's reply. */
    @SuppressWarnings("unchecked")
    private static <T> Result<T> call(Consumer<Callback<Result<T>>> c) throws InterruptedException {
        final Object[] out = new Object[1];
        c.accept(new Callback<Result<T>>() {
            public void success(Result<T> r, Response response) { out[0] = r; }
            public void failure(RetrofitError e) { out[0] = e; }
        });
        MainLooper.waitUntil(() -> out[0] != null);
        if (out[0] instanceof RetrofitError) throw (RetrofitError) out[0];
        return (Result<T>) out[0];
    }

    private Question publish(String content, String lon, String lat, int status) throws InterruptedException {
        Result<Question> r = call(cb -> api.publishquestions(content, 2, "http://media.example/a.jpg@http://media.example/b.jpg",
                lon, lat, status, null, null, cb));
        assertTrue(r.getMsg(), r.isSuccess());
        return r.getData();
    }

    @Test
    public void aQuestionIsVotedOnceAndIsFirstOnlyForTheFirstVote() throws Exception {
        Backend.login("13800000001", "secret1");
        Question q1 = publish("one", "", "", 1), q2 = publish("two", "", "", 1);
        assertEquals(2, q1.getCover_libraries().size());
        Backend.login("13800000002", "secret2");
        assertEquals(2, QuestionLogic.getSquareQuestionList(1, 0).getData().size());

        Result<Like> like = call(cb -> api.like(q1.getId(), "question", cb));
        assertTrue(like.getData().isLiked() && like.getData().is_first());
        assertFalse(QuestionRoutesTest.<Like>call(cb -> api.like(q1.getId(), "question", cb)).isSuccess());
        assertFalse(QuestionRoutesTest.<Dislike>call(cb -> api.dislike(q1.getId(), cb)).isSuccess());
        Result<Dislike> dislike = call(cb -> api.dislike(q2.getId(), cb));
        assertTrue(dislike.getData().isDisliked());
        assertFalse(dislike.getData().is_first());
        assertEquals(1, QuestionLogic.getQuestionDetail(q1.getId()).getData().getLike_count());
        assertEquals(1, QuestionLogic.getPinweiList(q1.getId(), 1).getData().size());
        // voted questions leave the square; a question liked by all its voters is great
        assertTrue(QuestionLogic.getSquareQuestionList(1, 0).getData().isEmpty());
        List<Question> great = QuestionLogic.getGreatQuestionList(1, 0).getData();
        assertEquals(1, great.size());
        assertEquals(q1.getId(), great.get(0).getId());

        Backend.login("13800000001", "secret1");
        Result<Like> first = call(cb -> api.like(q2.getId(), "question", cb));
        assertTrue(first.getData().is_first());
    }

    @Test
    public void onlyTheAskerAcceptsAndShieldsAndOnlyOwnersDelete() throws Exception {
        Backend.login("13800000001", "secret1");
        Question q = publish("ask", "", "", 1);
        Backend.login("13800000002", "secret2");
        assertTrue(call(cb -> api.answers(q.getId(), "reply", null, 0, null, null, null, null, 0, (Callback) cb)).isSuccess());
        Answer a = QuestionLogic.getAnswerList(q.getId(), 1, 0).getData().get(0);
        assertEquals(1, a.getFloor());
        assertFalse(call(cb -> api.acceptanswer(a.getId(), (Callback) cb)).isSuccess());
        assertFalse(call(cb -> api.shieldanswer(a.getId(), (Callback) cb)).isSuccess());
        assertFalse(call(cb -> api.questionsDelete(q.getId(), (Callback) cb)).isSuccess());

        Backend.login("13800000001", "secret1");
        assertFalse(call(cb -> api.answersDelete(a.getId(), (Callback) cb)).isSuccess());
        assertTrue(call(cb -> api.acceptanswer(a.getId(), (Callback) cb)).isSuccess());
        assertTrue(call(cb -> api.shieldanswer(a.getId(), (Callback) cb)).isSuccess());
        Answer done = QuestionLogic.getAnswerList(q.getId(), 1, 0).getData().get(0);
        assertEquals(1, done.getIs_true());
        assertEquals(0, done.getStatus());
        assertTrue(call(cb -> api.questionsDelete(q.getId(), (Callback) cb)).isSuccess());
        assertFalse(QuestionLogic.getQuestionDetail(q.getId()).isSuccess());
    }

    @Test
    public void listsPageAfterLastIdAndDraftsStayApart() throws Exception {
        User me = Backend.login("13800000001", "secret1");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 25; i++) ids.add(0, publish("q" + i, "", "", 1).getId());
        Question draft = publish("draft", "", "", 2);

        List<Question> first = QuestionLogic.getQuestionList(1, 0).getData();
        assertEquals(20, first.size());
        List<Question> rest = QuestionLogic.getQuestionList(2, first.get(19).getId()).getData();
        assertEquals(5, rest.size());
        assertEquals(ids.subList(20, 25), idsOf(rest));
        assertEquals(ids.subList(0, 20), idsOf(first));

        assertFalse(idsOf(QuestionLogic.getUserQuestionList(me.getId(), 1, 0).getData()).contains(draft.getId()));
        assertEquals(List.of(draft.getId()), idsOf(QuestionLogic.getDraftList(me.getId(), 1, 0).getData()));
        Result<Question> published = call(cb -> api.questions_update(draft.getId(), "draft", 2, null, "", "", 1, null, null, cb));
        assertTrue(published.isSuccess());
        assertTrue(QuestionLogic.getDraftList(me.getId(), 1, 0).getData().isEmpty());
        assertEquals(draft.getId(), QuestionLogic.getQuestionList(1, 0).getData().get(0).getId());

        Backend.login("13800000002", "secret2");
        assertFalse(QuestionLogic.getDraftList(me.getId(), 1, 0).isSuccess());
    }

    @Test
    public void mapQuestionsComeNearestFirst() throws Exception {
        Backend.login("13800000001", "secret1");
        Question far = publish("far", "116.40", "39.90", 1);       // Beijing
        Question near = publish("near", "121.48", "31.23", 1);     // Shanghai
        Question mid = publish("mid", "120.15", "30.27", 1);       // Hangzhou
        publish("nowhere", "", "", 1);
        List<Question> list = MapLogic.getMapQuestion("", 31.22, 121.47, 1).getData();
        assertEquals(List.of(near.getId(), mid.getId(), far.getId()), idsOf(list));
        assertEquals(List.of(mid.getId()), idsOf(MapLogic.getMapQuestion("mid", 31.22, 121.47, 1).getData()));
    }

    private static List<Integer> idsOf(List<Question> list) {
        List<Integer> ids = new ArrayList<>();
        for (Question q : list) ids.add(q.getId());
        return ids;
    }
}
