/*
 * Floating bulletin banner that fills its already inflated child views from a bulletin model:
 * text, an optional picture and an optional link button. Tapping the link opens the URL with the
 * user and app ids appended and removes the banner, while the close icon only removes it. Removal
 * goes through the shared LeFloatViewUtil, so it takes effect only for a banner that was added
 * there.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.le.legamesdk.datamodel.LeBulletinModel;
import com.le.legamesdk.utils.LeFloatViewUtil;
import com.le.legamesdk.utils.LeLinkUtil;

import java.util.Locale;

public class LeFloatBulletinView extends RelativeLayout {

	public LeFloatBulletinView(Context context) {
		super(context);
	}

	public LeFloatBulletinView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call this after the children exist, since every view is looked up by resource name.
	 */
	public void init(final String userId, final String appId, final LeBulletinModel.LeBulletin leBulletin) {
		LeImageView imageView = (LeImageView) findViewById(ResourceUtil.getIdResource(getContext(), "le_float_bulletin_icon"));
		TextView contentTextView = (TextView) findViewById(ResourceUtil.getIdResource(getContext(), "le_float_bulletin_content"));
		Button linkTextView = (Button) findViewById(ResourceUtil.getIdResource(getContext(), "le_float_bulletin_link"));

		contentTextView.setText(leBulletin.getRemark());

		final String linkUrl = leBulletin.getUrl_link();
		final String linkContent = leBulletin.getButton_name();
		linkTextView.setText(linkContent);
		// The button is shown only when both the URL and its label are non-empty.
		linkTextView.setVisibility(TextUtils.isEmpty(linkUrl) || TextUtils.isEmpty(linkContent) ? View.GONE : View.VISIBLE);
		linkTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ids are joined with an ampersand, so a URL U becomes U&userId=7&appId=3; the
				// ampersand assumes U already has a query part.
				LeLinkUtil.openBrowser(getContext(), linkUrl + String.format(Locale.getDefault(), "&userId=%s&appId=%s", userId, appId), "inner");
				LeFloatViewUtil.getInstance(getContext()).removeView(LeFloatBulletinView.this);
			}
		});
		final String imageUrl = leBulletin.getPic();
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setVisibility(GONE);
		} else {
			imageView.setVisibility(VISIBLE);
			// A default image of 0 means no fallback resource is shown if the download fails.
			imageView.loadImage(imageUrl, 0);
		}
		findViewById(ResourceUtil.getIdResource(getContext(), "le_float_bulletin_close_icon")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LeFloatViewUtil.getInstance(getContext()).removeView(LeFloatBulletinView.this);

			}
		});
	}
}
