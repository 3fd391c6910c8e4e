/*
 * Shows a web page, taken from the "title" and "url" intent extras, in an embedded WebView under a
 * toolbar with close, back, forward and refresh controls. The WebViewClient keeps links inside
 * this view and re-syncs the back and forward buttons with the WebView history whenever a page
 * starts or history changes. The chrome client replaces the toolbar title with the page's own
 * title once it arrives. The hardware back key walks the WebView history first and finishes the
 * activity only when none is left.
 */
package com.le.legamesdk.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.StringUtil;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

public class ActionDetailWebActivity extends Activity {
	private LeLogUtil log = LeLogUtil.getInstance("ActionDetailWebActivity");
	private WebView mActionWebView;
	private View mClose, mBack, mForward, mRefresh;
	private String title;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WebView and toolbar ids looked up in setupActionDetailView must all exist in this
		// layout, since findViewById results are used without null checks.
		setContentView(ResourceUtil.getLayoutResource(this, "le_oauth_le_other_account"));
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		log.i("---onCreate---" + "title = " + title + " url" + url);
		setupActionDetailView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history before closing, so the activity finishes only from
		// the first page loaded.
		if (mActionWebView.canGoBack()) {
			mActionWebView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * The client callbacks read mBack and mForward, which are only assigned further down; this
	 * relies on those callbacks arriving on the UI thread after this method has returned.
	 */
	private void setupActionDetailView() {
		LinearLayout toolbarLayout = (LinearLayout) findViewById(ResourceUtil.getIdResource(this, "btnBar"));
		// The toolbar row is made visible explicitly here, so the layout may keep it hidden by
		// default.
		toolbarLayout.setVisibility(View.VISIBLE);
		mActionWebView = (WebView) findViewById(ResourceUtil.getIdResource(this, "other_accoint_webview"));
		final TextView titletext = (TextView) findViewById(ResourceUtil.getIdResource(this, "titleText"));
		// With an empty or missing title extra, the layout's own text stays until the page reports
		// its title.
		if (!TextUtils.isEmpty(title)) {
			titletext.setText(title);
		}
		mActionWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titletext.setText(view.getTitle());
			}
		});
		mActionWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL that passes the non-null check is loaded in this same view and reported
				// as handled, so links never leave the activity; otherwise false lets the WebView
				// deal with it.
				if (StringUtil.isNotNull(url)) {
					view.loadUrl(url);
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				// Re-reading canGoBack and canGoForward here keeps the arrows correct after back,
				// forward and reload, not just after new page loads.
				mBack.setEnabled(mActionWebView.canGoBack());
				mForward.setEnabled(mActionWebView.canGoForward());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mBack.setEnabled(mActionWebView.canGoBack());
				mForward.setEnabled(mActionWebView.canGoForward());
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, so such a page is never shown.
				handler.cancel();
			}
		});
		WebSettings settings = mActionWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// A cached copy is used whenever one exists, even if stale; refresh forces a reload.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setSupportZoom(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		if (StringUtil.isNotNull(url)) {
			mActionWebView.loadUrl(url);
		}
		mClose = findViewById(ResourceUtil.getIdResource(this, "backIcon"));
		mBack = findViewById(ResourceUtil.getIdResource(this, "back"));
		mForward = findViewById(ResourceUtil.getIdResource(this, "forward"));
		mRefresh = findViewById(ResourceUtil.getIdResource(this, "refresh"));
		// Both arrows start disabled until the first history callback enables them.
		mBack.setEnabled(false);
		mForward.setEnabled(false);
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionDetailWebActivity.this.finish();
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionWebView.canGoBack()) {
					mActionWebView.goBack();
				}
			}
		});
		mForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionWebView.canGoForward()) {
					mActionWebView.goForward();
				}
			}
		});
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActionWebView.reload();
			}
		});
	}
}
