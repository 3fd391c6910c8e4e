/*
 * Stand-in for the game service's notice, update and coupon-grant calls that LeGameSDK and its
 * dialogs make (order service), which cannot be had here. It answers from the seed: the enter and
 * quit notices (less those a device switched off with updateNotice), the update offer, the coupons
 * granted on login and after a top-up, and the bulletin shown after a payment.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class NoticeRoutes {

    static final String MESSAGE = UserCenterRoutes.ORDER + "/message/messageService/";

    static void register(StandInServer s) {
        s.route(MESSAGE + "getNotice", call -> notices(s, "enter", call.param("uuid")));
        s.route(MESSAGE + "getQuitNotice", call -> notices(s, "quit", call.param("uuid")));
        // the "don't show again" switch: isTop 1 hides the notice on this device, 0 shows it again
        s.route(MESSAGE + "updateNotice", call -> {
            synchronized (s.state) {
                JsonObject hidden = s.state.getAsJsonObject("notices").getAsJsonObject("hidden");
                JsonArray ids = hidden.has(call.param("userId")) ? hidden.getAsJsonArray(call.param("userId")) : new JsonArray();
                ids.remove(new JsonPrimitive(call.param("id")));
                if ("1".equals(call.param("isTop"))) {
                    ids.add(call.param("id"));
                }
                hidden.add(call.param("userId"), ids);
            }
            return StandInServer.Reply.ok("");
        });
        // an update is offered when the seed's version of the asked package is newer
        s.route(MESSAGE + "upgrade/appinfo", call -> {
            JsonObject offer = s.state.getAsJsonObject("updateOffer").deepCopy();
            boolean newer = offer.get("appPackage").getAsString().equals(call.param("appPackage"))
                    && offer.get("appVersion").getAsInt() > Integer.parseInt(call.param("appVersion"));
            offer.addProperty("upgrade", newer ? "1" : "0");
            return StandInServer.Reply.ok(offer);
        });
        s.route(UserCenterRoutes.ORDER + "/order/couponService/grantCouponFirstLoginNoHeader", call -> granted(s, "login", call));
        s.route(UserCenterRoutes.ORDER + "/order/couponService/grantCouponRechargeQueryNoHeader", call -> granted(s, "pay", call));
        s.route(MESSAGE + "pay", call -> {
            JsonObject result = new JsonObject();
            result.add("dataList", s.state.getAsJsonArray("payBulletins").deepCopy());
            return StandInServer.Reply.ok(result);
        });
    }

    /** The seed's notices of one kind that the device has not switched off; none is code 2040. */
    static StandInServer.Reply notices(StandInServer s, String kind, String uuid) {
        JsonArray shown = new JsonArray();
        synchronized (s.state) {
            JsonObject notices = s.state.getAsJsonObject("notices");
            JsonArray hidden = notices.getAsJsonObject("hidden").getAsJsonArray(String.valueOf(uuid));
            for (JsonElement notice : notices.getAsJsonArray(kind)) {
                if (hidden == null || !hidden.contains(notice.getAsJsonObject().get("id"))) {
                    shown.add(notice.deepCopy());
                }
            }
        }
        if (shown.size() == 0) {
            return StandInServer.Reply.refused(2040, "无公告");
        }
        JsonObject result = new JsonObject();
        result.add("dataList", shown);
        return StandInServer.Reply.ok(result);
    }

    /** The names of the coupons the seed grants the user on this occasion. */
    static StandInServer.Reply granted(StandInServer s, String occasion, StandInServer.Call call) {
        JsonArray keyList = new JsonArray();
        JsonObject grants = s.state.getAsJsonObject("couponGrants").getAsJsonObject(occasion);
        if (grants.has(call.param("letvUserId"))) {
            for (JsonElement name : grants.getAsJsonArray(call.param("letvUserId"))) {
                JsonObject coupon = new JsonObject();
                coupon.add("couponName", name);
                keyList.add(coupon);
            }
        }
        JsonObject result = new JsonObject();
        result.add("keyList", keyList);
        return StandInServer.Reply.ok(result);
    }
}
