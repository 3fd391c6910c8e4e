package com.ralsatro.statistics;

import android.content.Context;

import com.letv.lepaysdk.utils.NetworkUtils;

import java.security.MessageDigest;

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
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 32 lower-case hex digits of the MD5 of the UTF-8 text.
	 */
	static String md5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
