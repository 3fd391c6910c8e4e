package com.le.legamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.le.accountoauth.utils.AccountManagerUtil;
import com.le.accountoauth.utils.Record;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.activity.PayPasswordActivity;
import com.letv.lepaysdk.smart.LePayInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: waiting for answers that arrive on real threads, reading a screen's texts,
 * building the activity the code started, a stored account, and paying a trade with Le coin and its
 * pay password.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper 20 ms at a time until done holds; 15 s at most. */
    public static void waitFor(BooleanSupplier done) {
        // done is checked before the deadline, so a condition that already holds returns at once
        // without running the looper.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the looper clock 20 ms and runs what is due; the sleep then gives real network
            // threads time to post their answers, which idling alone would not.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A started activity is only recorded: once there is one, build it as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued, so the get below takes that same one.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Stores a signed-in account on the device, as an earlier login leaves it. */
    public static void storeAccount(String uid, String token, String name, long loginTime) {
        Record record = Record.build(uid);
        record.accessToken = token;
        // Derived from the uid, e.g. uid 10001 gives "refresh-10001".
        record.refreshToken = "refresh-" + uid;
        record.nikeName = name;
        record.loginTime = loginTime;
        AccountManagerUtil.getInstance().addAccount(RuntimeEnvironment.getApplication(), record);
    }

    /** A complete trade of 20.00 by user 10001, as a game hands it in. */
    public static LePayInfo trade() {
        LePayInfo t = new LePayInfo();
        t.setLetv_user_id("10001");
        t.setLetv_user_access_token("token-10001");
        t.setNotify_url("http://game.example/notify");
        t.setPrice("20.00");
        t.setCooperator_order_no("G1001");
        t.setProduct_name("钻石礼包");
        t.setProduct_id("p1");
        t.setProduct_desc("60钻石");
        t.setPay_expire("21600");
        t.setCurrency("RMB");
        return t;
    }

    /** Picks the cashier's Le coin channel and builds the pay password screen it opens for a result. */
    public static PayPasswordActivity payWithLeCoin(CashierAcitivity cashier) {
        ((ViewGroup) cashier.findViewById(R.id.lepay_cashier_paytype_list)).getChildAt(0).performClick();
        Intent intent = shadowOf(cashier).getNextStartedActivityForResult().intent;
        assertEquals(PayPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayPasswordActivity.class, intent).setup().get();
    }

    /** Types the digits on the pay password keypad. */
    public static void typePassword(Activity screen, String password) {
        // Indexed by digit value; each name completes an id "pay_keyboard_<name>", so the
        // spellings must match the layout's ids as written.
        String[] keys = {"zero", "one", "two", "three", "four", "five", "sex", "seven", "eight", "nine"};
        for (char c : password.toCharArray()) {
            // c - '0' turns '7' into 7; a non-digit indexes outside the table and throws.
            screen.findViewById(screen.getResources().getIdentifier("pay_keyboard_" + keys[c - '0'], "id",
                    screen.getPackageName())).performClick();
            // Runs each key's posted work before the next key is pressed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The OK button of the pay status dialog while it shows, else null. */
    public static View statusOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it only counts while it is showing.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.lepay_tv_ok);
    }
}
