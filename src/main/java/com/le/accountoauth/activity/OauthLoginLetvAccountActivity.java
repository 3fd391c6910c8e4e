/*
 * Shows a WebView sign-in page for an OAuth authorization flow and turns the redirect carrying the
 * authorization code into a start of the loading screen. The URL comes from the intent, or
 * getLoadUrl builds an authorize request from the SDK's app id and scope. MyWebViewClient hands
 * sms: and tel: links to other apps and schedules a delayed close after a password reset. Its
 * onPageFinished extracts the code, but while the activity is paused it parks the code in
 * pausedCode for onResume. onPause records network status so onStart reloads when connectivity
 * changed meanwhile. Back walks web history, then reports a cancel in web-only mode.
 */
package com.le.accountoauth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.request.RequestUtil;
import com.le.accountoauth.statistical.LoginType;
import com.le.accountoauth.utils.AccountLoginUtil;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * @Description  乐网登陆界面
 */
public class OauthLoginLetvAccountActivity extends Activity {

    private Context mContext;
    private WebView otherAccountView;
    private View mBack, mRefresh, mForward, mBtnBar;
    /**
     * Counts redirects already handled, so the code is extracted and forwarded at most once.
     */
    private int mGetgetAccessToken = 0;
    /**
     * Set in onPause and cleared in onResume. onPageFinished checks it before starting another
     * activity.
     */
    private boolean isPaused;
    /** A code the page gave while paused; the loading screen starts with it on resume. */
    private String pausedCode;


    public static final String URL = "URL";
    public static final String IS_ONLY_WEB_LOGIN = "IS_ONLY_WEB_LOGIN";
    /**
     * Passed to setResult just before finishing once a code has been handed to the loading screen.
     */
    public static final int RESULT_CODE = 1;
    private LeLogUtil log=LeLogUtil.getInstance("OauthLoginLetvAccountActivity");
    private LeAccountOauthSDK accountOauthSDK = LeAccountOauthSDK.getInstance();
    private String url;
    /**
     * When true, leaving with no web history left reports a login cancel to the SDK callback.
     */
    private boolean isOnlyWebLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = this.getIntent();
        url = intent.getStringExtra(URL);
        isOnlyWebLogin = intent.getBooleanExtra(IS_ONLY_WEB_LOGIN, false);
        setContentView(ResourceUtil.getLayoutResource(this, "le_oauth_le_other_account"));
        setupView();
    }

    private void setupView() {
        otherAccountView = (WebView) findViewById(ResourceUtil.getIdResource(this, "other_accoint_webview"));
        View backView = findViewById(ResourceUtil.getIdResource(this, "backIcon"));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backEvent();
            }
        });
        TextView titleTxt = (TextView) findViewById(ResourceUtil.getIdResource(this, "titleText"));
        titleTxt.setText(getString(ResourceUtil.getStringResource(this, "le_oauth_login_le_account")));
        otherAccountView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        otherAccountView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = otherAccountView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String userAgent = webSettings.getUserAgentString();
        // Appends a client marker to the default user agent, which every page this view loads can
        // see.
        userAgent += " letv.client ";
        webSettings.setUserAgentString(userAgent);
        webSettings.setBuiltInZoomControls(true);//显示放大缩小 controler
        //Android5.0上webview不加载https页面中的http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Without an intent URL, the view falls back to the authorize request built by getLoadUrl.
        if (TextUtils.isEmpty(url)) {
            url = getLoadUrl();
        }
        otherAccountView.loadUrl(url);
        mBtnBar = findViewById(ResourceUtil.getIdResource(this, "btnBar"));
        // The toolbar starts hidden. onPageFinished and the layout listener below show it later.
        mBtnBar.setVisibility(View.GONE);
        mForward = findViewById(ResourceUtil.getIdResource(this, "forward"));
        mBack = findViewById(ResourceUtil.getIdResource(this, "back"));
        mRefresh = findViewById(ResourceUtil.getIdResource(this, "refresh"));
        mForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otherAccountView.canGoForward()) {
                    otherAccountView.goForward();
                }
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressEvent();
            }
        });
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OauthLoginLetvAccountActivity.this.refreshPressEvent();
            }
        });
     /* 监听系统输入法的弹出，影藏工具条*/
        final View rootView = findViewById(ResourceUtil.getIdResource(this, "rootLayout"));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The gap between the window root and this layout is taken as the keyboard height.
                // For example, a 1920 root with a 1200 layout gives 720, over 100, so the toolbar
                // hides.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    mBtnBar.setVisibility(View.GONE);
                } else {
                    mBtnBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The toolbar back button only moves through history and does not close the screen.
     */
    private void backPressEvent() {
        if (otherAccountView.canGoBack()) {
            otherAccountView.goBack();
        }
    }

    private void refreshPressEvent() {
        otherAccountView.reload();
    }

    /**
     * Shared by the title back icon and the system back key, so both behave the same.
     */
    private void backEvent() {
        if (otherAccountView.canGoBack()) {
            backPressEvent();
        } else {
            if (isOnlyWebLogin && accountOauthSDK.getCallback() != null) {
                accountOauthSDK.getCallback().onLoginCancel(LoginType.WEB_LOGIN);
            }
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        backEvent();
    }

    private String getLoadUrl() {
        // Requests a mobile page with forced login, an empty state and a code response. The
        // redirect target is the default page that onPageFinished watches for.
        StringBuilder buffer = new StringBuilder("https://sso.le.com/oauthopen/authorize?");
        buffer.append("display=mobile");
        buffer.append("&client_id=" + accountOauthSDK.getAppId());
        buffer.append("&force_login=1");
        buffer.append("&state=");
        buffer.append("&response_type=code");
        buffer.append("&scope=" + accountOauthSDK.getAppScope());
        buffer.append("&redirect_uri=https://sso.le.com/oauth_default.html");
        return buffer.toString();
    }

    final class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            log.i("%s:%s","shouldOverrideUrlLoading url",url);

            if (url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + url.substring(url.indexOf(":")+1)));
                intent.putExtra("sms_body", "");
                startActivity(intent);
                return true;
            }
            if (url.startsWith("tel:")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + url.substring(url.indexOf(":") + 1)));
                startActivity(intent);
                return true;
            }
            if (url.startsWith("http://sso.le.com/")) {

            }
            // Clearing any pending runnable before posting means repeated hits give a single
            // close, two seconds after the last one.
            if (url.equals("http://sso.le.com/user/appResetPwd?is_success=1")) {
                Log.i("LetvSDK", "http://sso.le.com/user/appResetPwd?is_success=1----");
                delayHandler.removeCallbacks(delayRunnable);
                delayHandler.postDelayed(delayRunnable, 2000);
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            log.i("%s:%s","onPageStarted url:",url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            log.i("%s:%s","onPageFinished url:",url);
            if (url.startsWith("https://sso.le.com/oauth_default.html?") && mGetgetAccessToken == 0) {
                mGetgetAccessToken++;
                // Takes everything after the first '=' as the code. For example, "?code=abc"
                // yields "abc".
                String code = url.substring(url.indexOf("=") + 1, url.length());
                log.i("%s:%s","onPageFinished code:",code);
                // Starting the loading screen is deferred while paused. onResume picks up
                // pausedCode instead.
                if (!isPaused) {
                    AccountLoginUtil.startLoadingActivity(OauthLoginLetvAccountActivity.this, code, null, LoginType.WEB_LOGIN);
                    setResult(RESULT_CODE);
                    finish();
                } else {
                    pausedCode = code;
                }
            } else if (url.startsWith("http://sso.le.com/oauth/qqcallback?")) {
                Toast.makeText(mContext, ResourceUtil.getStringResource(mContext, "le_oauth_login_error"), Toast.LENGTH_LONG).show();
            }
            // Any finished page shows the toolbar again, even if no keyboard change fired the
            // layout listener.
            if (mBtnBar.getVisibility() == View.GONE) {
                mBtnBar.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // A certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Compares against the status saved in onPause. Because mPauseCon starts true, the first
        // start reloads only if there is no network.
        boolean isCon = RequestUtil.isNetworkConnected(mContext);
        if (isCon != mPauseCon) {
            refreshPressEvent();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Network status saved in onPause, read by onStart.
     */
    private boolean mPauseCon = true;

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // A code parked while paused is forwarded now, with the same result and finish as the
        // unpaused path.
        if (pausedCode != null) {
            AccountLoginUtil.startLoadingActivity(this, pausedCode, null, LoginType.WEB_LOGIN);
            setResult(RESULT_CODE);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        mPauseCon = RequestUtil.isNetworkConnected(mContext);
    }


    Handler delayHandler = new Handler();
    /**
     * Posted after a password reset. It drops any other pending copies of itself, then closes the
     * activity.
     */
    Runnable delayRunnable = new Runnable() {

        @Override
        public void run() {
            delayHandler.removeCallbacks(delayRunnable);
            finish();
        }

    };

}
