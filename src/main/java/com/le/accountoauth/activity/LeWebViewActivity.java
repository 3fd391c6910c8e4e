/*
 * Shows a LeWebView that loads the URL passed in the launching intent and, when the intent flags
 * an OAuth login, watches finished pages for the redirect that carries an authorization code.
 * Intent extras decide which bars are shown. The callback registered in onCreate handles page
 * finishes, titles, link clicks, file choosers and close requests. When the redirect arrives, the
 * code after the first '=' goes to the loading screen and this activity closes. File picks run
 * through onShowFileChooserForNative and onActivityResult, which share uploadMessage. Back steps
 * through web history before reporting a cancel to the SDK callback.
 */
package com.le.accountoauth.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.statistical.LoginType;
import com.le.accountoauth.utils.AccountLoginUtil;
import com.le.tools.utils.LeLogUtil;
import com.le.tools.utils.LeTimer;
import com.le.accountoauth.utils.LeWebView;
import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * @Description 乐网登陆界面
 */
public class LeWebViewActivity extends Activity {

    /**
     * Intent extra keys read in onCreate. A missing boolean extra reads as false, so by default
     * both bars show and OAuth handling is off.
     */
    public static final String URL = "URL";
    public static final String IS_HIDDEN_TOOL_BAR = "IS_HIDDEN_TOOL_BAR";
    public static final String IS_HIDDEN_TITLE_BAR = "IS_HIDDEN_TITLE_BAR";
    public static final String IS_OAUTH_LOGIN = "IS_OAUTH_LOGIN";
    public static final int OAUTH_LOGIN_RESULT_CODE = 1;
    /**
     * Counts redirects already handled, so the code goes to the loading screen at most once even
     * if the redirect page finishes again.
     */
    private int getOauthAccessTokenCount = 0;
    private LeWebView webView;
    /**
     * Taken from IS_OAUTH_LOGIN. It gates redirect detection, link interception and the cancel
     * report in onBackPressed.
     */
    private boolean isOauthLogin;
    private LeLogUtil logUtil = LeLogUtil.getInstance("LeWebViewActivity");
    private LeAccountOauthSDK accountOauthSDK = LeAccountOauthSDK.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "le_oauth_activity_web_view"));
        Intent intent = this.getIntent();
        final String url = intent.getStringExtra(URL);
        boolean isHiddenToolBar = intent.getBooleanExtra(IS_HIDDEN_TOOL_BAR, false);
        boolean isHiddenTitleBar = intent.getBooleanExtra(IS_HIDDEN_TITLE_BAR, false);
        isOauthLogin = intent.getBooleanExtra(IS_OAUTH_LOGIN, false);
        webView = (LeWebView) findViewById(ResourceUtil.getIdResource(this, "le_webView_webView"));
        RelativeLayout backLayout = (RelativeLayout) findViewById(ResourceUtil.getIdResource(this, "le_webView_backIcon"));
        final TextView titleTextView = (TextView) findViewById(ResourceUtil.getIdResource(this, "le_webView_titleText"));
        RelativeLayout goBackLayout = (RelativeLayout) findViewById(ResourceUtil.getIdResource(this, "le_webView_goBack"));
        RelativeLayout goForwardLayout = (RelativeLayout) findViewById(ResourceUtil.getIdResource(this, "le_webView_goForward"));
        RelativeLayout refreshLayout = (RelativeLayout) findViewById(ResourceUtil.getIdResource(this, "le_webView_refresh"));
        View blackLine = findViewById(ResourceUtil.getIdResource(this, "le_webView_line_black"));
        LinearLayout toolBarLayout = (LinearLayout) findViewById(ResourceUtil.getIdResource(this, "le_webView_toolBar"));
        RelativeLayout titleBarLayout = (RelativeLayout) findViewById(ResourceUtil.getIdResource(this, "le_webView_titleBar"));
        titleBarLayout.setVisibility(isHiddenTitleBar ? View.GONE : View.VISIBLE);
        // The divider follows the toolbar flag, so the two disappear together.
        blackLine.setVisibility(isHiddenToolBar ? View.GONE : View.VISIBLE);
        toolBarLayout.setVisibility(isHiddenToolBar ? View.GONE : View.VISIBLE);
        webView.setLeWebViewCallback(new LeWebView.LeWebViewCallBack() {
            @Override
            public void onResultType(WebView webView, LeWebView.LeWebViewResultType resultType, Object obj) {
                switch (resultType) {
                    case onPageFinished:
                        // For page finishes, obj carries the finished URL. An empty URL, or
                        // non-OAuth mode, skips all redirect handling.
                        if (LeWebViewActivity.this.isOauthLogin && !TextUtils.isEmpty(obj.toString())) {
                            String url = obj.toString();
                            logUtil.i("onPageFinished url:%s", url);
                            if (url.startsWith("https://sso.oauth.example/oauth_default.html?") && getOauthAccessTokenCount == 0) {
                                getOauthAccessTokenCount++;
                                // Everything after the first '=' is taken as the code. For
                                // example, a URL ending "?code=abc" yields "abc".
                                String code = url.substring(url.indexOf("=") + 1, url.length());
                                logUtil.i("onPageFinished code:%s", code);
                                // Broadcasts FINISH_ACTIVITY_ACTION to any receivers registered
                                // for it before the loading screen starts.
                                Intent intent = new Intent("FINISH_ACTIVITY_ACTION");
                                sendBroadcast(intent);
                                AccountLoginUtil.startLoadingActivity(LeWebViewActivity.this, code, null, LoginType.WEB_LOGIN);
                                finish();
                            } else if (url.startsWith("http://sso.le.com/oauth/qqcallback?")) {
                                Toast.makeText(LeWebViewActivity.this, ResourceUtil.getStringResource(LeWebViewActivity.this, "le_oauth_login_error"), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case onReceivedTitle:
                        // An empty title leaves the previous text in place.
                        if (!TextUtils.isEmpty(obj.toString())) {
                            titleTextView.setText(obj.toString());
                        }
                        break;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Interception applies only in OAuth mode. Otherwise the method returns false and
                // the web view loads every link itself.
                if (LeWebViewActivity.this.isOauthLogin) {
                    logUtil.i("%s:%s", "shouldOverrideUrlLoading url", url);


                    // The part after the first colon becomes an smsto: target with an empty body.
                    // Returning true stops the web view from trying to load the sms: URL.
                    if (url.startsWith("sms:")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + url.substring(url.indexOf(":")+1)));
                        intent.putExtra("sms_body", "");
                        startActivity(intent);
                        return true;
                    }
                    // The number opens in the dialer rather than being called. Returning true
                    // keeps the web view off the tel: URL.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + url.substring(url.indexOf(":") + 1)));
                        startActivity(intent);
                        return true;
                    }
                    if (url.startsWith("http://sso.le.com/")) {

                    }
                    // On this exact success URL the activity finishes two seconds later, while
                    // returning false lets the page itself still load.
                    if (url.equals("http://sso.le.com/user/appResetPwd?is_success=1")) {
                        logUtil.i("http://sso.le.com/user/appResetPwd?is_success=1");
                        new LeTimer(new LeTimer.LeTimerCallBack() {
                            @Override
                            public void handleTimerCallBack(Object obj, LeTimer timer) {
                                finish();
                            }
                        }, 0).After(2000);
                    }

                }
                return false;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the web view that filePathCallback will be answered, which
                // onActivityResult does.
                onShowFileChooserForNative(filePathCallback);
                return true;
            }

            @Override
            public void onCloseApp(WebView webView) {
                finish();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        goBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        goForwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload only when a start URL was given, since nothing was loaded otherwise.
                if (!TextUtils.isEmpty(url)) {
                    webView.reload();
                }
            }
        });

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }


    /**
     * Pending web file-chooser callback, set by onShowFileChooserForNative and cleared after
     * onActivityResult answers it once.
     */
    private ValueCallback<Uri[]> uploadMessage;
    private final static int FILE_CHOOSER_RESULT_CODE = 1;

    private void onShowFileChooserForNative(ValueCallback<Uri[]> uploadMsg) {
        uploadMessage = uploadMsg;
        // Only openable image content is offered, wrapped in a system chooser.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage)
                return;
            // A cancelled pick or a result without data counts as no file. The callback then gets
            // an empty array rather than being left unanswered.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (result != null) {
                uploadMessage.onReceiveValue(new Uri[]{result});
            } else {
                uploadMessage.onReceiveValue(new Uri[]{});
            }
            uploadMessage = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after destroy keeps a repeated onDestroy from destroying the view
        // twice.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks web history first. Only with no page left does it report a cancel, in OAuth
        // mode with a registered callback, and close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (isOauthLogin && accountOauthSDK != null && accountOauthSDK.getCallback() != null) {
                accountOauthSDK.getCallback().onLoginCancel(LoginType.WEB_LOGIN);
            }
            this.finish();
        }
    }
}
