/*
 * Declares the retrofit 2 endpoints under v1 for posts, events, users, categories, subscriptions,
 * notifications, private messages and orders. Each method only builds a Call, and nothing is sent
 * until the caller executes or enqueues it. The answer is parsed into api.Result.
 * ApiClient.getService() routes calls to a service built for the current base URL. The paths here
 * have no leading slash, so they resolve under that URL, and the session cookie is attached.
 */
package com.dranetor.app.api;

import com.dranetor.app.model.Category;
import com.dranetor.app.model.Conversation;
import com.dranetor.app.model.Event;
import com.dranetor.app.model.Message;
import com.dranetor.app.model.Notification;
import com.dranetor.app.model.NotificationCount;
import com.dranetor.app.model.Order;
import com.dranetor.app.model.Post;
import com.dranetor.app.model.PostComment;
import com.dranetor.app.model.PrivateMessageModel;
import com.dranetor.app.model.User;
import com.dranetor.app.model.UserSubscribe;
import com.dranetor.app.model.UserWalletRecord;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 接口(retrofit 2): 作品、活动、用户、通知、私信、钱包, 路径 v1/..., 结果 api.Result
 */
public interface ApiService {

    // ---- 账户与用户 ----

    @FormUrlEncoded
    @POST("v1/register")
    Call<Result<User>> register(@Field("mobile") String mobile, @Field("password") String password,
                                @Field("code") String code, @Field("platform") String platform);

    /**
     * Without an id it fetches the signed-in user; the overload below fetches any user by id.
     */
    @GET("v1/me")
    Call<Result<User>> getUserInfo();

    @GET("v1/users/{id}")
    Call<Result<User>> getUserInfo(@Path("id") int userId);

    /**
     * action chooses the change to make; orderNo is sent as given, and a null is left out of the
     * form.
     */
    @FormUrlEncoded
    @POST("v1/users/{id}/relationship")
    Call<Result> userRelationship(@Path("id") int userId, @Field("action") String action,
                                  @Field("order_no") String orderNo);

    @GET("v1/users/{id}/following")
    Call<Result<ArrayList<User>>> listUserFollowing(@Path("id") int userId, @Query("page") int page);

    @GET("v1/users/{id}/followers")
    Call<Result<ArrayList<User>>> listUserFollowers(@Path("id") int userId, @Query("page") int page);

    // ---- 作品 ----

    @GET("v1/posts")
    Call<Result<ArrayList<Post>>> listPosts(@Query("page") int page, @Query("type") String type);

    /**
     * scope narrows which of the user's posts are listed; page counts from 1, as in Pagination.
     */
    @GET("v1/users/{id}/posts")
    Call<Result<ArrayList<Post>>> listUserPosts(@Path("id") int userId, @Query("scope") String scope,
                                                @Query("page") int page);

    @GET("v1/me/comments")
    Call<Result<ArrayList<PostComment>>> listMyComments(@Query("page") int page);

    @GET("v1/me/favorites/posts")
    Call<Result<ArrayList<Post>>> listMyFavoritePosts(@Query("page") int page);

    /**
     * Posts are addressed by a String uuid, while users, events and notifications use int ids.
     */
    @GET("v1/posts/{uuid}")
    Call<Result<Post>> getPost(@Path("uuid") String uuid);

    @DELETE("v1/posts/{uuid}")
    Call<Result> deletePost(@Path("uuid") String uuid);

    /**
     * A POST on this path adds a like; the GET on the same path, listPostLikes, lists the users
     * who liked.
     */
    @POST("v1/posts/{uuid}/likes")
    Call<Result> postLikes(@Path("uuid") String uuid);

    /**
     * The dislike counterpart of postLikes, paired with listPostDislikes on the same path.
     */
    @POST("v1/posts/{uuid}/dislikes")
    Call<Result> postDislikes(@Path("uuid") String uuid);

    @GET("v1/posts/{uuid}/likes")
    Call<Result<ArrayList<User>>> listPostLikes(@Path("uuid") String uuid, @Query("page") int page);

    @GET("v1/posts/{uuid}/dislikes")
    Call<Result<ArrayList<User>>> listPostDislikes(@Path("uuid") String uuid, @Query("page") int page);

    @GET("v1/posts/{uuid}/comments")
    Call<Result<ArrayList<PostComment>>> listPostComments(@Path("uuid") String uuid, @Query("page") int page);

    @FormUrlEncoded
    @POST("v1/posts/{uuid}/comments")
    Call<Result<PostComment>> createPostComment(@Path("uuid") String uuid, @Field("content") String content);

    /** images: 上传到七牛的 key, 逗号分隔; eventId 0 = 不参加活动 */
    @FormUrlEncoded
    @POST("v1/posts")
    Call<Result<Post>> createPost(@Field("content") String content, @Field("category_id") int categoryId,
                                  @Field("event_id") int eventId, @Field("images") String images);

    /**
     * type says what kind of item id refers to, and action says what to do with it.
     */
    @FormUrlEncoded
    @POST("v1/favorites")
    Call<Result> favorite(@Field("id") int id, @Field("action") String action, @Field("type") String type);

    /**
     * type names the kind of item, id the item itself, and reason is sent as free text.
     */
    @FormUrlEncoded
    @POST("v1/reports")
    Call<Result> createReport(@Field("type") String type, @Field("id") int id, @Field("reason") String reason);

    // ---- 活动 ----

    @GET("v1/events")
    Call<Result<ArrayList<Event>>> listEvents(@Query("page") int page);

    @GET("v1/events/{id}")
    Call<Result<Event>> getEvent(@Path("id") int eventId);

    @GET("v1/events/{id}/posts")
    Call<Result<ArrayList<Post>>> listEventPosts(@Path("id") int eventId, @Query("page") int page);

    @GET("v1/users/{id}/events")
    Call<Result<ArrayList<Event>>> listUserEvents(@Path("id") int userId, @Query("page") int page);

    @GET("v1/me/favorites/events")
    Call<Result<ArrayList<Event>>> listMyFavoriteEvents(@Query("page") int page);

    // ---- 分类与订阅 ----

    @GET("v1/categories")
    Call<Result<ArrayList<Category>>> listCategories();

    /**
     * GET lists the subscriptions; subscribe POSTs to the same path.
     */
    @GET("v1/me/subscribes")
    Call<Result<ArrayList<UserSubscribe>>> listMySubscribes(@Query("page") int page);

    /**
     * categoryIds and tags are single strings, so the caller must join several values before
     * sending.
     */
    @FormUrlEncoded
    @POST("v1/me/subscribes")
    Call<Result> subscribe(@Field("category_ids") String categoryIds, @Field("tags") String tags);

    // ---- 通知与私信 ----

    @GET("v1/me/notifications")
    Call<Result<ArrayList<Notification>>> listUserNotification(@Query("page") int page, @Query("type") String type);

    /**
     * Returns counts only, without the notifications themselves.
     */
    @GET("v1/me/notifications/count")
    Call<Result<NotificationCount>> getNotificationCount();

    /**
     * PUT with a form body; status is the new state as a string.
     */
    @FormUrlEncoded
    @PUT("v1/notifications/{id}")
    Call<Result> changeNotificationStatus(@Path("id") int notificationId, @Field("status") String status);

    @GET("v1/me/conversations")
    Call<Result<ArrayList<Conversation>>> listConversations();

    /**
     * Listing and sending share this path: GET reads the messages with the user, and POST adds
     * one.
     */
    @GET("v1/users/{id}/messages")
    Call<Result<ArrayList<PrivateMessageModel>>> listMessages(@Path("id") int userId, @Query("page") int page);

    @FormUrlEncoded
    @POST("v1/users/{id}/messages")
    Call<Result<Message>> sendMessage(@Path("id") int toUserId, @Field("content") String content);

    // ---- 钱包与订单 (金额单位: 分) ----

    @GET("v1/me/wallet/records")
    Call<Result<ArrayList<UserWalletRecord>>> listWalletRecords(@Query("page") int page);

    /**
     * amount is in fen, so 1250 means 12.50.
     */
    @FormUrlEncoded
    @POST("v1/orders/follow")
    Call<Result<Order>> createFollowOrder(@Field("user_id") int userId, @Field("amount") int amount);

    /**
     * useBalance is sent as the text true or false.
     */
    @FormUrlEncoded
    @POST("v1/orders")
    Call<Result<Order>> createOrder(@Field("type") String type, @Field("user_id") int userId,
                                    @Field("channel") String channel, @Field("amount") int amount,
                                    @Field("use_balance") boolean useBalance);

    @FormUrlEncoded
    @POST("v1/orders/recharge")
    Call<Result<Order>> createRechargOrder(@Field("amount") int amount, @Field("channel") String channel);
}
