/*
 * Shows the exit confirmation dialog with a notice banner fetched from the server. Identifiers of
 * the game, user and device come from intent extras and are sent in a quit-notice request; the
 * response decides whether a server banner with a link or the default image is shown. The quit
 * button logs "sdk_end", clears the activity manager and reports exit confirmed, while the
 * continue button and back report exit canceled. A receiver for "NOTICE_EXIT_RECEIVER" closes this
 * dialog when the forced-update screen exits the app. onDestroy unregisters that receiver and
 * cancels any pending request.
 */
package com.le.legamesdk.activity.notice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.le.legamesdk.LeGameSDK;
import com.le.legamesdk.datamodel.DetailDataModel;
import com.le.legamesdk.datamodel.MessageNoticeModel;
import com.le.legamesdk.network.UrlSet;
import com.le.legamesdk.utils.LeLinkUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeImageView;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeResponse;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLogUtil;
import com.ralsatro.statistics.LPAgent;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Show the exit dialog with a notice banner and an optional link to visit
 */
public class ExitDialogActivity extends Activity {

	/**
	 * These empty defaults are replaced in onCreate by getStringExtra, which returns null for a
	 * missing extra.
	 */
	private String packagename = "";
	private String appid = "";
	private int versioncode;
	private String account = "";
	private String sdkvn = "";
	private String channelid = "";
	private String mac = "";
	private String imei = "";
	private DetailDataModel noticeEntity;
	/**
	 * Response code compared as a string against the code converted in onSuccess; a match means no
	 * notice page should be shown.
	 */
	private String CODE_NO_ACTION_PAGE = "2040";
	private BroadcastReceiver exitReceiver;
	private LeLogUtil log = LeLogUtil.getInstance("ExitDialogActivity");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_exit_dialog"));
		Intent intent = getIntent();
		packagename = intent.getStringExtra("sdk_packagename");
		appid = intent.getStringExtra("sdk_appid");
		// Extra keys must match the caller's exactly, including "sdk_ganmevc"; a missing version
		// code becomes 0.
		versioncode = intent.getIntExtra("sdk_ganmevc", 0);
		account = intent.getStringExtra("USER_ID");
		sdkvn = intent.getStringExtra("sdk_versionname");
		channelid = intent.getStringExtra("sdk_channelid");
		mac = intent.getStringExtra("sdk_mac");
		imei = intent.getStringExtra("sdk_imei");
		log.i("---onCreate---" + "packagename = " + packagename + " appid" + appid + " versioncode = " + versioncode + " account = " + account + " "
				+ "sdkvn = " + sdkvn + " channelid = " + channelid + " mac = " + mac + " imei = " + imei);
		Button quitbtn = (Button) findViewById(ResourceUtil.getIdResource(this, "close_button"));
		quitbtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sdk_user", account);
				LPAgent.onEvent(getApplicationContext(), "sdk_end", params);
				ExitDialogActivity.this.finish();
				// The exit callback is reached only when the SDK singleton exists; the activity is
				// finished first either way.
				if (LeGameSDK.getInstance() != null) {
					LeActivityManager.onDestory();
					LeGameSDK.getInstance().getExitCallback().onSdkExitConfirmed();
				}
			}
		});
		Button continuebtn = (Button) findViewById(ResourceUtil.getIdResource(this, "continue_game"));
		continuebtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ExitDialogActivity.this.finish();
				if (LeGameSDK.getInstance() != null) {
					LeGameSDK.getInstance().getExitCallback().onSdkExitCanceled();
				}
			}
		});
		// Lets another screen close this dialog by broadcasting this action; it is registered on
		// every create and released in onDestroy.
		exitReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ExitDialogActivity.this.finish();
			}
		};
		registerReceiver(exitReceiver, new IntentFilter("NOTICE_EXIT_RECEIVER"));
		getExitNotice(packagename, appid, versioncode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != exitReceiver) {
			unregisterReceiver(exitReceiver);
			exitReceiver = null;
		}
		// Cancels requests posted with this activity as context, so a late response does not
		// update views of a destroyed dialog.
		LeHttp.cancelPostByContext(this);
	}

	@Override
	public void onBackPressed() {
		if (LeGameSDK.getInstance() != null) {

			LeGameSDK.getInstance().getExitCallback().onSdkExitCanceled();
		}
		super.onBackPressed();
	};

	/**
	 * The quit-notice URL comes from UrlSet and the device UUID is read here; the other request
	 * values come from the fields filled in onCreate.
	 */
	private void getExitNotice(String packagename, String appid, int versioncode) {
		MessageNoticeModel.Request request = MessageNoticeModel.Request.build(packagename, appid, String.valueOf(versioncode), account, sdkvn, channelid,
				mac, imei, LeDeviceUtil.getDeviceUuid(this), UrlSet.URL_MESSAGE_QUIT_NOTICE);
		LeHttp.post(this, request, new LeHttpCallBack<MessageNoticeModel>() {

			@Override
			public void onFailure(int errorNo, String strMsg) {
				log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
				// A failed request still shows the dialog, with the default banner and no link
				// text.
				loadExitDialog(true);
			}

			@Override
			public void onSuccess(LeResponse<MessageNoticeModel> response) {
				// Cleared on every response so a banner from an earlier response is never reused.
				noticeEntity = null;
				String actionCode = Integer.toString(response.getCode());
				MessageNoticeModel new_model = response.getEntity();
				if (new_model != null && new_model.getDataList() != null && new_model.getDataList().size() > 0) {
					noticeEntity = new_model.getDataList().get(0);
				}
				// Only the first list entry is shown; code 2040 hides the banner even when the
				// list has entries, and an empty list hides it for any other code.
				if (actionCode.equals(CODE_NO_ACTION_PAGE) || noticeEntity == null) {
					loadExitDialog(true);
				} else {
					loadExitDialog(false);
				}
			}

		}, null);
	}

	/**
	 * With error true the default drawable is shown and the link text hidden; with false the
	 * banner and click handler come from noticeEntity, which must be non-null.
	 */
	private void loadExitDialog(Boolean error) {
		LeImageView actionimg = (LeImageView) findViewById(ResourceUtil.getIdResource(this, "banner_imageview"));
		TextView go_to_detail = (TextView) findViewById(ResourceUtil.getIdResource(this, "go_to_detail"));
		if (error) {
			actionimg.loadImage(null, ResourceUtil.getDrawableResource(this, "action_default"));
			go_to_detail.setVisibility(View.GONE);
		} else {
			actionimg.setScaleType(ImageView.ScaleType.FIT_XY);
			actionimg.loadImage(noticeEntity.getPic(), ResourceUtil.getDrawableResource(this, "action_default"));
			// Link text is replaced only when both a button name and a URL exist; otherwise the
			// layout's own text stays visible.
			if (StringUtil.isNotNull(noticeEntity.getButtonName()) && StringUtil.isNotNull(noticeEntity.getUrlLink())) {
				go_to_detail.setText(noticeEntity.getButtonName() + " >>");
			}
			actionimg.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (LeDeviceUtil.isNetworkConnected(ExitDialogActivity.this)) {
						// Tapping a banner that has no URL does nothing; with a URL the click is
						// logged with the notice's details before the browser opens.
						if (StringUtil.isNotNull(noticeEntity.getUrlLink())) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("sdk_user", account);
							params.put("notice_title", noticeEntity.getTitle());
							params.put("notice_url_name", noticeEntity.getButtonName());
							params.put("notice_type", noticeEntity.getType());
							params.put("notice_id", noticeEntity.getId());
							params.put("notice_open_type", noticeEntity.getOpenType());
							LPAgent.onEvent(ExitDialogActivity.this, "notice_url_click", params);
							LeLinkUtil.openBrowser(ExitDialogActivity.this, noticeEntity);
						}
					} else {
						ToastUtil.showTopToast(ExitDialogActivity.this,
								getResources().getString(ResourceUtil.getStringResource(ExitDialogActivity.this, "sdk_net_error")));
					}
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
