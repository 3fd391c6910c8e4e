/*
 * Exercises LeGameSDK as a game would under Robolectric against StandInServer. It covers the
 * start-up notice and update offer, login with stored accounts, the floating button, paying with
 * Le coin, the debug host switch and the exit dialog. setUp resets the SDK singleton and the
 * statistics worker so that each test begins like a new process, and tearDown restores the server
 * state that a paid order can change. Helpers walk the login, pay and exit screens, send touches,
 * find overlay windows and custom toasts, and read the statistics events the server received
 * during the current test only.
 */
package com.le.legamesdk;

import static com.le.legamesdk.Screens.next;
import static com.le.legamesdk.Screens.payWithLeCoin;
import static com.le.legamesdk.Screens.statusOk;
import static com.le.legamesdk.Screens.storeAccount;
import static com.le.legamesdk.Screens.text;
import static com.le.legamesdk.Screens.trade;
import static com.le.legamesdk.Screens.typePassword;
import static com.le.legamesdk.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.le.accountoauth.activity.AccountManagerActivity;
import com.le.accountoauth.activity.LeLoadingActivity;
import com.le.accountoauth.utils.LeUserInfo;
import com.le.legamesdk.activity.homepage.LeSDKMainActivity;
import com.le.legamesdk.activity.notice.ActionDetailWebActivity;
import com.le.legamesdk.activity.notice.AutoUpdateActivity;
import com.le.legamesdk.activity.notice.ExitDialogActivity;
import com.le.legamesdk.activity.notice.NoticeDialogActivity;
import com.le.legamesdk.datamodel.LePayUserInfo;
import com.le.legamesdk.network.UrlSet;
import com.le.legamesdk.utils.LeFloatViewUtil;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.activity.PayPasswordActivity;
import com.ralsatro.statistics.WorkThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.StatisticsRoutes;

/** The SDK as a game drives it: start-up dialogs, login, floating button, pay and exit. */
@RunWith(RobolectricTestRunner.class)
public class LeGameSDKTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private StandInServer server;
    private ActivityController<Activity> game;
    private LeGameSDK sdk;
    private LeUserInfo user;
    /**
     * The upload count at the start of the test, so uploaded() skips events sent by earlier tests.
     */
    private int uploadsBefore;
    /**
     * Success only keeps the user, which login() waits for; failure and cancel go into results.
     */
    private final LeGameSDK.LoginCallback loginCallback = new LeGameSDK.LoginCallback() {
        public void onLoginSuccess(LeUserInfo info) {
            user = info;
        }

        public void onLoginFailure(int code, String msg) {
            results.add("failure " + code);
        }

        public void onLoginCancel() {
            results.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        // frames wait for the clock: the loading screen's dot wave never ends while it is open
        ShadowChoreographer.setPaused(true);
        server = StandInServer.start();
        uploadsBefore = StatisticsRoutes.uploads().size();
        // Robolectric ends the statistics worker's looper after each test: start it as a new process does
        HandlerThread worker = ReflectionHelpers.callStaticMethod(WorkThread.class, "getInstance");
        // Polls until WorkThread's static handler sits on the worker's looper, so statistics
        // events reach a running thread.
        waitFor(() -> {
            Handler handler = ReflectionHelpers.getStaticField(WorkThread.class, "mHandler");
            return handler != null && handler.getLooper() == worker.getLooper();
        });
        // one SDK per process: each test starts as a fresh game process would
        ReflectionHelpers.setStaticField(LeGameSDK.class, "leGameSDK", null);
        // Removes any floating button left over from an earlier test.
        LeFloatViewUtil.getInstance(app).close();
        game = Robolectric.buildActivity(Activity.class).setup();
        LeGameSDK.init(app);
        sdk = LeGameSDK.getInstance();
        // Each test begins with the SDK told that the game is in the foreground.
        sdk.onResume(game.get());
    }

    @After
    public void tearDown() {
        // Puts back the billing flag and the coin balance of account 10001, so each test sees the
        // same server state whatever the previous one did.
        server.setBillingPaid(false);
        server.state.getAsJsonObject("coinAccounts").getAsJsonObject("10001").addProperty("mobileCoin", "100.00");
    }

    @Test
    public void startUpShowsTheNoticeThenTheUpdateOffer() throws Exception {
        sdk.onCreate(game.get(), () -> results.add("exit application"));
        // the update offer is asked for once the notice is in, so it opens on top of the notice
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && shadowOf(app).peekNextStartedActivity().getComponent().getClassName().equals(AutoUpdateActivity.class.getName()));
        // Started screens are taken newest first, so the update offer is taken before the notice
        // beneath it.
        AutoUpdateActivity update = next(AutoUpdateActivity.class);
        NoticeDialogActivity notice = next(NoticeDialogActivity.class);
        assertEquals("开服活动公告", text(notice, R.id.banner_title_textview));
        assertEquals("新服开启，登录即送礼包。", text(notice, R.id.banner_content_textview));
        View dontShow = notice.findViewById(R.id.tips_show_checkbox);
        for (String isTop : new String[]{"1", "0"}) {
            // Each click toggles the don't-show box, so the first request sends isTop 1 and the
            // second sends 0.
            dontShow.performClick();
            // The box is enabled again once the request has finished, and only then are the toast
            // and the call checked.
            waitFor(dontShow::isEnabled);
            assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
            StandInServer.Call call = last("/message/messageService/updateNotice");
            assertEquals("n1 " + isTop + " " + app.getPackageName(), call.param("id") + " " + call.param("isTop") + " " + call.param("packagename"));
        }
        notice.findViewById(R.id.detail_button).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ActionDetailWebActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://order.sdk.shop.example/notice/event", detail.getStringExtra("url"));

        assertEquals("新版本：优化登录速度，新增活动玩法。", text(update, R.id.auto_update_content));
        // Updating now opens the download address and closes the offer.
        update.findViewById(R.id.auto_update_next_update_now).performClick();
        assertEquals("https://order.sdk.shop.example/download/game-2.apk", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(update.isFinishing());
        // The finished offer is rebuilt from its own intent so that the other button can be tried.
        update = Robolectric.buildActivity(AutoUpdateActivity.class, update.getIntent()).setup().get();
        update.findViewById(R.id.auto_update_next_say_btn).performClick();
        assertTrue(update.isFinishing());
        // Declining closes the offer and starts nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        waitFor(() -> uploaded("sdk_start") != null);
    }

    @Test
    public void loginWelcomesTheUserShowsTheGrantedCouponsAndStoresTheRedSpots() throws Exception {
        LeUserInfo first = login("10001", "测试玩家");
        assertEquals("10001 token-10001", first.getUserId() + " " + first.getAccessToken());
        assertTrue(ShadowToast.showedToast("欢迎登录，测试玩家"));
        // The coupon toast uses a custom view; middleToast joins its two text lines with a space.
        waitFor(() -> middleToast() != null && middleToast().contains("新手礼券"));
        assertEquals("登录赠送游戏券 新手礼券", middleToast());
        waitFor(() -> uploaded("sdk_login") != null);
        assertEquals("10001 success CACHE_LOGIN", params(uploaded("sdk_login"), "sdk_user", "sdk_status", "login_type"));

        login("10002", "第二玩家");
        // The second account's message and coupon flags are stored under keys that begin with its
        // uid.
        waitFor(() -> app.getSharedPreferences("letvsdk", 0).getInt("10002_message_red", 0) == 1);
        assertEquals(1, app.getSharedPreferences("letvsdk", 0).getInt("10002_coupon_red", 0));
        waitFor(() -> "登录赠送游戏券 多张游戏券已放入您的账户".equals(middleToast()));

        // With true, doLogin opens the account manager instead of logging in.
        sdk.doLogin(game.get(), loginCallback, true);
        assertEquals(AccountManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void floatingButtonDocksCollapsesAndOpensTheUserCenter() throws Exception {
        login("10001", "测试玩家");
        // Resumed after login so that the floating button is shown.
        sdk.onResume(game.get());
        View layout = window(R.id.floating_imageView);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) layout.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
        View button = layout.findViewById(R.id.floating_imageView);
        assertEquals(R.drawable.letv_logo, background(button));
        // After 3 s of looper time, the button changes from the logo to the edge arrow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(R.drawable.sdk_arrow_left, background(button));
        // A tap on the collapsed button restores the logo and opens nothing.
        tap(button);
        assertEquals(R.drawable.letv_logo, background(button));

        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Released right of the middle, the button docks at x equal to the width; released left of
        // it, at 0. On a 480-pixel screen, 250 gives 480 and 230 gives 0.
        drag(button, width / 2 + 10);
        assertEquals(width, params.x);
        drag(button, width / 2 - 10);
        assertEquals(0, params.x);
        tap(button);
        Intent center = shadowOf(app).getNextStartedActivity();
        assertEquals(LeSDKMainActivity.class.getName(), center.getComponent().getClassName());
        String[] extras = {"sdk_nickname", "sdk_headicon", "sdk_account", "sdk_appid", "sdk_versionname", "sdk_channelid",
                "sdk_mac", "sdk_imei", "sdk_accesstoken"};
        // The user center gets exactly these nine extras and no others.
        assertEquals(9, center.getExtras().size());
        StringBuilder values = new StringBuilder();
        for (String extra : extras) {
            values.append(center.getStringExtra(extra)).append('|');
        }
        assertEquals("测试玩家|https://sso.oauth.example/avatar/10001_200.png|10001|100001|2.2.7|" + sdk.getFromAssets("le_channel") + "|02:00:00:00:00:00||token-10001|", values.toString());

        // With no active network, the tap shows a toast instead of opening the user center.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(button);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Pausing the game hides the floating button, and resuming shows it again.
        sdk.onPause(game.get());
        assertEquals(View.GONE, layout.getVisibility());
        sdk.onResume(game.get());
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    @Test
    public void payIsUnpaidUntilBillingIsPaidThenShowsTheCouponAndBulletin() throws Exception {
        login("10001", "测试玩家");
        pay();
        // While billing is unpaid, the callback gets FAILT together with the text shown on the
        // status screen.
        assertEquals("[FAILT|乐币支付未完成]", results.toString());
        waitFor(() -> uploaded("sdk_pay") != null);
        assertEquals("10001 G1001 20.00 FAILT", params(uploaded("sdk_pay"), "sdk_user", "sdk_billno", "sdk_price", "sdk_status"));

        results.clear();
        // With billing paid, the same order succeeds and the post-pay coupon toast and bulletin
        // follow.
        server.setBillingPaid(true);
        pay();
        assertTrue(results.toString(), results.get(0).startsWith("SUCCESS|"));
        waitFor(() -> "充值赠送游戏券 充值返券".equals(middleToast()));
        // The bulletin is an overlay window, so it is looked for among the window manager's views.
        waitFor(() -> window(R.id.le_float_bulletin_content) != null);
        View bulletin = window(R.id.le_float_bulletin_content);
        assertEquals("充值成功，月卡礼包限时八折", text(bulletin, R.id.le_float_bulletin_content));
        bulletin.findViewById(R.id.le_float_bulletin_link).performClick();
        assertEquals("https://order.sdk.shop.example/bulletin/monthly?from=pay&userId=10001&appId=100001",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        // Following the link also removes the bulletin window.
        assertEquals(null, window(R.id.le_float_bulletin_content));
    }

    @Test
    public void debugSwitchMovesTheRequestsToTheTestHostsAndBack() {
        // The switch is reset in finally, so later tests use the normal hosts even if a check
        // fails.
        UrlSet.setBuildConfigDebug(true);
        try {
            assertEquals("https://test.coin.sdk.shop.example/vc/service/getUserCoin", LePayUserInfo.Request.build("10001").getUrl());
            assertEquals("https://test.order.sdk.shop.example/message/messageService/getNotice", UrlSet.URL_MESSAGE_NOTICE);
        } finally {
            UrlSet.setBuildConfigDebug(false);
        }
        assertEquals("https://coin.sdk.shop.example/vc/service/getUserCoin", LePayUserInfo.Request.build("10001").getUrl());
    }

    @Test
    public void exitShowsTheQuitNoticeAndQuitsOrContinues() throws Exception {
        ExitDialogActivity exit = exit();
        // Waits for the quit notice text to arrive before pressing a button.
        waitFor(() -> "签到奖励 >>".equals(text(exit, R.id.go_to_detail)));
        exit.findViewById(R.id.close_button).performClick();
        // Closing confirms the exit, finishes the dialog and sends the sdk_end event.
        assertEquals("[confirmed]", results.toString());
        assertTrue(exit.isFinishing());
        waitFor(() -> uploaded("sdk_end") != null);

        ExitDialogActivity again = exit();
        // Continue reports a cancel instead.
        again.findViewById(R.id.continue_game).performClick();
        assertEquals("[confirmed, canceled]", results.toString());
    }

    private ExitDialogActivity exit() {
        sdk.onExit(game.get(), new LeGameSDK.ExitCallback() {
            public void onSdkExitConfirmed() {
                results.add("confirmed");
            }

            public void onSdkExitCanceled() {
                results.add("canceled");
            }
        });
        return next(ExitDialogActivity.class);
    }

    /** Logs in with the account the device keeps, as a returning player does. */
    private LeUserInfo login(String uid, String name) throws Exception {
        // Stored with the current time, so loading logs in through the cached account.
        storeAccount(uid, "token-" + uid, name, System.currentTimeMillis());
        // Cleared so that the wait below sees only this login's callback.
        user = null;
        sdk.doLogin(game.get(), loginCallback, false);
        next(LeLoadingActivity.class);
        waitFor(() -> user != null);
        assertEquals(uid, user.getUserId());
        return user;
    }

    /** Pays 20.00 with Le coin and the pay password, through the cashier the SDK opens. */
    private void pay() throws Exception {
        // Clears earlier starts so that next() finds the cashier.
        shadowOf(app).clearNextStartedActivities();
        sdk.doPay(game.get(), trade(), (status, msg) -> results.add(status + "|" + msg));
        CashierAcitivity cashier = next(CashierAcitivity.class);
        // The channel description fills in once the cashier has loaded its data.
        waitFor(() -> text(cashier, R.id.lepay_paychannel_item_desc).length() > 0);
        PayPasswordActivity password = payWithLeCoin(cashier);
        typePassword(password, "123456");
        // unpaid: the status shows over the password screen; paid: it closes and the cashier shows it
        waitFor(() -> password.isFinishing() || statusOk() != null);
        if (password.isFinishing()) {
            // Robolectric does not hand the finished password screen's result to the cashier, so
            // it is delivered by hand.
            shadowOf(cashier).receiveResult(password.getIntent(), shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
            waitFor(() -> statusOk() != null);
        }
        // Closing the status screen is what reports the outcome to the pay callback.
        statusOk().performClick();
        waitFor(() -> !results.isEmpty());
    }

    private static int background(View view) {
        // The resource id the view's background drawable was loaded from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void drag(View button, int toX) {
        long t = SystemClock.uptimeMillis();
        // Down at x 100, then move and up at toX 50 ms apart, which is far enough to count as a
        // drag rather than a tap.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 520, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 520, 0));
    }

    private void tap(View button) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart count as a click.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 500, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 500, 0));
        // Gives the click handler and any posted work 400 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The overlay window holding the view with this id. */
    private static View window(int id) {
        // Returns the first window containing the id, or null once the window is gone.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    private String middleToast() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        // Returns null for a plain toast or one without the two text views; otherwise the two
        // lines joined by a space.
        return view == null || view.findViewById(R.id.text1) == null ? null : text(view, R.id.text1) + " " + text(view, R.id.text2);
    }

    /** The params of the last event with this id uploaded in this test. */
    private JsonObject uploaded(String id) {
        JsonObject found = null;
        List<JsonObject> uploads = StatisticsRoutes.uploads();
        // Only uploads received since this test began are scanned, and a later match replaces an
        // earlier one, so the last event with the id wins.
        for (JsonObject upload : uploads.subList(uploadsBefore, uploads.size())) {
            for (JsonElement event : upload.getAsJsonArray("events")) {
                if (id.equals(event.getAsJsonObject().get("defineid").getAsString())) {
                    found = event.getAsJsonObject().getAsJsonObject("params");
                }
            }
        }
        return found;
    }

    private static String params(JsonObject event, String... keys) {
        StringBuilder s = new StringBuilder();
        for (String key : keys) {
            // Values are joined with single spaces. A key missing from the event throws rather
            // than printing null.
            s.append(s.length() == 0 ? "" : " ").append(event.get(key).getAsString());
        }
        return s.toString();
    }

    private StandInServer.Call last(String path) {
        List<StandInServer.Call> calls = server.calls(path);
        // The most recent call to the path; it throws if the server saw none.
        return calls.get(calls.size() - 1);
    }
}
