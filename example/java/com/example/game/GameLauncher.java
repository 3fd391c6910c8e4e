/*
 * The start: runs the example game under Robolectric with the stand-in servers up, plays it as a
 * player would (start-up notice and update offer, login on the sign-in page, the floating button
 * and the user center, a purchase, change account, exit), builds each activity that Android would
 * start, and prints what each screen and toast shows. Run: mvn -Pexample test (see README).
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.le.legamesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.StatisticsRoutes;

/**
 * The runner executes play() as a JUnit test inside Robolectric's simulated Android, where
 * activities are built by hand and the main looper only moves when idled.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    /**
     * Index of the next toast not yet printed. print() advances it, so each toast is printed once,
     * under the first screen line written after it appeared.
     */
    private int toasts;

    @Test
    public void play() throws Exception {
        // frames wait for the clock: the loading screen's dot wave never ends while it is open
        ShadowChoreographer.setPaused(true);
        // Started before the activity is built, because setup() runs onCreate, which inits the SDK
        // and lets it make requests at once.
        StandInServer.start();
        // setup() takes the game through create, start and resume, the same order Android would
        // use.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        print("游戏", game);
        // the notice, then the update offer on top of it
        waitFor(() -> started() != null && started().getComponent().getClassName().endsWith("AutoUpdateActivity"));
        // Started activities come off the list newest first: the update offer is taken now, and
        // the notice beneath it comes next.
        Activity update = next();
        next().findViewById(R.id.close_button).performClick();
        update.findViewById(R.id.auto_update_next_say_btn).performClick();

        say("点击 登录");
        game.login.performClick();
        Activity page = next();
        WebView web = page.findViewById(R.id.le_webView_webView);
        String url = shadowOf(web).getLastLoadedUrl();
        say("登录页 " + url);
        // the player signs in on the page; the page answers with the redirect that carries the code
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // With redirects not followed, the Location header holds the redirect target that carries
        // the code. It is handed to onPageFinished as if the WebView had loaded it, because
        // Robolectric's WebView loads no pages.
        connection.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().onPageFinished(web, connection.getHeaderField("Location"));
        // The redirect makes the SDK start another activity. Building it lets the login finish and
        // reach the game's callback.
        next();
        // The prefix matches success, failure and cancel alike, since all three texts begin with
        // it, so the wait ends on any outcome.
        waitFor(() -> text(game.result).startsWith("登录"));
        print("游戏", game);
        // The game's onPause and onResume run, and through them the SDK's, before the floating
        // button is looked up among the window's views.
        controller.pause().resume();
        View button = overlay(R.id.floating_imageView).findViewById(R.id.floating_imageView);
        // Prints the name of the drawable resource the button's background was made from.
        say("悬浮按钮：" + game.getResources().getResourceEntryName(shadowOf(button.getBackground()).getCreatedFromResId()));

        say("点击 悬浮按钮");
        long t = SystemClock.uptimeMillis();
        // DOWN and UP land on the same point 50 ms apart, so the button sees a tap, not a drag.
        // The 400 ms idle then runs the work it posts with a delay.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Not printed here, because the screen is only complete once its user info has arrived; it
        // is printed after the wait below.
        Activity home = next(false);
        // the balance shows "0.00" until the user-info request answers
        waitFor(() -> ReflectionHelpers.getField(home, "userInfo") != null);
        print("LeSDKMainActivity", home);
        home.onBackPressed();

        say("点击 购买钻石礼包");
        game.pay.performClick();
        Activity cashier = next(false);
        // The cashier counts as loaded once the pay channel description has any text.
        waitFor(() -> text(cashier.findViewById(R.id.lepay_paychannel_item_desc)).length() > 0);
        print("CashierAcitivity", cashier);
        say("选择 乐币支付，输入支付密码 123456");
        ((ViewGroup) cashier.findViewById(R.id.lepay_cashier_paytype_list)).getChildAt(0).performClick();
        // The cashier starts the password screen for a result, so its intent is taken from the
        // cashier's own record of started activities.
        Activity password = build(shadowOf(cashier).getNextStartedActivityForResult().intent, true);
        // Clearing the application's list keeps a later next() from building the password screen a
        // second time.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Six key presses, one per digit of the password. Each id is found by name at run time
        // from "pay_keyboard_" plus the word as it stands.
        for (String key : new String[]{"one", "two", "three", "four", "five", "sex"}) {
            password.findViewById(game.getResources().getIdentifier("pay_keyboard_" + key, "id", game.getPackageName())).performClick();
        }
        // The latest dialog counts only once it is showing and holds lepay_tv_ok, so an earlier
        // dialog without that button is not mistaken for the status.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lepay_tv_ok) != null);
        Dialog status = ShadowDialog.getLatestDialog();
        print("支付状态", status.getWindow().getDecorView());
        status.findViewById(R.id.lepay_tv_ok).performClick();
        // Matches the "支付结果：" text set by the pay callback, whatever the status.
        waitFor(() -> text(game.result).startsWith("支付"));
        print("游戏", game);

        say("点击 切换账号");
        game.change.performClick();
        Activity accounts = next();
        ((ViewGroup) accounts.findViewById(R.id.le_oauth_account_list)).getChildAt(0).performClick();
        next();
        waitFor(() -> text(game.result).startsWith("登录"));
        print("游戏", game);

        say("点击 退出游戏");
        game.exit.performClick();
        Activity exit = next(false);
        // The exit screen is ready once its go_to_detail text differs from the default
        // sdk_notice_detail string.
        waitFor(() -> !text(exit.findViewById(R.id.go_to_detail)).equals(exit.getString(R.string.sdk_notice_detail)));
        print("ExitDialogActivity", exit);
        exit.findViewById(R.id.close_button).performClick();
        print("游戏", game);
        // The run ends once an uploaded statistics batch holds the sdk_end event.
        waitFor(() -> events().contains("sdk_end"));
        say("统计服务收到：" + events());
    }

    private Activity next() throws Exception {
        return next(true);
    }

    /** Builds the activity the game or SDK started last, as Android would, and prints it now or later. */
    private Activity next(boolean print) throws Exception {
        // Waits up to the 15 s limit of waitFor for something to be started, then takes the newest
        // started intent.
        waitFor(() -> started() != null);
        return build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), print);
    }

    private Activity build(Intent intent, boolean print) throws Exception {
        // The class named in the intent is loaded by name. Building it with that intent lets its
        // extras reach onCreate, and idling runs what onCreate posted.
        Class<? extends Activity> type = getClass().getClassLoader().loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (print) {
            print(type.getSimpleName(), activity);
        }
        return activity;
    }

    /**
     * Peeks without removing, so waitFor can poll it any number of times and next() still finds
     * the intent.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private void print(String title, Activity activity) {
        print(title, activity.getWindow().getDecorView());
    }

    /** One line per screen: the texts it shows, then any toast shown since the last line. */
    private void print(String title, View root) {
        StringBuilder line = new StringBuilder();
        texts(root, line);
        System.out.println("[" + title + "]" + line);
        // The shown-toasts list grows over the whole run; the loop starts at the saved index, so
        // toasts printed earlier are skipped.
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            StringBuilder toast = new StringBuilder();
            Toast t = shown.get(toasts);
            // A toast with a custom view prints the texts in that view. A plain text toast has no
            // view, so its text is read by reflection from its shadow.
            if (t.getView() != null) {
                texts(t.getView(), toast);
            } else {
                toast.append(" | ").append((CharSequence) ReflectionHelpers.getField(Shadow.extract(t), "text"));
            }
            System.out.println("  (提示)" + toast);
        }
    }

    private static void texts(View view, StringBuilder line) {
        // A view that is invisible or gone is skipped along with all its children, so hidden texts
        // never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text(view).length() > 0) {
            // Line breaks become spaces so each screen stays on one output line.
            line.append(" | ").append(text(view).replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }

    private static String text(View view) {
        // A missing view gives an empty string, so waits can poll views that do not exist yet.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static void say(String line) {
        System.out.println("> " + line);
    }

    private static View overlay(int id) {
        // Looks through every view added to the window manager, such as the floating button, and
        // returns the first one that holds the id.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService("window"))).getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        throw new AssertionError("no overlay");
    }

    /**
     * Event ids are joined by single spaces in upload order. For example, uploads with events [a]
     * and [b, c] give "a b c".
     */
    private static String events() {
        StringBuilder ids = new StringBuilder();
        for (com.google.gson.JsonObject upload : StatisticsRoutes.uploads()) {
            for (com.google.gson.JsonElement event : upload.getAsJsonArray("events")) {
                ids.append(ids.length() == 0 ? "" : " ").append(event.getAsJsonObject().get("defineid").getAsString());
            }
        }
        return ids.toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round checks the condition and then the 15 s wall-clock limit. It moves the main
        // looper 20 ms of simulated time, then sleeps 20 ms so request threads can run. That
        // allows at most about 750 rounds.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game stopped waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
