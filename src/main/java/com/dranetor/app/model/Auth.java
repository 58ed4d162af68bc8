/*
 * Holds the logged-in user in a static field, backed by its Gson JSON in Config under
 * "current_user" and reloaded from there whenever the field is null. setCurrentUser updates both,
 * posts UserAuthEvent 2 on login and 3 on logout, and stores the push alias. Logout also empties
 * the stored JSON and clears the ApiClient cookie. setCurrentWallet rewrites the stored user and
 * posts UserInfoEvent.
 */
package com.dranetor.app.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.event.UserAuthEvent;
import com.dranetor.app.event.UserInfoEvent;
import com.dranetor.app.ui.LoginActivity;

import org.ixrira.util.Config;
import org.greenrobot.eventbus.EventBus;

public class Auth {
    /**
     * Filled at class load from the stored JSON, so a user saved in an earlier session is
     * available at once; stays null when nothing is stored.
     */
    private static User sCurrentUser = getCurrentUser();

    public static boolean check() {
        return getCurrentUser() != null;
    }

    /**
     * Reads only the cached field and returns 0 when no user is cached.
     */
    public static int getCurrentUserId() {
        return sCurrentUser != null ? sCurrentUser.getId() : 0;
    }

    public static User getCurrentUser() {
        if (sCurrentUser != null) {
            return sCurrentUser;
        }
        // An empty string in the store means no user is logged in, as written by the null branch
        // of setCurrentUser.
        String json = Config.getString("current_user", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            sCurrentUser = gson.fromJson(json, User.class);
            return sCurrentUser;
        } else {
            return null;
        }
    }

    /**
     * 获取当前登陆用户的七牛token
     *
     * @return 永远返回空字符串
     */
    @Deprecated
    public static String getCurrentUserQiniuToken() {
        return "";
    }

    public static void setCurrentUser(User user) {
        if (user != null) {
            sCurrentUser = user;
            // Stores the user's own wallet, or a new empty one when it has none, through
            // setCurrentWallet; that call also persists the user and posts UserInfoEvent before
            // the JSON is written again below.
            setCurrentWallet(getCurrentWallet());
            Gson gson = new Gson();
            Config.putString("current_user", gson.toJson(user));
            EventBus.getDefault().post(new UserAuthEvent(2));
            setMiPushAlias(user.getMipush_alias());
        } else {
            sCurrentUser = null;
            Config.putString("current_user", "");
            setMiPushAlias(null);
            ApiClient.setCookie(null);
            EventBus.getDefault().post(new UserAuthEvent(3));
        }
    }

    public static boolean checkOrToLogin(Context context) {
        if (!check()) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    public static void setMiPushAlias(String alias) {
        Config.putString("mi_push_alias", TextUtils.isEmpty(alias) ? "" : alias);
    }

    public static String getMiPushAlias() {
        return Config.getString("mi_push_alias", "");
    }

    public static void setCurrentWallet(UserWallet wallet) {
        if (sCurrentUser == null) {
            getCurrentUser();
        }
        if (sCurrentUser != null && wallet != null) {
            sCurrentUser.setWallet(wallet);
            Gson gson = new Gson();
            Config.putString("current_user", gson.toJson(sCurrentUser));
            EventBus.getDefault().post(new UserInfoEvent());
        }
    }

    public static UserWallet getCurrentWallet() {
        // Null when no user is cached; otherwise the user's wallet, or a fresh UserWallet when
        // that is null, which is not stored back.
        return sCurrentUser != null ? sCurrentUser.getWallet() == null ? new UserWallet() : sCurrentUser.getWallet() : null;
    }
}
