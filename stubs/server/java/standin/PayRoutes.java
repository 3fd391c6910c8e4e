/*
 * Stand-in for the payment servers of com.letv.lepaysdk: the order service (order, game coupons)
 * and the Le coin service (lock, consume; the balance and the pay password check are SafetyRoutes'
 * routes). Orders and coin accounts live in StandInServer.state ("orders", "coinAccounts"); the
 * coupons are the user center's ("userCenter"."coupons", keyed by couponId). consumecoin is
 * billing: it answers unpaid unless a test has called setBillingPaid(true).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

class PayRoutes {

    private static final AtomicInteger orderCount = new AtomicInteger();

    static void register(final StandInServer s) {
        String order = "https://order.sdk.shop.example/order/";
        String coin = "https://coin.sdk.shop.example/vc/service/";
        StandInServer.Route buy = call -> {
            synchronized (s.state) {
                String outTradeNo = "LP" + System.currentTimeMillis() + orderCount.incrementAndGet();
                JsonObject o = new JsonObject();
                o.addProperty("userId", call.param("leuid"));
                o.addProperty("cooperatorOrderNo", call.param("order"));
                o.addProperty("price", call.param("number"));
                o.addProperty("lastPrice", call.param("number"));
                o.addProperty("productName", call.param("product_name"));
                o.addProperty("status", "unpaid");
                s.state.getAsJsonObject("orders").add(outTradeNo, o);
                JsonObject reply = new JsonObject();
                reply.addProperty("errorMessage", "out_trade_no=" + outTradeNo + "&price=" + call.param("number")
                        + "&product_name=" + call.param("product_name") + "&cooperator_order_no=" + call.param("order"));
                reply.addProperty("outTradeNo", outTradeNo);
                reply.addProperty("vcMsg", "outTradeNo=" + outTradeNo);
                return StandInServer.Reply.json(reply);
            }
        };
        s.route(order + "payservice/lecpBuyV3", buy);
        s.route(coin + "buycoin", buy);

        s.route(order + "couponService/couponQuery", call -> {
            synchronized (s.state) {
                return couponReply("成功", UserCenterRoutes.page(
                        couponsWithStatus(s, call), call));
            }
        });
        s.route(order + "couponService/couponCount", call -> {
            synchronized (s.state) {
                JsonObject body = new JsonObject();
                body.addProperty("count", couponsWithStatus(s, call).size());
                return couponReply("成功", body);
            }
        });
        s.route(order + "couponService/confirmCouponV3", call -> {
            synchronized (s.state) {
                JsonObject o = s.state.getAsJsonObject("orders").getAsJsonObject(call.param("outTradeNo"));
                JsonObject reply = new JsonObject();
                if (o == null) {
                    reply.addProperty("errorCode", "404");
                    reply.addProperty("errorMessage", "订单不存在");
                    return StandInServer.Reply.json(reply);
                }
                double price = Double.parseDouble(o.get("price").getAsString());
                if ("2".equals(call.param("operate"))) {
                    o.remove("couponKeyId");
                    o.addProperty("lastPrice", o.get("price").getAsString());
                } else {
                    JsonObject c = coupon(s, call.param("couponKeyId"));
                    if (c == null || c.get("status").getAsInt() != 1 || price < c.get("conditions").getAsDouble()) {
                        reply.addProperty("errorCode", "400");
                        reply.addProperty("errorMessage", "该游戏券已失效");
                        return StandInServer.Reply.json(reply);
                    }
                    double last = c.get("couponType").getAsInt() == 1
                            ? Math.max(0, price - c.get("price").getAsDouble()) : price * c.get("discountRate").getAsDouble();
                    o.addProperty("couponKeyId", c.get("couponId").getAsInt());
                    o.addProperty("lastPrice", String.format(Locale.US, "%.2f", last));
                }
                reply.addProperty("errorCode", "0");
                reply.addProperty("errorMessage", "成功");
                reply.addProperty("outTradeNo", call.param("outTradeNo"));
                reply.addProperty("price", o.get("lastPrice").getAsString());
                reply.addProperty("vcMsg", "outTradeNo=" + call.param("outTradeNo"));
                return StandInServer.Reply.json(reply);
            }
        });
        s.route(order + "couponService/useCoupon", call -> setOrderCoupon(s, call.param("outTradeNo"), 2));
        s.route(order + "couponService/backCoupon", call -> setOrderCoupon(s, call.param("outTradeNo"), 1));

        // getUserCoin and user/checkPass are SafetyRoutes' routes, which the user center asks too
        s.route(coin + "user/lockUserAccount", call -> {
            synchronized (s.state) {
                JsonObject a = account(s, call.param("userId"));
                if (a == null) {
                    return StandInServer.Reply.refused(4004, "用户不存在");
                }
                a.addProperty("locked", true);
                return StandInServer.Reply.ok(new JsonObject());
            }
        });
        s.route(coin + "consumecoin", call -> {
            synchronized (s.state) {
                JsonObject o = s.state.getAsJsonObject("orders").getAsJsonObject(call.param("outTradeNo"));
                if (o == null) {
                    return StandInServer.Reply.refused(4004, "订单不存在");
                }
                if (!s.isBillingPaid()) {
                    return StandInServer.Reply.refused(5001, "乐币支付未完成");
                }
                JsonObject a = account(s, o.get("userId").getAsString());
                String balance = String.format(Locale.US, "%.2f", a.get("mobileCoin").getAsDouble()
                        - o.get("lastPrice").getAsDouble());
                a.addProperty("mobileCoin", balance);
                o.addProperty("status", "paid");
                JsonObject reply = new JsonObject();
                reply.addProperty("status", "SUCC");
                reply.addProperty("code", 2000);
                reply.addProperty("msg", "success");
                reply.addProperty("userCurrency", balance);
                return StandInServer.Reply.json(reply);
            }
        });
    }

    /**
     * The user's coupons with a status, as the order service lists them (couponKeyId = couponId).
     * With checkDate=1 and a known outTradeNo, only those that order's price meets, as confirmCouponV3.
     */
    private static List<JsonObject> couponsWithStatus(StandInServer s, StandInServer.Call call) {
        JsonObject o = "1".equals(call.param("checkDate")) && call.param("outTradeNo") != null
                ? s.state.getAsJsonObject("orders").getAsJsonObject(call.param("outTradeNo")) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject coupon : UserCenterRoutes.rows(s, "coupons", "userId", call.param("letvUserId"))) {
            if (coupon.get("status").getAsString().equals(call.param("status"))
                    && (o == null || Double.parseDouble(o.get("price").getAsString()) >= coupon.get("conditions").getAsDouble())) {
                coupon.add("couponKeyId", coupon.get("couponId"));
                found.add(coupon);
            }
        }
        return found;
    }

    private static JsonObject coupon(StandInServer s, String couponKeyId) {
        for (JsonElement c : s.state.getAsJsonObject("userCenter").getAsJsonArray("coupons")) {
            if (c.getAsJsonObject().get("couponId").getAsString().equals(couponKeyId)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The Le coin account of a user (state "coinAccounts"), or null. */
    static JsonObject account(StandInServer s, String userId) {
        return userId == null ? null : s.state.getAsJsonObject("coinAccounts").getAsJsonObject(userId);
    }

    /** getUserCoin, which the pay screens and the user center ask. */
    static StandInServer.Route userCoin(final StandInServer s) {
        return call -> {
            synchronized (s.state) {
                JsonObject a = account(s, call.param("userId"));
                if (a == null) {
                    return StandInServer.Reply.refused(4004, "用户不存在");
                }
                JsonObject entity = new JsonObject();
                entity.addProperty("userId", Long.parseLong(call.param("userId")));
                for (String key : new String[]{"mobileCoin", "telephone", "isSetPass", "isSmsAlert"}) {
                    entity.add(key, a.get(key));
                }
                return StandInServer.Reply.ok(entity);
            }
        };
    }

    /** useCoupon (2, used) and backCoupon (1, usable again) for the coupon applied to an order. */
    private static StandInServer.Reply setOrderCoupon(StandInServer s, String outTradeNo, int status) {
        synchronized (s.state) {
            JsonObject o = s.state.getAsJsonObject("orders").getAsJsonObject(outTradeNo);
            JsonObject c = o == null || !o.has("couponKeyId") ? null : coupon(s, o.get("couponKeyId").getAsString());
            if (c == null) {
                return couponReply("订单未使用游戏券", new JsonObject());
            }
            c.addProperty("status", status);
            return couponReply("成功", new JsonObject());
        }
    }

    private static StandInServer.Reply couponReply(String desc, JsonObject body) {
        JsonObject head = new JsonObject();
        head.addProperty("code", "成功".equals(desc) ? 0 : 1);
        head.addProperty("desc", desc);
        JsonObject reply = new JsonObject();
        reply.add("head", head);
        reply.add("body", body);
        return StandInServer.Reply.json(reply);
    }
}
