// Stand-in API server (see ApiServer): the old API's questions (api/v3/...): question types, lists
// (square / latest / great, by type, by keyword, a user's, drafts, collected, on the map), detail, publish,
// update, delete, votes (like / dislike, voters with score and similarity), collect, report, answers
// (floors, replies, accept, shield, delete, likes). Seed: the question types only.
//   square = the published questions the viewer has not voted on yet;
//   latest = every published question, newest first;
//   great  = questions whose likes are more than 2/3 of their votes; for a logged-in viewer only those he liked.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import server.ApiServer.Account;
import server.ApiServer.HttpError;
import server.ApiServer.Req;

import static server.ApiServer.fail;
import static server.ApiServer.res;

/**
 * Holds questions, answers, collections and reports in in-memory maps and registers route handlers
 * on the ApiServer that read and change them; nothing is stored elsewhere. The list routes build a
 * predicate, and newest() keeps the published matches and orders them by the sequence number
 * edit() assigns when a question is first published. Paging after last_id keeps only the items
 * ordered below that question. Votes, likes received, "great" status and the top answer are
 * recomputed by scanning every question or answer on each request, and a user-JSON decorator adds
 * these scores to each user. The lookup helpers reject a request by throwing HttpError with HTTP
 * 200 and a failure body.
 */
public class QuestionRoutes implements ApiServer.Routes {
    static final String[] TYPES = {"美食", "旅行", "穿搭", "美妆", "家居", "摄影", "宠物", "艺术"};
    static final int PUBLISHED = 1, DRAFT = 2;

    static class Q {
        int id, userId, typeId, status, seq, readCount, floors;
        String content, coverUrl, video, area;
        double longitude, latitude;
        long created, updated;
        final Set<Integer> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>();
    }

    static class A {
        int id, questionId, userId, floor, replyFloor, toUserId, recordTime, status = 1, isTrue;
        String content, recorder, imageUrl, area;
        double longitude, latitude;
        long created;
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    final Map<Integer, Q> questions = new LinkedHashMap<>();
    final Map<Integer, A> answers = new LinkedHashMap<>();
    /** user id -> question ids in the order collected */
    final Map<Integer, Set<Integer>> collects = new HashMap<>();
    final List<String> reports = new ArrayList<>();
    private ApiServer s;

    @Override
    public void register(ApiServer server) {
        s = server;
        s.userDecorators.add((u, viewer, json) -> {
            int liked = likesReceived(u.id), great = 0;
            for (Q q : questions.values()) {
                if (q.userId == u.id && q.status == PUBLISHED && isGreat(q)) great++;
            }
            json.addProperty("score", liked);
            json.addProperty("liked_count", liked);
            json.addProperty("great_count", great);
        });

        // is_book=1: the types the viewer booked; nothing in the app books one, so there are none
        s.route("GET", "api/v3/question_types", r -> {
            JsonArray a = new JsonArray();
            if (r.num("is_book", 0) != 1) {
                for (int i = 1; i <= TYPES.length; i++) a.add(typeJson(i));
            }
            return res(a, "ok");
        });

        // ---- question lists ----
        s.route("GET", "api/v3/questions", r -> {
            Account me = r.user();
            String keyword = r.str("keyword");
            int type = r.num("type_id", 0);
            Predicate<Q> p;
            if (keyword != null) {
                p = q -> contains(q.content, keyword) || contains(typeName(q.typeId), keyword) || contains(q.area, keyword);
            } else if (type > 0) {
                p = q -> q.typeId == type;
            } else if (r.str("square") != null) {
                p = q -> me == null || !(q.likes.contains(me.id) || q.dislikes.contains(me.id));
            } else if (r.str("great") != null) {
                p = q -> isGreat(q) && (me == null || q.likes.contains(me.id));
            } else {
                p = q -> true;
            }
            return res(newest(p.and(q -> q.status == PUBLISHED), r, me), "ok");
        });
        s.route("GET", "api/v3/users/{id}/questions", r -> {
            int uid = r.varInt("id");
            int status = r.num("status", PUBLISHED);
            Account me = r.user();
            if (status == DRAFT && (me == null || me.id != uid)) {
                r.requireUser();
                return fail(403, "只能查看自己的草稿");
            }
            return res(newest(q -> q.userId == uid && q.status == status, r, me), "ok");
        });
        s.route("GET", "api/v3/collects", r -> {
            Account me = r.requireUser();
            List<Q> list = new ArrayList<>();
            for (int id : collects.getOrDefault(me.id, new LinkedHashSet<>())) {
                if (questions.get(id).status == PUBLISHED) list.add(0, questions.get(id));
            }
            return res(questionsJson(ApiServer.slice(list, r.num("page", 1)), me), "ok");
        });
        s.route("GET", "api/v3/questions/map", r -> {
            String keyword = r.str("keyword");
            double lat = r.dbl("latitude", 0), lon = r.dbl("longitude", 0);
            List<Q> list = new ArrayList<>();
            for (Q q : questions.values()) {
                if (q.status == PUBLISHED && (q.latitude != 0 || q.longitude != 0)
                        && (keyword == null || contains(q.content, keyword) || contains(typeName(q.typeId), keyword)
                        || contains(q.area, keyword))) list.add(q);
            }
            list.sort(Comparator.comparingDouble(q -> distance(lat, lon, q.latitude, q.longitude)));
            return res(questionsJson(ApiServer.slice(list, r.num("page", 1)), r.user()), "ok");
        });

        // ---- one question ----
        s.route("GET", "api/v3/questions/{id}", r -> {
            Q q = visible(r);
            q.readCount++;
            return res(questionJson(q, r.user()), "ok");
        });
        s.route("POST", "api/v3/questions", r -> {
            Account me = r.requireUser();
            Q q = new Q();
            q.userId = me.id;
            q.created = System.currentTimeMillis();
            String msg = edit(q, r);
            if (msg != null) return fail(1, msg);
            q.id = s.nextId("question");
            questions.put(q.id, q);
            return res(questionJson(q, me), q.status == PUBLISHED ? "发布成功" : "已保存草稿");
        });
        s.route("PUT", "api/v3/questions/{id}", r -> {
            Account me = r.requireUser();
            Q q = own(r, me);
            String msg = edit(q, r);
            if (msg != null) return fail(1, msg);
            return res(questionJson(q, me), q.status == PUBLISHED ? "发布成功" : "已保存草稿");
        });
        s.route("DELETE", "api/v3/questions/{id}", r -> {
            Q q = own(r, r.requireUser());
            questions.remove(q.id);
            answers.values().removeIf(a -> a.questionId == q.id);
            for (Set<Integer> c : collects.values()) c.remove(q.id);
            return res(null, "删除成功");
        });
        s.route("POST", "api/v3/questions/{id}/collect", r -> {
            Account me = r.requireUser();
            Q q = published(r);
            Set<Integer> mine = collects.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
            if (!mine.remove(q.id)) mine.add(q.id);
            return res(questionJson(q, me), mine.contains(q.id) ? "收藏成功" : "已取消收藏");
        });
        s.route("POST", "api/v3/questions/{id}/report", r -> {
            Account me = r.requireUser();
            Q q = published(r);
            if (r.str("report") == null) return fail(1, "请选择举报原因");
            reports.add(q.id + "\t" + me.id + "\t" + r.str("report"));
            return res(null, "举报成功");
        });

        // ---- votes ----
        s.route("POST", "api/v3/likes", r -> {
            Account me = r.requireUser();
            int id = r.num("like_id", 0);
            JsonObject o = new JsonObject();
            if ("answer".equals(r.str("type"))) {
                A a = answers.get(id);
                if (a == null) return fail(404, "回答不存在");
                if (!a.likes.remove(me.id)) a.likes.add(me.id);
                o.addProperty("liked", a.likes.contains(me.id));
                o.addProperty("is_first", false);
                return res(o, a.likes.contains(me.id) ? "点赞成功" : "已取消点赞");
            }
            if (!"question".equals(r.str("type"))) return fail(1, "未知类型");
            Q q = questions.get(id);
            if (q == null || q.status != PUBLISHED) return fail(404, "问题不存在");
            return vote(q, me, q.likes, "liked");
        });
        s.route("POST", "api/v3/questions/{id}/dislike", r -> {
            Account me = r.requireUser();
            Q q = published(r);
            return vote(q, me, q.dislikes, "disliked");
        });
        s.route("GET", "api/v3/questions/{id}/similarity", r -> voters(r, Comparator.comparingInt(o -> -o.get("similarity_value").getAsInt())));
        s.route("GET", "api/v3/questions/{id}/meizhi", r -> voters(r, Comparator.comparingInt(o -> -o.get("score").getAsInt())));

        // ---- answers ----
        s.route("GET", "api/v3/questions/{id}/answers", r -> {
            Q q = published(r);
            Account me = r.user();
            A last = answers.get(r.num("last_id", 0));
            List<A> list = new ArrayList<>();
            for (A a : answers.values()) {
                if (a.questionId == q.id && (last == null || a.floor > last.floor)) list.add(a);
            }
            return res(answersJson(last != null ? ApiServer.slice(list, 1) : ApiServer.slice(list, r.num("page", 1)), me, false), "ok");
        });
        s.route("GET", "api/v3/questions/{id}/answers/floor", r -> {
            Q q = published(r);
            int floor = r.num("floor", 1);
            List<A> list = new ArrayList<>();
            for (A a : answers.values()) {
                if (a.questionId == q.id && a.floor <= floor + 5) list.add(a);
            }
            return res(answersJson(list, r.user(), false), "ok");
        });
        s.route("POST", "api/v3/questions/{id}/answers", r -> {
            Account me = r.requireUser();
            Q q = published(r);
            A a = new A();
            a.content = r.str("content");
            a.recorder = r.str("recorder");
            a.imageUrl = r.str("image_url");
            if (a.content == null && a.recorder == null && a.imageUrl == null) return fail(1, "请输入回复的内容或录音");
            a.id = s.nextId("answer");
            a.questionId = q.id;
            a.userId = me.id;
            a.floor = ++q.floors;
            a.recordTime = r.num("record_time", 0);
            a.area = r.str("area");
            a.longitude = r.dbl("longitude", 0);
            a.latitude = r.dbl("latitude", 0);
            a.replyFloor = r.num("reply_floor", 0);
            a.toUserId = s.user(r.num("to_user_id", 0)) != null ? r.num("to_user_id", 0) : 0;
            a.created = System.currentTimeMillis();
            answers.put(a.id, a);
            q.updated = a.created;
            return res(answerJson(a, me, false), "回复成功");
        });
        s.route("GET", "api/v3/users/{id}/answers", r -> {
            int uid = r.varInt("id");
            List<A> list = new ArrayList<>();
            for (A a : answers.values()) {
                if (a.userId == uid) list.add(0, a);
            }
            return res(answersJson(ApiServer.slice(list, r.num("page", 1)), r.user(), true), "ok");
        });
        s.route("DELETE", "api/v3/answers/{id}", r -> {
            Account me = r.requireUser();
            A a = answer(r);
            if (a.userId != me.id) return fail(403, "只能删除自己的回答");
            answers.remove(a.id);
            return res(null, "删除成功");
        });
        s.route("POST", "api/v3/answers/{id}/accept", r -> {
            A a = asker(r);
            boolean accept = a.isTrue == 0;
            for (A o : answers.values()) {
                if (o.questionId == a.questionId) o.isTrue = 0;
            }
            a.isTrue = accept ? 1 : 0;
            return res(null, accept ? "已采纳" : "已取消采纳");
        });
        s.route("POST", "api/v3/answers/{id}/shield", r -> {
            A a = asker(r);
            a.status = a.status == 0 ? 1 : 0;
            return res(null, a.status == 0 ? "已屏蔽" : "已取消屏蔽");
        });
    }

    // ---- rules ----

    /** Sets a question's fields from a publish / update form; a message when they don't do. */
    private String edit(Q q, Req r) {
        int status = r.num("status", PUBLISHED), type = r.num("type_id", 0);
        String content = r.str("content"), cover = r.str("cover_url"), video = r.str("video");
        if (status != PUBLISHED && status != DRAFT) return "未知状态";
        if (type != 0 && typeName(type) == null) return "话题不存在";
        if (status == PUBLISHED && type == 0) return "请选择发布主题的类型";
        if (content == null && cover == null && video == null) return "请输入内容或添加图片";
        if (status == PUBLISHED && q.status != PUBLISHED) {
            q.seq = s.nextId("question_published");
            q.created = System.currentTimeMillis();
        }
        q.status = status;
        q.typeId = type;
        q.content = content;
        q.coverUrl = cover;
        q.video = video;
        q.area = r.str("area");
        q.longitude = r.dbl("longitude", 0);
        q.latitude = r.dbl("latitude", 0);
        q.updated = System.currentTimeMillis();
        return null;
    }

    /** One vote of a question (like or dislike), once per user; is_first = the user's first vote ever. */
    private Object vote(Q q, Account me, Set<Integer> votes, String key) {
        if (q.likes.contains(me.id) || q.dislikes.contains(me.id)) return fail(1, "你已经投过票了");
        boolean first = true;
        for (Q o : questions.values()) {
            if (o.likes.contains(me.id) || o.dislikes.contains(me.id)) first = false;
        }
        votes.add(me.id);
        JsonObject o = new JsonObject();
        o.addProperty(key, true);
        o.addProperty("is_first", first);
        return res(o, "投票成功");
    }

    static boolean isGreat(Q q) {
        return q.likes.size() * 3 > (q.likes.size() + q.dislikes.size()) * 2;
    }

    /** The voters of a question (vote_type 1 like, 0 dislike) as Person, as the viewer sees them. */
    private Object voters(Req r, Comparator<JsonObject> order) throws HttpError {
        Q q = published(r);
        Account me = r.user();
        List<JsonObject> list = new ArrayList<>();
        for (int id : r.num("vote_type", 1) == 1 ? q.likes : q.dislikes) {
            Account u = s.user(id);
            if (u == null) continue;
            JsonObject o = new JsonObject();
            int similarity = similarity(me, u);
            o.addProperty("id", u.id);
            o.addProperty("name", u.name);
            o.addProperty("avatar_url", u.avatar_url);
            o.addProperty("followed", me != null && me.following.contains(u.id));
            o.addProperty("score", likesReceived(u.id));
            o.addProperty("similarity", similarity + "%");
            o.addProperty("similarity_value", similarity);
            list.add(o);
        }
        list.sort(order);
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return res(a, "ok");
    }

    /** Percent of the questions both voted on where they voted alike (0 with none in common). */
    private int similarity(Account me, Account u) {
        if (me == null) return 0;
        int both = 0, same = 0;
        for (Q q : questions.values()) {
            boolean a = q.likes.contains(me.id), b = q.likes.contains(u.id);
            if ((a || q.dislikes.contains(me.id)) && (b || q.dislikes.contains(u.id))) {
                both++;
                if (a == b) same++;
            }
        }
        return both == 0 ? 0 : same * 100 / both;
    }

    private int likesReceived(int uid) {
        int n = 0;
        for (Q q : questions.values()) {
            if (q.userId == uid) n += q.likes.size();
        }
        for (A a : answers.values()) {
            if (a.userId == uid) n += a.likes.size();
        }
        return n;
    }

    /** Published questions matching p, newest first: the page after last_id, or page `page`. */
    private JsonArray newest(Predicate<Q> p, Req r, Account me) {
        Q last = questions.get(r.num("last_id", 0));
        List<Q> list = new ArrayList<>();
        for (Q q : questions.values()) {
            if (p.test(q) && (last == null || order(q) < order(last))) list.add(q);
        }
        list.sort(Comparator.comparingLong(q -> -order(q)));
        return questionsJson(last != null ? ApiServer.slice(list, 1) : ApiServer.slice(list, r.num("page", 1)), me);
    }

    /** Published: by the time published; drafts: by id. */
    private static long order(Q q) {
        return q.status == PUBLISHED ? q.seq : q.id;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    static String typeName(int id) {
        return id >= 1 && id <= TYPES.length ? TYPES[id - 1] : null;
    }

    // ---- lookups (HTTP 200 with a code, as the old API answers) ----

    /** A question the caller may see: published, or his own draft. */
    private Q visible(Req r) throws HttpError {
        Q q = questions.get(r.varInt("id"));
        Account me = r.user();
        if (q == null || (q.status != PUBLISHED && (me == null || me.id != q.userId))) {
            throw new HttpError(200, fail(404, "问题不存在"));
        }
        return q;
    }

    private Q published(Req r) throws HttpError {
        Q q = questions.get(r.varInt("id"));
        if (q == null || q.status != PUBLISHED) throw new HttpError(200, fail(404, "问题不存在"));
        return q;
    }

    private Q own(Req r, Account me) throws HttpError {
        Q q = visible(r);
        if (q.userId != me.id) throw new HttpError(200, fail(403, "只能修改自己的问题"));
        return q;
    }

    private A answer(Req r) throws HttpError {
        A a = answers.get(r.varInt("id"));
        if (a == null) throw new HttpError(200, fail(404, "回答不存在"));
        return a;
    }

    /** An answer of a question of the caller's (accept, shield). */
    private A asker(Req r) throws HttpError {
        Account me = r.requireUser();
        A a = answer(r);
        Q q = questions.get(a.questionId);
        if (q == null || q.userId != me.id) throw new HttpError(200, fail(403, "只有提问者可以操作"));
        return a;
    }

    // ---- JSON (keys = the fields of com.dranetor.app.model.Question / Answer / QuestionImage / Type) ----

    private static JsonObject typeJson(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", typeName(id));
        return o;
    }

    private JsonArray questionsJson(List<Q> list, Account me) {
        JsonArray a = new JsonArray();
        for (Q q : list) a.add(questionJson(q, me));
        return a;
    }

    JsonObject questionJson(Q q, Account me) {
        Account u = s.user(q.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", q.id);
        o.addProperty("created_at", ApiServer.time(q.created));
        o.addProperty("updated_at", ApiServer.time(q.updated));
        o.addProperty("date_or_time", dateOrTime(q.created));
        o.addProperty("status", q.status);
        if (u != null) {
            o.add("user", s.userJson(u, me));
            o.addProperty("user_name", u.name);
        }
        o.addProperty("type_id", q.typeId);
        o.addProperty("type", typeName(q.typeId));
        o.addProperty("content", q.content);
        o.addProperty("cover_url", q.coverUrl);
        JsonArray images = new JsonArray();
        if (q.coverUrl != null) {
            for (String url : q.coverUrl.split("@")) {
                if (url.isEmpty()) continue;
                JsonObject i = new JsonObject();
                i.addProperty("cover_url", url);
                i.addProperty("cover_thumb_url", url);
                images.add(i);
            }
        }
        if (images.size() > 0) o.addProperty("cover_thumb_url", images.get(0).getAsJsonObject().get("cover_url").getAsString());
        o.add("cover_libraries", images);
        o.addProperty("video", q.video);
        o.addProperty("area", q.area);
        o.addProperty("longitude", q.longitude);
        o.addProperty("latitude", q.latitude);
        o.addProperty("like_count", q.likes.size());
        o.addProperty("dislike_count", q.dislikes.size());
        o.addProperty("liked", me != null && q.likes.contains(me.id));
        o.addProperty("disliked", me != null && q.dislikes.contains(me.id));
        o.addProperty("collected", me != null && collects.getOrDefault(me.id, new LinkedHashSet<>()).contains(q.id));
        o.addProperty("read_count", q.readCount);
        int count = 0;
        for (A a : answers.values()) {
            if (a.questionId == q.id) count++;
        }
        o.addProperty("answer_count", count);
        o.addProperty("is_great", q.status == PUBLISHED && isGreat(q) ? 1 : 0);
        return o;
    }

    private JsonArray answersJson(List<A> list, Account me, boolean withQuestion) {
        JsonArray a = new JsonArray();
        for (A x : list) a.add(answerJson(x, me, withQuestion));
        return a;
    }

    private JsonObject answerJson(A a, Account me, boolean withQuestion) {
        Account u = s.user(a.userId), to = s.user(a.toUserId);
        Q q = questions.get(a.questionId);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("created_at", ApiServer.time(a.created));
        o.addProperty("date_or_time", dateOrTime(a.created));
        o.addProperty("user_id", a.userId);
        if (u != null) o.add("user", s.userJson(u, me));
        o.addProperty("question_id", a.questionId);
        if (withQuestion && q != null) o.add("question", questionJson(q, me));
        o.addProperty("content", a.content);
        o.addProperty("floor", a.floor);
        o.addProperty("reply_floor", a.replyFloor);
        if (to != null) o.addProperty("to_user_name", to.name);
        o.addProperty("image_url", a.imageUrl);
        o.addProperty("image_thumb_url", a.imageUrl);
        o.addProperty("recorder", a.recorder);
        o.addProperty("record_time", a.recordTime);
        o.addProperty("area", a.area);
        o.addProperty("longitude", a.longitude);
        o.addProperty("latitude", a.latitude);
        o.addProperty("status", a.status);
        o.addProperty("is_true", a.isTrue);
        o.addProperty("is_great", isTopAnswer(a) ? 1 : 0);
        o.addProperty("liked", me != null && a.likes.contains(me.id));
        o.addProperty("like_count", a.likes.size());
        return o;
    }

    /** The most liked answer of its question (the first of equals), with at least one like. */
    private boolean isTopAnswer(A a) {
        if (a.likes.isEmpty()) return false;
        for (A o : answers.values()) {
            if (o.questionId == a.questionId && o != a
                    && (o.likes.size() > a.likes.size() || (o.likes.size() == a.likes.size() && o.floor < a.floor))) return false;
        }
        return true;
    }

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /** Today: the time; otherwise the date. */
    private static String dateOrTime(long ms) {
        String day = format("yyyy-MM-dd", ms);
        return day.equals(format("yyyy-MM-dd", System.currentTimeMillis())) ? format("HH:mm", ms) : day;
    }
}
