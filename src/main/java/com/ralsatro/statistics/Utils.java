package com.ralsatro.statistics;

import android.content.Context;

import com.letv.lepaysdk.utils.MD5Util;
import com.letv.lepaysdk.utils.NetworkUtils;

/**
 * Helpers of the statistics agent: network state, the time of an event and the session id hash.
 */
class Utils {

	static boolean hasInternet(Context context) {
		return NetworkUtils.isNetworkAvaialble(context);
	}

	/**
	 * Unix time in seconds, as the text stored with each event.
	 */
	static String getTime() {
		// Whole seconds, truncated. For example, 1234567890999 ms gives "1234567890".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 32 lower-case hex digits of the MD5 of the UTF-8 text (MD5Util), "" if it cannot be made.
	 */
	static String md5(String str) {
		try {
			return MD5Util.MD5(str);
		} catch (Exception e) {
			// Callers get "" instead of an exception, so an empty hash marks one that could not be
			// made.
			return "";
		}
	}
}
