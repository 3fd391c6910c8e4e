/*
 * Prompts the user to install an update described by an AutoUpdateModel passed in the intent
 * extras. An update type of "must" makes the update forced: the skip button and its divider are
 * hidden, tapping update keeps the screen open, and pressing back asks the SDK's action callback
 * to exit the application. The views are rebound in onResume and again shortly after a
 * configuration change. Show, skip and update-now taps are each reported as analytics events.
 */
package com.le.legamesdk.activity.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.le.legamesdk.LeGameSDK;
import com.le.legamesdk.datamodel.AutoUpdateModel;
import com.le.legamesdk.utils.LeLinkUtil;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.legamesdk.widget.LeTimer;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.ralsatro.statistics.LPAgent;
import com.letv.lepaysdk.utils.ResourceUtil;

public class AutoUpdateActivity extends Activity {

	/**
	 * Intent extra key under which callers must put the Serializable AutoUpdateModel.
	 */
	public static final String AUTO_UPDATE_MODEL = "AUTO_UPDATE_MODEL";
	private Context context;
	private AutoUpdateModel autoUpdateModel;
	private boolean isForceUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceUtil.getLayoutResource(this, "activity_auto_update"));
		Intent intent = getIntent();
		autoUpdateModel = (AutoUpdateModel) intent.getSerializableExtra(AUTO_UPDATE_MODEL);
		// Only the exact string "must" forces the update; any other type, including null, allows
		// skipping.
		isForceUpdate = "must".equals(autoUpdateModel.getUpdateType());
		LPAgent.onEvent(this, "AUTO_UPDATE_SHOW");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding in onResume is repeatable because setOnClickListener replaces the earlier
		// listener instead of adding another one.
		initView();
	}

	private void initView() {
		LeMainViewParent leMainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
		leMainViewParent.refreshView();

		TextView updateContent = (TextView) findViewById(ResourceUtil.getIdResource(this, "auto_update_content"));
		if (!TextUtils.isEmpty(autoUpdateModel.getContent())) {
			updateContent.setText(autoUpdateModel.getContent());
		}

		Button nextSay = (Button) findViewById(ResourceUtil.getIdResource(this, "auto_update_next_say_btn"));
		nextSay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LPAgent.onEvent(AutoUpdateActivity.this, "AUTO_UPDATE_SKIP");
				AutoUpdateActivity.this.finish();
			}
		});

		Button updateNow = (Button) findViewById(ResourceUtil.getIdResource(this, "auto_update_next_update_now"));
		updateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LPAgent.onEvent(AutoUpdateActivity.this, "AUTO_UPDATE_NOW");
				if (LeDeviceUtil.isNetworkConnected(context)) {
					LeLinkUtil.openBrowser(context, autoUpdateModel.getDownloadurl(), "outer");
					// A forced update leaves this screen open after opening the browser, so the
					// user cannot get back into the game without updating.
					if (!isForceUpdate)
						AutoUpdateActivity.this.finish();
				} else {
					// Without a network connection the browser is not opened and the screen stays
					// as it is.
					Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error")), Toast.LENGTH_SHORT).show();
				}
			}
		});

		View lineView = findViewById(ResourceUtil.getIdResource(this, "auto_update_line"));
		nextSay.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);
		lineView.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		if (isForceUpdate) {
			LeGameSDK.ActionCallBack actionCallBack = LeGameSDK.getInstance().getActionCallBack();
			if (actionCallBack != null) {
				// The exit steps run only when an action callback is registered: the activity
				// manager is cleared, the broadcast closes any open ExitDialogActivity listening
				// for that action, then the callback is told to exit.
				LeActivityManager.onDestory();
				sendBroadcast(new Intent("NOTICE_EXIT_RECEIVER"));
				actionCallBack.onExitApplication();
			}
		}
		// Reached in every case, so back always finishes this activity, even for a forced update
		// with no callback.
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// initView is scheduled again through LeTimer with a delay argument of 100 instead of
		// being called directly.
		new LeTimer(new LeTimer.LeTimerCallBack() {
			@Override
			public void handleTimerCallBack(Object wparam, LeTimer leTimer) {
				initView();
			}
		}, 0).After(100L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
