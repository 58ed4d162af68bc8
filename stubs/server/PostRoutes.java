// Stand-in API server (see ApiServer): posts (feeds, detail, publish, delete), likes and dislikes, comments (and one's
// own), favourites, reports, events (seeded; nothing in the app creates one) and their entries, categories (seeded)
// and the user's category subscriptions. Images are the keys uploaded through qiniu/upload, served at media/{key}.
// Rules: a normal post takes one vote per user (like or dislike, final); an entry of an event toggles its like and
// takes no dislike; an ended event takes neither likes nor entries; only the author deletes a post.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import server.ApiServer.Account;
import server.ApiServer.HttpError;
import server.ApiServer.Req;

import static server.ApiServer.error;
import static server.ApiServer.ok;
import static server.ApiServer.page;

public class PostRoutes implements ApiServer.Routes {
    /** Likes that make a post "great" (精华). */
    public static final int GREAT_LIKES = 3;

    public static class PostRec {
        public int id, user, category, event, eventNo;
        public String uuid, content = "", location, created_at;
        public double longitude, latitude;
        public final List<String> images = new ArrayList<>();
        public final Set<Integer> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>(), favorites = new LinkedHashSet<>();
        public final List<CommentRec> comments = new ArrayList<>();
    }

    public static class CommentRec {
        public int id, post, user, floor;
        public String content, created_at;
    }

    public static class EventRec {
        public int id, category;
        public String title, content, city, organizer, end_at, created_at;
        public final Set<Integer> favorites = new LinkedHashSet<>();

        public boolean ended() {
            return end_at.compareTo(ApiServer.now()) < 0;
        }
    }

    public final Map<Integer, String> categories = new LinkedHashMap<>();
    public final List<PostRec> posts = new ArrayList<>();
    public final List<EventRec> events = new ArrayList<>();
    public final List<String[]> reports = new ArrayList<>();
    /** user id -> subscribed category ids */
    public final Map<Integer, Set<Integer>> subscribes = new LinkedHashMap<>();
    private ApiServer s;

    @Override
    public void register(ApiServer server) {
        s = server;
        for (String name : new String[]{"摄影", "插画", "设计", "手作", "美食"}) categories.put(s.nextId("category"), name);
        addEvent("城市夜色摄影征集", "用镜头记录你所在城市的夜晚", "上海", "美学", 1, 30);
        addEvent("春日手作市集", "晒出你的手作作品", "杭州", "美学", 4, -3);
        s.userDecorators.add((u, viewer, o) -> o.addProperty("post_count", posts.stream().filter(p -> p.user == u.id).count()));

        s.route("GET", "v1/categories", r -> {
            JsonArray a = new JsonArray();
            for (int id : categories.keySet()) a.add(categoryJson(id));
            return ok(a);
        });
        s.route("GET", "v1/me/subscribes", r -> {
            Account me = r.requireUser();
            List<JsonElement> list = new ArrayList<>();
            for (int id : subscribes.getOrDefault(me.id, new LinkedHashSet<>())) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("type", "category");
                o.add("category", categoryJson(id));
                list.add(o);
            }
            return page(list, r.num("page", 1));
        });
        s.route("POST", "v1/me/subscribes", r -> {
            Account me = r.requireUser();
            Set<Integer> ids = new LinkedHashSet<>();
            for (String id : String.valueOf(r.str("category_ids")).split(",")) {
                try {
                    if (categories.containsKey(Integer.parseInt(id.trim()))) ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
            subscribes.put(me.id, ids);
            return ok(null);
        });

        s.route("GET", "v1/posts", r -> {
            String type = r.str("type");
            Account me = "dynamic".equals(type) ? r.requireUser() : r.user();
            Set<Integer> subs = me != null ? subscribes.get(me.id) : null;
            return page(postsJson(p -> "dynamic".equals(type) ? me.following.contains(p.user)
                    : (subs == null || subs.isEmpty() || subs.contains(p.category))
                    && (!"great".equals(type) || p.likes.size() >= GREAT_LIKES), me), r.num("page", 1));
        });
        s.route("POST", "v1/posts", r -> {
            Account me = r.requireUser();
            EventRec e = event(r.num("event_id", 0));
            if (r.num("event_id", 0) > 0 && e == null) return error("活动不存在");
            if (e != null && e.ended()) return error("该活动已结束");
            List<String> urls = new ArrayList<>();
            for (String key : String.valueOf(r.str("images")).split(",")) {
                if (!key.trim().isEmpty() && !"null".equals(key)) urls.add(r.mediaUrl(key.trim()));
            }
            if (urls.isEmpty()) return error("请至少选择一张图片");
            int category = e != null ? e.category : r.num("category_id", 0);
            PostRec p = addPost(me, r.str("content"), categories.containsKey(category) ? category : 0, e, urls);
            return ok(postJson(p, me));
        });
        s.route("GET", "v1/posts/{uuid}", r -> ok(postJson(pathPost(r), r.user())));
        s.route("DELETE", "v1/posts/{uuid}", r -> {
            Account me = r.requireUser();
            PostRec p = pathPost(r);
            if (p.user != me.id) return error("只能删除自己的作品");
            posts.remove(p);
            return ok(null);
        });
        s.route("POST", "v1/posts/{uuid}/likes", r -> vote(r, true));
        s.route("POST", "v1/posts/{uuid}/dislikes", r -> vote(r, false));
        s.route("GET", "v1/posts/{uuid}/likes", r -> voters(r, true));
        s.route("GET", "v1/posts/{uuid}/dislikes", r -> voters(r, false));
        s.route("GET", "v1/posts/{uuid}/comments", r -> {
            PostRec p = pathPost(r);
            List<JsonElement> list = new ArrayList<>();
            for (int i = p.comments.size() - 1; i >= 0; i--) list.add(commentJson(p.comments.get(i), r.user()));
            return page(list, r.num("page", 1));
        });
        s.route("POST", "v1/posts/{uuid}/comments", r -> {
            Account me = r.requireUser();
            PostRec p = pathPost(r);
            String content = r.str("content");
            if (content == null || content.trim().isEmpty()) return error("请输入评论内容");
            CommentRec c = new CommentRec();
            c.id = s.nextId("comment");
            c.post = p.id;
            c.user = me.id;
            c.floor = p.comments.isEmpty() ? 1 : p.comments.get(p.comments.size() - 1).floor + 1;
            c.content = content;
            c.created_at = ApiServer.now();
            p.comments.add(c);
            JsonObject json = commentJson(c, me);
            notify(p.user, "post_comment", me, p, json);
            for (Account u : s.users.values()) {
                if (u.name != null && content.contains("@" + u.name)) notify(u.id, "post_at", me, p, json);
            }
            return ok(json);
        });
        s.route("GET", "v1/me/comments", r -> {
            Account me = r.requireUser();
            List<JsonElement> list = new ArrayList<>();
            for (PostRec p : posts) {
                for (CommentRec c : p.comments) {
                    if (c.user != me.id) continue;
                    JsonObject json = commentJson(c, me);
                    json.add("post", postJson(p, me));
                    list.add(json);
                }
            }
            list.sort((a, b) -> b.getAsJsonObject().get("id").getAsInt() - a.getAsJsonObject().get("id").getAsInt());
            return page(list, r.num("page", 1));
        });
        s.route("GET", "v1/users/{id}/posts", r -> {
            int id = r.varInt("id");
            return page(postsJson(p -> p.user == id, r.user()), r.num("page", 1));
        });
        s.route("GET", "v1/me/favorites/posts", r -> {
            Account me = r.requireUser();
            return page(postsJson(p -> p.favorites.contains(me.id), me), r.num("page", 1));
        });
        s.route("POST", "v1/favorites", r -> {
            Account me = r.requireUser();
            boolean add = "favorite".equals(r.str("action"));
            Set<Integer> set;
            if ("event".equals(r.str("type"))) {
                EventRec e = event(r.num("id", 0));
                set = e != null ? e.favorites : null;
            } else {
                PostRec p = post(r.num("id", 0));
                set = p != null ? p.favorites : null;
            }
            if (set == null) return error("没有找到要收藏的内容");
            if (add ? !set.add(me.id) : !set.remove(me.id)) return error(add ? "已经收藏过了" : "还没有收藏");
            return ok(null);
        });
        s.route("POST", "v1/reports", r -> {
            Account me = r.requireUser();
            PostRec p = post(r.num("id", 0));
            if (p == null) return error("作品不存在");
            if (p.user == me.id) return error("不能举报自己的作品");
            if (r.str("reason") == null) return error("请选择举报原因");
            reports.add(new String[]{r.str("type"), String.valueOf(p.id), String.valueOf(me.id), r.str("reason")});
            return ok(null);
        });

        s.route("GET", "v1/events", r -> page(eventsJson(e -> true, r.user()), r.num("page", 1)));
        s.route("GET", "v1/events/{id}", r -> {
            EventRec e = event(r.varInt("id"));
            return e == null ? error("活动不存在") : ok(eventJson(e, r.user()));
        });
        s.route("GET", "v1/events/{id}/posts", r -> {
            int id = r.varInt("id");
            return page(postsJson(p -> p.event == id, r.user()), r.num("page", 1));
        });
        s.route("GET", "v1/users/{id}/events", r -> {
            int id = r.varInt("id");
            return page(eventsJson(e -> posts.stream().anyMatch(p -> p.event == e.id && p.user == id), r.user()), r.num("page", 1));
        });
        s.route("GET", "v1/me/favorites/events", r -> {
            Account me = r.requireUser();
            return page(eventsJson(e -> e.favorites.contains(me.id), me), r.num("page", 1));
        });
    }

    /** An event ending in endsInDays days (negative: already ended). */
    public EventRec addEvent(String title, String content, String city, String organizer, int category, int endsInDays) {
        EventRec e = new EventRec();
        e.id = s.nextId("event");
        e.title = title;
        e.content = content;
        e.city = city;
        e.organizer = organizer;
        e.category = category;
        e.created_at = ApiServer.now();
        e.end_at = ApiServer.time(System.currentTimeMillis() + endsInDays * 86400000L);
        events.add(e);
        return e;
    }

    public PostRec addPost(Account author, String content, int category, EventRec event, List<String> imageUrls) {
        PostRec p = new PostRec();
        p.id = s.nextId("post");
        p.uuid = UUID.randomUUID().toString();
        p.user = author.id;
        p.category = category;
        p.content = content == null ? "" : content;
        p.images.addAll(imageUrls);
        p.created_at = ApiServer.now();
        if (event != null) {
            p.event = event.id;
            int no = 0;
            for (PostRec q : posts) if (q.event == event.id) no = Math.max(no, q.eventNo);
            p.eventNo = no + 1;
        }
        posts.add(p);
        return p;
    }

    public PostRec post(String uuid) {
        for (PostRec p : posts) if (p.uuid.equals(uuid)) return p;
        return null;
    }

    PostRec post(int id) {
        for (PostRec p : posts) if (p.id == id) return p;
        return null;
    }

    EventRec event(int id) {
        for (EventRec e : events) if (e.id == id) return e;
        return null;
    }

    /** The post {uuid} of the path, or an error reply. */
    private PostRec pathPost(Req r) throws HttpError {
        PostRec p = post(r.var("uuid"));
        if (p == null) throw new HttpError(200, error("作品不存在"));
        return p;
    }

    /** The posts that p takes, newest first, as viewer sees them. */
    private List<JsonElement> postsJson(Predicate<PostRec> p, Account viewer) {
        List<JsonElement> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (p.test(posts.get(i))) list.add(postJson(posts.get(i), viewer));
        }
        return list;
    }

    /** The events that p takes, newest first, as viewer sees them. */
    private List<JsonElement> eventsJson(Predicate<EventRec> p, Account viewer) {
        List<JsonElement> list = new ArrayList<>();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (p.test(events.get(i))) list.add(eventJson(events.get(i), viewer));
        }
        return list;
    }

    private Object vote(Req r, boolean like) throws Exception {
        Account me = r.requireUser();
        PostRec p = pathPost(r);
        if (p.event > 0) {
            if (!like) return error("活动作品只能点赞");
            if (event(p.event) != null && event(p.event).ended()) return error("该活动已结束");
            if (!p.likes.remove(me.id)) p.likes.add(me.id);
        } else {
            if (p.likes.contains(me.id) || p.dislikes.contains(me.id)) return error("你已经评价过这个作品了");
            (like ? p.likes : p.dislikes).add(me.id);
        }
        if (like && p.likes.contains(me.id)) notify(p.user, "post_like", me, p, null);
        return ok(postJson(p, me));
    }

    private Object voters(Req r, boolean like) throws HttpError {
        PostRec p = pathPost(r);
        List<Account> list = new ArrayList<>();
        for (int id : like ? p.likes : p.dislikes) list.add(s.user(id));
        return page(s.usersJson(list, r.user()), r.num("page", 1));
    }

    private void notify(int to, String type, Account from, PostRec p, JsonObject comment) {
        s.module(SocialRoutes.class).notify(to, type, from, postJson(p, s.user(to)), comment);
    }

    private JsonObject categoryJson(int id) {
        if (!categories.containsKey(id)) return null;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", categories.get(id));
        return o;
    }

    public JsonObject postJson(PostRec p, Account viewer) {
        int me = viewer != null ? viewer.id : 0;
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("uuid", p.uuid);
        o.addProperty("user_id", p.user);
        if (s.user(p.user) != null) o.add("user", s.userJson(s.user(p.user), viewer));
        o.add("category", categoryJson(p.category));
        o.addProperty("type", p.event > 0 ? "event" : "normal");
        o.addProperty("event_id", p.event);
        o.addProperty("event_post_no", p.eventNo);
        o.addProperty("content", p.content);
        JsonArray items = new JsonArray();
        for (String url : p.images) {
            JsonObject item = new JsonObject();
            item.addProperty("image_url", url);
            item.addProperty("image_thumb_url", url);
            items.add(item);
        }
        o.add("items", items);
        if (items.size() > 0) o.add("cover_post_item", items.get(0));
        o.addProperty("item_count", items.size());
        o.addProperty("location", p.location);
        o.addProperty("longitude", p.longitude);
        o.addProperty("latitude", p.latitude);
        o.addProperty("liked", p.likes.contains(me));
        o.addProperty("disliked", p.dislikes.contains(me));
        o.addProperty("like_count", p.likes.size());
        o.addProperty("dislike_count", p.dislikes.size());
        o.addProperty("comment_count", p.comments.size());
        o.addProperty("favorited", p.favorites.contains(me));
        o.addProperty("favorite_count", p.favorites.size());
        o.addProperty("created_at", p.created_at);
        return o;
    }

    public JsonObject commentJson(CommentRec c, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("post_id", c.post);
        o.addProperty("floor", c.floor);
        o.addProperty("content", c.content);
        if (s.user(c.user) != null) o.add("user", s.userJson(s.user(c.user), viewer));
        o.addProperty("created_at", c.created_at);
        return o;
    }

    private JsonObject eventJson(EventRec e, Account viewer) {
        JsonObject o = new JsonObject();
        int count = 0;
        for (PostRec p : posts) if (p.event == e.id) count++;
        o.addProperty("id", e.id);
        o.addProperty("title", e.title);
        o.addProperty("content", e.content);
        o.addProperty("city", e.city);
        o.addProperty("organizer", e.organizer);
        o.add("category", categoryJson(e.category));
        o.addProperty("end_at", e.end_at);
        o.addProperty("post_count", count);
        o.addProperty("favorited", viewer != null && e.favorites.contains(viewer.id));
        o.addProperty("has_expired", e.ended());
        o.addProperty("created_at", e.created_at);
        return o;
    }
}
