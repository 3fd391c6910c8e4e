/*
 * Tests LeHttp's post, download and cancel calls against routes on a StandInServer under
 * Robolectric. Each request gets a Recorder, which logs in order what reaches its callback.
 * Replies arrive asynchronously, so the tests poll with waitFor until the log fills. The route
 * handlers see each recorded call, so the tests can check what was sent (method, params, headers,
 * JSON body). They also check how LeHttp maps success, refusal, network failure and cancellation
 * onto the callback.
 */
package com.le.lehttp;

import static com.le.legamesdk.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.le.legamesdk.datamodel.CouponNotifyDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LeHttpTest {

    /**
     * All routes sit under this base, while server.calls takes only the path, such as
     * /test/lehttp/slow.
     */
    private static final String BASE = "https://order.sdk.shop.example/test/lehttp";
    private StandInServer server;
    private Application app;

    /** Records what reaches a callback. */
    static class Recorder<T> extends LeHttpCallBack<T> {
        final List<String> seen = new ArrayList<>();
        LeResponse<T> response;

        @Override
        public void onSuccess(LeResponse<T> response) {
            this.response = response;
            seen.add("success");
        }

        @Override
        public void onFailure(int errorNo, String msg) {
            seen.add(errorNo + " " + msg);
        }

        @Override
        public void onProgress(long transferredBytes, long totalSize) {
            seen.add(transferredBytes + "/" + totalSize);
        }
    }

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        LeHttp.init(app);
    }

    /**
     * Posts a CouponNotifyDataModel request for userId to /notify and returns after the first
     * callback arrives.
     */
    private Recorder<CouponNotifyDataModel> notify(String userId) throws InterruptedException {
        Recorder<CouponNotifyDataModel> callBack = new Recorder<>();
        LeHttp.post(app, CouponNotifyDataModel.Request.build(userId, "100001", "2.2.7", "101", "mac", "imei",
                BASE + "/notify"), callBack, null);
        waitFor(() -> !callBack.seen.isEmpty());
        return callBack;
    }

    @Test
    public void postOfModelRequestReachesSuccessFailureOrNetworkError() throws Exception {
        server.route(BASE + "/notify", call -> {
            // Anything other than a GET for 10001 is refused with 4001. A success thus shows both
            // the method the model request uses and its letvUserId parameter.
            if (!"GET".equals(call.method) || !"10001".equals(call.param("letvUserId"))) {
                return StandInServer.Reply.refused(4001, "用户不存在");
            }
            JsonObject coupon = new JsonObject();
            // The coupon name echoes appId, so the success check also proves that the 100001
            // passed to build arrived as appId.
            coupon.addProperty("couponName", "游戏券" + call.param("appId"));
            JsonArray list = new JsonArray();
            list.add(coupon);
            JsonObject entity = new JsonObject();
            entity.add("keyList", list);
            return StandInServer.Reply.ok(entity);
        });

        Recorder<CouponNotifyDataModel> ok = notify("10001");
        assertEquals("[success]", ok.seen.toString());
        assertEquals("游戏券100001", ok.response.getEntity().getCouponlist().get(0).couponName);

        assertEquals("[4001 用户不存在]", notify("nobody").seen.toString());

        server.setDown("order.sdk.shop.example", true);
        try {
            // A downed host reports errorNo -1 with some message, so only the prefix is checked.
            assertTrue(notify("10001").seen.get(0).startsWith("-1 "));
        } finally {
            server.setDown("order.sdk.shop.example", false);
        }
    }

    @Test
    public void postSendsFormOrJsonBody() throws Exception {
        // got keeps calls in arrival order. Waiting for the form reply before sending the JSON one
        // makes index 0 the form call and index 1 the JSON call.
        List<StandInServer.Call> got = new ArrayList<>();
        server.route(BASE + "/body", call -> {
            got.add(call);
            return StandInServer.Reply.ok("done");
        });
        Map<String, String> params = new HashMap<>();
        params.put("telephone", "13800000000");
        // The space checks that the form encoding round-trips.
        params.put("name", "玩家 一");
        Recorder<LeRequestString> form = new Recorder<>();
        LeHttp.post(app, LeRequestString.build(BASE + "/body", params, LeHttp.RequestMethod.POST,
                LeHttp.RequestParamsMethod.FORM, false), form, null);
        waitFor(() -> !form.seen.isEmpty());
        Recorder<LeRequestString> json = new Recorder<>();
        LeHttp.post(app, LeRequestString.build(BASE + "/body", params, LeHttp.RequestMethod.POST,
                LeHttp.RequestParamsMethod.JSON, false), json, null);
        waitFor(() -> !json.seen.isEmpty());

        assertEquals("[success]", form.seen.toString() + "");
        assertEquals("玩家 一", got.get(0).param("name"));
        assertTrue(got.get(0).headers.get("content-type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("13800000000", got.get(1).json().get("telephone").getAsString());
        assertTrue(got.get(1).headers.get("content-type").startsWith("application/json"));
    }

    @Test
    public void downloadWritesFileAndReportsProgress() throws Exception {
        StringBuilder body = new StringBuilder();
        // Four thousand ten-character pieces make a 40000-byte body, so the final progress entry
        // must read 40000/40000.
        for (int i = 0; i < 4000; i++) {
            body.append("0123456789");
        }
        server.route(BASE + "/file.bin", call -> StandInServer.Reply.status(200, body.toString()));
        File file = new File(app.getCacheDir(), "file.bin");
        Recorder<Object> callBack = new Recorder<>();

        LeHttp.download(file.getPath(), BASE + "/file.bin", callBack);
        waitFor(() -> callBack.seen.contains("40000/40000"));

        assertEquals(body.toString(), new String(Files.readAllBytes(file.toPath()), "utf-8"));
        // More than one entry shows that progress was reported before the end as well.
        assertTrue(callBack.seen.size() > 1);
    }

    @Test
    public void cancelledRequestsGetNoCallback() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // The route blocks on release, so all three requests are still open when they are
        // cancelled.
        server.route(BASE + "/slow", call -> {
            release.await();
            return StandInServer.Reply.ok("late");
        });
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        Recorder<LeRequestString> cancelled = new Recorder<>();
        Recorder<LeRequestString> kept = new Recorder<>();
        Recorder<Object> download = new Recorder<>();
        LeHttp.post(first, LeRequestString.build(BASE + "/slow", null, LeHttp.RequestMethod.GET,
                LeHttp.RequestParamsMethod.FORM, false), cancelled, null);
        LeHttp.post(second, LeRequestString.build(BASE + "/slow", null, LeHttp.RequestMethod.GET,
                LeHttp.RequestParamsMethod.FORM, false), kept, null);
        LeHttp.download(new File(app.getCacheDir(), "slow.bin").getPath(), BASE + "/slow", download);
        // Waiting for three recorded calls makes sure each request reached the server before it is
        // cancelled.
        waitFor(() -> server.calls("/test/lehttp/slow").size() == 3);

        LeHttp.cancelPostByContext(first);
        // Cancelling by URL stops the download, but not the post from second to the same URL.
        LeHttp.cancelDownLoadByUrl(BASE + "/slow");
        release.countDown();
        waitFor(() -> !kept.seen.isEmpty());
        // The pause and the idle main looper give late callbacks for the cancelled requests a
        // chance to arrive, so the empty logs mean none came.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[success]", kept.seen.toString());
        assertEquals("[]", cancelled.seen.toString());
        assertEquals("[]", download.seen.toString());
    }
}
