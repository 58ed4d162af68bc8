/*
 * Wraps the question, answer, topic and notification endpoints from ApiClient.getApi() in static
 * methods, so screens never touch Retrofit directly. Read methods call the API synchronously and
 * return its Result as is. Write actions pass an anonymous Retrofit Callback that usually splits
 * into three outcomes: the server accepted the call (isSuccess true), the server rejected it (code
 * and msg), or the request itself failed (the RetrofitError is forwarded as an Exception). Each
 * action has a small callback interface defined here, and some are shared between actions. The
 * class keeps no state besides the TAG constant, so its methods can be called in any order.
 */
package com.dranetor.app.logic;

import com.dranetor.app.api.ApiClient;
import com.dranetor.app.model.Answer;
import com.dranetor.app.model.BookType;
import com.dranetor.app.model.Dislike;
import com.dranetor.app.model.Like;
import com.dranetor.app.model.Notification;
import com.dranetor.app.model.Person;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.Type;
import com.dranetor.app.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 问题逻辑
 * 获取问题相关操作的逻辑
 */
public class QuestionLogic {

    /**
     * Holds the simple class name "QuestionLogic", for use as a log tag.
     */
    public static final String TAG = QuestionLogic.class.getSimpleName();

    /**
     * 根据参数决定获取关注话题列表还是搜索话题列表
     *
     * @param is_book
     *         是否是关注话题
     * @return
     */
    public static Result<ArrayList<Type>> getQuestionTypes(int is_book) {
        // The is_book flag goes to the server unchanged and the synchronous Result comes back
        // unchecked, so callers must handle a null or failed result themselves.
        return ApiClient.getApi().questionTypes(is_book);
    }

    /**
     * 关注或取关问题话题
     *
     * @param callback
     */
    public static void editQuestionTypes(int type_id, final BookTypeCallback callback) {
        // The same call follows or unfollows the topic depending on its current state, so the
        // caller learns the new state only from isBooked in the returned data.
        ApiClient.getApi().editQuestionTypes(type_id, new Callback<Result<BookType>>() {

            @Override
            public void success(Result<BookType> bookTypeResult, Response response) {
                // isSuccess separates a server-side rejection from a transport failure; a success
                // is assumed to carry BookType data, and getData() is dereferenced without a null
                // check.
                if (bookTypeResult.isSuccess()) {
                    callback.onBookTypeSuccess(bookTypeResult.getMsg(), bookTypeResult.getData().isBooked());
                } else {
                    callback.onBookTypeFailure(bookTypeResult.getCode(), bookTypeResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network, HTTP and response-conversion errors from Retrofit all arrive here and
                // are handed over as a plain Exception.
                callback.onBookTypeError(error);
            }
        });
    }

    /**
     * 广场问题列表
     *
     * @return
     */
    public static Result<ArrayList<Question>> getSquareQuestionList(int page, int lastId) {
        // The three public list variants share one endpoint and differ only in which of the last
        // three string flags is "1"; for example, the square list sends ("1", null, null) and the
        // great-answer list sends (null, null, "1"). The third argument is always 1 in these
        // calls.
        return ApiClient.getApi().questionsList(page, lastId, 1, "1", null, null);
    }

    /**
     * 快问快答问题列表
     *
     * @return
     */
    public static Result<ArrayList<Question>> getQuestionList(int page, int lastId) {
        // Same endpoint as the square list, with only the second flag set to "1".
        return ApiClient.getApi().questionsList(page, lastId, 1, null, "1", null);
    }

    /**
     * 最美回答问题列表
     *
     * @return
     */
    public static Result<ArrayList<Question>> getGreatQuestionList(int page, int last_id) {
        // Same endpoint, with only the third flag set to "1"; last_id is paired with page to
        // continue from the last item loaded.
        return ApiClient.getApi().questionsList(page, last_id, 1, null, null, "1");
    }

    /**
     * 用户的问题列表
     *
     * @return
     */
    public static Result<ArrayList<Question>> getUserQuestionList(int user_id, int page, int last_id) {
        // Lists one user's questions, paged by page and last_id, with the same fixed value 1 in
        // the fourth argument as the other list calls.
        return ApiClient.getApi().myQuestionsList(user_id, page, last_id, 1);
    }

    /**
     * 话题的问题列表
     *
     * @return
     */
    public static Result<ArrayList<Question>> getTypeQuestionList(int type_id, int page, int last_id) {
        // Lists the questions under one topic, paged the same way.
        return ApiClient.getApi().typeQuestionsList(type_id, page, last_id, 1);

    }

    /**
     * 关键词搜索的问题列表
     *
     * @return
     */
    public static Result<ArrayList<Question>> getKeywordQuestionList(String keyword_type, int page, int last_id) {
        // keyword_type is passed through unchanged as the search term.
        return ApiClient.getApi().keywordQuestionsList(keyword_type, page, last_id, 1);

    }

    /**
     * 问题详情
     *
     * @return
     */
    public static Result<Question> getQuestionDetail(int question_id) {
        // Fetches a single question synchronously; the caller must check the Result before reading
        // its data.
        return ApiClient.getApi().questionsDetails(question_id);
    }

    /**
     * 回答列表
     *
     * @return
     */
    public static Result<ArrayList<Answer>> getAnswerList(int question_id, int page, int last_id) {
        // Answers are paged by page and last_id in the same way as the question lists.
        return ApiClient.getApi().answerList(question_id, page, last_id);
    }

    /**
     * 谁是美之答主回答列表
     *
     * @return
     */
    public static Result<ArrayList<Person>> getMeizhiList(int question_id, int vote_type) {
        // vote_type is forwarded unchanged and chooses the ranking the server returns.
        return ApiClient.getApi().meizhiSort(question_id, vote_type);
    }

    /**
     * 谁更像投票结果（异步）
     */
    public static void getSimilaritySort(int question_id, int vote_type, final DisPlayCallback callback) {
        // Asynchronous form of getPinweiList on the same similaritySort endpoint. A server
        // rejection and a transport failure both end in onPersonResultError, so the caller gets no
        // code, message or exception.
        ApiClient.getApi().similaritySort(question_id, vote_type, new Callback<Result<ArrayList<Person>>>() {
            @Override
            public void success(Result<ArrayList<Person>> result, Response response) {
                if (result.isSuccess()) {
                    // The server's ArrayList is handed over as a List without being copied.
                    callback.onPersonResult(result.getData());
                } else {
                    callback.onPersonResultError();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onPersonResultError();
            }
        });

    }

    /**
     * 谁更像投票
     *
     * @return
     */
    public static Result<ArrayList<Person>> getPinweiList(int question_id, int vote_type) {
        // Synchronous overload of the same endpoint used by getSimilaritySort, for callers that
        // are already off the UI path and want the Result directly.
        return ApiClient.getApi().similaritySort(question_id, vote_type);
    }

    /**
     * 楼中楼的列表
     *
     * @return
     */
    public static Result<ArrayList<Answer>> getFloorAnswerList(int question_id, int floor) {
        // floor selects the nested reply thread under one answer of the question.
        return ApiClient.getApi().floorAnswerList(question_id, floor);
    }


    /**
     * 之前的回答列表
     *
     * @return
     */
    public static Result<ArrayList<Answer>> getPreviousAnswerList(int question_id, int first_id) {
        // first_id is the id of the earliest answer already loaded, and the server returns the
        // answers before it.
        return ApiClient.getApi().previousAnswerList(question_id, first_id);
    }

    /**
     * 我的收藏列表
     *
     * @return
     */
    public static Result<ArrayList<Question>> getCollectedQuestion(int page) {
        // Paged only by page number; unlike the other lists, it sends no user id or last_id.
        return ApiClient.getApi().myCollects(page);
    }

    /**
     * 发布问题
     */
    public static void publishQuestion(String content, int type, String cover_url, String longitude, String latitude, int status, String area, String video, final PublishQuestionCallback callback) {
        // All fields, including status and the optional video and cover values, are forwarded
        // unchanged. On success the created Question from the response is delivered to the caller.
        ApiClient.getApi().publishquestions(content, type, cover_url, longitude, latitude, status, area, video, new Callback<Result<Question>>() {
            @Override
            public void success(Result<Question> result, Response response) {
                if (result.isSuccess()) {
                    callback.onPublishQuestionSuccess(result.getData());
                } else {
                    callback.onPublishQuestionFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onPublishQuestionError(error);
            }
        });
    }
    /**
     * 更新问题
     */
    public static void updateQuestion(int question_id, String content, int type, String cover_url, String longitude, String latitude, int status, String area, String video, final PublishQuestionCallback callback) {
        // Same flow as publishQuestion, with question_id first. It reuses PublishQuestionCallback,
        // so the callback cannot tell whether it is reporting an update or a new post.
        ApiClient.getApi().questions_update(question_id, content, type, cover_url, longitude, latitude, status, area, video, new Callback<Result<Question>>() {
            @Override
            public void success(Result<Question> result, Response response) {
                if (result.isSuccess()) {
                    callback.onPublishQuestionSuccess(result.getData());
                } else {
                    callback.onPublishQuestionFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onPublishQuestionError(error);
            }
        });
    }
    /**
     * 收藏或取消收藏问题
     *
     * @param question_id
     * @param callback
     */
    public static void collect(int question_id, final CollectCallback callback) {
        // A single endpoint toggles the collected state, so repeated taps alternate it.
        // isCollected in the returned data reports the state after this call.
        ApiClient.getApi().collectAndDelete(question_id, new Callback<Result<Question>>() {
            @Override
            public void success(Result<Question> questionResult, Response response) {
                if (questionResult.isSuccess()) {
                    callback.onCollectSuccess(questionResult.getMsg(), questionResult.getData().isCollected());
                } else {
                    callback.onCollectFailure(questionResult.getCode(), questionResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onCollectError(error);
            }
        });
    }

    /**
     * The collect method calls exactly one of these per request: success with the new state, a
     * server rejection with its code, or a transport error.
     */
    public interface CollectCallback {

        public void onCollectSuccess(String msg, boolean isCollected);

        public void onCollectFailure(int code, String msg);

        public void onCollectError(Exception e);

    }

    /**
     * 点赞
     *
     * @param like_id
     * @param type
     * @param callback
     */
    public static void likeQuestion(int like_id, String type, final LikeQuestionCallback callback) {
        // like_id and type are forwarded unchanged. On success the Like data supplies both the
        // resulting liked state and the is_first flag.
        ApiClient.getApi().like(like_id, type, new Callback<Result<Like>>() {
            @Override
            public void success(Result<Like> likeResult, Response response) {
                if (likeResult.isSuccess()) {
                    callback.onLikeQuestionSuccess(likeResult.getMsg(), likeResult.getData().isLiked(), likeResult.getData().is_first());
                } else {
                    callback.onLikeQuestionFailure(likeResult.getCode(), likeResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onLikeQuestionError(error);
            }
        });
    }

    /**
     * 踩问题
     *
     * @param question_id
     * @param callback
     */
    public static void dislikeQuestion(int question_id, final LikeQuestionCallback callback) {
        // Reuses LikeQuestionCallback for dislikes, so the isLiked argument actually carries
        // isDisliked from the Dislike data.
        ApiClient.getApi().dislike(question_id, new Callback<Result<Dislike>>() {
            @Override
            public void success(Result<Dislike> dislikeResult, Response response) {
                if (dislikeResult.isSuccess()) {
                    callback.onLikeQuestionSuccess(dislikeResult.getMsg(), dislikeResult.getData().isDisliked(), dislikeResult.getData().is_first());
                } else {
                    callback.onLikeQuestionFailure(dislikeResult.getCode(), dislikeResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onLikeQuestionError(error);
            }
        });
    }

    /**
     * Shared by likeQuestion and dislikeQuestion. is_first is taken from the server data without
     * any local logic.
     */
    public interface LikeQuestionCallback {

        public void onLikeQuestionSuccess(String msg, boolean isLiked, boolean is_first);

        public void onLikeQuestionFailure(int code, String msg);

        public void onLikeQuestionError(Exception e);
    }

    /**
     * 提问
     *
     * @param content
     * @param title
     * @param type
     * @param photo
     * @param callback
     */
    public static void ask(String content, String title, int type, File photo, final AskQuestionCallback callback) {
        // The photo part stays null unless photo points to an existing regular file, so a missing
        // or directory path sends the question without an image rather than failing.
        TypedFile typedPhoto = null;
        if (photo != null && photo.isFile() && photo.exists()) {
            // The MIME type is always image/jpeg, whatever the file's real format.
            typedPhoto = new TypedFile("image/jpeg", photo);
        }
        ApiClient.getApi().askQuestion(content, title, type, typedPhoto, new Callback<Result<Question>>() {
            @Override
            public void success(Result<Question> result, Response response) {
                if (result.isSuccess()) {
                    // Only the new question's id is forwarded, which assumes the success response
                    // includes the Question data.
                    callback.onAskQuestionSuccess(result.getData().getId());
                } else {
                    callback.onAskQuestionFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onAskQuestionError(error);
            }
        });
    }

    /**
     * The ask method calls exactly one of these per request.
     */
    public interface AskQuestionCallback {

        public void onAskQuestionSuccess(int questionId);

        public void onAskQuestionFailure(int code, String msg);

        public void onAskQuestionError(Exception e);
    }

    /**
     * 删除提问
     *
     * @param questionId
     * @param callback
     */
    public static void delete(int questionId, final DeleteCallback callback) {
        // The raw Result type is used because only the success flag, code and message are read.
        ApiClient.getApi().questionsDelete(questionId, new Callback<Result>() {

            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onDeleteSuccess(result.getMsg());
                } else {
                    callback.onDeleteFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onDeleteError(error);
            }
        });
    }

    /**
     * Shared by delete (questions) and deleteAnswer, so a single implementation cannot tell which
     * kind of item was removed.
     */
    public interface DeleteCallback {
        public void onDeleteSuccess(String msg);

        public void onDeleteFailure(int code, String msg);

        public void onDeleteError(Exception e);
    }

    /**
     * 回答问题
     */
    public static void answer(int question_id, int invate_user_id, String content, String recorderURL, int recorderTime, String imageURL, String longitude, String latitude, String area, final AnswerCallback callback) {

        // The API takes invate_user_id last, after area, while this method takes it second. Keep
        // the two orders mapped correctly when editing either signature.
        ApiClient.getApi().answers(question_id, content, recorderURL, recorderTime, imageURL, longitude, latitude, area, invate_user_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onAnswerSuccess(result.getMsg());
                } else {
                    callback.onAnswerFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onAnswerError(error);
            }
        });
    }

    public interface AnswerCallback {

        public void onAnswerSuccess(String msg);

        public void onAnswerFailure(int code, String msg);

        public void onAnswerError(Exception e);

    }

    /**
     * 回复某人
     */
    public static void answerToUser(int question_id, String content, String recorderURL, int invate_user_id, int recorderTime, String imageURL, String longitude, String latitude, String area, int reply_floor, int to_user_id, final AnswerCallback callback) {

        // The argument order differs from this method's parameters: the API gets reply_floor
        // before invate_user_id, and to_user_id last, while invate_user_id is this method's fourth
        // parameter. It reports through AnswerCallback, the same interface as answer.
        ApiClient.getApi().answerTouser(question_id, content, recorderURL, recorderTime, imageURL, longitude, latitude, area, reply_floor, invate_user_id, to_user_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onAnswerSuccess(result.getMsg());
                } else {
                    callback.onAnswerFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onAnswerError(error);
            }
        });
    }

    /**
     * 我的回答列表
     *
     * @param user_id
     * @return
     */
    public static Result<ArrayList<Answer>> getUserAnswerList(int user_id, int page) {
        // Paged by page only, with no last_id.
        return ApiClient.getApi().myAnswers(user_id, page);
    }

    /**
     * 消息提醒
     */
    public static Result<ArrayList<Notification>> getNotificationList(int type, int page) {
        // type chooses the notification category and is forwarded unchanged.
        return ApiClient.getApi().notifications(type, page);
    }

    /**
     * 消息清空
     */
    public static void clearNotifications(int type, final ClearNotificationCallback callback) {
        // type should match the category passed to getNotificationList, so the right list is
        // cleared.
        ApiClient.getApi().clear_notifications(type, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onClearNotificationSuccess(result.getMsg());
                } else {
                    callback.onClearNotificationFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onClearNotificationError(error);
            }
        });
    }

    /**
     * The clearNotifications method calls exactly one of these per request.
     */
    public interface ClearNotificationCallback {

        public void onClearNotificationSuccess(String msg);

        public void onClearNotificationFailure(int code, String msg);

        public void onClearNotificationError(Exception e);
    }


    /**
     * 我的草稿
     *
     * @param user_id
     * @return
     */
    public static Result<ArrayList<Question>> getDraftList(int user_id, int page, int last_id) {
        // Drafts come from a fixed first argument of 2. Unlike the other synchronous lists, a null
        // response is replaced with a new empty Result, so callers always get a non-null object
        // whose fields keep their defaults.
        Result<ArrayList<Question>> result = ApiClient.getApi().questionsdraft(2, user_id, page, last_id);
        if (result == null) {
            return new Result<>();
        } else {
            return result;
        }
    }

    /**
     * Used only by getSimilaritySort. The error method carries no detail, so callers can only show
     * a generic failure.
     */
    public interface DisPlayCallback {

        public void onPersonResult(List<Person> personList);

        public void onPersonResultError();
    }

    /**
     * Used by editQuestionTypes. isBooked is the follow state after the toggle.
     */
    public interface BookTypeCallback {
        public void onBookTypeSuccess(String msg, boolean isBooked);

        public void onBookTypeFailure(int code, String msg);

        public void onBookTypeError(Exception e);
    }


    /**
     * 删除回答
     *
     * @param answer_id
     * @param callback
     */
    public static void deleteAnswer(int answer_id, final DeleteCallback callback) {
        // The Callback is declared as Result<User>, but success takes a raw Result and reads only
        // the flag, code and message, so the User payload is ignored.
        ApiClient.getApi().answersDelete(answer_id, new Callback<Result<User>>() {

            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onDeleteSuccess(result.getMsg());
                } else {
                    callback.onDeleteFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onDeleteError(error);
            }
        });
    }

    /**
     * 采纳回答
     *
     * @param answer_id
     * @param callback
     */
    public static void acceptAnswer(int answer_id, final AnswerControlCallback callback) {
        // Accepting and shielding an answer share AnswerControlCallback, so one screen
        // implementation can handle both and show the server's message.
        ApiClient.getApi().acceptanswer(answer_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onAnswerControlSuccess(result.getMsg());
                } else {
                    callback.onAnswerControlFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onAnswerControlError(error);
            }
        });
    }

    /**
     * 屏蔽回帖
     * @param answer_id
     * @param callback
     */
    public static void shieldAnswer(int answer_id, final AnswerControlCallback callback) {
        // Same three-way handling as acceptAnswer, on the shield endpoint.
        ApiClient.getApi().shieldanswer(answer_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onAnswerControlSuccess(result.getMsg());
                } else {
                    callback.onAnswerControlFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onAnswerControlError(error);
            }
        });
    }

    /**
     * Reports the result of acceptAnswer and shieldAnswer. Success carries only the server
     * message.
     */
    public interface AnswerControlCallback {

        public void onAnswerControlSuccess(String msg);

        public void onAnswerControlFailure(int code, String msg);

        public void onAnswerControlError(Exception e);

    }

    /**
     * Describes the outcomes of liking an answer: the new liked state with a message, a server
     * code with a message, or an exception.
     */
    public interface LikeAnswerCallback {

        public void onLikeAnswerSuccess(String msg, boolean isLiked);

        public void onLikeAnswerFailure(int code, String msg);

        public void onLikeAnswerError(Exception e);
    }
    /**
     * 举报
     *
     * @param question_id
     * @param report
     * @param callback
     */

    public static void report(int question_id, String report, final LogicCallback<Void> callback) {
        // Uses the generic LogicCallback<Void>: success passes null because there is no payload. A
        // transport failure is turned into failure(-1, "error"), so the RetrofitError is discarded
        // and callers see it only as code -1.
        ApiClient.getApi().reportQuestion(question_id, report, new Callback<Result>() {

            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.success(null);
                } else {
                    callback.failure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(-1, "error");
            }
        });


    }


    /**
     * Shared by publishQuestion and updateQuestion. On success it receives the saved Question as
     * the server returned it.
     */
    public interface PublishQuestionCallback {

        public void onPublishQuestionSuccess(Question question);

        public void onPublishQuestionFailure(int code, String msg);

        public void onPublishQuestionError(Exception e);

    }

}
