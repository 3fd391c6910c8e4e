/*
 * Full-screen confirmation dialog with an optional title and two buttons; each button reports its
 * click to the listener and then dismisses the dialog.
 */
package com.le.legamesdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

public class LeConfirmDialog extends Dialog {
	/**
	 * A button text left empty keeps whatever text the inflated layout defines, while an empty
	 * title hides the title view entirely instead of leaving a blank line.
	 */
	public LeConfirmDialog(Context context, String titleText, String leftText, String rightText, final LeConfirmListener listener) {
		super(context, ResourceUtil.getStyleResource(context, "DialogFullscreen"));
		View layout = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context, "le_sdk_confirm_dialog_layout"), null);
		TextView titleTextView = (TextView) layout.findViewById(ResourceUtil.getIdResource(context, "le_sdk_confirm_title"));
		if (!TextUtils.isEmpty(titleText)) {
			titleTextView.setText(titleText);
		} else {
			titleTextView.setVisibility(View.GONE);
		}
		Button leftButton = (Button) layout.findViewById(ResourceUtil.getIdResource(context, "le_sdk_confirm_left_button"));
		if (!TextUtils.isEmpty(leftText)) {
			leftButton.setText(leftText);
		}
		Button rightButton = (Button) layout.findViewById(ResourceUtil.getIdResource(context, "le_sdk_confirm_right_button"));
		if (!TextUtils.isEmpty(rightText)) {
			rightButton.setText(rightText);
		}
		// The listener runs while the dialog is still showing, and dismissal follows; with a null
		// listener the button only closes the dialog.
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLeftButtonClick();
				}
				if (isShowing()) {
					dismiss();
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRightButtonClick();
				}
				if (isShowing()) {
					dismiss();
				}
			}
		});
		// The layout fills the window given by the DialogFullscreen style and is added after both
		// click listeners are attached.
		addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	// Back key is ignored; the dialog closes only through its buttons.
	@Override
	public void onBackPressed() {
	}

	/**
	 * Callbacks for the two buttons; which one means confirm depends on the texts the caller
	 * passes.
	 */
	public interface LeConfirmListener {
		void onLeftButtonClick();

		void onRightButtonClick();
	}
}
