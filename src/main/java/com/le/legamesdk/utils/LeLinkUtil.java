/*
 * Turns a link into an activity start: both openBrowser forms reach open, which drops the call
 * when the context or URL is missing, builds either a view intent or an in-app page intent with
 * url and title extras, and starts it.
 */
package com.le.legamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.le.legamesdk.activity.notice.ActionDetailWebActivity;
import com.le.legamesdk.datamodel.DetailDataModel;
import com.letv.lepaysdk.utils.StringUtil;

/**
 * Opens a link: open type "outer" in the device's browser, any other in the in-app page
 * ActionDetailWebActivity.
 */
public class LeLinkUtil {

	public static void openBrowser(Context context, DetailDataModel model) {
		if (model != null) {
			// A null model does nothing; otherwise its title goes to the in-app page.
			open(context, model.getUrlLink(), model.getOpenType(), model.getTitle());
		}
	}

	public static void openBrowser(Context context, String url, String openType) {
		// No title here, so the in-app page gets a null title extra.
		open(context, url, openType, null);
	}

	private static void open(Context context, String url, String openType, String title) {
		if (context == null || StringUtil.isEmptyString(url)) {
			return;
		}
		Intent intent;
		// An exact, case-sensitive match: "Outer" or null take the in-app branch.
		if ("outer".equals(openType)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else {
			intent = new Intent(context, ActionDetailWebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
		}
		// Callers may hand in the application context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
