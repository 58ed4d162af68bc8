/*
 * Decides whether a 401 should lead to the login screen. It lets through at most one jump every
 * three seconds and clears the stale current user when it does.
 */
package com.dranetor.app.logic;

import android.app.Activity;
import android.os.SystemClock;

import com.dranetor.app.model.Auth;
import com.dranetor.app.ui.LoginSignUpActivity;

/**
 * 未授权(会话失效)的处理: 多个 401 应答只打开一次登录界面
 */
public class UnauthorizedLogic {
    private static final long INTERVAL = 3000;
    /**
     * -1 means no jump has happened yet; times come from elapsedRealtime, which wall-clock changes
     * do not move.
     */
    private static long sLastJump = -1;

    /**
     * @return 是否应当打开登录界面; 是则同时清除已失效的当前用户
     */
    public static synchronized boolean needJumpToLogin(Activity activity) {
        if (activity == null || activity.isFinishing() || activity instanceof LoginSignUpActivity) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        // Example: a jump at 10000 ms blocks another at 11500 ms (1500 < 3000) but allows one at
        // 13000 ms.
        if (sLastJump >= 0 && now - sLastJump < INTERVAL) {
            return false;
        }
        sLastJump = now;
        if (Auth.check()) {
            Auth.setCurrentUser(null);
        }
        return true;
    }
}
