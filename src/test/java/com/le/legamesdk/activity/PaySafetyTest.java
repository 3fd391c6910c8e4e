package com.le.legamesdk.activity;

import static com.le.legamesdk.activity.UserCenterListsTest.rows;
import static com.le.legamesdk.Screens.next;
import static com.le.legamesdk.Screens.text;
import static com.le.legamesdk.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.le.legamesdk.R;
import com.le.legamesdk.activity.bankcard.BankCardActivity;
import com.le.legamesdk.activity.security.BindingPhoneActivity;
import com.le.legamesdk.activity.security.LePaySafeActivity;
import com.le.legamesdk.activity.security.SetPasswordActivity;
import com.le.legamesdk.activity.security.VerifyBoundPhoneActivity;
import com.le.legamesdk.activity.security.VerifyPasswordActivity;
import com.le.lehttp.LeHttp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.StandInServer;

/** Pay safety (bind phone, pay password, SMS reminder) and bank cards, as the home screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class PaySafetyTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = StandInServer.start();
        LeHttp.init(app);
    }

    /**
     * Returns the controller rather than the activity so tests can pause and resume a screen to
     * make it load its rows again.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, String userId) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("USER_ID", userId)).setup();
    }

    /**
     * Reads the answer shown on the right of a settings row, such as the bound phone number or the
     * unbound and unset labels.
     */
    private String row(Activity safe, int row) {
        return text(safe.findViewById(row), R.id.le_item_view_arrow_answer);
    }

    /**
     * Toasts that follow a request only appear after the reply, so this waits instead of asserting
     * at once.
     */
    private void toast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private JsonObject account(String userId) {
        return server.state.getAsJsonObject("coinAccounts").getAsJsonObject(userId);
    }

    /** Sends for a code and reads the one the stand-in made for the phone. */
    private String code(Activity screen, int button, String phone) throws InterruptedException {
        screen.findViewById(button).performClick();
        waitFor(() -> server.state.getAsJsonObject("verifyCodes").has(phone));
        return server.state.getAsJsonObject("verifyCodes").get(phone).getAsString();
    }

    @Test
    public void bindPhoneWithTheCodeMadeForIt() throws Exception {
        ActivityController<LePaySafeActivity> safe = open(LePaySafeActivity.class, "10002");
        assertEquals("未绑定", row(safe.get(), R.id.le_pay_safe_binding_phone_layout));
        safe.get().findViewById(R.id.le_pay_safe_binding_phone_layout).performClick();
        BindingPhoneActivity bind = next(BindingPhoneActivity.class);
        assertEquals("完成", text(bind, R.id.le_binding_phone_next_button));

        // Empty phone is checked before empty code, and both toasts are shown without a request,
        // so they are asserted at once.
        bind.findViewById(R.id.le_binding_phone_next_button).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.le_binding_phone_phone_edit, "13900000002");
        bind.findViewById(R.id.le_binding_phone_next_button).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        String code = code(bind, R.id.le_binding_phone_verify_code_btn, "13900000002");
        // Right after sending, the button is disabled and counting from 60; the configuration
        // change must leave that state as it is.
        bind.onConfigurationChanged(bind.getResources().getConfiguration());
        TextView send = bind.findViewById(R.id.le_binding_phone_verify_code_btn);
        assertFalse(send.isEnabled());
        assertEquals("重新发送(60)", send.getText().toString());
        type(bind, R.id.le_binding_phone_verify_code_edit, "wrong");
        bind.findViewById(R.id.le_binding_phone_next_button).performClick();
        toast("验证码错误");
        // Idling the main looper 61 seconds, one past the 60-second countdown, must re-enable the
        // button, restore its label and leave no observer on the SMS inbox.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(shadowOf(bind.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());

        type(bind, R.id.le_binding_phone_verify_code_edit, code);
        bind.findViewById(R.id.le_binding_phone_next_button).performClick();
        waitFor(bind::isFinishing);
        safe.pause().resume();
        waitFor(() -> "13900000002".equals(row(safe.get(), R.id.le_pay_safe_binding_phone_layout)));
    }

    @Test
    public void payPasswordIsSetThenVerifiedThroughTheBoundPhone() throws Exception {
        // User 10003 starts with a bound phone and no pay password.
        ActivityController<LePaySafeActivity> safe = open(LePaySafeActivity.class, "10003");
        waitFor(() -> "13900000003".equals(row(safe.get(), R.id.le_pay_safe_binding_phone_layout)));
        assertEquals("未设置", row(safe.get(), R.id.le_pay_safe_pay_password_layout));
        safe.get().findViewById(R.id.le_pay_safe_pay_password_layout).performClick();
        setPassword(next(SetPasswordActivity.class), "135790");
        assertEquals("135790", account("10003").get("payPassword").getAsString());
        safe.pause().resume();
        // Once a password exists the set row is hidden and the edit row shown in its place.
        waitFor(() -> safe.get().findViewById(R.id.le_pay_safe_edit_password_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, safe.get().findViewById(R.id.le_pay_safe_pay_password_layout).getVisibility());

        safe.get().findViewById(R.id.le_pay_safe_edit_password_layout).performClick();
        // Editing opens the bound-phone check for a result, with VERIFY_TYPE 2.
        Intent request = shadowOf(safe.get()).getNextStartedActivityForResult().intent;
        assertEquals(2, request.getIntExtra("VERIFY_TYPE", -1));
        VerifyBoundPhoneActivity closed = Robolectric.buildActivity(VerifyBoundPhoneActivity.class, request).setup().get();
        closed.findViewById(R.id.le_main_view_action_bar_close).performClick();
        // Started activities are cleared first so the null check only sees what feeding back the
        // closed screen's result starts; it must start nothing.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(safe.get()).receiveResult(request, shadowOf(closed).getResultCode(), null);
        assertNull(shadowOf(app).getNextStartedActivity());
        VerifyBoundPhoneActivity verify = Robolectric.buildActivity(VerifyBoundPhoneActivity.class, request).setup().get();
        assertEquals("13900000003", text(verify, R.id.le_unbind_phone_phone_text));
        type(verify, R.id.le_unbind_phone_verify_code_edit, code(verify, R.id.le_unbind_phone_verify_code_btn, "13900000003"));
        assertEquals("验证码已发送至绑定的手机", text(verify, R.id.le_unbind_verify_info));
        verify.findViewById(R.id.le_unbind_phone_next_button).performClick();
        waitFor(verify::isFinishing);
        assertEquals(VerifyBoundPhoneActivity.RESULT_CODE_VERIFY_SUCCESS, shadowOf(verify).getResultCode());
        // Only the success result code moves the flow on to the old-password check.
        shadowOf(safe.get()).receiveResult(request, VerifyBoundPhoneActivity.RESULT_CODE_VERIFY_SUCCESS, null);

        VerifyPasswordActivity check = next(VerifyPasswordActivity.class);
        // A wrong old password is refused with a toast and the screen stays, so the right one can
        // be entered on the same screen.
        enter(check, R.id.le_verify_password_next_button, "111111");
        toast("支付密码错误");
        enter(check, R.id.le_verify_password_next_button, "135790");
        waitFor(check::isFinishing);
        setPassword(next(SetPasswordActivity.class), "246810");
        assertEquals("246810", account("10003").get("payPassword").getAsString());
    }

    /**
     * Five digits must leave the next button disabled and six enable it, so every password given
     * here must be six digits long.
     */
    private void enter(Activity screen, int next, String password) {
        EditText field = screen.findViewById(R.id.grid_password_view);
        field.setText(password.substring(0, 5));
        assertFalse(screen.findViewById(next).isEnabled());
        field.setText(password);
        assertTrue(screen.findViewById(next).isEnabled());
        screen.findViewById(next).performClick();
    }

    private void setPassword(SetPasswordActivity set, String password) throws InterruptedException {
        // The set screen is expected to be finishing by the time the success toast has shown.
        enter(set, R.id.le_set_password_next_button, password);
        toast("支付密码设置成功");
        assertTrue(set.isFinishing());
    }

    @Test
    public void payReminderSwitchIsSavedAndGoesBackWhenTheRequestFails() throws Exception {
        LePaySafeActivity safe = open(LePaySafeActivity.class, "10001").get();
        waitFor(() -> "13800000000".equals(row(safe, R.id.le_pay_safe_binding_phone_layout)));
        View onOff = safe.findViewById(R.id.le_item_view_switch_view);
        boolean was = account("10001").get("isSmsAlert").getAsInt() == 1;
        onOff.performClick();
        waitFor(() -> account("10001").get("isSmsAlert").getAsInt() == (was ? 0 : 1));

        // A second screen reads the switch back from the server; its private isOpen must end
        // opposite to the old value.
        LePaySafeActivity again = open(LePaySafeActivity.class, "10001").get();
        View readBack = again.findViewById(R.id.le_item_view_switch_view);
        waitFor(() -> ReflectionHelpers.<Boolean>getField(readBack, "isOpen") != was);
        // With the host down, the click flips isOpen to was straight away, and after the network
        // error toast it must return to the opposite value; the finally brings the host back even
        // if an assertion fails.
        server.setDown("coin.sdk.shop.example", true);
        try {
            readBack.performClick();
            assertEquals(was, ReflectionHelpers.<Boolean>getField(readBack, "isOpen"));
            toast(app.getString(R.string.sdk_net_error));
            assertEquals(!was, ReflectionHelpers.<Boolean>getField(readBack, "isOpen"));
        } finally {
            server.setDown("coin.sdk.shop.example", false);
        }
    }

    @Test
    public void bankCardsAreListedUnboundAfterTheConfirmOrNoneShown() throws Exception {
        BankCardActivity cards = open(BankCardActivity.class, "10001").get();
        ListView list = cards.findViewById(R.id.le_sdk_binding_bank_card_list_view);
        // The list has no rows to count until the cards arrive on a real thread, so rows is
        // checked for null first.
        waitFor(() -> rows(list) != null && rows(list).getCount() == 2);
        View first = rows(list).getView(0, null, list);
        assertEquals("工商银行", text(first, R.id.le_sdk_bank_card_name));
        assertEquals("储蓄卡", text(first, R.id.le_sdk_bank_card_type));
        // Only the last four digits are shown, after a leading space.
        assertEquals(" 2233", text(first, R.id.le_sdk_bank_card_number));

        first.findViewById(R.id.le_sdk_bank_card_unbind_btn).performClick();
        // The confirm dialog's left button confirms the unbind; the first card goes and the second
        // one is then the only row.
        ShadowDialog.getLatestDialog().findViewById(R.id.le_sdk_confirm_left_button).performClick();
        toast("解绑成功");
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("招商银行", text(rows(list).getView(0, null, list), R.id.le_sdk_bank_card_name));

        // User 10002 has no cards, so the error text is shown instead of a list.
        BankCardActivity none = open(BankCardActivity.class, "10002").get();
        waitFor(() -> none.findViewById(R.id.le_bank_card_error_txt).getVisibility() == View.VISIBLE);
        assertEquals("暂无绑定的银行卡", text(none, R.id.le_bank_card_error_txt));
    }
}
