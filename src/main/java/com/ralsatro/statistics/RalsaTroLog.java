/*
 * Writes messages to the Android log under one tag, and only while LPAgent.DEBUG is true.
 */
package com.ralsatro.statistics;

import android.util.Log;

class RalsaTroLog
{
	private static String TAG = "LPAgent";

	static void e(String msg) {
		if(LPAgent.DEBUG) {
			Log.e(TAG, msg);
		}
	}

	static void d(String msg) {
		if(LPAgent.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	static void w(String msg) {
		if(LPAgent.DEBUG) {
			Log.w(TAG, msg);
		}
	}

	static void i(String msg) {
		if(LPAgent.DEBUG) {
			Log.i(TAG, msg);
		}
	}

	static void v(String msg) {
		if(LPAgent.DEBUG) {
			Log.v(TAG, msg);
		}
	}
}
