// Stand-in API server (see ApiServer): the wallet (amounts in fen) — its records, recharge orders, orders paid
// through Ping++ (createOrder), follow orders paid from the wallet — and the Ping++ webhook. As with the real
// backend, a Ping++ order is paid only when Ping++'s server posts the event charge.succeeded with the order's charge
// to v1/pingpp/webhooks (here nothing does that but a test's own call); a paid recharge then credits the wallet and
// adds a record. A paid follow order lets its payer follow its user once (UserRoutes' relationship).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer.Account;

import static server.ApiServer.error;
import static server.ApiServer.ok;
import static server.ApiServer.page;

public class WalletRoutes implements ApiServer.Routes {

    /** An order (type "recharge", or createOrder's type such as "user_follow"); used: a paid follow made with it. */
    public static class Order {
        public String order_no, type;
        public int user_id, target_id, amount;
        public boolean paid, used;
    }

    public final Map<String, Order> orders = new HashMap<>();

    @Override
    public void register(ApiServer s) {
        s.route("GET", "v1/me/wallet/records", r -> page(records(r.requireUser()), r.num("page", 1)));
        s.route("POST", "v1/orders/recharge", r -> {
            Account me = r.requireUser();
            int amount = r.num("amount", 0);
            return amount > 0 ? charge(order(s, me, "recharge", 0, amount), r.str("channel")) : error("充值金额不正确");
        });
        s.route("POST", "v1/orders", r -> {
            Account me = r.requireUser();
            Account target = s.user(r.num("user_id", 0));
            int amount = r.num("amount", 0);
            if (target == null) return error("用户不存在");
            return amount > 0 ? charge(order(s, me, r.str("type"), target.id, amount), r.str("channel")) : error("金额不正确");
        });
        s.route("POST", "v1/orders/follow", r -> {
            Account me = r.requireUser();
            Account u = s.user(r.num("user_id", 0));
            int amount = r.num("amount", 0);
            if (u == null || u.id == me.id) return error("用户不存在");
            if (me.following.contains(u.id)) return error("已经关注了TA");
            if (amount < ApiServer.MIN_FOLLOW_PRICE || amount > ApiServer.MAX_FOLLOW_PRICE) return error("金额不正确");
            if (me.wallet < amount) return error("余额不足");
            me.wallet -= amount;
            record(s, me, -amount, "user_follow", "付费关注" + u.name);
            Order o = order(s, me, "user_follow", u.id, amount);
            o.paid = true;
            s.module(SocialRoutes.class).system(me.id, "付费关注", String.format("你已从钱包支付¥%.2f关注了%s", amount / 100.0, u.name));
            JsonObject json = new JsonObject();
            json.addProperty("order_no", o.order_no);
            json.addProperty("amount", amount);
            return ok(json);
        });
        s.route("POST", "v1/pingpp/webhooks", r -> {
            JsonObject event = new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject charge = event.getAsJsonObject("data").getAsJsonObject("object");
            Order o = orders.get(charge.get("order_no").getAsString());
            if (o == null || !"charge.succeeded".equals(event.get("type").getAsString())) return error("未知的订单");
            if (!o.paid && charge.get("paid").getAsBoolean() && charge.get("amount").getAsInt() == o.amount) {
                o.paid = true;
                if ("recharge".equals(o.type)) {
                    Account u = s.user(o.user_id);
                    u.wallet += o.amount;
                    record(s, u, o.amount, "recharge", "充值");
                }
            }
            return ok(null);
        });
    }

    private Order order(ApiServer s, Account me, String type, int targetId, int amount) {
        Order o = new Order();
        o.order_no = "DR" + System.currentTimeMillis() + s.nextId("order");
        o.type = type;
        o.user_id = me.id;
        o.target_id = targetId;
        o.amount = amount;
        orders.put(o.order_no, o);
        return o;
    }

    /** The reply to an order to be paid through Ping++ over channel: the order and its (unpaid) charge. */
    private static JsonObject charge(Order o, String channel) {
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "ch_" + o.order_no);
        charge.addProperty("object", "charge");
        charge.addProperty("livemode", false);
        charge.addProperty("paid", false);
        charge.addProperty("channel", channel);
        charge.addProperty("order_no", o.order_no);
        charge.addProperty("amount", o.amount);
        charge.addProperty("currency", "cny");
        JsonObject json = new JsonObject();
        json.addProperty("order_no", o.order_no);
        json.addProperty("charge_json", charge.toString());
        return ok(json);
    }

    /** Takes payer's paid, unused follow order for user (UserRoutes' follow); false when there is none. */
    public boolean useFollowOrder(String orderNo, Account payer, Account user) {
        Order o = orderNo == null ? null : orders.get(orderNo);
        if (o == null || !o.paid || o.used || !"user_follow".equals(o.type) || o.user_id != payer.id || o.target_id != user.id) {
            return false;
        }
        o.used = true;
        return true;
    }

    /** The user's wallet records, newest first. */
    public static List<JsonElement> records(Account u) {
        return u.wallet_records;
    }

    /** Adds a record to u's wallet (amount in fen: income positive, spending negative). */
    public static void record(ApiServer s, Account u, int amount, String type, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.nextId("wallet_record"));
        o.addProperty("amount", amount);
        o.addProperty("type", type);
        o.addProperty("description", description);
        o.addProperty("created_at", ApiServer.now());
        records(u).add(0, o);
    }
}
