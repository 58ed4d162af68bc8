/*
 * Wraps the account calls of Api for the UI. Each asynchronous method turns one answer into one
 * callback: a successful model.Result goes to the success method, an unsuccessful one goes to the
 * failure method with its code and message, and a RetrofitError goes to the error method. Password
 * login and third-party login both end in login(). On success it saves credentials for account
 * logins, sets the current user and posts UserLoginEvent before telling the caller. Third-party
 * login first authorizes through the social SDK; if the server answers CODE_UNKNOWN_UID, it opens
 * sign-up with that uid. The get methods are synchronous and block.
 */
package com.dranetor.app.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dranetor.app.AppConfig;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.event.UserLoginEvent;
import com.dranetor.app.event.UserLogoutEvent;
import com.dranetor.app.model.Auth;
import com.dranetor.app.model.Result;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.LoginSignUpActivity;
import com.dranetor.app.ui.SignUpActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 用户逻辑: 登录(账号密码/第三方)、注册、重置账号、退出、关注, 用户查询
 */
public class UserLogic {

    /** 服务器不认识的第三方 uid (需先注册) */
    public static final int CODE_UNKNOWN_UID = 1002;

    /**
     * Created on first use by getController and shared by authorization and onActivityResult.
     */
    private static UMSocialService sController;

    /**
     * Login callbacks arrive on the main thread, because retrofit 1 delivers them there on
     * Android. Third-party login can call onLoginFailure or onLoginError without onLoginStart when
     * authorization itself fails or is cancelled.
     */
    public interface LoginCallback {
        void onLoginStart();

        void onLoginSuccess(User user);

        void onLoginFailure(int errorCode, String errorMessage);

        void onLoginError(Exception e);
    }

    public interface SignUpCallback {
        /**
         * meinum is the new user's getMx_number value.
         */
        void onSignUpSuccess(String successMessage, String meinum);

        void onSignUpFailure(int errorCode, String errorMessage);

        void onSignUpError(Exception e);
    }

    public interface ResetAccountCallback {
        void onResetAccountSuccess(User user, String successMessage);

        void onResetAccountFailure(int errorCode, String errorMessage);

        void onResetAccountError(Exception e);
    }

    public interface FollowCallback {
        void onFollowSuccess();

        void onFollowFailure(int errorCode, String errorMessage);

        void onFollowError(Exception e);
    }

    /**
     * @param toLogin 未登录时是否打开登录注册界面
     */
    public static boolean checkIsLogged(Context context, boolean toLogin) {
        if (Auth.check()) {
            return true;
        }
        // Returns false even after opening the login screen, so the caller's action does not go
        // ahead.
        if (toLogin && context != null) {
            Intent intent = new Intent(context, LoginSignUpActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return false;
    }

    /**
     * 用账号密码, 或用一个第三方 uid 登录。成功后保存账号密码(AppStart 用它们自动登录)、设置当前用户并发出 UserLoginEvent
     */
    public static void login(final String account, final String password, String wxUid, String wbUid, String qqUid,
                             final LoginCallback callback, Context context) {
        // Called synchronously, before the request is queued.
        callback.onLoginStart();
        ApiClient.getApi().login(account, password, wxUid, wbUid, qqUid, new Callback<Result<User>>() {
            @Override
            public void success(Result<User> result, Response response) {
                if (result.isSuccess()) {
                    // Third-party logins pass a null account, so credentials stored by an earlier
                    // password login are kept.
                    if (!android.text.TextUtils.isEmpty(account)) {
                        AppConfig.setUsername(account);
                        AppConfig.setPassword(password);
                    }
                    // The current user is set before the event and the callback, so both already
                    // see the new user.
                    User.setCurrentUser(result.getData());
                    EventBus.getDefault().post(new UserLoginEvent());
                    callback.onLoginSuccess(result.getData());
                } else {
                    callback.onLoginFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Retrofit 1 routes network failures, unreadable bodies and non-2xx statuses here;
                // for a 401, CookieClient has already posted UnauthorizedEvent by this point.
                callback.onLoginError(error);
            }
        });
    }

    public static void loginByQQ(Activity activity, LoginCallback callback) {
        loginByPlatform(activity, SHARE_MEDIA.QQ, callback);
    }

    public static void loginByWeibo(Activity activity, LoginCallback callback) {
        loginByPlatform(activity, SHARE_MEDIA.SINA, callback);
    }

    public static void loginByWeixin(Activity activity, LoginCallback callback) {
        loginByPlatform(activity, SHARE_MEDIA.WEIXIN, callback);
    }

    /**
     * 响应 SSO 授权回调
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code selects the handler; results that belong to no SSO handler are ignored.
        UMSsoHandler ssoHandler = getController().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private static UMSocialService getController() {
        if (sController == null) {
            sController = UMServiceFactory.getUMSocialService("com.umeng.login");
        }
        return sController;
    }

    /**
     * 第三方授权取得 uid 后用它登录; 服务器不认识的 uid 打开注册界面(带 qq_uid / wb_uid / wx_uid)
     */
    private static void loginByPlatform(final Activity activity, final SHARE_MEDIA platform,
                                        final LoginCallback callback) {
        getController().doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA media) {
                // A null bundle or an empty uid counts as failed authorization and is reported
                // with code -1.
                final String uid = value != null ? value.getString("uid") : null;
                if (android.text.TextUtils.isEmpty(uid)) {
                    callback.onLoginFailure(-1, "授权失败");
                    return;
                }
                // Exactly one of the three uids is non-null; the null ones are left out of the
                // login request.
                final String qqUid = platform == SHARE_MEDIA.QQ ? uid : null;
                final String wbUid = platform == SHARE_MEDIA.SINA ? uid : null;
                final String wxUid = platform == SHARE_MEDIA.WEIXIN ? uid : null;
                login(null, null, wxUid, wbUid, qqUid, new LoginCallback() {
                    @Override
                    public void onLoginStart() {
                        callback.onLoginStart();
                    }

                    @Override
                    public void onLoginSuccess(User user) {
                        callback.onLoginSuccess(user);
                    }

                    @Override
                    public void onLoginFailure(int errorCode, String errorMessage) {
                        callback.onLoginFailure(errorCode, errorMessage);
                        // The caller hears about the failure first; sign-up then opens with the
                        // matching uid extra set and the other two null.
                        if (errorCode == CODE_UNKNOWN_UID) {
                            Intent intent = new Intent(activity, SignUpActivity.class);
                            intent.putExtra(SignUpActivity.QQ_UID, qqUid);
                            intent.putExtra(SignUpActivity.WB_UID, wbUid);
                            intent.putExtra(SignUpActivity.WX_UID, wxUid);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onLoginError(Exception e) {
                        callback.onLoginError(e);
                    }
                }, activity);
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA media) {
                // SDK errors go to onLoginError, the same as network errors.
                callback.onLoginError(e);
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                // Cancellation is reported as a failure with code -1, not as an error.
                callback.onLoginFailure(-1, "已取消授权");
            }
        });
    }

    /**
     * 注册; 第三方 uid 一起绑定到新账号。验证码由服务器校验
     */
    public static void signUp(String phone, String password, String wxUid, String wbUid, String qqUid, String code,
                              final SignUpCallback callback) {
        // The uids are forwarded unchanged, with null for those not being bound.
        ApiClient.getApi().signUp(phone, password, wxUid, wbUid, qqUid, code, new Callback<Result<User>>() {
            @Override
            public void success(Result<User> result, Response response) {
                if (result.isSuccess()) {
                    // On success the callback gets the server's message and the new user's
                    // getMx_number.
                    callback.onSignUpSuccess(result.getMsg(), result.getData().getMx_number());
                } else {
                    callback.onSignUpFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onSignUpError(error);
            }
        });
    }

    /**
     * 绑定手机(已登录时)或重设密码
     */
    public static void resetAccount(String verifyCode, String mobile, String newPassword,
                                    final ResetAccountCallback callback) {
        // verifyCode comes first here, matching the parameter order of Api.resetAccount.
        ApiClient.getApi().resetAccount(verifyCode, mobile, newPassword, new Callback<Result<User>>() {
            @Override
            public void success(Result<User> result, Response response) {
                if (result.isSuccess()) {
                    callback.onResetAccountSuccess(result.getData(), result.getMsg());
                } else {
                    callback.onResetAccountFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onResetAccountError(error);
            }
        });
    }

    /**
     * 退出登录: 结束服务器会话, 清除当前用户(Auth 发出 UserAuthEvent(3)) 和保存的密码, 发出 UserLogoutEvent
     */
    public static void logout(Context context) {
        // Fire-and-forget: the outcome is ignored and local state is cleared straight away,
        // whether or not the server answers. The cookie is read now, before anything below runs.
        ApiClient.getApi().logout(ApiClient.getCookie(), new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        // Only the password is cleared; the saved username stays.
        AppConfig.setPassword("");
        Auth.setCurrentUser(null);
        EventBus.getDefault().post(new UserLogoutEvent());
    }

    /**
     * 关注或取消关注(切换)
     */
    public static void follow(int userId, final FollowCallback callback) {
        ApiClient.getApi().follow(userId, new Callback<Result<User>>() {
            @Override
            public void success(Result<User> result, Response response) {
                if (result.isSuccess()) {
                    // onFollowSuccess carries no data; the returned User is not passed on.
                    callback.onFollowSuccess();
                } else {
                    callback.onFollowFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFollowError(error);
            }
        });
    }

    /**
     * Synchronous: it runs on the calling thread and throws RetrofitError on failure, so keep it
     * off the main thread. The same holds for the methods below.
     */
    public static Result<User> getPersonalPage(int userId) {
        return ApiClient.getApi().personalPage(userId);
    }

    public static Result<ArrayList<User>> getFollowing() {
        // A null keyword drops the parameter, which gives the full following list.
        return ApiClient.getApi().following(null);
    }

    public static Result<ArrayList<User>> getFollowingSearch(String keyword) {
        return ApiClient.getApi().following(keyword);
    }

    /**
     * lastId is the id of the last user already loaded, used as the paging cursor.
     */
    public static Result<ArrayList<User>> getUserSearchList(int lastId, int userId, String keyword) {
        return ApiClient.getApi().searchUsers(lastId, userId, keyword);
    }
}
