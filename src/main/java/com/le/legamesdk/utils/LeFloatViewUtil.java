/*
 * Shows, moves and removes floating views through the system WindowManager, keeping a list of
 * every view it added so later calls can tell whether a view is already on screen. One shared
 * instance is built from the first Context passed to getInstance and keeps that context; later
 * contexts are ignored until close() drops the instance. addBulletinView builds the banner layout
 * and then either updates or adds the view, and removeView takes a view off screen and out of the
 * list.
 */
package com.le.legamesdk.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.le.tools.utils.LeUIUtils;

import java.util.ArrayList;

public class LeFloatViewUtil {

	private static LeFloatViewUtil leFloatViewUtil;

	private WindowManager windowManager;

	private Context context;

	private LeFloatViewUtil(Context context) {
		this.context = context;
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		if (showViews == null) {
			showViews = new ArrayList<View>();
		}
	}

	public static synchronized LeFloatViewUtil getInstance(Context context) {
		if (leFloatViewUtil == null) {
			leFloatViewUtil = new LeFloatViewUtil(context);
		}
		return leFloatViewUtil;
	}

	/**
	 * Views currently added to the window manager, matched by reference rather than by equals.
	 */
	private ArrayList<View> showViews = new ArrayList<View>();

	public boolean addBulletinView(View showView) {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		// The width is the screen width less a 40dp conversion, and the banner is centred
		// horizontally; for example, a 1080 px screen less a converted 120 px leaves 960 px.
		wmParams.width = context.getResources().getDisplayMetrics().widthPixels - LeUIUtils.dipToPx(context, 40);
		wmParams.height = LeUIUtils.dipToPx(context, 66);
		wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		wmParams.x = 0;
		wmParams.y = LeUIUtils.dipToPx(context, 130);

		// A view that is already tracked only gets its layout refreshed and the method returns
		// true; a new view is added and the method returns false.
		if (showViews != null && showViews.size() > 0) {
			for (View view : showViews) {
				if (view == showView) {
					updateView(view, wmParams);
					return true;
				}
			}
		}
		addView(showView, wmParams);
		return false;
	}

	public void addView(View showView, WindowManager.LayoutParams params) {
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		if (showViews == null) {
			showViews = new ArrayList<View>();
		}
		showViews.add(showView);
		windowManager.addView(showView, params);
	}

	/**
	 * Returns false for a view not tracked here, and such a view is left on screen.
	 */
	public boolean removeView(View removeView) {
		if (showViews != null && showViews.size() > 0) {
			for (View view : showViews) {
				if (removeView == view && windowManager != null) {
					windowManager.removeView(removeView);
					showViews.remove(view);
					return true;
				}
			}
		}
		return false;
	}

	public boolean updateView(View updateView, WindowManager.LayoutParams params) {
		if (showViews != null && showViews.size() > 0) {
			for (View view : showViews) {
				if (updateView == view && windowManager != null) {
					windowManager.updateViewLayout(view, params);
					return true;
				}
			}
		}
		return false;
	}

	public void close() {
		if (showViews != null) {
			showViews.clear();
		}
		showViews = null;
		windowManager = null;
		context = null;
		leFloatViewUtil = null;
	}
}
