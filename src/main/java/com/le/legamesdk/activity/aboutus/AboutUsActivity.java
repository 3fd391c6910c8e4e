/*
 * Shows the about screen: the SDK version from BuildConfig, a row that opens an online support
 * chat in LeWebViewActivity, and a hotline number that opens the phone dialer. The chat link
 * carries the user id passed in the launching intent. initView looks up every view and sets every
 * listener. It runs from onCreate and again from onConfigurationChanged, so the parent view and
 * action bar are refreshed without the activity being recreated.
 */
package com.le.legamesdk.activity.aboutus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le.accountoauth.activity.LeWebViewActivity;
import com.le.legamesdk.BuildConfig;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.Locale;

public class AboutUsActivity extends Activity {
	/**
	 * Filled from the "USER_ID" extra in onCreate. If that extra is absent, getStringExtra gives
	 * null, and the %s in the chat URL then formats it as the text "null".
	 */
	private String userId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_about_us_layout"));
		Intent intent = getIntent();
		userId = intent.getStringExtra("USER_ID");
		initView();
	}

	/**
	 * Views are found by resource name through ResourceUtil. Because this runs again on
	 * configuration change, every listener is set anew each time.
	 */
	private void initView() {
		LeMainViewParent leMainViewParent = (LeMainViewParent)findViewById(ResourceUtil.getIdResource(this, "le_main_parent"));
		leMainViewParent.refreshView();
		LeMainViewActionBar leMainViewActionBar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
		// onClose hands this activity to LeActivityManager.closeAllActivity, while onBack finishes
		// only this screen through finishActivity.
		leMainViewActionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
			@Override
			public void onClose() {
				LeActivityManager.closeAllActivity(AboutUsActivity.this);
			}

			@Override
			public void onBack() {
				LeActivityManager.finishActivity(AboutUsActivity.this);
			}
		});

		TextView sdkVersion = (TextView)findViewById(ResourceUtil.getIdResource(this, "le_about_us_sdk_version"));
		// The localized "sdk_version" label is joined directly to VERSION_NAME with no separator.
		// For example, a label "Version " gives "Version 2.2.7".
		sdkVersion.setText(String.format("%s%s", getResources().getString(ResourceUtil.getStringResource(this, "sdk_version")), BuildConfig.VERSION_NAME));

		RelativeLayout onlineService = (RelativeLayout)findViewById(ResourceUtil.getIdResource(this, "online_service"));
		onlineService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The URL is built at click time from the userId read in onCreate. The default
				// locale formats the %d fields.
				String texeUrl = String.format(Locale.getDefault(), "http://chat.support.example/EWCFront/weixinCustomer.jsp?queue=%d&userid=%s&password=%s&urlFrom=%d",
						6, userId, "", 4);
				// LeWebViewActivity reads these extras. Here both bar-hiding flags are true and
				// IS_OAUTH_LOGIN is false.
				Intent intent = new Intent();
				intent.setClass(AboutUsActivity.this, LeWebViewActivity.class);
				intent.putExtra("URL", texeUrl);
				intent.putExtra("IS_HIDDEN_TOOL_BAR", true);
				intent.putExtra("IS_HIDDEN_TITLE_BAR", true);
				intent.putExtra("IS_OAUTH_LOGIN", false);
				AboutUsActivity.this.startActivity(intent);
			}
		});

		TextView hotlineServiceValue = (TextView)findViewById(ResourceUtil.getIdResource(this, "hotline_service_value"));
		hotlineServiceValue.setText(getResources().getString(ResourceUtil.getStringResource(this, "sdk_hotline_service_value")));
		// The underline flag is added to the paint flags already set, anti-aliasing included.
		hotlineServiceValue.getPaint().setFlags(hotlineServiceValue.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		hotlineServiceValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in. It does not place
				// the call, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format(Locale.getDefault(), "tel:%s", "5550100")));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the bindings through initView instead of relying on activity recreation.
		super.onConfigurationChanged(newConfig);
		initView();
	}
}
