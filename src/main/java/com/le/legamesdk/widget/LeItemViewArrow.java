/*
 * Settings-style row whose inflated child views are filled by init: an optional top divider, a
 * title, an answer text and an arrow icon, with one click listener for the whole row. How the
 * answer is placed and coloured depends on the arrow flag.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.le.tools.utils.LeUIUtils;

public class LeItemViewArrow extends RelativeLayout {

	public LeItemViewArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An empty title or answer hides that view instead of showing blank text.
	 */
	public void init(String title, String answer, boolean showArrow, boolean isTopView, View.OnClickListener listener) {
		Context context = getContext();
		TextView titleTextView = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_item_view_arrow_title"));
		TextView answerTextView = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_item_view_arrow_answer"));
		ImageView arrowIcon = (ImageView) findViewById(ResourceUtil.getIdResource(context, "le_item_view_arrow_icon"));

		View topView = findViewById(ResourceUtil.getIdResource(context, "le_item_view_top_line"));
		topView.setVisibility(isTopView ? View.VISIBLE : View.GONE);

		arrowIcon.setVisibility(showArrow ? View.VISIBLE : View.GONE);

		if (!TextUtils.isEmpty(title)) {
			titleTextView.setText(title);
		} else {
			titleTextView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(answer)) {
			answerTextView.setText(answer);
			// With the arrow, the answer keeps its layout position and turns light gray.
			if (showArrow) {
				answerTextView.setTextColor(getResources().getColor(ResourceUtil.getColorResource(context, "lesdk_gray_light")));
			} else {
				// Without the arrow, fresh params pin the answer to the right edge, centred
				// vertically and 20dp in, coloured black; these replace any rules set in the
				// layout.
				RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// Passing 0 as the anchor leaves the end-alignment rule off.
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
				}
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.setMargins(0, 0, LeUIUtils.dipToPx(context, 20), 0);
				answerTextView.setLayoutParams(layoutParams);
				answerTextView.setTextColor(getResources().getColor(ResourceUtil.getColorResource(context, "lepay_black")));
			}
		} else {
			answerTextView.setVisibility(View.GONE);
		}
		// A null listener removes the row's click handler.
		setOnClickListener(listener);
	}
}
