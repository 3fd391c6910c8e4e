/*
 * Registers an AndroidBridge on a WebView under the JavaScript name lepay_sdk, so page script can
 * call onPayEnd with a string. That string is passed to observers through the static
 * PayObservable. Each new bridge replaces payobservable, so observers must be added after
 * addJavascriptInterface returns.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Observable;

public class AndroidBridge {

    /*** sdk和webview交互的桥梁 */
	private static final String INTERFACE_NAME = "lepay_sdk";
	WebView webView;
	Context context;
	/**
	 * Shared by every bridge instance and overwritten by each constructor call, so observers added
	 * to an earlier instance stop receiving results.
	 */
	public static PayObservable payobservable;
	/**
	 * 私有的构造方法
	 * 
	 * @param webView
	 */
	private AndroidBridge(WebView webView) {
		this.webView = webView;
		this.context=webView.getContext();
		payobservable = new  PayObservable();
	}

	/**
	 * 将本类对象作为交互的桥梁加入webview中。
	 * 
	 */
	public static AndroidBridge addJavascriptInterface(WebView webView) {
		if (null != webView) {
			AndroidBridge mJavascriptInterface = new AndroidBridge(webView);
			webView.addJavascriptInterface(mJavascriptInterface,
					INTERFACE_NAME);
			return mJavascriptInterface;
		}
		// A null WebView registers nothing and returns null, so callers must check the result
		// before using it.
		return null;
	}

	@JavascriptInterface
	public void onPayEnd(final String payEnd) {
		payobservable.onPayEnd(payEnd);
	}
	
	/**
	 *   继承 Observable，定义刷新方法
	 */
	public class PayObservable extends Observable{
		/**
		 * 支付结果方法  call from javascript  
		 * @param payEnd
		 */
		public void onPayEnd(String payEnd) {
			// Observable.notifyObservers delivers only when the changed flag is set, so setChanged
			// must come first; the flag is cleared after delivery.
			setChanged();
			notifyObservers(payEnd);
		}
		
	}
	
}
