/*
 * Drives the user center's coupon, inbox and transaction history screens under Robolectric against
 * a StandInServer, and checks what their lists show for seeded users and for empty, null-entity
 * and unreachable replies. Each test starts a screen with extras(), which carries the same values
 * the home screen passes. Loads are asynchronous, so the tests poll with waitFor until shownPage
 * or rows report that a list is filled or its error text is visible. Tests that change
 * server.state or routes do so under the lock on server.state or through route(), and undo the
 * change in a finally block.
 */
package com.le.legamesdk.activity;

import static com.le.legamesdk.Screens.text;
import static com.le.legamesdk.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.le.legamesdk.R;
import com.le.legamesdk.activity.coupon.CouponActivity;
import com.le.legamesdk.activity.coupon.GameCouponFragment;
import com.le.legamesdk.activity.history.TransactionFragment;
import com.le.legamesdk.activity.history.TransactionHistoryActivity;
import com.le.legamesdk.activity.inbox.MessageActivity;
import com.le.legamesdk.activity.inbox.MessageDetailActivity;
import com.le.legamesdk.activity.notice.ActionDetailWebActivity;
import com.le.legamesdk.widget.FragAdapter;
import com.le.legamesdk.widget.LeListView;
import com.le.lehttp.LeHttp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

/** The user center's list screens, started with the extras the home screen passes. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterListsTest {

    /**
     * Set before each test; the tests read its JSON state, routes and recorded calls, and change
     * them.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // LeHttp gets the application before any screen is built, so the screens' first loads can
        // go out.
        LeHttp.init(app);
    }

    /**
     * Builds the launch intent for a screen from a user id and fixed sdk_* extras. The user id
     * decides which seeded records come back, for example none for 20002. The imei extra reappears
     * as the imei parameter of the coupon queries checked in the recreate test.
     */
    static Intent extras(Class<?> screen, String userId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("USER_ID", userId)
                .putExtra("sdk_appid", "100001").putExtra("sdk_versionname", "2.2.7").putExtra("sdk_channelid", "101")
                .putExtra("sdk_mac", "02:00:00:00:00:00").putExtra("sdk_imei", "860000000000000");
    }

    /** The rows of a list under the tab's page, once its first load is done. */
    static BaseAdapter rows(ListView list) {
        // Gives null while the list has no HeaderViewListAdapter, and shownPage takes that as "not
        // loaded yet". Otherwise it returns the wrapped adapter, whose getCount counts only data
        // rows and no header or footer views.
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : null;
    }

    /** The view of page i of the screen's pager, once the pager has made it. */
    static View page(Activity activity, int i) {
        ViewPager pager = activity.findViewById(R.id.gb_pager);
        // getItem(i) gives tab i's fragment, whose getView is null until that fragment has a view,
        // so callers check for null before using the page.
        return ((FragAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /**
     * Waits until tab i has a view and either its error text is visible or its list has rows.
     * errorId also chooses the list: error_txt means coupon_list, and any other id means
     * transaction_list. For example, (activity, 1, R.id.le_transaction_error_txt) watches
     * transaction_list on tab 1.
     */
    static View shownPage(Activity activity, int i, int errorId) throws InterruptedException {
        waitFor(() -> page(activity, i) != null && (page(activity, i).findViewById(errorId).getVisibility() == View.VISIBLE
                || rows((ListView) page(activity, i).findViewById(errorId == R.id.error_txt ? R.id.coupon_list : R.id.transaction_list)) != null));
        return page(activity, i);
    }

    static int drawableOf(View view) {
        // Reads, through Robolectric's shadow, the resource id the view's background was built
        // from, so it can be compared with R.drawable ids. unusable_tag is also checked this way,
        // so its image is its background.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void couponTabsListTheSeedsCouponsMarkedByStatus() throws Exception {
        Activity activity = Robolectric.buildActivity(CouponActivity.class, extras(CouponActivity.class, "10001")).setup().get();
        ViewPager pager = activity.findViewById(R.id.gb_pager);
        // Page 0 is read below as the usable list and page 1 as the invalid list, so the tab order
        // is part of what is checked.
        assertEquals("可使用", pager.getAdapter().getPageTitle(0));
        assertEquals("已失效", pager.getAdapter().getPageTitle(1));

        BaseAdapter usable = rows((ListView) shownPage(activity, 0, R.id.error_txt).findViewById(R.id.coupon_list));
        // User 10001's seed gives two usable coupons, a cash one at row 0 and a discount one at
        // row 1.
        assertEquals(2, usable.getCount());
        View cash = usable.getView(0, null, null);
        assertEquals("5", text(cash, R.id.lepay_coupon_price));
        // A cash coupon shows its whole amount with the yuan unit and the usable background.
        assertEquals(View.VISIBLE, cash.findViewById(R.id.yuan).getVisibility());
        assertEquals("满50元可用", text(cash, R.id.lepay_coupon_conditions));
        assertEquals("新手礼券", text(cash, R.id.lepay_coupon_name));
        assertEquals("适用游戏：乐游测试", text(cash, R.id.lepay_coupon_scope));
        assertEquals("有效期至：2030-12-31", text(cash, R.id.lepay_coupon_endtime));
        assertEquals(R.drawable.sdk_coupon_usable_bg, drawableOf(cash.findViewById(R.id.coupon_bg)));
        View discount = usable.getView(1, null, null);
        assertEquals("8.5", text(discount, R.id.lepay_coupon_price));
        // A discount coupon shows the zhe unit in place of yuan. With no threshold and no game
        // scope, it falls back to the generic condition and scope texts.
        assertEquals(View.VISIBLE, discount.findViewById(R.id.zhe).getVisibility());
        assertEquals(View.GONE, discount.findViewById(R.id.yuan).getVisibility());
        assertEquals("无门槛使用", text(discount, R.id.lepay_coupon_conditions));
        assertEquals("适用于全部游戏", text(discount, R.id.lepay_coupon_scope));

        BaseAdapter invalid = rows((ListView) shownPage(activity, 1, R.id.error_txt).findViewById(R.id.coupon_list));
        assertEquals(3, invalid.getCount());
        // Tags are matched by position, so the seed order of used, expired and invalid coupons
        // fixes this array.
        int[] tags = {R.drawable.sdk_coupon_used_img, R.drawable.sdk_coupon_out_time_img, R.drawable.sdk_coupon_invalid_img};
        for (int i = 0; i < 3; i++) {
            View row = invalid.getView(i, null, null);
            assertEquals(R.drawable.sdk_coupon_unusable_bg, drawableOf(row.findViewById(R.id.coupon_bg)));
            assertEquals(View.VISIBLE, row.findViewById(R.id.unusable_tag).getVisibility());
            assertEquals(tags[i], drawableOf(row.findViewById(R.id.unusable_tag)));
            // Unusable rows also gray out the coupon name with sdk_gray_c6.
            assertEquals(app.getResources().getColor(R.color.sdk_gray_c6),
                    ((TextView) row.findViewById(R.id.lepay_coupon_name)).getCurrentTextColor());
        }
    }

    @Test
    public void couponEmptyTabShowsNoneAndTheEndOfAFullPageLoadsTheNext() throws Exception {
        // Adds 21 usable coupons (status 1) for user 20001. That is one more than the 20 rows the
        // first page shows, so reaching the end must fetch page 2 to get the last one.
        JsonArray coupons = server.state.getAsJsonObject("userCenter").getAsJsonArray("coupons");
        JsonArray added = new JsonArray();
        for (int i = 0; i < 21; i++) {
            JsonObject coupon = new JsonObject();
            coupon.addProperty("userId", "20001");
            coupon.addProperty("couponName", "礼券" + i);
            coupon.addProperty("couponType", 1);
            coupon.addProperty("price", 1);
            coupon.addProperty("endTime", "2030-12-31");
            coupon.addProperty("status", 1);
            added.add(coupon);
        }
        // Changed under the lock on server.state, as every edit of the shared state in this file
        // is.
        synchronized (server.state) {
            coupons.addAll(added);
        }
        try {
            Activity activity = Robolectric.buildActivity(CouponActivity.class, extras(CouponActivity.class, "20001")).setup().get();
            // User 20001 has no invalid coupons, so tab 1 shows the none text instead of rows.
            View invalid = shownPage(activity, 1, R.id.error_txt);
            assertEquals(View.VISIBLE, invalid.findViewById(R.id.error_txt).getVisibility());
            assertEquals(app.getString(R.string.sdk_coupon_none_error), text(invalid, R.id.error_txt));

            ListView list = shownPage(activity, 0, R.id.error_txt).findViewById(R.id.coupon_list);
            assertEquals(20, rows(list).getCount());
            // Selecting past the last row scrolls to the end of the list, and the list must then
            // grow from 20 to 21 rows.
            list.setSelection(rows(list).getCount());
            waitFor(() -> rows(list).getCount() == 21);
            // reduce((a, b) -> b) keeps the newest matching query, which must be the one that
            // asked for page 2.
            assertEquals("2", server.calls("/order/couponService/couponQueryOutSideNoHeader").stream()
                    .filter(c -> "20001".equals(c.param("letvUserId")) && "1".equals(c.param("status")))
                    .reduce((a, b) -> b).get().param("page"));
        } finally {
            // Runs even when an assertion fails, so the added coupons leave the seeded list again.
            synchronized (server.state) {
                for (int i = 0; i < added.size(); i++) {
                    coupons.remove(added.get(i));
                }
            }
        }
    }

    @Test
    public void inboxListsMessagesAndTheDetailLinkOpensTheWebPage() throws Exception {
        Activity inbox = Robolectric.buildActivity(MessageActivity.class, extras(MessageActivity.class, "10001")).setup().get();
        // The inbox has no pager; its list sits on the activity under the coupon_list id and holds
        // user 10001's two messages.
        ListView list = inbox.findViewById(R.id.coupon_list);
        waitFor(() -> rows(list).getCount() == 2);
        View first = rows(list).getView(0, null, list);
        assertEquals("周年庆活动开启", text(first, R.id.message_title));
        // The expected date is formatted here with the same pattern and the default time zone, so
        // the check does not depend on where the test runs.
        assertEquals(new SimpleDateFormat("yy/MM/dd").format(new Date(1700000000000L)), text(first, R.id.messagetime_tv));
        assertEquals("系统维护通知", text(rows(list).getView(1, null, list), R.id.message_title));

        // Robolectric records started intents without launching them, so the detail screen is
        // built by hand from the captured intent, which must carry the row's messageId.
        first.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("m1", open.getStringExtra("messageId"));
        Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        // Visibility and a BitmapDrawable are polled together because the banner image arrives
        // asynchronously.
        waitFor(() -> detail.findViewById(R.id.banner_imageview).getVisibility() == View.VISIBLE
                && ((ImageView) detail.findViewById(R.id.banner_imageview)).getDrawable() instanceof BitmapDrawable);
        // the stand-in's 32x16 picture, not the 16x8 placeholder
        assertEquals(32, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.banner_imageview)).getDrawable()).getBitmap().getWidth());
        assertEquals("周年庆活动开启", text(detail, R.id.banner_title_textview));
        assertEquals("登录即领周年礼包。", text(detail, R.id.banner_content_textview));
        TextView go = detail.findViewById(R.id.btn_go);
        assertEquals("查看活动", go.getText().toString());
        assertTrue(go.isEnabled() && go.getVisibility() == View.VISIBLE);

        // The button opens ActionDetailWebActivity, titled with the message title, and loads the
        // message's event address in its web view.
        go.performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(ActionDetailWebActivity.class.getName(), web.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ActionDetailWebActivity.class, web).setup().get();
        assertEquals("周年庆活动开启", text(page, R.id.titleText));
        assertEquals("https://order.sdk.shop.example/message/event",
                shadowOf((WebView) page.findViewById(R.id.other_accoint_webview)).getLastLoadedUrl());
    }

    @Test
    public void listRepliesWithoutEntityShowTheEmptyText() throws Exception {
        // Full URLs of the three list endpoints; each is routed to an OK reply whose entity is
        // JSON null.
        String[] urls = {"https://order.sdk.shop.example/message/messageService/getUserMessage",
                "https://order.sdk.shop.example/app/orderService/userOrderQuery",
                "https://order.sdk.shop.example/order/couponService/couponQueryOutSideNoHeader"};
        StandInServer.Route[] seeded = new StandInServer.Route[3];
        for (int i = 0; i < 3; i++) {
            // route returns the route it replaces, and the finally block hands it back to restore
            // the seeded behavior.
            seeded[i] = server.route(urls[i], call -> StandInServer.Reply.ok(JsonNull.INSTANCE));
        }
        try {
            Activity inbox = Robolectric.buildActivity(MessageActivity.class, extras(MessageActivity.class, "10001")).setup().get();
            // No pager here either, so the inbox's error text is read from the activity itself.
            waitFor(() -> inbox.findViewById(R.id.error_txt).getVisibility() == View.VISIBLE);
            assertEquals(app.getString(R.string.sdk_message_none_error), text(inbox, R.id.error_txt));
            Activity history = Robolectric.buildActivity(TransactionHistoryActivity.class,
                    extras(TransactionHistoryActivity.class, "10001")).setup().get();
            // A null entity counts as an empty list: each screen shows its none text, not a
            // network error.
            assertEquals(app.getString(R.string.le_sdk_no_load_tranaction_consumption_data),
                    text(shownPage(history, 0, R.id.le_transaction_error_txt), R.id.le_transaction_error_txt));
            Activity coupons = Robolectric.buildActivity(CouponActivity.class, extras(CouponActivity.class, "10001")).setup().get();
            assertEquals(app.getString(R.string.sdk_coupon_none_error), text(shownPage(coupons, 0, R.id.error_txt), R.id.error_txt));
        } finally {
            for (int i = 0; i < 3; i++) {
                server.route(urls[i], seeded[i]);
            }
        }
    }

    @Test
    public void historyTabsListTheRecordsOrTheirEmptyText() throws Exception {
        Activity activity = Robolectric.buildActivity(TransactionHistoryActivity.class,
                extras(TransactionHistoryActivity.class, "10001")).setup().get();
        ViewPager pager = activity.findViewById(R.id.gb_pager);
        assertEquals("消费记录", pager.getAdapter().getPageTitle(0));
        BaseAdapter consumption = rows((ListView) shownPage(activity, 0, R.id.le_transaction_error_txt)
                .findViewById(R.id.transaction_list));
        // Tab 0 holds user 10001's two consumption records and tab 1 their one top-up. Prices show
        // with one decimal.
        assertEquals(2, consumption.getCount());
        View row = consumption.getView(0, null, null);
        assertEquals("金钻礼包", text(row, R.id.le_transaction_item_appName));
        assertEquals("6.0", text(row, R.id.le_transaction_item_price));
        assertEquals("2024-05-01 12:00:00", text(row, R.id.le_transaction_item_create_time));
        BaseAdapter topUps = rows((ListView) shownPage(activity, 1, R.id.le_transaction_error_txt)
                .findViewById(R.id.transaction_list));
        assertEquals(1, topUps.getCount());
        assertEquals("乐游测试", text(topUps.getView(0, null, null), R.id.le_transaction_item_appName));
        assertEquals("10.0", text(topUps.getView(0, null, null), R.id.le_transaction_item_price));

        // User 20002 has no records, so each tab shows its own empty text: consumption on tab 0
        // and pay on tab 1.
        Activity empty = Robolectric.buildActivity(TransactionHistoryActivity.class,
                extras(TransactionHistoryActivity.class, "20002")).setup().get();
        assertEquals(app.getString(R.string.le_sdk_no_load_tranaction_consumption_data),
                text(shownPage(empty, 0, R.id.le_transaction_error_txt), R.id.le_transaction_error_txt));
        assertEquals(app.getString(R.string.le_sdk_no_load_tranaction_pay_data),
                text(shownPage(empty, 1, R.id.le_transaction_error_txt), R.id.le_transaction_error_txt));
        // the empty load ends the refresh: its header line is gone
        Field header = LeListView.class.getDeclaredField("headerText");
        header.setAccessible(true);
        assertEquals(View.GONE, ((View) header.get(page(empty, 0).findViewById(R.id.transaction_list))).getVisibility());
    }

    @Test
    public void historyRowReusedForARecordWithoutTitlePriceOrTimeShowsThemEmpty() throws Exception {
        JsonArray records = server.state.getAsJsonObject("userCenter").getAsJsonArray("transactions");
        // deepCopy keeps the seeded first record unchanged when its userId is switched to 20003.
        JsonObject full = records.get(0).getAsJsonObject().deepCopy();
        full.addProperty("userId", "20003");
        JsonObject blank = new JsonObject();
        blank.addProperty("userId", "20003");
        blank.addProperty("kind", "consumption");
        // The blank record has no title or time, and its price of -1 must show as empty text too.
        blank.addProperty("price", -1);
        synchronized (server.state) {
            records.add(full);
            records.add(blank);
        }
        try {
            Activity activity = Robolectric.buildActivity(TransactionHistoryActivity.class,
                    extras(TransactionHistoryActivity.class, "20003")).setup().get();
            BaseAdapter rows = rows((ListView) shownPage(activity, 0, R.id.le_transaction_error_txt).findViewById(R.id.transaction_list));
            // Row 1 is built from row 0's view as convertView, so the blank record must clear
            // every field instead of leaving the full record's text in place.
            View row = rows.getView(1, rows.getView(0, null, null), null);
            assertEquals("", text(row, R.id.le_transaction_item_appName));
            assertEquals("", text(row, R.id.le_transaction_item_price));
            assertEquals("", text(row, R.id.le_transaction_item_create_time));
        } finally {
            synchronized (server.state) {
                records.remove(full);
                records.remove(blank);
            }
        }
    }

    @Test
    public void switchToFragTurnsThePagerToTheTab() throws Exception {
        // Both paged screens are run through the same steps.
        for (Class<? extends FragmentActivity> screen : Arrays.asList(TransactionHistoryActivity.class, CouponActivity.class)) {
            FragmentActivity activity = Robolectric.buildActivity(screen, extras(screen, "10001")).setup().get();
            // The tab fragment lives in frame_container and is cast to its own type to call
            // switchToFrag.
            Object tabs = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (tabs instanceof TransactionFragment) {
                ((TransactionFragment) tabs).switchToFrag(1, null);
            } else {
                ((GameCouponFragment) tabs).switchToFrag(1, null);
            }
            assertEquals(1, ((ViewPager) activity.findViewById(R.id.gb_pager)).getCurrentItem());
        }
    }

    @Test
    public void rotatedHistoryAndCouponsShowTheirTabsAgain() throws Exception {
        for (Class<? extends FragmentActivity> screen : Arrays.asList(TransactionHistoryActivity.class, CouponActivity.class)) {
            FragmentActivity activity = Robolectric.buildActivity(screen, extras(screen, "10001")).setup().get();
            int error = screen == CouponActivity.class ? R.id.error_txt : R.id.le_transaction_error_txt;
            // Waits for the first load, so the rotation rebuilds tabs that were already shown.
            shownPage(activity, 0, error);
            // these screens handle the rotation themselves and build their tabs again
            activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
            activity.getSupportFragmentManager().executePendingTransactions();
            // assertSame checks that tab 0's view now sits inside the gb_pager on screen.
            assertSame(activity.findViewById(R.id.gb_pager), shownPage(activity, 0, error).getParent());
        }
    }

    static StandInServer.Call last(StandInServer server, String path) {
        // Newest recorded call to path; throws IndexOutOfBoundsException when there is none.
        return server.calls(path).get(server.calls(path).size() - 1);
    }

    @Test
    public void recreatedHistoryAndCouponListsStillAskForTheirUser() throws Exception {
        String consumption = "/app/orderService/userOrderQuery", topUp = "/vc/service/getuserbuys";
        ActivityController<TransactionHistoryActivity> history = Robolectric.buildActivity(TransactionHistoryActivity.class,
                extras(TransactionHistoryActivity.class, "10001")).setup();
        // Both tabs are loaded and the calls counted first, so any call after recreate belongs to
        // the new instance.
        shownPage(history.get(), 0, R.id.le_transaction_error_txt);
        shownPage(history.get(), 1, R.id.le_transaction_error_txt);
        int consumptions = server.calls(consumption).size(), topUps = server.calls(topUp).size();
        history.recreate();
        waitFor(() -> server.calls(consumption).size() > consumptions && server.calls(topUp).size() > topUps);
        // The recreated screen must still send user 10001 on both endpoints.
        assertEquals("10001", last(server, consumption).param("userId"));
        assertEquals("10001", last(server, topUp).param("userId"));

        String coupons = "/order/couponService/couponQueryOutSideNoHeader";
        ActivityController<CouponActivity> coupon = Robolectric.buildActivity(CouponActivity.class,
                extras(CouponActivity.class, "10001")).setup();
        shownPage(coupon.get(), 0, R.id.error_txt);
        shownPage(coupon.get(), 1, R.id.error_txt);
        int sent = server.calls(coupons).size();
        coupon.recreate();
        // One coupon query per tab is expected, status 1 and 2 in either order, so the two calls
        // after sent are compared as a set.
        waitFor(() -> server.calls(coupons).size() >= sent + 2);
        Set<String> statuses = new HashSet<>();
        for (StandInServer.Call call : server.calls(coupons).subList(sent, sent + 2)) {
            assertEquals("10001", call.param("letvUserId"));
            assertEquals("860000000000000", call.param("imei"));
            statuses.add(call.param("status"));
        }
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), statuses);
    }

    @Test
    public void unreachableStandInShowsNetErrorInTheLists() throws Exception {
        // With both hosts down, each screen's load must fail with sdk_net_error. The hosts come
        // back in finally.
        server.setDown("order.sdk.shop.example", true);
        server.setDown("coin.sdk.shop.example", true);
        try {
            String error = app.getString(R.string.sdk_net_error);
            Activity coupons = Robolectric.buildActivity(CouponActivity.class, extras(CouponActivity.class, "10001")).setup().get();
            waitFor(() -> page(coupons, 0) != null && error.equals(text(page(coupons, 0), R.id.error_txt)));

            Activity inbox = Robolectric.buildActivity(MessageActivity.class, extras(MessageActivity.class, "10001")).setup().get();
            waitFor(() -> error.equals(text(inbox, R.id.error_txt)));
            assertEquals(View.VISIBLE, inbox.findViewById(R.id.error_txt).getVisibility());

            Activity history = Robolectric.buildActivity(TransactionHistoryActivity.class,
                    extras(TransactionHistoryActivity.class, "10001")).setup().get();
            // History is checked on tab 1, the top-up tab.
            waitFor(() -> page(history, 1) != null && error.equals(text(page(history, 1), R.id.le_transaction_error_txt)));
        } finally {
            server.setDown("order.sdk.shop.example", false);
            server.setDown("coin.sdk.shop.example", false);
        }
    }
}
