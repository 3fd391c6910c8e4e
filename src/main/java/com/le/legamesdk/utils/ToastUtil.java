/*
 * Static helpers that show a message as a standard short or long toast, from text or from a string
 * resource, as a top sliding toast, or as a two-line toast in the middle of the screen.
 */
package com.le.legamesdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.le.legamesdk.widget.CustomMiddleToast;
import com.le.legamesdk.widget.LeTopSlideToastHelper;

public class ToastUtil {

	/**
	 * Only this text variant skips the toast when the context is null.
	 */
	public static void showToast(Context activity, String info) {
		if (activity != null) {
			Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToastLong(Context activity, String info) {
		Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context activity, int resId) {
		Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context activity, int resId) {
		Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
	}

	public static void showTopToast(Context context, String content) {
		LeTopSlideToastHelper toast = LeTopSlideToastHelper.getToastHelper(context, 3500, content, null, null, null, null);
		if (toast != null) {
			toast.show();
		}
	}

	/**
	 * Reuses the single shared CustomMiddleToast, which builds a fresh toast on each call.
	 */
	public static void showMiddleToast(Context context, String content1, String content2) {
		CustomMiddleToast middleToast = CustomMiddleToast.createToastConfig();
		if (middleToast != null) {
			middleToast.ToastShow(context, content1, content2);
		}
	}

}
