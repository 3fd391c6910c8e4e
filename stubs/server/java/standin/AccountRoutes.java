/*
 * Stand-in for the sign-in server (sso.oauth.example), which cannot be had here. Plain, no real
 * accounts: the accounts of state "oauth" (seed.json). The authorize page signs in state "user"
 * and redirects to redirect_uri with a code; accesstoken trades a code for tokens once; userbasic
 * and usertop answer a valid token, error 1006 for any other; refreshtoken gives a new token for
 * the account's refresh token. The quick login hands out a key and answers a code once the SMS
 * gateway (smsArrived) has had that key from that phone number.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.concurrent.atomic.AtomicInteger;

public class AccountRoutes {

    private static final String SSO = "https://sso.oauth.example";
    private static final AtomicInteger serial = new AtomicInteger();

    static void register(final StandInServer s) {
        s.route(SSO + "/oauthopen/authorize", call -> {
            String code = "code-" + serial.incrementAndGet();
            synchronized (s.state) {
                oauth(s).getAsJsonObject("codes").addProperty(code, s.state.getAsJsonObject("user").get("userId").getAsString());
            }
            return StandInServer.Reply.redirect(call.param("redirect_uri") + "?code=" + code);
        });
        s.route(SSO + "/oauth_default.html", call -> StandInServer.Reply.html("<html><body></body></html>"));
        s.route(SSO + "/oauthopen/accesstoken", call -> {
            synchronized (s.state) {
                JsonObject codes = oauth(s).getAsJsonObject("codes");
                if (call.param("code") == null || !codes.has(call.param("code"))) {
                    return error(1003, "invalid code");
                }
                String uid = codes.remove(call.param("code")).getAsString();
                JsonObject account = account(s, uid);
                JsonObject result = new JsonObject();
                result.addProperty("letv_uid", uid);
                result.add("access_token", account.getAsJsonArray("accessTokens").get(0));
                result.add("refresh_token", account.get("refreshToken"));
                return ok(result);
            }
        });
        StandInServer.Route userInfo = call -> {
            synchronized (s.state) {
                JsonObject account = account(s, String.valueOf(call.param("uid")));
                if (account == null || !account.getAsJsonArray("accessTokens").contains(new JsonPrimitive(String.valueOf(call.param("access_token"))))) {
                    return error(1006, "access token expired");
                }
                JsonObject result = new JsonObject();
                result.addProperty("letv_uid", call.param("uid"));
                result.add("nickname", account.get("nickname"));
                for (String size : new String[]{"300", "200", "70", "50"}) {
                    result.addProperty("file_" + size + "*" + size, SSO + "/avatar/" + call.param("uid") + "_" + size + ".png");
                }
                return ok(result);
            }
        };
        s.route(SSO + "/oauthopen/userbasic", userInfo);
        s.route(SSO + "/oauthopen/usertop", userInfo);
        s.route(SSO + "/oauthopen/refreshtoken", call -> {
            synchronized (s.state) {
                JsonObject account = account(s, String.valueOf(call.param("uid")));
                if (account == null || !account.get("refreshToken").getAsString().equals(call.param("refreshtoken"))) {
                    return error(1006, "refresh token invalid");
                }
                String token = "token-" + call.param("uid") + "-" + serial.incrementAndGet();
                account.getAsJsonArray("accessTokens").add(token);
                JsonObject result = new JsonObject();
                result.addProperty("access_token", token);
                result.add("refresh_token", account.get("refreshToken"));
                return ok(result);
            }
        });
        s.route(SSO + "/oauthapp/createQuickLogin", call -> {
            if (call.param("mobile") == null || call.param("mobile").isEmpty()) {
                return error(1001, "mobile missing");
            }
            String key = "LK" + serial.incrementAndGet();
            JsonObject quick = new JsonObject();
            quick.addProperty("mobile", call.param("mobile"));
            synchronized (s.state) {
                oauth(s).getAsJsonObject("quickKeys").add(key, quick);
            }
            JsonObject result = new JsonObject();
            result.addProperty("key", key);
            return ok(result);
        });
        s.route(SSO + "/oauthapp/checkQuickLogin", call -> {
            synchronized (s.state) {
                JsonObject quick = oauth(s).getAsJsonObject("quickKeys").getAsJsonObject(String.valueOf(call.param("key")));
                if (quick == null || !quick.has("smsFrom") || !quick.get("smsFrom").getAsString().equals(call.param("mobile"))) {
                    return error(1002, "sms not received");
                }
                oauth(s).getAsJsonObject("quickKeys").remove(call.param("key"));
                String code = "code-" + serial.incrementAndGet();
                oauth(s).getAsJsonObject("codes").addProperty(code, s.state.getAsJsonObject("user").get("userId").getAsString());
                JsonObject result = new JsonObject();
                result.addProperty("code", code);
                return ok(result);
            }
        });
    }

    /** The SMS gateway end: an SMS with this text arrived from this phone number. */
    public static void smsArrived(StandInServer s, String from, String text) {
        synchronized (s.state) {
            JsonObject quick = oauth(s).getAsJsonObject("quickKeys").getAsJsonObject(text);
            if (quick != null) {
                quick.addProperty("smsFrom", from);
            }
        }
    }

    private static JsonObject oauth(StandInServer s) {
        return s.state.getAsJsonObject("oauth");
    }

    private static JsonObject account(StandInServer s, String uid) {
        return oauth(s).getAsJsonObject("accounts").getAsJsonObject(uid);
    }

    private static StandInServer.Reply ok(JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.add("result", result);
        return StandInServer.Reply.json(reply);
    }

    private static StandInServer.Reply error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("error_code", code);
        reply.addProperty("error", message);
        return StandInServer.Reply.json(reply);
    }
}
