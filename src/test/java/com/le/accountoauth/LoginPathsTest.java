/*
 * Drives the account login SDK under Robolectric against StandInServer, checking each login path:
 * web sign-in, a stored account, quick login by SMS, the system account agent and account
 * switching. Each test calls loginAccount or changeAccount from a blank host activity and takes
 * the started screens in order with Screens.next. It then feeds those screens page loads, activity
 * results or server events, and pumps the main looper with runUntil until the callback records a
 * line. The server's call log is read to count requests such as token refreshes and quick-login
 * checks.
 */
package com.le.accountoauth;

import static com.le.legamesdk.Screens.next;
import static com.le.legamesdk.Screens.storeAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.le.accountoauth.activity.AccountManagerActivity;
import com.le.accountoauth.activity.FastLoginActivity;
import com.le.accountoauth.activity.LeLoadingActivity;
import com.le.accountoauth.activity.LeWebViewActivity;
import com.le.accountoauth.activity.OauthLoginLetvAccountActivity;
import com.le.accountoauth.statistical.LoginType;
import com.le.accountoauth.utils.AccountLoginUtil;
import com.le.accountoauth.utils.AccountManagerUtil;
import com.le.accountoauth.utils.LeErrorCode;
import com.le.accountoauth.utils.LeUserInfo;
import com.le.accountoauth.utils.Record;
import com.le.accountoauth.widget.LeMainViewParentForOA;
import com.letv.lepaysdk.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AccountRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginPathsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback adds exactly one line, so comparing the whole list checks both the outcome and
     * that no second callback fired.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Names handed to the statistics callback, in the order the SDK reports them.
     */
    private final List<String> events = new ArrayList<>();
    private final LeAccountOauthSDK sdk = LeAccountOauthSDK.getInstance();
    private StandInServer server;
    /**
     * Set by onLoginSuccess, so it holds the last user logged in during the test.
     */
    private LeUserInfo user;
    private Activity game;

    private final LeAccountOauthSDK.LeAccountOauthCallback callback = new LeAccountOauthSDK.LeAccountOauthCallback() {
        public void onLoginSuccess(LeUserInfo info, LoginType type) {
            user = info;
            results.add("success " + type.name());
        }

        public void onLoginFailure(int code, String msg, LoginType type) {
            results.add("failure " + code + " " + msg + " " + type.name());
        }

        public void onLoginCancel(LoginType type) {
            results.add("cancel " + type.name());
        }

        // Account changes are not recorded, since no test here asserts on them.
        public void onLeEcoPhoneAccountChanged(int code, boolean changed) {
        }
    };

    @Before
    public void setUp() {
        // frames wait for the clock: the loading screen's dot wave never ends while it is open
        ShadowChoreographer.setPaused(true);
        // Started anew for each test; its call log is read later to count requests by path.
        server = StandInServer.start();
        LeAccountOauthSDK.init(app, "100001", "a1b2c3d4e5f6", "user_basic_show");
        sdk.setLeStatisticalCallBack(events::add);
        // A plain Activity plays the game that calls the SDK.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void webLoginExchangesTheCodeAndBackCancels() throws Exception {
        // With no stored account and no agent activity registered, login opens the web sign-in
        // page.
        sdk.loginAccount(game, callback);
        LeWebViewActivity page = next(LeWebViewActivity.class);
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        // Only the endpoint is checked, not the query the SDK builds.
        assertTrue(url, url.startsWith("https://sso.oauth.example/oauthopen/authorize?"));
        // Fetching the loaded URL yields the redirect that carries a code. Reporting that redirect
        // as a finished page is how the web view passes the code on to loading.
        shadowOf(webView(page)).getWebViewClient().onPageFinished(webView(page), authorize(url));
        next(LeLoadingActivity.class);
        // The code exchange answers on another thread, so the looper is pumped until a callback
        // arrives.
        runUntil(() -> !results.isEmpty());
        assertEquals("[success WEB_LOGIN]", results.toString());
        assertEquals("测试玩家 10001 token-10001 https://sso.oauth.example/avatar/10001_200.png",
                user.getUserName() + " " + user.getUserId() + " " + user.getAccessToken() + " " + user.getAvatarUrl_200());
        // A successful web login also stores the account on the device.
        assertEquals("10001", AccountManagerUtil.getInstance().getAllAccount(app).get(0).uid);

        results.clear();
        // A stored account would send the next login down the cached path, so it is removed to
        // reach the web page again.
        AccountManagerUtil.getInstance().removeAllAccount(app);
        sdk.loginAccount(game, callback);
        // Back on the web page cancels at once, with no looper pumping needed.
        next(LeWebViewActivity.class).onBackPressed();
        assertEquals("[cancel WEB_LOGIN]", results.toString());
    }

    @Test
    public void aCodeTheServerRejectsFailsWithItsTextUnlessBackCancelledFirst() {
        sdk.loginAccount(game, callback);
        LeWebViewActivity page = next(LeWebViewActivity.class);
        // A code the server does not accept.
        shadowOf(webView(page)).getWebViewClient().onPageFinished(webView(page), "https://sso.oauth.example/oauth_default.html?code=forged");
        next(LeLoadingActivity.class);
        runUntil(() -> !results.isEmpty());
        // The failure carries code -2 together with the text LeErrorCode holds for it.
        assertEquals("[failure -2 " + LeErrorCode.getInstance().getErrorMsg(-2) + " WEB_LOGIN]", results.toString());

        results.clear();
        // the code exchange is held until the player has pressed back on the loading screen
        List<Runnable> held = new ArrayList<>();
        // From here on, each AsyncTask is queued in held instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        sdk.loginAccount(game, callback);
        page = next(LeWebViewActivity.class);
        shadowOf(webView(page)).getWebViewClient().onPageFinished(webView(page), "https://sso.oauth.example/oauth_default.html?code=forged");
        next(LeLoadingActivity.class).onBackPressed();
        // Running the queued work only after back lets the rejection arrive after the player has
        // left.
        held.forEach(Runnable::run);
        // This gives a late failure time to reach the callback. Only the cancel may be recorded,
        // so a second line would fail the check.
        runFor(1000);
        assertEquals("[cancel WEB_LOGIN]", results.toString());
    }

    @Test
    public void storedAccountLogsInAndAnExpiredTokenIsRefreshed() {
        // A stored account whose token the server accepts logs in with no screen but loading.
        storeAccount("10001", "token-10001", "name-10001", 1);
        sdk.loginAccount(game, callback);
        next(LeLoadingActivity.class);
        runUntil(() -> !results.isEmpty());
        assertEquals("[success CACHE_LOGIN]", results.toString());

        results.clear();
        // Counted beforehand, so refreshes made earlier in the test do not affect the check below.
        int refreshes = server.calls("/oauthopen/refreshtoken").size();
        // A stored token the server treats as expired must cost exactly one refresh call.
        storeAccount("10001", "token-expired", "name-10001", 2);
        sdk.loginAccount(game, callback);
        next(LeLoadingActivity.class);
        runUntil(() -> !results.isEmpty());
        assertEquals("[success CACHE_LOGIN]", results.toString());
        assertEquals(refreshes + 1, server.calls("/oauthopen/refreshtoken").size());
        // The refreshed token is given to the game and also written over the stored account's
        // token.
        assertTrue(user.getAccessToken().startsWith("token-10001-"));
        assertEquals(user.getAccessToken(), AccountManagerUtil.getInstance().getAllAccount(app).get(0).accessToken);
    }

    @Test
    public void quickLoginSendsTheKeyOnTheSimAndGetsTheCode() {
        FastLoginActivity fast = startQuickLogin();
        // startQuickLogin registered the SIM as subscription 3, so the SMS is looked for on that
        // subscription's manager.
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(3));
        runUntil(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("10690000000000000", sms.getLastSentTextMessageParams().getDestinationAddress());
        // This reports the sent text as arrived from the SIM's number, which lets the server
        // confirm the quick login.
        AccountRoutes.smsArrived(server, "13800000000", sms.getLastSentTextMessageParams().getText());
        // The quick login screen itself starts loading, so the next start is awaited on its
        // shadow.
        runUntil(() -> shadowOf(fast).peekNextStartedActivity() != null);
        next(LeLoadingActivity.class);
        runUntil(() -> !results.isEmpty());
        assertEquals("[success FAST_LOGIN]", results.toString());
        assertEquals("10001", user.getUserId());
    }

    @Test
    public void quickLoginTimeoutReportsAndOpensTheWebPage() {
        FastLoginActivity fast = startQuickLogin();
        // No SMS is confirmed here, so the quick login must give up by itself. runUntil allows up
        // to 20 s of looper time for that.
        runUntil(() -> shadowOf(fast).peekNextStartedActivity() != null);
        next(LeWebViewActivity.class);
        // The failure goes only to statistics, and the login callback stays silent while the web
        // page opens.
        assertEquals("[FAST_LOGIN, FAST_LOGIN_FAILURE]", events.toString());
        assertTrue(results.isEmpty());
    }

    @Test
    public void quickLoginPausedStartsLoadingOnResumeOrLetsTheUserRetry() {
        FastLoginActivity fast = startQuickLogin();
        // Paused before the SMS arrives, so the confirmation lands on a paused screen.
        new Instrumentation().callActivityOnPause(fast);
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(3));
        runUntil(() -> sms.getLastSentTextMessageParams() != null);
        AccountRoutes.smsArrived(server, "13800000000", sms.getLastSentTextMessageParams().getText());
        Button button = fast.findViewById(id("le_fast_login_now_btn"));
        // Confirmation while paused re-enables the button; the resume below then leads on to
        // loading.
        runUntil(button::isEnabled);
        new Instrumentation().callActivityOnResume(fast);
        next(LeLoadingActivity.class);
        runUntil(() -> !results.isEmpty());
        assertEquals("[success FAST_LOGIN]", results.toString());

        // The first quick login stored an account, which would otherwise route the next login
        // elsewhere.
        AccountManagerUtil.getInstance().removeAllAccount(app);
        FastLoginActivity other = startQuickLogin();
        new Instrumentation().callActivityOnPause(other);
        int checks = server.calls("/oauthapp/checkQuickLogin").size();
        // Waits for eleven more quick-login checks with no SMS confirmed, then a further second so
        // that anything the page still does happens before it resumes.
        runUntil(() -> server.calls("/oauthapp/checkQuickLogin").size() == checks + 11);
        runFor(1000);
        new Instrumentation().callActivityOnResume(other);
        button = other.findViewById(id("le_fast_login_now_btn"));
        // After the checks end while the page is paused, resuming offers the button again, enabled
        // and showing the log-in-now string.
        assertTrue(button.isEnabled());
        assertEquals(other.getString(ResourceUtil.getStringResource(app, "le_oauth_fast_login_login_immediately")), button.getText());
    }

    @Test
    public void leAccountPageBlocksMixedContentAndKeepsACodeGivenWhilePaused() {
        // The page is built directly, not reached through the SDK.
        ActivityController<OauthLoginLetvAccountActivity> page = Robolectric.buildActivity(OauthLoginLetvAccountActivity.class).setup();
        WebView web = page.get().findViewById(id("other_accoint_webview"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        page.pause();
        // A code reported while the page is paused must still be acted on once it resumes.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://sso.le.com/oauth_default.html?code=code-0");
        page.resume();
        LeLoadingActivity loading = next(LeLoadingActivity.class);
        assertEquals("code-0", loading.getIntent().getStringExtra(LeLoadingActivity.LE_LOADING_DATA_CODE));
        // its code is answered in this test, not in the next one, whose callback it would reach
        runUntil(loading::isFinishing);
    }

    @Test
    public void aDownloadNoAppOpensDoesNotCrashThePage() {
        sdk.loginAccount(game, callback);
        WebView web = webView(next(LeWebViewActivity.class));
        // From here Robolectric throws when a started activity has no match. The test therefore
        // passes only if the page copes with nothing being able to open the download.
        shadowOf(app).checkActivities(true);
        // A scheme and file that no registered activity handles.
        shadowOf(web).getDownloadListener().onDownloadStart("ftp://files.example/game.apk", "", "", "application/octet-stream", 1);
    }

    @Test
    public void removingTheLastAccountLeavesNoLogin() {
        storeAccount("10001", "token-10001", "name-10001", 1);
        // Removes the only stored account.
        AccountManagerUtil.getInstance().removeAccount(app, Record.build("10001"));
        assertFalse(AccountManagerUtil.getInstance().isLogin(app));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theQuickLoginBoxIsShortenedByItsMarginInPixels() {
        RelativeLayout root = new RelativeLayout(game);
        LeMainViewParentForOA box = new LeMainViewParentForOA(game, null);
        root.addView(box);
        game.setContentView(root);
        // The expected height is the screen width minus the margin in pixels, truncated. For
        // instance, a 640-pixel width and a 30.5-pixel margin give 640 - 30 = 610.
        int expected = game.getResources().getDisplayMetrics().widthPixels
                - (int) game.getResources().getDimension(ResourceUtil.getDimenResource(app, "le_sdk_main_view_margin"));
        box.refreshView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(expected, box.getLayoutParams().height);
        // Shrinking the params to 1×1 shows that refreshDrawable sets the height again rather than
        // keeping the current one.
        box.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
        box.refreshDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(expected, box.getLayoutParams().height);
    }

    @Test
    public void systemAccountResultLogsInOrCancels() throws Exception {
        ComponentName agent = new ComponentName("com.letv.android.agent", "com.letv.android.agent.GuideActivity");
        // With the agent's activity registered, login goes through AccountManagerActivity, which
        // asks the agent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(agent);
        sdk.loginAccount(game, callback);
        AccountManagerActivity bridge = next(AccountManagerActivity.class);
        // The bridge starts the agent for a result, and the test answers that request by hand.
        Intent request = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals(agent, request.getComponent());
        // With redirect_uri set to agent, the Location header is "agent?code=..." and cutting off
        // that prefix leaves the bare code.
        String code = authorize("https://sso.oauth.example/oauthopen/authorize?redirect_uri=agent").substring("agent?code=".length());
        shadowOf(bridge).receiveResult(request, AccountLoginUtil.ACCOUNT_OAUTH, new Intent().putExtra(AccountLoginUtil.AUTH_CODE, code));
        next(LeLoadingActivity.class);
        runUntil(() -> !results.isEmpty());
        assertEquals("[success EUI_LOGIN]", results.toString());

        results.clear();
        sdk.loginAccount(game, callback);
        bridge = next(AccountManagerActivity.class);
        request = shadowOf(bridge).getNextStartedActivityForResult().intent;
        // A cancel result needs no server and is reported at once.
        shadowOf(bridge).receiveResult(request, AccountLoginUtil.ACCOUNT_OAUTH_CANCEL, null);
        assertEquals("[cancel EUI_LOGIN]", results.toString());
    }

    @Test
    public void changeAccountListsPicksRemovesAndOffersAnother() {
        storeAccount("10001", "token-10001", "name-10001", 1);
        storeAccount("10002", "token-10002", "name-10002", 2);
        sdk.changeAccount(game, callback);
        AccountManagerActivity manager = next(AccountManagerActivity.class);
        LinearLayout rows = manager.findViewById(id("le_oauth_account_list"));
        assertEquals(2, rows.getChildCount());
        // Deleting row 1 leaves account 10002 stored, which shows that row 1 held 10001 and that
        // 10002 is listed first.
        rows.getChildAt(1).findViewById(id("le_oauth_account_delete")).performClick();
        assertEquals(1, rows.getChildCount());
        assertEquals("10002", AccountManagerUtil.getInstance().getAllAccount(app).get(0).uid);
        assertEquals(1, AccountManagerUtil.getInstance().getAllAccount(app).size());
        // Tapping the remaining row logs in with that account's stored token.
        rows.getChildAt(0).performClick();
        next(LeLoadingActivity.class);
        runUntil(() -> !results.isEmpty());
        assertEquals("[success CACHE_LOGIN]", results.toString());
        assertEquals("第二玩家 10002", user.getUserName() + " " + user.getUserId());

        sdk.changeAccount(game, callback);
        manager = next(AccountManagerActivity.class);
        // Choosing another account leads to the web sign-in page.
        manager.findViewById(id("le_oauth_account_other")).performClick();
        next(LeWebViewActivity.class);
    }

    /**
     * Gives the device one active SIM (id 3, slot 0, with a number) so that login opens quick
     * login, then presses the log-in-now button, which starts the SMS step.
     */
    private FastLoginActivity startQuickLogin() {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder()
                .setId(3).setSimSlotIndex(0).setNumber("13800000000").buildSubscriptionInfo());
        sdk.loginAccount(game, callback);
        FastLoginActivity fast = next(FastLoginActivity.class);
        fast.findViewById(id("le_fast_login_now_btn")).performClick();
        return fast;
    }

    private int id(String name) {
        return ResourceUtil.getIdResource(app, name);
    }

    private WebView webView(Activity page) {
        return page.findViewById(id("le_webView_webView"));
    }

    /** What the sign-in page answers: the redirect with a code. */
    private static String authorize(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        // Redirects are not followed, so the Location header comes back exactly as the server sent
        // it. Reading the header is what sends the request.
        return connection.getHeaderField("Location");
    }

    /** Runs the main looper this long, for an answer that must have no effect. */
    private static void runFor(long millis) {
        // Tied to wall time: 1000 ms of real time advances the looper about 2000 ms.
        long end = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() > end);
    }

    /** HTTP answers on real threads while the main looper's clock runs at twice real time. */
    private static void runUntil(BooleanSupplier done) {
        // Runs at most 400 rounds of a 25 ms sleep and a 50 ms looper step, which is up to 10 s of
        // real time and 20 s of looper time. It stops as soon as the condition holds.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }
}
