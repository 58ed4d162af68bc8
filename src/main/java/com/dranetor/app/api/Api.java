/*
 * Declares the retrofit 1 endpoints for accounts, users, question types, questions, answers and
 * notifications. ApiClient.getApi() returns a proxy of this interface that forwards each call to
 * an adapter built for the current base URL, so the session cookie and 401 handling there apply to
 * every method. Methods that end in a Callback run asynchronously and report to it. Methods that
 * return a Result run synchronously on the calling thread and throw RetrofitError on failure, so
 * they must stay off the Android main thread. Null String fields and queries are left out of the
 * request, while int parameters are always sent, 0 included.
 */
package com.dranetor.app.api;

import com.dranetor.app.model.Answer;
import com.dranetor.app.model.BookType;
import com.dranetor.app.model.Dislike;
import com.dranetor.app.model.Like;
import com.dranetor.app.model.Notification;
import com.dranetor.app.model.Person;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.Token;
import com.dranetor.app.model.Type;
import com.dranetor.app.model.User;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * 接口(retrofit 1): 问答与账户, 路径 api/v3/..., 结果 model.Result
 */
public interface Api {

    // ---- 账户 ----

    @FormUrlEncoded
    @POST("/api/v3/login")
    void login(@Field("account") String account, @Field("password") String password, @Field("wx_uid") String wxUid,
               @Field("wb_uid") String wbUid, @Field("qq_uid") String qqUid, Callback<Result<User>> callback);

    /**
     * Carries the same three platform uid fields as login, so an account created here is bound to
     * the uid that a failed third-party login could not match; only the non-null uids reach the
     * server.
     */
    @FormUrlEncoded
    @POST("/api/v3/signup")
    void signUp(@Field("mobile") String mobile, @Field("password") String password, @Field("wx_uid") String wxUid,
                @Field("wb_uid") String wbUid, @Field("qq_uid") String qqUid, @Field("code") String code,
                Callback<Result<User>> callback);

    /**
     * Returns the affected user on success; UserLogic.resetAccount passes it on to its caller
     * together with the message.
     */
    @FormUrlEncoded
    @POST("/api/v3/reset_account")
    void resetAccount(@Field("code") String code, @Field("mobile") String mobile, @Field("password") String password,
                      Callback<Result<User>> callback);

    /**
     * The session cookie is passed in as an explicit Cookie header; CookieClient sees it and does
     * not add its own copy, so the request carries the value read before logout cleared local
     * state.
     */
    @POST("/api/v3/logout")
    void logout(@Header("Cookie") String cookie, Callback<Result> callback);

    /**
     * Synchronous: blocks until the user page arrives and throws RetrofitError on network or HTTP
     * errors.
     */
    @GET("/api/v3/users/{id}")
    Result<User> personalPage(@Path("id") int userId);

    @FormUrlEncoded
    @POST("/api/v3/profile")
    void updateProfile(@Field("name") String name, @Field("sex") int sex, @Field("profile") String profile,
                       @Field("avatar") String avatarKey, Callback<Result<User>> callback);

    /**
     * No field tells follow from unfollow, so the same call is made in both directions.
     */
    @POST("/api/v3/users/{id}/follow")
    void follow(@Path("id") int userId, Callback<Result<User>> callback);

    /**
     * Passing null for keyword drops the parameter; this is how UserLogic.getFollowing asks for
     * the unfiltered list.
     */
    @GET("/api/v3/following")
    Result<ArrayList<User>> following(@Query("keyword") String keyword);

    /**
     * Paged by last_id, the id of the last user already shown, rather than by page number.
     */
    @GET("/api/v3/users/search")
    Result<ArrayList<User>> searchUsers(@Query("last_id") int lastId, @Query("user_id") int userId,
                                        @Query("keyword") String keyword);

    /**
     * Unlike the other endpoints here, the answer is a bare Token, not wrapped in a Result.
     */
    @GET("/api/v3/taketoken")
    void taketoken(Callback<Token> callback);

    // ---- 话题 ----

    @GET("/api/v3/question_types")
    Result<ArrayList<Type>> questionTypes(@Query("is_book") int isBook);

    /**
     * Sends a single type_id per call; the answer describes the resulting BookType.
     */
    @FormUrlEncoded
    @POST("/api/v3/question_types/book")
    void editQuestionTypes(@Field("type_id") int typeId, Callback<Result<BookType>> callback);

    // ---- 问题 ----

    @GET("/api/v3/questions")
    Result<ArrayList<Question>> questionsList(@Query("page") int page, @Query("last_id") int lastId,
                                              @Query("status") int status, @Query("square") String square,
                                              @Query("latest") String latest, @Query("great") String great);

    /**
     * Shares its path with questionsList and keywordQuestionsList. The three differ only in which
     * query parameters they send; this one sends type_id instead of the square, latest and great
     * values.
     */
    @GET("/api/v3/questions")
    Result<ArrayList<Question>> typeQuestionsList(@Query("type_id") int typeId, @Query("page") int page,
                                                  @Query("last_id") int lastId, @Query("status") int status);

    /**
     * Same path again, filtered by keyword; a null keyword drops the parameter and leaves only
     * paging and status.
     */
    @GET("/api/v3/questions")
    Result<ArrayList<Question>> keywordQuestionsList(@Query("keyword") String keyword, @Query("page") int page,
                                                     @Query("last_id") int lastId, @Query("status") int status);

    /**
     * Coordinates go out as doubles here, while publishing and answering send them as strings.
     */
    @GET("/api/v3/questions/map")
    Result<ArrayList<Question>> mapquestion(@Query("keyword") String keyword, @Query("latitude") double latitude,
                                            @Query("longitude") double longitude, @Query("page") int page);

    /**
     * Same endpoint as questionsdraft; the argument order differs between the two.
     */
    @GET("/api/v3/users/{id}/questions")
    Result<ArrayList<Question>> myQuestionsList(@Path("id") int userId, @Query("page") int page,
                                                @Query("last_id") int lastId, @Query("status") int status);

    /**
     * status comes first and userId second, the reverse of myQuestionsList, so calling the wrong
     * method silently swaps the values sent.
     */
    @GET("/api/v3/users/{id}/questions")
    Result<ArrayList<Question>> questionsdraft(@Query("status") int status, @Path("id") int userId,
                                               @Query("page") int page, @Query("last_id") int lastId);

    @GET("/api/v3/questions/{id}")
    Result<Question> questionsDetails(@Path("id") int questionId);

    /**
     * Creates a question; questions_update sends the identical field set with PUT to the
     * question's own path.
     */
    @FormUrlEncoded
    @POST("/api/v3/questions")
    void publishquestions(@Field("content") String content, @Field("type_id") int typeId,
                          @Field("cover_url") String coverUrl, @Field("longitude") String longitude,
                          @Field("latitude") String latitude, @Field("status") int status, @Field("area") String area,
                          @Field("video") String video, Callback<Result<Question>> callback);

    /**
     * Every int field is sent again even if unchanged, while null strings are left out of the
     * form.
     */
    @FormUrlEncoded
    @PUT("/api/v3/questions/{id}")
    void questions_update(@Path("id") int questionId, @Field("content") String content, @Field("type_id") int typeId,
                          @Field("cover_url") String coverUrl, @Field("longitude") String longitude,
                          @Field("latitude") String latitude, @Field("status") int status, @Field("area") String area,
                          @Field("video") String video, Callback<Result<Question>> callback);

    /**
     * Multipart rather than form-encoded, so the photo file is uploaded in the same request as the
     * text parts.
     */
    @Multipart
    @POST("/api/v3/questions/ask")
    void askQuestion(@Part("content") String content, @Part("title") String title, @Part("type_id") int typeId,
                     @Part("photo") TypedFile photo, Callback<Result<Question>> callback);

    @DELETE("/api/v3/questions/{id}")
    void questionsDelete(@Path("id") int questionId, Callback<Result> callback);

    @POST("/api/v3/questions/{id}/collect")
    void collectAndDelete(@Path("id") int questionId, Callback<Result<Question>> callback);

    @GET("/api/v3/collects")
    Result<ArrayList<Question>> myCollects(@Query("page") int page);

    /**
     * likeId names the liked item and type says what kind of item it is, so one endpoint serves
     * several kinds of target.
     */
    @FormUrlEncoded
    @POST("/api/v3/likes")
    void like(@Field("like_id") int likeId, @Field("type") String type, Callback<Result<Like>> callback);

    @POST("/api/v3/questions/{id}/dislike")
    void dislike(@Path("id") int questionId, Callback<Result<Dislike>> callback);

    @FormUrlEncoded
    @POST("/api/v3/questions/{id}/report")
    void reportQuestion(@Path("id") int questionId, @Field("report") String report, Callback<Result> callback);

    /**
     * vote_type selects which votes the people list is based on.
     */
    @GET("/api/v3/questions/{id}/meizhi")
    Result<ArrayList<Person>> meizhiSort(@Path("id") int questionId, @Query("vote_type") int voteType);

    /**
     * Synchronous twin of the callback overload below; both call the same path with the same
     * parameters.
     */
    @GET("/api/v3/questions/{id}/similarity")
    Result<ArrayList<Person>> similaritySort(@Path("id") int questionId, @Query("vote_type") int voteType);

    /**
     * Retrofit 1 treats this overload as asynchronous because of its trailing Callback parameter.
     */
    @GET("/api/v3/questions/{id}/similarity")
    void similaritySort(@Path("id") int questionId, @Query("vote_type") int voteType,
                        Callback<Result<ArrayList<Person>>> callback);

    // ---- 回答 ----

    @GET("/api/v3/questions/{id}/answers")
    Result<ArrayList<Answer>> answerList(@Path("id") int questionId, @Query("page") int page,
                                         @Query("last_id") int lastId);

    /**
     * Fetches answers by floor number instead of by page.
     */
    @GET("/api/v3/questions/{id}/answers/floor")
    Result<ArrayList<Answer>> floorAnswerList(@Path("id") int questionId, @Query("floor") int floor);

    /**
     * Pages backwards: firstId is the oldest answer already loaded.
     */
    @GET("/api/v3/questions/{id}/answers/previous")
    Result<ArrayList<Answer>> previousAnswerList(@Path("id") int questionId, @Query("first_id") int firstId);

    /**
     * Posts an answer with an optional recorder and its record_time, image and location.
     * invate_user_id is always sent, 0 included.
     */
    @FormUrlEncoded
    @POST("/api/v3/questions/{id}/answers")
    void answers(@Path("id") int questionId, @Field("content") String content, @Field("recorder") String recorder,
                 @Field("record_time") int recordTime, @Field("image_url") String imageUrl,
                 @Field("longitude") String longitude, @Field("latitude") String latitude, @Field("area") String area,
                 @Field("invate_user_id") int invateUserId, Callback<Result> callback);

    /**
     * Same endpoint as answers, adding reply_floor and to_user_id to address the answer to a floor
     * and a user.
     */
    @FormUrlEncoded
    @POST("/api/v3/questions/{id}/answers")
    void answerTouser(@Path("id") int questionId, @Field("content") String content, @Field("recorder") String recorder,
                      @Field("record_time") int recordTime, @Field("image_url") String imageUrl,
                      @Field("longitude") String longitude, @Field("latitude") String latitude,
                      @Field("area") String area, @Field("reply_floor") int replyFloor,
                      @Field("invate_user_id") int invateUserId, @Field("to_user_id") int toUserId,
                      Callback<Result> callback);

    @GET("/api/v3/users/{id}/answers")
    Result<ArrayList<Answer>> myAnswers(@Path("id") int userId, @Query("page") int page);

    /**
     * Deleting an answer returns a User in the Result, not the answer.
     */
    @DELETE("/api/v3/answers/{id}")
    void answersDelete(@Path("id") int answerId, Callback<Result<User>> callback);

    /**
     * Accept and shield below both act on one answer by id and send no body.
     */
    @POST("/api/v3/answers/{id}/accept")
    void acceptanswer(@Path("id") int answerId, Callback<Result> callback);

    @POST("/api/v3/answers/{id}/shield")
    void shieldanswer(@Path("id") int answerId, Callback<Result> callback);

    // ---- 通知 ----

    @GET("/api/v3/notifications")
    Result<ArrayList<Notification>> notifications(@Query("type") int type, @Query("page") int page);

    /**
     * Takes the same type code that notifications uses for listing.
     */
    @FormUrlEncoded
    @POST("/api/v3/notifications/clear")
    void clear_notifications(@Field("type") int type, Callback<Result> callback);
}
