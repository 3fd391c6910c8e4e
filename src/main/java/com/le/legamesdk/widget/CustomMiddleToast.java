/*
 * Shows a long toast with two text lines, inflated from a layout named by string, through a single
 * lazily created instance.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.utils.ResourceUtil;

public class CustomMiddleToast {
	private Toast toast;
	private static CustomMiddleToast toastCommom;

	private CustomMiddleToast() {
	}

	public static CustomMiddleToast createToastConfig() {
		if (toastCommom == null) {
			toastCommom = new CustomMiddleToast();
		}
		return toastCommom;
	}

	public void ToastShow(Context context, String tvString1, String tvString2) {
		// 自定义toast格式布局
		View layout = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context, "sdk_toast_middle_layout"), null);
		// 显示自定义的文本信息, 通过setText()
		TextView text1 = (TextView) layout.findViewById(ResourceUtil.getIdResource(context, "text1"));
		text1.setText(tvString1);
		TextView text2 = (TextView) layout.findViewById(ResourceUtil.getIdResource(context, "text2"));
		text2.setText(tvString2);

		// A new Toast is built on every call and replaces the stored one, so earlier toasts are
		// not cancelled here.
		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		// Per Toast.setMargin, the vertical margin is a fraction of the container size, so -0.25
		// shifts the toast by a quarter of it.
		toast.setMargin(0, (float) -0.25);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

}
