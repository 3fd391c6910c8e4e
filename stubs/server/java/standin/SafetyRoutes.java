/*
 * Stand-in for the user center's calls to the coin service (pay safety, balance, bank cards; the
 * pay screens ask the same balance and pay password check) and to the order service (new-item
 * flags, home bulletins), which cannot be had here. The Le coin account is the one the payment
 * stand-in uses (state "coinAccounts"); verify codes the stand-in makes are kept in "verifyCodes"
 * by phone number until used; "bankCards" lists each user's cards; "newsTimes" holds when each
 * user last got a coupon and a message; "bulletins" are the apps' bulletins.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

class SafetyRoutes {

    private static final String COIN = "https://coin.sdk.shop.example/vc/service/";
    private static final Random random = new Random();

    static void register(final StandInServer s) {
        s.route(COIN + "getUserCoin", PayRoutes.userCoin(s));
        // type 0 binds a new phone; the others (set, edit, forget password) verify the bound one
        s.route(COIN + "user/getVerificationCode", call -> {
            synchronized (s.state) {
                JsonObject a = PayRoutes.account(s, call.param("userId"));
                String phone = call.param("telephone");
                if (a == null || phone == null || !phone.matches("1\\d{10}")) {
                    return StandInServer.Reply.refused(4102, "手机号格式错误");
                }
                if (!"0".equals(call.param("type")) && !phone.equals(a.get("telephone").getAsString())) {
                    return StandInServer.Reply.refused(4103, "手机号与绑定的手机不符");
                }
                codes(s).addProperty(phone, String.format("%06d", random.nextInt(1000000)));
                return StandInServer.Reply.ok("");
            }
        });
        s.route(COIN + "user/checkVerificationCode", call -> {
            synchronized (s.state) {
                return useCode(s, call) ? StandInServer.Reply.ok("") : wrongCode();
            }
        });
        s.route(COIN + "user/bindPhone", call -> {
            synchronized (s.state) {
                JsonObject a = PayRoutes.account(s, call.param("userId"));
                if (a == null || !useCode(s, call)) {
                    return wrongCode();
                }
                a.addProperty("telephone", call.param("telephone"));
                return StandInServer.Reply.ok("");
            }
        });
        s.route(COIN + "user/setPass", call -> {
            synchronized (s.state) {
                JsonObject a = boundAccount(s, call);
                if (a == null) {
                    return StandInServer.Reply.refused(4103, "手机号与绑定的手机不符");
                }
                if (call.param("password") == null || !call.param("password").matches("\\d{6}")) {
                    return StandInServer.Reply.refused(4104, "支付密码须为6位数字");
                }
                a.addProperty("payPassword", call.param("password"));
                a.addProperty("isSetPass", 1);
                return StandInServer.Reply.ok("");
            }
        });
        s.route(COIN + "user/checkPass", call -> {
            synchronized (s.state) {
                JsonObject a = boundAccount(s, call);
                if (a == null || a.get("locked").getAsBoolean()) {
                    return StandInServer.Reply.refused(4003, "乐币账户已锁定");
                }
                if (!a.get("payPassword").getAsString().equals(call.param("password"))) {
                    return StandInServer.Reply.refused(4001, "支付密码错误");
                }
                return StandInServer.Reply.ok("");
            }
        });
        s.route(COIN + "user/isSmsAlert", call -> {
            synchronized (s.state) {
                JsonObject a = PayRoutes.account(s, call.param("userId"));
                if (a == null || a.get("telephone").getAsString().isEmpty()) {
                    return StandInServer.Reply.refused(4105, "请先绑定手机");
                }
                a.addProperty("isSmsAlert", "1".equals(call.param("isSmsAlert")) ? 1 : 0);
                return StandInServer.Reply.ok("");
            }
        });
        s.route(COIN + "card/getbindinfo", call -> {
            synchronized (s.state) {
                return StandInServer.Reply.ok(cards(s, call.param("userId")).deepCopy());
            }
        });
        s.route(COIN + "card/unbindcard", call -> {
            synchronized (s.state) {
                JsonArray cards = cards(s, call.param("userId"));
                for (JsonElement card : cards) {
                    if (card.getAsJsonObject().get("card_no").getAsString().equals(call.param("cardNo"))) {
                        cards.remove(card);
                        JsonObject reply = new JsonObject();
                        reply.addProperty("code", 2000);
                        reply.addProperty("status", "SUCC");
                        reply.addProperty("msg", "解绑成功");
                        reply.addProperty("entity", "");
                        return StandInServer.Reply.json(reply);
                    }
                }
                return StandInServer.Reply.refused(4106, "银行卡不存在");
            }
        });
        // a flag is 1 when the user got a coupon or message after the timeStamp the SDK sends back
        s.route(NoticeRoutes.MESSAGE + "newMessage", call -> {
            synchronized (s.state) {
                JsonObject times = s.state.getAsJsonObject("newsTimes").getAsJsonObject(String.valueOf(call.param("letvUserId")));
                String since = call.param("timeStamp");
                long last = since == null || since.isEmpty() ? 0 : Long.parseLong(since);
                JsonObject entity = new JsonObject();
                for (String key : new String[]{"coupon", "message"}) {
                    entity.addProperty(key, times != null && times.get(key).getAsLong() > last ? 1 : 0);
                }
                entity.addProperty("timeStamp", String.valueOf(System.currentTimeMillis()));
                return StandInServer.Reply.ok(entity);
            }
        });
        s.route(NoticeRoutes.MESSAGE + "sdkIndex", call -> {
            synchronized (s.state) {
                JsonArray found = new JsonArray();
                for (JsonElement b : s.state.getAsJsonArray("bulletins")) {
                    if (b.getAsJsonObject().get("appId").getAsString().equals(call.param("appId"))) {
                        found.add(b.deepCopy());
                    }
                }
                JsonObject entity = new JsonObject();
                entity.add("dataList", found);
                return StandInServer.Reply.ok(entity);
            }
        });
    }

    /** The account, when the telephone sent is the one bound to it. */
    private static JsonObject boundAccount(StandInServer s, StandInServer.Call call) {
        JsonObject a = PayRoutes.account(s, call.param("userId"));
        String phone = a == null ? "" : a.get("telephone").getAsString();
        return !phone.isEmpty() && phone.equals(call.param("telephone")) ? a : null;
    }

    private static JsonObject codes(StandInServer s) {
        return s.state.getAsJsonObject("verifyCodes");
    }

    /** True when the code is the one made for the phone; a code serves once. */
    private static boolean useCode(StandInServer s, StandInServer.Call call) {
        JsonElement code = codes(s).get(String.valueOf(call.param("telephone")));
        if (code == null || !code.getAsString().equals(call.param("code"))) {
            return false;
        }
        codes(s).remove(call.param("telephone"));
        return true;
    }

    private static StandInServer.Reply wrongCode() {
        return StandInServer.Reply.refused(4101, "验证码错误");
    }

    private static JsonArray cards(StandInServer s, String userId) {
        JsonObject all = s.state.getAsJsonObject("bankCards");
        if (!all.has(String.valueOf(userId))) {
            all.add(String.valueOf(userId), new JsonArray());
        }
        return all.getAsJsonArray(String.valueOf(userId));
    }
}
