package com.dranetor.app;

import android.content.Context;

import com.dranetor.app.api.ApiClient;
import com.dranetor.app.logic.UserLogic;
import com.dranetor.app.model.User;
import com.dranetor.app.ui.base.MainLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import server.ApiServer;

/** Tests: the API server stand-in on a free port with the app pointed at it, and a logged-in user. */
public class Backend {

    public static ApiServer start() throws IOException {
        // Port 0 lets the system pick a free port.
        return start(0);
    }

    /** On this port (0: a free one). */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = ApiServer.start(port);
        // The app's base URLs point at the server's actual port, which matters when it was picked
        // by the system.
        AppConfig.putString("api_base_url", "http://127.0.0.1:" + server.getPort() + "/");
        AppConfig.putString("media_base_url", "http://127.0.0.1:" + server.getPort() + "/media/");
        MainLooper.preloadProgressDrawables();
        return server;
    }

    /** The bytes at this address, fetched over HTTP; throws unless it answers 200. */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** An account on the server with this phone, password and name. */
    public static ApiServer.Account account(ApiServer server, String phone, String password, String name) {
        // The new account's fields are filled while holding the server's monitor.
        synchronized (server) {
            ApiServer.Account a = server.newAccount();
            a.account = phone;
            a.password = password;
            a.name = name;
            return a;
        }
    }

    /** Logs in through UserLogic, as the login screen does, and waits for the reply. */
    public static User login(String phone, String password) throws InterruptedException {
        // One-element array so the callback can hand back the user.
        final User[] user = new User[1];
        UserLogic.login(phone, password, null, null, null, new UserLogic.LoginCallback() {
            public void onLoginStart() { }
            public void onLoginSuccess(User u) { user[0] = u; }
            // Failure and error throw inside the callback instead of leaving the wait to spin
            // without a user.
            public void onLoginFailure(int code, String msg) { throw new AssertionError(msg); }
            public void onLoginError(Exception e) { throw new AssertionError(e); }
        }, null);
        MainLooper.waitUntil(() -> user[0] != null);
        return user[0];
    }

    /** Logs out through UserLogic, as the settings screen does, and waits until the server has ended the session. */
    public static void logout(Context context) throws InterruptedException {
        UserLogic.logout(context);
        // Logout reaches the server asynchronously; the session has ended once getUserInfo answers
        // 401.
        MainLooper.waitUntil(() -> {
            try {
                return ApiClient.getService().getUserInfo().execute().code() == 401;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
