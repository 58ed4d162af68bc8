// Stand-in API server (see ApiServer): the wallet (amounts in fen) — its records, recharge orders, orders paid
// through Ping++ (createOrder) — and the Ping++ webhook. As with the real backend, an order is paid only when
// Ping++'s server posts the event charge.succeeded with the order's charge to v1/pingpp/webhooks (here nothing
// does that but a test's own call); a paid recharge then credits the wallet and adds a record.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer.Account;

import static server.ApiServer.error;
import static server.ApiServer.ok;
import static server.ApiServer.page;

public class WalletRoutes implements ApiServer.Routes {

    /** An order to be paid through Ping++ (type "recharge", or createOrder's type such as "user_follow"). */
    public static class Order {
        public String order_no, type, channel;
        public int user_id, target_id, amount;
        public boolean paid;
    }

    public final Map<String, Order> orders = new HashMap<>();

    @Override
    public void register(ApiServer s) {
        s.route("GET", "v1/me/wallet/records", r -> page(records(r.requireUser()), r.num("page", 1)));
        s.route("POST", "v1/orders/recharge", r -> {
            Account me = r.requireUser();
            int amount = r.num("amount", 0);
            return amount > 0 ? order(s, me, "recharge", 0, r.str("channel"), amount) : error("充值金额不正确");
        });
        s.route("POST", "v1/orders", r -> {
            Account me = r.requireUser();
            Account target = s.user(r.num("user_id", 0));
            int amount = r.num("amount", 0);
            if (target == null) return error("用户不存在");
            return amount > 0 ? order(s, me, r.str("type"), target.id, r.str("channel"), amount) : error("金额不正确");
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

    private JsonObject order(ApiServer s, Account me, String type, int targetId, String channel, int amount) {
        Order o = new Order();
        o.order_no = "DR" + System.currentTimeMillis() + s.nextId("order");
        o.type = type;
        o.channel = channel;
        o.user_id = me.id;
        o.target_id = targetId;
        o.amount = amount;
        orders.put(o.order_no, o);
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "ch_" + o.order_no);
        charge.addProperty("object", "charge");
        charge.addProperty("livemode", false);
        charge.addProperty("paid", false);
        charge.addProperty("channel", channel);
        charge.addProperty("order_no", o.order_no);
        charge.addProperty("amount", amount);
        charge.addProperty("currency", "cny");
        JsonObject json = new JsonObject();
        json.addProperty("order_no", o.order_no);
        json.addProperty("charge_json", charge.toString());
        return ok(json);
    }

    /** The user's wallet records, newest first. */
    @SuppressWarnings("unchecked")
    public static List<JsonElement> records(Account u) {
        return (List<JsonElement>) u.attrs.computeIfAbsent("wallet_records", k -> new ArrayList<JsonElement>());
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
