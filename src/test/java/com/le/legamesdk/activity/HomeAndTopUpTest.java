package com.le.legamesdk.activity;

import static com.le.legamesdk.Screens.payWithLeCoin;
import static com.le.legamesdk.Screens.statusOk;
import static com.le.legamesdk.Screens.text;
import static com.le.legamesdk.Screens.typePassword;
import static com.le.legamesdk.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.le.legamesdk.R;
import com.le.legamesdk.activity.aboutus.AboutUsActivity;
import com.le.legamesdk.activity.bankcard.BankCardActivity;
import com.le.legamesdk.activity.coupon.CouponActivity;
import com.le.legamesdk.activity.history.TransactionHistoryActivity;
import com.le.legamesdk.activity.homepage.LeSDKMainActivity;
import com.le.legamesdk.activity.inbox.MessageActivity;
import com.le.legamesdk.activity.security.LePaySafeActivity;
import com.le.legamesdk.activity.topup.LePaySelectActivity;
import com.le.legamesdk.datamodel.ActionPageModel;
import com.le.legamesdk.datamodel.LeBulletinModel;
import com.le.legamesdk.datamodel.LePayUserInfo;
import com.le.legamesdk.widget.LeMainBulletinView;
import com.le.lehttp.LeHttp;
import com.le.tools.utils.LeActivityManager;
import com.letv.lepaysdk.activity.CashierAcitivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** The user center's home screen, started as LeGameSDK starts it, and the Le coin top-up. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndTopUpTest {

    /**
     * The five extras the home passes on; values in the home test lists their values in this same
     * order, so index k pairs a key with its expected value.
     */
    private static final String[] SDK_EXTRAS = {"sdk_appid", "sdk_versionname", "sdk_channelid", "sdk_mac", "sdk_imei"};
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = StandInServer.start();
        LeHttp.init(app);
    }

    /**
     * Builds the cell at position afresh from the adapter and first checks its label against the
     * fixed order of the six entries, so a reordered grid fails here instead of giving a spot
     * reading for the wrong screen; position 2, for example, must be the inbox. Returns whether
     * its red spot is visible.
     */
    private boolean spot(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        assertEquals(new String[]{"游戏券", "银行卡", "收件箱", "支付安全", "交易记录", "客服帮助"}[position], text(cell, R.id.tv_item));
        return cell.findViewById(R.id.red_spots).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeShowsTheUserBulletinsAndGridAndOpensEachScreen() throws Exception {
        // The account id and token put here are what the later intents must carry as USER_ID and
        // sdk_accesstoken.
        Intent start = new Intent(app, LeSDKMainActivity.class).putExtra("sdk_nickname", "第二玩家")
                .putExtra("sdk_headicon", "https://order.sdk.shop.example/message/pic.png").putExtra("sdk_account", "10002")
                .putExtra("sdk_accesstoken", "token-10002");
        String[] values = {"100001", "2.2.7", "101", "02:00:00:00:00:00", "860000000000000"};
        for (int i = 0; i < SDK_EXTRAS.length; i++) {
            start.putExtra(SDK_EXTRAS[i], values[i]);
        }
        ActivityController<LeSDKMainActivity> controller = Robolectric.buildActivity(LeSDKMainActivity.class, start).setup();
        LeSDKMainActivity home = controller.get();
        assertEquals("第二玩家", text(home, R.id.user_name));
        LinearLayout bulletins = home.findViewById(R.id.le_main_bulletin_view_parent);
        // Bulletins and user info come back on real threads, so nothing depending on them is read
        // until both bulletin rows exist and the private userInfo field is set.
        waitFor(() -> bulletins.getChildCount() == 2 && ReflectionHelpers.getField(home, "userInfo") != null);
        assertEquals("新版本上线，登录领取礼包", text(bulletins.getChildAt(0), R.id.le_main_bulletin_content));
        assertEquals("去看看", text(bulletins.getChildAt(0), R.id.le_main_bulletin_link));
        assertEquals(View.GONE, bulletins.getChildAt(1).findViewById(R.id.le_main_bulletin_link).getVisibility());
        LeMainBulletinView first = (LeMainBulletinView) bulletins.getChildAt(0);
        // Re-initialises the first bulletin with a link holding an encoded space, so the click
        // must append userId and bulletinId as query parameters while leaving the existing %20 as
        // it is.
        first.init(new Gson().fromJson("{\"dataList\":[{\"id\":\"b1\",\"url_link\":\"https://order.sdk.shop.example/event%20list\","
                + "\"button_name\":\"去看看\"}]}", LeBulletinModel.class).getDataList().get(0));
        first.findViewById(R.id.le_main_bulletin_link).performClick();
        assertEquals("https://order.sdk.shop.example/event%20list?userId=123456789&bulletinId=b1",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        CharSequence balance = ((TextView) home.findViewById(R.id.game_currency)).getText();
        assertEquals("乐币余额：0.00", balance.toString());
        // The label and colon take indices 0 to 4, so the amount 0.00 sits at 5 to 9; the range 6
        // to 10 lies over the amount, and exactly one colour span must reach it.
        assertEquals(1, ((Spanned) balance).getSpans(6, 10, ForegroundColorSpan.class).length);

        home.findViewById(R.id.top_up).performClick();
        Intent topUp = shadowOf(app).getNextStartedActivity();
        assertEquals(LePaySelectActivity.class.getName(), topUp.getComponent().getClassName());
        assertEquals("10002", topUp.getStringExtra("USER_ID"));
        assertEquals("token-10002", topUp.getStringExtra("sdk_accesstoken"));
        // The user info travels serialized in the intent; its isSetPass reads 0 for this account.
        assertEquals(0, ((LePayUserInfo) topUp.getSerializableExtra("USER_INFO")).getIsSetPass());

        GridView grid = home.findViewById(R.id.gridview);
        assertEquals(6, grid.getAdapter().getCount());
        // The inbox red flag is stored under the account id plus _message_red; waiting for it,
        // then pausing and resuming, makes the grid redraw from the stored flag, so the coupon and
        // inbox spots are both on before any screen is opened.
        waitFor(() -> app.getSharedPreferences("letvsdk", 0).getInt("10002_message_red", 0) == 1);
        controller.pause().resume();
        assertTrue(spot(grid, 0) && spot(grid, 2));
        Class<?>[] screens = {CouponActivity.class, BankCardActivity.class, MessageActivity.class, LePaySafeActivity.class,
                TransactionHistoryActivity.class, AboutUsActivity.class};
        // Clicks the six cells in order. After each opened screen is built and the home resumes,
        // the inbox spot stays on only while i is below 2, that is until the inbox itself (i == 2)
        // has been opened, and the coupon spot is off from the first pass on.
        for (int i = 0; i < 6; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
            assertEquals("10002", open.getStringExtra("USER_ID"));
            for (int k = 0; k < SDK_EXTRAS.length; k++) {
                // Only coupon (0) and inbox (2) must receive all five SDK extras; the other four
                // screens must have none, so each read returns null.
                assertEquals(i == 0 || i == 2 ? values[k] : null, open.getStringExtra(SDK_EXTRAS[k]));
            }
            // Each opened screen is built and set up before the home resumes, and the spot checks
            // after the resume expect that to have happened.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), open).setup();
            controller.pause().resume();
            assertEquals(i < 2, spot(grid, 2));
            assertFalse(spot(grid, 0));
        }
        // the home that opened seven screens is kept once, and dropped after back has closed it
        List<Activity> kept = ReflectionHelpers.getStaticField(LeActivityManager.class, "activities");
        assertEquals(1, Collections.frequency(kept, home));
        home.onBackPressed();
        // The home is expected to leave the static list only on a later start through
        // LeActivityManager, so a bare activity is built solely to make that call.
        LeActivityManager.startActivity(Robolectric.buildActivity(Activity.class).setup().get(), new Intent());
        assertFalse(kept.contains(home));
    }

    @Test
    public void actionPageWithIconAndActionIsSerialized() throws Exception {
        // Icon and Action are inner classes made with page.new, so each is tied to its page;
        // concatenating the two urls checks that both come back after the write and read.
        ActionPageModel page = new ActionPageModel();
        page.imgurl = page.new Icon();
        page.imgurl.url = "https://order.sdk.shop.example/message/pic.png";
        page.actionurl = page.new Action();
        page.actionurl.url = "https://order.sdk.shop.example/message/event";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(page);
        ActionPageModel back = (ActionPageModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(page.imgurl.url + page.actionurl.url, back.imgurl.url + back.actionurl.url);
    }

    @Test
    public void topUpTakesAPickedOrTypedAmountToTheCashierAndShowsTheUnpaidFailure() throws Exception {
        LePaySelectActivity select = Robolectric.buildActivity(LePaySelectActivity.class, new Intent(app, LePaySelectActivity.class)
                .putExtra("USER_ID", "10001").putExtra("sdk_accesstoken", "token-10001")).setup().get();
        EditText amount = select.findViewById(R.id.le_pay_select_value_edit);
        View next = select.findViewById(R.id.le_pay_select_next_button);
        // An empty amount and a zero amount are both refused with the same toast.
        for (String wrong : new String[]{"", "0"}) {
            amount.setText(wrong);
            next.performClick();
            assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        }
        View fifty = select.findViewById(R.id.le_pay_select_rmb_50);
        // Picking the 50 preset fills the field and selects the button; typing another amount
        // afterwards clears the selection, so 66 is what goes on.
        fifty.performClick();
        assertTrue(fifty.isSelected());
        assertEquals("50", amount.getText().toString());
        amount.setText("66");
        assertFalse(fifty.isSelected());

        next.performClick();
        // The cashier is started only after the order request returns, so the test waits for it
        // before building the activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        CashierAcitivity cashier = Robolectric.buildActivity(CashierAcitivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("金钻", text(cashier, R.id.lepay_cashier_trade_name));
        // The last call to the buycoin path must carry the typed 66, not the 50 picked earlier.
        assertEquals("66", server.calls("/vc/service/buycoin").get(server.calls("/vc/service/buycoin").size() - 1).param("number"));
        // An empty channel description means the pay channels have not loaded yet, and picking Le
        // coin before then would click a missing row.
        waitFor(() -> text(cashier, R.id.lepay_paychannel_item_desc).length() > 0);
        typePassword(payWithLeCoin(cashier), "123456");
        // The status dialog shows after the password is typed; once its OK is clicked the top-up
        // screen must toast the unpaid message and stay open rather than finish.
        waitFor(() -> statusOk() != null);
        statusOk().performClick();
        waitFor(() -> "乐币支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(select.isFinishing());
    }
}
