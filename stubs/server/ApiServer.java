// Stand-in for the app's API server (the real backend can't be had): in memory, HTTP on loopback,
// JDK com.sun.net.httpserver + Gson. Serves both client interfaces of com.dranetor.app.api:
// the old API (retrofit 1, paths api/v3/..., replies {"code":0,"msg":..,"data":..}) and the new one
// (retrofit 2, paths v1/..., replies {"status":"success"|"error"|"unauthorized","data":..,"errors":..,"pagination":..}).
// Domain route files (server/*Routes.java, implementing ApiServer.Routes) are found and registered at start.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    public static final Gson GSON = new Gson();
    public static final int PER_PAGE = 20;
    /** The range (fen) the price of a paid follow is drawn from. */
    public static final int MIN_FOLLOW_PRICE = 100, MAX_FOLLOW_PRICE = 1000;
    static final String SESSION_COOKIE = "dranetor_session";

    /** A domain route file: a public no-arg class server.XxxRoutes implementing this. */
    public interface Routes {
        void register(ApiServer server);
    }

    /** Computes a reply: a JsonElement, a Raw, or any object (written with Gson). May throw HttpError. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A user account (the server's own record; userJson gives the app's User JSON). */
    public static class Account {
        public int id;
        public String account, password, name, avatar_url, profile;
        public String qq_uid, wb_uid, wx_uid, created_at, last_online_at;
        public int sex, follow_price, wallet;
        public final Set<Integer> following = new LinkedHashSet<>();
        /** The wallet's records, newest first (WalletRoutes). */
        public final List<JsonElement> wallet_records = new ArrayList<>();
    }

    public static class HttpError extends Exception {
        public final int status;
        public final JsonElement body;

        public HttpError(int status, JsonElement body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    /** A non-JSON reply (uploaded media). */
    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static class Route {
        final String verb;
        final String[] parts;
        final Handler handler;
        final int literals;

        Route(String verb, String pattern, Handler handler) {
            this.verb = verb;
            this.parts = pattern.replaceAll("^/+", "").split("/");
            this.handler = handler;
            int n = 0;
            for (String p : parts) {
                n += p.startsWith("{") ? 0 : 1;
            }
            this.literals = n;
        }

        Map<String, String> match(String verb, String[] segs) {
            if (!this.verb.equals(verb)) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (p.endsWith("+}")) {
                    if (i >= segs.length) return null;
                    vars.put(p.substring(1, p.length() - 2), String.join("/", java.util.Arrays.copyOfRange(segs, i, segs.length)));
                    return vars;
                }
                if (i >= segs.length) return null;
                if (p.startsWith("{")) vars.put(p.substring(1, p.length() - 1), segs[i]);
                else if (!p.equals(segs[i])) return null;
            }
            return parts.length == segs.length ? vars : null;
        }
    }

    // ---- shared state (every handler runs holding the server's lock) ----
    public final Map<Integer, Account> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<Class<?>, Object> modules = new LinkedHashMap<>();
    /** Hooks that add domain keys to a user's JSON (account, viewer or null, json). */
    public final List<UserDecorator> userDecorators = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;

    public interface UserDecorator {
        void decorate(Account user, Account viewer, JsonObject json);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        s.loadRoutes();
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in on http://127.0.0.1:" + s.getPort() + "/ (" + s.routes.size() + " routes)");
        Thread.currentThread().join();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public void route(String verb, String pattern, Handler handler) {
        routes.add(new Route(verb, pattern, handler));
    }

    /** The instance of a route file (to share its state with another). */
    @SuppressWarnings("unchecked")
    public <T> T module(Class<T> type) {
        return (T) modules.get(type);
    }

    public synchronized int nextId(String kind) {
        int id = ids.getOrDefault(kind, 0) + 1;
        ids.put(kind, id);
        return id;
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    /** The time format of every reply. */
    public static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** The route files; each new domain file is added here. */
    private static final Class<?>[] ROUTES = {UserRoutes.class, MediaRoutes.class, QuestionRoutes.class, SocialRoutes.class, WalletRoutes.class, PostRoutes.class};

    private void loadRoutes() throws IOException {
        for (Class<?> c : ROUTES) {
            try {
                Routes r = (Routes) c.getDeclaredConstructor().newInstance();
                modules.put(c, r);
                r.register(this);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
    }

    // ---- users ----

    public Account user(int id) {
        return users.get(id);
    }

    public Account newAccount() {
        Account a = new Account();
        a.id = nextId("user");
        a.created_at = now();
        a.last_online_at = a.created_at;
        users.put(a.id, a);
        return a;
    }

    public List<Account> followingOf(Account u) {
        List<Account> list = new ArrayList<>();
        for (int id : u.following) list.add(users.get(id));
        return list;
    }

    public List<Account> followersOf(Account u) {
        List<Account> list = new ArrayList<>();
        for (Account a : users.values()) {
            if (a.following.contains(u.id)) list.add(a);
        }
        return list;
    }

    /** The app's User JSON of u as seen by viewer (null: nobody logged in). */
    public JsonObject userJson(Account u, Account viewer) {
        JsonObject o = new JsonObject();
        boolean self = viewer != null && viewer.id == u.id;
        int followers = followersOf(u).size();
        String no = String.valueOf(100000 + u.id);
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("avatar_url", u.avatar_url);
        o.addProperty("avatar_thumb_url", u.avatar_url);
        o.addProperty("avatar_color", String.format("#%06X", (u.id * 0x3A5F17) & 0xFFFFFF));
        o.addProperty("sex", u.sex);
        o.addProperty("followed", viewer != null && viewer.following.contains(u.id));
        o.addProperty("is_follow_me", viewer != null && u.following.contains(viewer.id));
        o.addProperty("mx_number", no);
        o.addProperty("meixue_no", no);
        o.addProperty("following_count", u.following.size());
        o.addProperty("followers_count", followers);
        o.addProperty("following", u.following.size());
        o.addProperty("followers", followers);
        o.addProperty("profile", u.profile);
        o.addProperty("bio", u.profile);                    // the later user page reads it as bio
        o.addProperty("last_online_at", u.last_online_at);
        o.addProperty("follow_price", u.follow_price);
        o.addProperty("random_min_follow_price", MIN_FOLLOW_PRICE);
        o.addProperty("random_max_follow_price", MAX_FOLLOW_PRICE);
        o.addProperty("created_at", u.created_at);
        if (self) {
            o.addProperty("account", u.account);
            o.addProperty("mipush_alias", "user_" + u.id);
            JsonObject wallet = new JsonObject();
            wallet.addProperty("amount", u.wallet);
            o.add("wallet", wallet);
        }
        for (UserDecorator d : userDecorators) d.decorate(u, viewer, o);
        return o;
    }

    public List<JsonElement> usersJson(List<Account> list, Account viewer) {
        List<JsonElement> a = new ArrayList<>();
        for (Account u : list) a.add(userJson(u, viewer));
        return a;
    }

    // ---- reply shapes ----

    /** New API success. */
    public static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("data", toJson(data));
        return o;
    }

    /** New API page (page from 1) of items, with pagination. */
    public static JsonObject page(List<? extends JsonElement> items, int page) {
        int p = Math.max(page, 1);
        int last = Math.max(1, (items.size() + PER_PAGE - 1) / PER_PAGE);
        JsonArray data = new JsonArray();
        for (JsonElement e : slice(items, p)) data.add(e);
        JsonObject o = ok(data);
        JsonObject pg = new JsonObject();
        pg.addProperty("current_page", p);
        pg.addProperty("last_page", last);
        pg.addProperty("per_page", PER_PAGE);
        pg.addProperty("total", items.size());
        o.add("pagination", pg);
        return o;
    }

    /** New API error (HTTP 200). */
    public static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("errors", msg);
        return o;
    }

    /** Old API success. */
    public static JsonObject res(Object data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        o.add("data", toJson(data));
        return o;
    }

    /** Old API failure (HTTP 200). */
    public static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    public static <T> List<T> slice(List<T> items, int page) {
        int from = Math.min(items.size(), (Math.max(page, 1) - 1) * PER_PAGE);
        return items.subList(from, Math.min(items.size(), from + PER_PAGE));
    }

    public static JsonElement toJson(Object data) {
        return data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
    }

    // ---- requests ----

    public class Req {
        public final String method, path;
        public final byte[] body;
        public final Map<String, String> params = new HashMap<>();
        Map<String, String> vars = new HashMap<>();
        final HttpExchange ex;

        Req(HttpExchange ex, String path, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = path;
            this.body = body;
            parseParams(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseParams(String q) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = decode(i < 0 ? kv : kv.substring(0, i));
                params.put(k, i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }

        public ApiServer server() {
            return ApiServer.this;
        }

        /** The old API (api/...)? Decides the shape of errors. */
        public boolean isOld() {
            return path.startsWith("api/");
        }

        /** A parameter (query or form field); null when absent or empty. */
        public String str(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        public int num(String name, int def) {
            try {
                return Integer.parseInt(str(name));
            } catch (RuntimeException e) {
                return def;
            }
        }

        public double dbl(String name, double def) {
            try {
                return Double.parseDouble(str(name));
            } catch (RuntimeException e) {
                return def;
            }
        }

        public String var(String name) {
            return vars.get(name);
        }

        public int varInt(String name) throws HttpError {
            try {
                return Integer.parseInt(vars.get(name));
            } catch (RuntimeException e) {
                throw new HttpError(404, err("没有找到: " + vars.get(name)));
            }
        }

        /** The user {id} of the path, or an error reply of this request's shape. */
        public Account pathUser() throws HttpError {
            Account u = users.get(varInt("id"));
            if (u == null) throw new HttpError(200, err("用户不存在"));
            return u;
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** Where this server serves the uploaded file key (MediaRoutes' media/{key}). */
        public String mediaUrl(String key) {
            return "http://" + header("Host") + "/media/" + key;
        }

        /** An error reply of this request's API shape. */
        public JsonObject err(String msg) {
            return isOld() ? fail(1, msg) : error(msg);
        }

        private String sessionId() {
            String cookie = header("Cookie");
            if (cookie == null) return null;
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) return kv[1];
            }
            return null;
        }

        /** The logged-in user of this request, or null. */
        public Account user() {
            Integer id = sessions.get(sessionId());
            return id != null ? users.get(id) : null;
        }

        /** The logged-in user, or an unauthorized reply (HTTP 401). */
        public Account requireUser() throws HttpError {
            Account u = user();
            if (u == null) {
                JsonObject o;
                if (isOld()) {
                    o = fail(401, "请先登录");
                } else {
                    o = new JsonObject();
                    o.addProperty("status", "unauthorized");
                    o.addProperty("errors", "请先登录");
                }
                throw new HttpError(401, o);
            }
            return u;
        }

        /** Starts a session for u: the reply sets the session cookie. */
        public void startSession(Account u) {
            String id = UUID.randomUUID().toString().replace("-", "");
            sessions.put(id, u.id);
            u.last_online_at = now();
            ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/; HttpOnly");
        }

        public void endSession() {
            sessions.remove(sessionId());
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
            Req req = new Req(ex, path, readAll(ex.getRequestBody()));
            String[] segs = path.split("/");
            for (int i = 0; i < segs.length; i++) segs[i] = decode(segs[i]);
            Route best = null;
            for (Route r : routes) {
                Map<String, String> vars = r.match(req.method, segs);
                if (vars != null && (best == null || r.literals > best.literals)) {
                    best = r;
                    req.vars = vars;
                }
            }
            if (best == null) throw new HttpError(404, req.err("没有这个接口: " + req.method + " " + path));
            synchronized (this) {
                out = best.handler.handle(req);
            }
        } catch (HttpError e) {
            status = e.status;
            out = e.body;
        } catch (Exception e) {
            status = 500;
            out = error(String.valueOf(e));
        }
        byte[] bytes;
        if (out instanceof Raw) {
            ex.getResponseHeaders().set("Content-Type", ((Raw) out).type);
            bytes = ((Raw) out).bytes;
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            bytes = GSON.toJson(toJson(out)).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
