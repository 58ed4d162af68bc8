// Stand-in API server (see ApiServer): users, sign-up, login (account + password or a third-party uid),
// sessions, logout, profile (and its edit, api/v3/profile), follow / unfollow, followers / following, user search.
package server;

import java.util.ArrayList;
import java.util.List;

import cn.smssdk.SMSSDK;
import server.ApiServer.Account;
import server.ApiServer.HttpError;
import server.ApiServer.Req;

import static server.ApiServer.error;
import static server.ApiServer.fail;
import static server.ApiServer.ok;
import static server.ApiServer.page;
import static server.ApiServer.res;

public class UserRoutes implements ApiServer.Routes {
    /** Login failure codes of the old API; 1002 = a third-party uid no account is bound to. */
    static final int WRONG_PASSWORD = 1001, UNKNOWN_UID = 1002;

    @Override
    public void register(ApiServer s) {
        s.route("POST", "api/v3/signup", r -> {
            Account u = signUp(r);
            return res(s.userJson(u, u), "注册成功");
        });
        s.route("POST", "v1/register", r -> {
            Account u = signUp(r);
            r.startSession(u);
            return ok(s.userJson(u, u));
        });
        s.route("POST", "api/v3/login", this::login);
        s.route("POST", "api/v3/logout", r -> {
            r.endSession();
            return res(null, "已退出登录");
        });
        s.route("POST", "api/v3/reset_account", this::resetAccount);
        s.route("GET", "api/v3/users/{id}", r -> {
            Account u = s.user(r.varInt("id"));
            return u == null ? fail(404, "用户不存在") : res(s.userJson(u, r.user()), "ok");
        });
        s.route("POST", "api/v3/profile", r -> {
            Account me = r.requireUser();
            if (r.str("name") == null) return fail(1, "请输入昵称");
            me.name = r.str("name");
            me.sex = r.num("sex", me.sex);
            me.profile = r.str("profile");
            if (r.str("avatar") != null) me.avatar_url = r.mediaUrl(r.str("avatar"));
            return res(s.userJson(me, me), "保存成功");
        });
        s.route("POST", "api/v3/users/{id}/follow", r -> {
            Account me = r.requireUser();
            Account u = target(r);
            if (!me.following.remove(u.id)) follow(s, me, u);
            boolean followed = me.following.contains(u.id);
            return res(s.userJson(u, me), followed ? "关注成功" : "已取消关注");
        });
        s.route("GET", "api/v3/following", r -> {
            Account me = r.requireUser();
            String keyword = r.str("keyword");
            List<Account> list = s.followingOf(me);
            list.removeIf(u -> !matches(u, keyword));
            return res(s.usersJson(list, me), "ok");
        });
        s.route("GET", "api/v3/users/search", r -> {
            Account me = r.user();
            String keyword = r.str("keyword");
            int exclude = r.num("user_id", 0), lastId = r.num("last_id", 0);
            List<Account> list = new ArrayList<>();
            for (Account u : s.users.values()) {
                if (u.id > lastId && u.id != exclude && (me == null || u.id != me.id) && keyword != null && matches(u, keyword)) list.add(u);
            }
            return res(s.usersJson(ApiServer.slice(list, 1), me), "ok");
        });
        s.route("GET", "v1/me", r -> {
            Account me = r.requireUser();
            return ok(s.userJson(me, me));
        });
        s.route("GET", "v1/users/{id}", r -> ok(s.userJson(r.pathUser(), r.user())));
        s.route("POST", "v1/users/{id}/relationship", r -> {
            Account me = r.requireUser();
            Account u = target(r);
            if ("follow".equals(r.str("action"))) {
                if (u.follow_price > 0 && !me.following.contains(u.id)
                        && !s.module(WalletRoutes.class).useFollowOrder(r.str("order_no"), me, u)) return error("请先支付关注费用");
                follow(s, me, u);
            } else if ("unfollow".equals(r.str("action"))) {
                me.following.remove(u.id);
            } else {
                return error("未知操作");
            }
            return ok(s.userJson(u, me));
        });
        s.route("GET", "v1/users/{id}/following", r -> page(s.usersJson(s.followingOf(r.pathUser()), r.user()), r.num("page", 1)));
        s.route("GET", "v1/users/{id}/followers", r -> page(s.usersJson(s.followersOf(r.pathUser()), r.user()), r.num("page", 1)));
    }

    /** me follows u, who is told of it. */
    private static void follow(ApiServer s, Account me, Account u) {
        if (me.following.add(u.id)) s.module(SocialRoutes.class).notify(u.id, "user_follow", me, null, null);
    }

    private static boolean matches(Account u, String keyword) {
        return keyword == null || (u.name != null && u.name.contains(keyword))
                || keyword.equals(u.account) || keyword.equals(String.valueOf(100000 + u.id));
    }

    private static Account target(Req r) throws Exception {
        Account me = r.user();
        Account u = r.pathUser();
        if (me != null && me.id == u.id) throw new HttpError(200, r.err("不能关注自己"));
        return u;
    }

    private static Account byAccount(ApiServer s, String account) {
        for (Account u : s.users.values()) {
            if (account != null && account.equals(u.account)) return u;
        }
        return null;
    }

    private static Account byUid(ApiServer s, String qq, String wb, String wx) {
        for (Account u : s.users.values()) {
            if ((qq != null && qq.equals(u.qq_uid)) || (wb != null && wb.equals(u.wb_uid))
                    || (wx != null && wx.equals(u.wx_uid))) return u;
        }
        return null;
    }

    /** Sign-up by mobile + password; the SMS code must be the one the SMS stand-in issued for the mobile. */
    private Account signUp(Req r) throws HttpError {
        ApiServer s = r.server();
        String mobile = r.str("mobile"), password = r.str("password");
        String qq = r.str("qq_uid"), wb = r.str("wb_uid"), wx = r.str("wx_uid");
        String msg = null;
        if (mobile == null) msg = "请输入手机号";
        else if (password == null || password.length() < 6) msg = "密码至少6位";
        else if (r.str("code") == null) msg = "请输入验证码";
        else if (byAccount(s, mobile) != null) msg = "该手机号已注册";
        else if (byUid(s, qq, wb, wx) != null) msg = "该第三方账号已绑定";
        else if (!SMSSDK.checkCode(mobile, r.str("code"))) msg = "验证码错误";
        if (msg != null) throw new HttpError(200, r.err(msg));
        Account u = s.newAccount();
        u.account = mobile;
        u.password = password;
        u.name = "美学" + mobile.substring(Math.max(0, mobile.length() - 4));
        u.qq_uid = qq;
        u.wb_uid = wb;
        u.wx_uid = wx;
        return u;
    }

    private Object login(Req r) {
        ApiServer s = r.server();
        String account = r.str("account"), password = r.str("password");
        String qq = r.str("qq_uid"), wb = r.str("wb_uid"), wx = r.str("wx_uid");
        Account u;
        if (account != null) {
            u = byAccount(s, account);
            if (u == null || !u.password.equals(password)) return fail(WRONG_PASSWORD, "账号或密码错误");
            if (u.qq_uid == null) u.qq_uid = qq;
            if (u.wb_uid == null) u.wb_uid = wb;
            if (u.wx_uid == null) u.wx_uid = wx;
        } else if (qq != null || wb != null || wx != null) {
            u = byUid(s, qq, wb, wx);
            if (u == null) return fail(UNKNOWN_UID, "该账号尚未注册, 请先注册");
        } else {
            return fail(1000, "请输入账号和密码");
        }
        r.startSession(u);
        return res(s.userJson(u, u), "登录成功");
    }

    /** Logged in: binds the mobile and sets the password; otherwise resets the password of that mobile. */
    private Object resetAccount(Req r) {
        ApiServer s = r.server();
        String mobile = r.str("mobile"), password = r.str("password");
        if (mobile == null || r.str("code") == null) return fail(1, "请输入手机号和验证码");
        if (password == null || password.length() < 6) return fail(1, "密码至少6位");
        Account me = r.user(), other = byAccount(s, mobile);
        Account u = me != null ? me : other;
        if (u == null) return fail(404, "该手机号尚未注册");
        if (me != null && other != null && other != me) return fail(1, "该手机号已被其他账号绑定");
        if (!SMSSDK.checkCode(mobile, r.str("code"))) return fail(1, "验证码错误");
        u.account = mobile;
        u.password = password;
        r.startSession(u);
        return res(s.userJson(u, u), me != null ? "绑定成功" : "密码已重置");
    }
}
