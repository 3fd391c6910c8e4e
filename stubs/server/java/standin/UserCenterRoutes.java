/*
 * Stand-in for the user center's calls to the order and coin services (game coupons, the inbox,
 * Le coin records), which cannot be had here. The lists are the seed's "userCenter" entries of the
 * asked user, paged by the page and size the SDK sends.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

class UserCenterRoutes {

    static final String ORDER = "https://order.sdk.shop.example";
    static final String COIN = "https://coin.sdk.shop.example";

    static void register(StandInServer s) {
        // status 1 asks for the usable coupons, 2 for the used, expired and invalid ones
        s.route(ORDER + "/order/couponService/couponQueryOutSideNoHeader", call -> {
            boolean usable = "1".equals(call.param("status"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject coupon : rows(s, "coupons", "userId", call.param("letvUserId"))) {
                if ((coupon.get("status").getAsInt() == 1) == usable) {
                    found.add(coupon);
                }
            }
            return StandInServer.Reply.ok(page(found, call));
        });
        s.route(ORDER + "/message/messageService/getUserMessage", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject message : rows(s, "messages", "userId", call.param("letvUserId"))) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id", "title", "orderTime"}) {
                    row.add(key, message.get(key));
                }
                found.add(row);
            }
            return StandInServer.Reply.ok(page(found, call));
        });
        s.route(ORDER + "/message/messageService/messageDetail", call -> {
            for (JsonObject message : rows(s, "messages", "userId", call.param("letvUserId"))) {
                if (message.get("id").getAsString().equals(call.param("messageId"))) {
                    return StandInServer.Reply.ok(message);
                }
            }
            return StandInServer.Reply.refused(4004, "消息不存在");
        });
        s.route(ORDER + "/message/pic.png", call ->
                StandInServer.Reply.bytes("image/png", Files.readAllBytes(Paths.get("stubs/server/message_pic.png"))));
        s.route(ORDER + "/app/orderService/userOrderQuery", call -> StandInServer.Reply.ok(page(
                records(s, "consumption", call.param("userId")), call)));
        s.route(COIN + "/vc/service/getuserbuys", call -> StandInServer.Reply.ok(page(
                records(s, "topup", call.param("userId")), call)));
    }

    /** The entries of a userCenter list whose field key holds value. */
    static List<JsonObject> rows(StandInServer s, String list, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (s.state) {
            for (JsonElement e : s.state.getAsJsonObject("userCenter").getAsJsonArray(list)) {
                if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                    found.add(e.getAsJsonObject().deepCopy());
                }
            }
        }
        return found;
    }

    static List<JsonObject> records(StandInServer s, String kind, String userId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : rows(s, "transactions", "userId", userId)) {
            if (kind.equals(e.get("kind").getAsString())) {
                found.add(e);
            }
        }
        return found;
    }

    /** One page of a list in the shape the SDK's paged models read. */
    static JsonObject page(List<JsonObject> all, StandInServer.Call call) {
        int size = Integer.parseInt(call.param("size"));
        int page = Integer.parseInt(call.param("page"));
        int totalPage = (all.size() + size - 1) / size;
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, all.size()); i++) {
            rows.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("dataList", rows);
        result.addProperty("totalPage", totalPage);
        result.addProperty("totalCount", all.size());
        result.addProperty("hasNext", page < totalPage ? 1 : 0);
        return result;
    }
}
