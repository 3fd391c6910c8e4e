/*
 * Drives the payment SDK end to end under Robolectric against a local StandInServer. Each test
 * calls StartPayOath from a bare game activity and builds the cashier from the intent it started.
 * It then walks the child screens with the Screens helpers and checks the status strings the
 * callback adds to results. Robolectric does not run the start-for-result round trip itself, so
 * child activities are built by hand and their results handed back with deliver. Server state such
 * as the coin account and the order records is read and changed directly through server.state.
 * tearDown puts back the values tests change, so each test starts from a 100.00 balance with
 * billing unpaid.
 */
package com.letv.lepaysdk;

import static com.le.legamesdk.Screens.payWithLeCoin;
import static com.le.legamesdk.Screens.statusOk;
import static com.le.legamesdk.Screens.trade;
import static com.le.legamesdk.Screens.typePassword;
import static com.le.legamesdk.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.activity.GameCouponActivity;
import com.letv.lepaysdk.activity.PayPasswordActivity;
import com.letv.lepaysdk.observer.SmsObserver;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.view.MProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LePayTest {

    private StandInServer server;
    private Activity game;
    /**
     * Each callback becomes one "status|msg" entry, so a whole run's outcome is compared as one
     * list string such as "[CANCEL|用户取消]"; tests clear it before a second payment.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Plain activity that stands for the game; setup() takes it through create, start and
        // resume so it can start the cashier.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // These four resets undo what the billing, order-outage, lock and balance tests change in
        // the shared server state, and as an @After method they run even when the test failed.
        server.setBillingPaid(false);
        server.setDown("order.sdk.shop.example", false);
        account().addProperty("locked", false);
        account().addProperty("mobileCoin", "100.00");
    }

    private JsonObject account() {
        // The coin account of user 10001, the userid the paid callback reports; reads after a
        // payment see the balance and lock flag the server stored.
        return server.state.getAsJsonObject("coinAccounts").getAsJsonObject("10001");
    }

    private void pay(LePayInfo t) {
        // Each LePayResult call appends to results, in the order the SDK reports them.
        LetvPayOathSDK.StartPayOath(game, t, new LetvPayOathSDK.LePayCallback() {
            @Override
            public void LePayResult(String status, String msg) {
                results.add(status + "|" + msg);
            }
        }, false);
    }

    private static TextView text(Activity a, String id) {
        return (TextView) a.findViewById(ResourceUtil.getIdResource(a, id));
    }

    private static void click(Activity a, String id) {
        a.findViewById(ResourceUtil.getIdResource(a, id)).performClick();
        // Idling the main looper runs whatever the click posted, so the caller sees its effect on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CashierAcitivity openCashier() throws Exception {
        return openCashier(trade());
    }

    private CashierAcitivity openCashier(LePayInfo trade) throws Exception {
        // Clearing first makes sure the intent taken below is the one this payment started, not
        // one left from an earlier call.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        pay(trade);
        // The cashier is started only after the SDK's asynchronous work, so this polls until an
        // activity has been queued.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric records the start but does not create the activity, so it is built from the
        // same intent and gets the order extras.
        final CashierAcitivity cashier = Robolectric.buildActivity(CashierAcitivity.class, intent).setup().get();
        // Both texts are filled by asynchronous loads; waiting for them keeps later clicks and
        // assertions from racing the cashier's setup.
        waitFor(() -> text(cashier, "lepay_coupon_useable").length() > 0
                && text(cashier, "lepay_paychannel_item_desc").length() > 0);
        return cashier;
    }

    /** Builds the activity the cashier started for a result, as Android would. */
    private static <T extends Activity> T child(Activity parent, Class<T> cls) {
        // Pops the next queued start-for-result of the parent, so each click that opens a child
        // must be followed by one child call.
        Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands a finished child's result back to the cashier. */
    private static void deliver(Activity child, CashierAcitivity cashier) {
        // The child must have called finish; otherwise its result code and data are not final.
        assertTrue(child.isFinishing());
        // Robolectric matches the request intent to the request code the cashier used, then calls
        // its onActivityResult with the child's code and data.
        shadowOf(cashier).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickStatusOk() {
        // statusOk() gives null until the result screen shows, hence the wait before clicking.
        waitFor(() -> statusOk() != null);
        statusOk().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leCoinPaymentIsUnpaidUntilBillingIsPaid() throws Exception {
        // First round: with billing unpaid, the flow ends in FAILT even after a correct password.
        CashierAcitivity cashier = openCashier();
        assertEquals("钻石礼包", text(cashier, "lepay_cashier_trade_name").getText().toString());
        assertEquals("20.00", text(cashier, "lepay_cashier_trade_price").getText().toString());
        assertEquals("乐币余额：100.00", text(cashier, "lepay_paychannel_item_desc").getText().toString());

        PayPasswordActivity password = payWithLeCoin(cashier);
        // The password screen receives the account's phone number as the telphone extra.
        assertEquals("13800000000", password.getIntent().getStringExtra("telphone"));
        typePassword(password, "123456");
        // Here the callback fires when the status screen is dismissed, before the password
        // screen's result is delivered; in the paid round below the order is reversed.
        clickStatusOk();
        assertEquals("[FAILT|乐币支付未完成]", results.toString());
        deliver(password, cashier);
        assertTrue(cashier.isFinishing());

        results.clear();
        server.setBillingPaid(true);
        cashier = openCashier();
        // The trade number differs per order, so the expected callback text reads it from the
        // screen instead of fixing it.
        String outTradeNo = text(cashier, "lepay_cashier_trade_no").getText().toString();
        final PayPasswordActivity paid = payWithLeCoin(cashier);
        typePassword(paid, "123456");
        // With billing paid the password screen finishes by itself, so the test waits for that
        // before handing its result back.
        waitFor(paid::isFinishing);
        deliver(paid, cashier);
        clickStatusOk();
        // The success message is the order as a query string: app, trade and game order numbers,
        // user, price, currency and product.
        assertEquals("[SUCCESS|app_id=100001&out_trade_no=" + outTradeNo + "&cooperator_order_no=G1001&userid=10001"
                + "&price=20.00&currency=RMB&product_id=p1&product_name=钻石礼包]", results.toString());
        assertTrue(cashier.isFinishing());
        // 100.00 minus the 20.00 price.
        assertEquals("80.00", account().get("mobileCoin").getAsString());
    }

    @Test
    public void badTradeOrUnreachableOrderServiceEndsWithoutCashier() throws Exception {
        // The server keeps every call it received, so the later check compares against this count
        // rather than zero.
        int orders = server.calls("/order/payservice/lecpBuyV3").size();
        LePayInfo noNotifyUrl = trade();
        noNotifyUrl.setNotify_url("");
        // An empty notify_url is rejected before any request: the result is already there when pay
        // returns, and no order call was made.
        pay(noNotifyUrl);
        assertEquals("[FAILT|请填写异步通知地址]", results.toString());
        assertEquals(orders, server.calls("/order/payservice/lecpBuyV3").size());

        results.clear();
        // With the order host down the SDK reports NONETWORK asynchronously and never starts the
        // cashier.
        server.setDown("order.sdk.shop.example", true);
        pay(trade());
        waitFor(() -> !results.isEmpty());
        assertEquals("[NONETWORK|网络数据异常]", results.toString());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void gameCouponChangesPriceAndCancelReleasesIt() throws Exception {
        final CashierAcitivity cashier = openCashier();
        assertEquals("1张可用", text(cashier, "lepay_coupon_useable").getText().toString());
        click(cashier, "lepay_cashier_game_coupon");
        final GameCouponActivity coupons = child(cashier, GameCouponActivity.class);
        final ListView list = (ListView) coupons.findViewById(ResourceUtil.getIdResource(coupons, "lepay_coupon_listview"));
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the row built for position 0 selects the only coupon before confirming.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(coupons, "lepay_confirm_btn");
        waitFor(coupons::isFinishing);
        deliver(coupons, cashier);
        assertEquals(View.VISIBLE, cashier.findViewById(ResourceUtil.getIdResource(cashier, "lepay_cashier_lastprice_layout")).getVisibility());
        // 20.00 with the 85% coupon: 20.00 × 0.85 = 17.00.
        assertEquals("17.00", text(cashier, "lepay_cashier_lastprice_tv").getText().toString());
        assertEquals("八五折券", text(cashier, "lepay_cashier_coupon_status").getText().toString());
        String outTradeNo = text(cashier, "lepay_cashier_trade_no").getText().toString();
        // The server's record of this order, keyed by trade number; couponKeyId 2 shows the choice
        // reached the server and was not only shown.
        JsonObject order = server.state.getAsJsonObject("orders").getAsJsonObject(outTradeNo);
        assertEquals(2, order.get("couponKeyId").getAsInt());

        click(cashier, "lepay_cashier_game_coupon");
        final GameCouponActivity again = child(cashier, GameCouponActivity.class);
        click(again, "lepay_cancle_btn");
        waitFor(again::isFinishing);
        deliver(again, cashier);
        assertEquals(View.GONE, cashier.findViewById(ResourceUtil.getIdResource(cashier, "lepay_cashier_lastprice_layout")).getVisibility());
        // order is the object fetched before the cancel, so these checks pass only because the
        // server changes that same record in place.
        assertFalse(order.has("couponKeyId"));
        assertEquals("20.00", order.get("lastPrice").getAsString());
    }

    @Test
    public void couponRowsShowOwnConditionsAndAUseWithoutDescriptionKeepsThePasswordScreen() throws Exception {
        LePayInfo t = trade();
        // A 60.00 price is above the 50 threshold of the first coupon's condition.
        t.setPrice("60.00");
        final CashierAcitivity cashier = openCashier(t);
        click(cashier, "lepay_cashier_game_coupon");
        final GameCouponActivity coupons = child(cashier, GameCouponActivity.class);
        final ListView list = (ListView) coupons.findViewById(ResourceUtil.getIdResource(coupons, "lepay_coupon_listview"));
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("满50元可用", text(row, coupons, "lepay_coupon_conditions"));
        // Row 1 is rendered into the recycled row 0 view, so the empty text shows the adapter
        // clears a condition left by an earlier coupon.
        assertEquals("", text(list.getAdapter().getView(1, row, list), coupons, "lepay_coupon_conditions"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(coupons, "lepay_confirm_btn");
        waitFor(coupons::isFinishing);
        deliver(coupons, cashier);

        String url = "https://order.sdk.shop.example/order/couponService/useCoupon";
        // The replacement answers useCoupon with head code 1 and no description; the route it
        // returns is put back in the finally block so later tests see the normal handler.
        StandInServer.Route use = server.route(url, call -> StandInServer.Reply.json("{\"head\":{\"code\":1}}"));
        try {
            PayPasswordActivity password = payWithLeCoin(cashier);
            // Reset just before typing so the toast checked below comes from this payment.
            ShadowToast.reset();
            typePassword(password, "123456");
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("网络数据异常", ShadowToast.getTextOfLatestToast());
            // The failed coupon use leaves the password screen open for another try.
            assertFalse(password.isFinishing());
        } finally {
            server.route(url, use);
        }
    }

    /**
     * Like text above, but searches a list row and returns the string; the id is resolved through
     * the activity.
     */
    private static String text(View row, Activity a, String id) {
        return ((TextView) row.findViewById(ResourceUtil.getIdResource(a, id))).getText().toString();
    }

    @Test
    public void smsCodeIsReadOffTheMainThreadAndHandedOverOnIt() {
        final List<Thread> readOn = new ArrayList<Thread>();
        Uri sms = Uri.parse("content://sms/");
        shadowOf(game.getContentResolver()).setCursor(sms, new BaseCursor() {
            // Always true, so the cursor never ends and the test passes only if the observer stops
            // after one row; each read records its thread.
            @Override public boolean moveToNext() { readOn.add(Thread.currentThread()); return true; }
            // Every column maps to index 0, whose string is the message body below.
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return "【乐视网】验证码：123456"; }
            @Override public void close() { }
        });
        // The callback records the code and whether it ran on the main looper's thread.
        SmsObserver observer = new SmsObserver(game, body -> results.add(body + "|" + (Looper.myLooper() == Looper.getMainLooper())));
        // Notifying the SMS URI is what wakes the observer; the test makes no register call of its
        // own.
        game.getContentResolver().notifyChange(sms, null);
        waitFor(() -> !results.isEmpty());
        // The six digits of the body, handed over on the main thread.
        assertEquals("[123456|true]", results.toString());
        assertFalse(readOn.contains(Looper.getMainLooper().getThread()));
        observer.unregister();
    }

    @Test
    public void showingTheProgressDialogAgainLeavesNoneBehind() {
        MProgressDialog.showProgressDialog(game, false);
        Dialog first = ShadowDialog.getLatestDialog();
        // A second show while the first is up must not leave the first one on screen after a
        // single dismiss.
        MProgressDialog.showProgressDialog(game, false);
        MProgressDialog.dismissProgressDialog();
        assertFalse(first.isShowing());
    }

    @Test
    public void wrongPasswordsLockTheLeCoinAccount() throws Exception {
        CashierAcitivity cashier = openCashier();
        final PayPasswordActivity password = payWithLeCoin(cashier);
        // Two wrong tries give toasts counting down the tries left, 2 then 1; the third locks the
        // account.
        for (int left = 2; left > 0; left--) {
            ShadowToast.reset();
            typePassword(password, "111111");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("支付密码错误,还可以输入" + left + "次", ShadowToast.getTextOfLatestToast());
        }
        typePassword(password, "111111");
        waitFor(password::isFinishing);
        // The lock is kept in server state; tearDown clears it for other tests.
        assertTrue(account().get("locked").getAsBoolean());
        deliver(password, cashier);
        assertEquals("[COINLOCKUSER|乐币账户已锁定]", results.toString());
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void backOutOfCashierCancels() throws Exception {
        CashierAcitivity cashier = openCashier();
        // Back on the cashier cancels at once, with no child screen involved.
        cashier.onBackPressed();
        assertEquals("[CANCEL|用户取消]", results.toString());
        assertTrue(cashier.isFinishing());
    }
}
