/*
 * Wraps the platform WebView so that page start and finish, load errors, titles, progress, URL
 * overrides, file choosers and a "closeApp" console signal all reach one optional
 * LeWebViewCallBack, and so that downloads go to the system DownloadManager or, failing that, to
 * an outside app. All setup happens in onFinishInflate, so the clients, settings, download
 * listener and user agent are installed only when the view is inflated from XML. The callback
 * field is read each time an event fires, so setLeWebViewCallback may be called before or after
 * inflation. With no callback set, events are only logged.
 */
package com.le.accountoauth.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * define webview
 *
 */
public class LeWebView extends WebView {

    /**
     * Logger tagged "LeWebView"; every use below checks it for null first.
     */
    private LeLogUtil logUtil = LeLogUtil.getInstance("LeWebView");

    /**
     * The single receiver for all forwarded events; each set call replaces it, and null means
     * events are only logged.
     */
    private LeWebViewCallBack callBack;

    /**
     * Constructor for views built in code: onFinishInflate is not called on this path, so none of
     * the client, settings or download setup below runs.
     */
    public LeWebView(Context context) {
        super(context);
    }

    /**
     * Constructor used by XML inflation; the inflater later calls onFinishInflate, which installs
     * everything below.
     */
    public LeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * set callback
     *
     * @param callback
     */
    public void setLeWebViewCallback(LeWebViewCallBack callback) {
        callBack = callback;
    }

    /**
     * Runs after XML inflation and installs both clients, the settings, the download listener and
     * the user agent; any client set before this point is replaced.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        // Handles the page lifecycle: each handler logs, then passes the callback a
        // LeWebViewResultType together with the URL or the error description as useInfo.
        setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {

                if (logUtil != null) logUtil.i("onPageStarted-----url:%s", url);

                if (callBack != null) {
                    callBack.onResultType(webView, LeWebViewResultType.onPageStarted, url);
                }
            }

            public void onPageFinished(WebView webView, String url) {

                if (logUtil != null) logUtil.i("onPageFinished-----url:%s", url);

                if (callBack != null) callBack.onResultType(webView, LeWebViewResultType.onPageFinished, url);
            }

            // Any certificate error cancels the load, and no callback call is made, so the page
            // stops with only a log entry.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();

                if (logUtil != null) logUtil.e("onReceivedSslError----url:%s", view.getUrl());
            }

            // Only the description string reaches the callback as useInfo; errorCode and
            // failingUrl go to the log alone.
            @Override public void onReceivedError(WebView view, int errorCode, String description,
                                                  String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (callBack != null) {
                    callBack.onResultType(view, LeWebViewResultType.onReceivedError, description);
                }

                if (logUtil != null) {
                    logUtil.e("onReceivedError------errorCode:%d,description:%s,failingUrl:%s",
                            errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (logUtil != null) logUtil.i("shouldOverrideUrlLoading-----url:%s", url);

                // The callback decides first: returning true stops the WebView from loading the
                // URL, so the host must handle it.
                if (callBack != null && callBack.shouldOverrideUrlLoading(LeWebView.this, url)) return true;

                // Otherwise the default WebViewClient behaviour applies, and the WebView loads the
                // URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Set a WebChromeClient.
        setWebChromeClient(new WebChromeClient() {
            // The page title is forwarded as useInfo with type onReceivedTitle.
            public void onReceivedTitle(WebView view, String title) {

                if (logUtil != null) logUtil.i("onPageFinished-----title:%s", title);

                if (callBack != null) {
                    callBack.onResultType(view, LeWebViewResultType.onReceivedTitle, title);
                }
            }

            @Override public void onProgressChanged(WebView view, int newProgress) {
                if (callBack != null) {
                    // newProgress, a value from 0 to 100, is autoboxed to an Integer for useInfo;
                    // progress is not logged.
                    callBack.onResultType(view, LeWebViewResultType.onProgressChanged, newProgress);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {

                if (logUtil != null) logUtil.i("onShowFileChooser");

                // Returning true means the callback now owns filePathCallback and must invoke it;
                // otherwise the default returns false and the platform shows no chooser.
                if (callBack != null && callBack.onShowFileChooser(webView, filePathCallback,
                        fileChooserParams)) return true;

                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                if (logUtil != null) logUtil.i("onConsoleMessage:%s", consoleMessage.message());

                // A page requests closing by logging exactly "closeApp" to the console, for
                // example console.log("closeApp"); any other text, such as "closeApp " with a
                // trailing space, is ignored.
                if (callBack != null && consoleMessage != null
                        && "closeApp".equals(consoleMessage.message())) {
                    callBack.onCloseApp(LeWebView.this);
                }

                // The message is still handed to the default handling even when it was the close
                // signal.
                return super.onConsoleMessage(consoleMessage);
            }

            @Override public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            // Only logs the alert; the default handling still shows the dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                if (logUtil != null) logUtil.i("onJsAlert:%s/%s", url, result.toString());
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Settings are applied after the clients on every inflation; the zoom settings together
        // allow pinch zoom with no on-screen zoom buttons.
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);          //支持js
        webSettings.setSupportZoom(true);          //支持缩放
        webSettings.setLoadWithOverviewMode(true);       //自适应屏幕
        webSettings.setUseWideViewPort(true);       //设置此属性，可任意比例缩放
        webSettings.setBuiltInZoomControls(true);       //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false);
        // Lets scripts call window.open without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // No onCreateWindow is given, so a link or script opening a new window loads in this view.
        webSettings.setSupportMultipleWindows(false);

        // Every download the page starts goes through LeWebViewDownLoadListener below.
        setDownloadListener(new LeWebViewDownLoadListener());

        // Extends the platform's default user agent instead of replacing it; the spaces keep the
        // added tag apart from neighbouring tokens.
        String ua = webSettings.getUserAgentString() + " letv.client ";
        webSettings.setUserAgentString(ua);

        // Mixed content mode exists only from API 21; compatibility mode lets some insecure
        // sub-resources such as images load on HTTPS pages while blocking others such as scripts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * 下载监听器
     */
    private class LeWebViewDownLoadListener implements DownloadListener {

        /**
         * Only the URL is used; userAgent, contentDisposition, mimetype and contentLength are
         * ignored.
         */
        @Override
        public void onDownloadStart(
                String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength
        ) {

            boolean isExistDownloadManager = false;
            // getField never returns null and throws NoSuchFieldException when the field is
            // missing, so the flag becomes true exactly when Context declares DOWNLOAD_SERVICE.
            try {
                //反射，判断DownloadManager是否存在得到DownloadManager
                if (Context.class.getField("DOWNLOAD_SERVICE") != null) {
                    isExistDownloadManager = true;
                }
            } catch (NoSuchFieldException e) {
                isExistDownloadManager = false;
            }
            if (!isExistDownloadManager) {
                downloadForSystemBrowser(url);
            } else {
                DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(
                        Context.DOWNLOAD_SERVICE
                );
                DownloadManager.Request request = null;
                // The Request constructor throws IllegalArgumentException for schemes other than
                // http and https, for example an ftp URL; the general catch then leaves request
                // null, and finally falls back to the browser.
                try {
                    request = new DownloadManager.Request(Uri.parse(url));
                    //反射，判断DownloadManager.Request是否存在setNotificationVisibility方法
                    if (request.getClass()
                            .getMethod("setNotificationVisibility", int.class) != null) {
                        //网络情况下通知栏显示下载进度，下载完成后隐藏
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    }
                } catch (NoSuchMethodException e) {

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // request is null only when the constructor failed; if the notification-method
                    // lookup threw, the request is still queued, just without the visibility
                    // setting.
                    if (request == null) {
                        downloadForSystemBrowser(url);
                    } else {
                        // After queuing, a toast whose text is looked up by resource name tells
                        // the user the download began.
                        downloadManager.enqueue(request);
                        Toast.makeText(getContext(), ResourceUtil.getStringResource(getContext(),
                                "le_oauth_webView_download_text"), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * start system browser to download the file
     *
     * @param url
     */
    private void downloadForSystemBrowser(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for its scheme, usually a browser,
        // which then performs the download.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because getContext() may not be an Activity, and starting an activity
        // from any other context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no installed app opens this url's scheme; the download is not started
            e.printStackTrace();
        }
    }

    /**
     * Web View Result Type
     */
    public enum LeWebViewResultType {
        /**
         * A loading page start
         */
        onPageStarted,
        /**
         * A loading page finished
         */
        onPageFinished,
        /**
         * A loading page error
         */
        onReceivedError,
        /**
         * Get Web Page Title
         */
        onReceivedTitle,
        /**
         * Loading page progress change
         */
        onProgressChanged
    }

    /**
     * Define callback method to refresh view
     *
     *
     */
    public interface LeWebViewCallBack {
        /**
         * WebView will callback
         *
         * @param webView
         * @param webViewResultType
         * @param useInfo
         */
        void onResultType(WebView webView, LeWebViewResultType webViewResultType, Object useInfo);

        /**
         * js will close app
         *
         * @param webView current web
         */
        void onCloseApp(WebView webView);

        /**
         * 是否在WebView拦截一个url加载。
         *
         * @param webView
         * @param url：要加载的网址
         * @return 如果WebChromeClient实现自己处理URL，则为 true，否则为false 。 返回true表示主机应用程序负责加载URL
         */
        boolean shouldOverrideUrlLoading(WebView webView, String url);

        /**
         * 声明处理HTML文件输入（& lt; input type="file" /&gt; ）元素。
         *
         * @param webView
         * @param filePathCallback
         * @param fileChooserParams
         * @return 如果由回调自己处理文件选择，则为 true，否则为false
         */
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams);
    }
}
