// Stand-in API server (see ApiServer): private messages and conversations; notifications, which the server
// makes from real actions (comments, likes, @s and follows call notify; a paid follow leaves a system message),
// with their unread counts.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer.Account;

import static server.ApiServer.error;
import static server.ApiServer.ok;
import static server.ApiServer.page;

public class SocialRoutes implements ApiServer.Routes {
    /** Notification types (the app's list filters). */
    static final String[] TYPES = {"post_at", "post_comment", "post_like", "user_follow", "system"};

    static class Message {
        int id, from, to;
        String content, created_at;
        boolean unread = true;
    }

    static class Note {
        int id, to, from;
        String type, title, content, created_at;
        JsonObject post, comment;
        boolean unread = true;
    }

    private final List<Message> messages = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private ApiServer s;

    @Override
    public void register(ApiServer server) {
        s = server;
        s.route("GET", "v1/me/notifications", r -> {
            Account me = r.requireUser();
            String type = r.str("type");
            List<JsonElement> list = new ArrayList<>();
            for (int i = notes.size() - 1; i >= 0; i--) {
                Note n = notes.get(i);
                if (n.to == me.id && (type == null || type.equals(n.type))) list.add(noteJson(n, me));
            }
            return page(list, r.num("page", 1));
        });
        s.route("PUT", "v1/notifications/{id}", r -> {
            Account me = r.requireUser();
            int id = r.varInt("id");
            for (Note n : notes) {
                if (n.id == id && n.to == me.id) {
                    n.unread = !"read".equals(r.str("status"));
                    return ok(noteJson(n, me));
                }
            }
            return error("通知不存在");
        });
        s.route("GET", "v1/me/notifications/count", r -> count(r.requireUser()));
        s.route("GET", "v1/me/conversations", r -> {
            Account me = r.requireUser();
            Map<Integer, JsonObject> byUser = new LinkedHashMap<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message m = messages.get(i);
                if (m.from != me.id && m.to != me.id) continue;
                int other = m.from == me.id ? m.to : m.from;
                JsonObject c = byUser.get(other);
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("id", other);
                    c.addProperty("user_id", me.id);
                    c.addProperty("to_user_id", other);
                    c.add("to_user", s.userJson(s.user(other), me));
                    c.addProperty("unread_count", 0);
                    JsonObject last = new JsonObject();
                    last.addProperty("id", m.id);
                    last.addProperty("content", m.content);
                    last.addProperty("created_at", m.created_at);
                    c.add("last_message", last);
                    c.addProperty("created_at", m.created_at);
                    byUser.put(other, c);
                }
                if (m.to == me.id && m.unread) c.addProperty("unread_count", c.get("unread_count").getAsInt() + 1);
            }
            JsonArray a = new JsonArray();
            byUser.values().forEach(a::add);
            return ok(a);
        });
        // pages count from 0 here, as the conversation screen asks (pagination from 1): page 0 = the newest
        // messages; each page in time order (the screen puts older pages in front)
        s.route("GET", "v1/users/{id}/messages", r -> {
            Account me = r.requireUser();
            Account other = r.pathUser();
            List<JsonElement> newestFirst = new ArrayList<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message m = messages.get(i);
                if ((m.from == me.id && m.to == other.id) || (m.from == other.id && m.to == me.id)) {
                    newestFirst.add(messageJson(m, me));
                    if (m.to == me.id) m.unread = false;
                }
            }
            JsonObject o = page(newestFirst, r.num("page", 0) + 1);
            List<JsonElement> data = new ArrayList<>();
            o.getAsJsonArray("data").forEach(data::add);
            Collections.reverse(data);
            JsonArray a = new JsonArray();
            data.forEach(a::add);
            o.add("data", a);
            return o;
        });
        s.route("POST", "v1/users/{id}/messages", r -> {
            Account me = r.requireUser();
            Account other = r.pathUser();
            if (other.id == me.id) return error("不能给自己发私信");
            if (r.str("content") == null) return error("请输入内容");
            Message m = new Message();
            m.id = s.nextId("message");
            m.from = me.id;
            m.to = other.id;
            m.content = r.str("content");
            m.created_at = ApiServer.now();
            messages.add(m);
            return ok(messageJson(m, me));
        });
    }

    /** A notification to userId about an action of from (none to oneself); post and comment are the app's JSON or null. */
    public void notify(int userId, String type, Account from, JsonObject post, JsonObject comment) {
        if (from != null && from.id == userId) return;
        String content;
        switch (type) {
            case "post_at": content = "@了你"; break;
            case "post_comment": content = "评论了你的创意"; break;
            case "post_like": content = "赞了你的创意"; break;
            default: content = "关注了你"; break;
        }
        add(userId, type, from, null, content, post, comment);
    }

    /** A system message to userId. */
    public void system(int userId, String title, String content) {
        add(userId, "system", null, title, content, null, null);
    }

    private void add(int to, String type, Account from, String title, String content, JsonObject post, JsonObject comment) {
        Note n = new Note();
        n.id = s.nextId("notification");
        n.to = to;
        n.from = from != null ? from.id : 0;
        n.type = type;
        n.title = title;
        n.content = content;
        n.post = post;
        n.comment = comment;
        n.created_at = ApiServer.now();
        notes.add(n);
    }

    private JsonObject count(Account me) {
        JsonObject o = new JsonObject();
        int all = 0, allUnread = 0;
        for (String type : TYPES) {
            int n = 0, unread = 0;
            for (Note note : notes) {
                if (note.to == me.id && note.type.equals(type)) {
                    n++;
                    if (note.unread) unread++;
                }
            }
            o.addProperty(type + "_count", n);
            o.addProperty(type + "_unread_count", unread);
            all += n;
            allUnread += unread;
        }
        int n = 0, unread = 0;
        for (Message m : messages) {
            if (m.to == me.id) {
                n++;
                if (m.unread) unread++;
            }
        }
        o.addProperty("private_message_count", n);
        o.addProperty("private_message_unread_count", unread);
        o.addProperty("all_count", all + n);
        o.addProperty("all_unread_count", allUnread + unread);
        return ok(o);
    }

    private JsonObject noteJson(Note n, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("type", n.type);
        o.addProperty("unread", n.unread);
        o.addProperty("title", n.title);
        o.addProperty("content", n.content);
        Account from = s.user(n.from);
        if (from != null) o.add("from_user", s.userJson(from, viewer));
        if (n.post != null) o.add("post", n.post);
        if (n.comment != null) o.add("post_comment", n.comment);
        o.addProperty("created_at", n.created_at);
        return o;
    }

    private JsonObject messageJson(Message m, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("from_user_id", m.from);
        o.addProperty("to_user_id", m.to);
        o.add("from_user", s.userJson(s.user(m.from), viewer));
        o.add("to_user", s.userJson(s.user(m.to), viewer));
        o.addProperty("content", m.content);
        o.addProperty("created_at", m.created_at);
        return o;
    }
}
