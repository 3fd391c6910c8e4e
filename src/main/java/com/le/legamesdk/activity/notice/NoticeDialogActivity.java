/*
 * Shows a notice, passed in by intent, as a dialog-style screen with a banner image, a title, the
 * content, an optional detail button that opens the notice link in a browser, and a checkbox that
 * reports the user's show or hide choice to the server. onCreate registers a receiver for the
 * NOTICE_EXIT_RECEIVER broadcast so other code can close the screen, reads the notice and user id
 * from the intent, and then builds the views through initView. Every handler shares the notice
 * object, and it must be present in the intent because initView reads its fields without a null
 * check. Toggling the checkbox disables it until the request from setNoticeWitch reports back.
 */
package com.le.legamesdk.activity.notice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.le.legamesdk.datamodel.DetailDataModel;
import com.le.legamesdk.network.UrlSet;
import com.le.legamesdk.utils.LeLinkUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeImageView;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeRequestString;
import com.le.lehttp.LeResponse;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLogUtil;
import com.ralsatro.statistics.LPAgent;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 启动时公告Activity
 *
 */
public class NoticeDialogActivity extends Activity {

    /**
     * Intent extra key for the user id, which is attached to the detail-click analytics event.
     */
    public static final String USER_ID = "USER_ID";
    /**
     * Intent extra key under which the caller passes the serialized DetailDataModel to show.
     */
    public static final String SDK_ENTER_NOTICE = "SDK_ENTER_NOTICE";
    /**
     * Broadcast action; sending an intent with this action closes the notice screen.
     */
    public static final String NOTICE_EXIT_RECEIVER = "NOTICE_EXIT_RECEIVER";
    private LeLogUtil log = LeLogUtil.getInstance("NoticeDialogActivity");

    private DetailDataModel noticeEntity;
    private String userId;
    private BroadcastReceiver exitReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "sdk_notice_dialog"));
        // The receiver unregisters itself and clears the field before finishing. onDestroy then
        // sees null and does not unregister it a second time, which Android rejects with an
        // IllegalArgumentException.
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null != exitReceiver) {
                    context.unregisterReceiver(this);
                    exitReceiver = null;
                }
                finish();
            }
        };
        registerReceiver(exitReceiver, new IntentFilter(NOTICE_EXIT_RECEIVER));
        Intent intent = getIntent();
        noticeEntity = (DetailDataModel) intent.getSerializableExtra(SDK_ENTER_NOTICE);
        userId = intent.getStringExtra(NoticeDialogActivity.USER_ID);
        initView();
    }

    /**
     * Sends the checkbox state to the server as a form POST and reports the result by toast. isTop
     * is "1" when the box is checked and "0" when it is not. The user id sent is the device UUID,
     * not the userId extra. The button stays disabled from the click until either callback
     * re-enables it, so overlapping requests cannot start.
     */
    private void setNoticeWitch(final CompoundButton buttonView, boolean isChecked) {
        final String successToast = getResources().getString(ResourceUtil.getStringResource(NoticeDialogActivity.this, "le_sdk_setting_notice_success"));
        final String failureToast = getResources().getString(ResourceUtil.getStringResource(NoticeDialogActivity.this, "le_sdk_setting_notice_failure"));
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", LeDeviceUtil.getDeviceUuid(this));
        paramsMap.put("id", noticeEntity.getId());
        paramsMap.put("isTop", !isChecked ? "0" : "1");
        paramsMap.put("packagename", getPackageName());

        LeRequestString request = LeRequestString.build(UrlSet.URL_NOTICE_SWITCH, paramsMap, LeHttp.RequestMethod.POST, LeHttp.RequestParamsMethod.FORM, false);
        LeHttp.post(this, request, new LeHttpCallBack<LeRequestString>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
                // Error number -1 replaces the library message with the localized network error
                // text. The toast reads "failure:message"; for example, failureToast "Failed" with
                // strMsg "busy" gives "Failed:busy".
                if (errorNo == -1) {
                    strMsg = getResources().getString(ResourceUtil.getStringResource(
                            NoticeDialogActivity.this, "sdk_net_error"));
                }
                Toast.makeText(NoticeDialogActivity.this, String.format(Locale.getDefault(), "%s:%s", failureToast, strMsg), Toast.LENGTH_SHORT).show();
                buttonView.setEnabled(true);
            }

            @Override
            public void onSuccess(LeResponse<LeRequestString> response) {
                // The success toast appears only for code 2000 with status "SUCC". Any other reply
                // just re-enables the checkbox without a message.
                if (response.getCode() == 2000 && "SUCC".equals(response.getStatus())) {
                    Toast.makeText(NoticeDialogActivity.this, successToast, Toast.LENGTH_SHORT).show();
                }
                buttonView.setEnabled(true);
            }
        }, null);

    }

    /**
     * Binds the notice fields to the layout and wires the close, detail and checkbox handlers. It
     * runs again from onConfigurationChanged on the same views, where setting each listener again
     * replaces the earlier one.
     */
    private void initView() {
        LeMainViewParent leMainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        leMainViewParent.refreshRectView();
        LeImageView bannerImageView = (LeImageView) findViewById(ResourceUtil.getIdResource(this, "banner_imageview"));
        // With no picture URL the banner is hidden, so the placeholder drawable is never shown.
        if (!TextUtils.isEmpty(noticeEntity.getPic())) {
            bannerImageView.loadImage(noticeEntity.getPic(), ResourceUtil.getDrawableResource(this, "action_default"));
        } else {
            bannerImageView.setVisibility(View.GONE);
        }
        TextView titleText = (TextView) findViewById(ResourceUtil.getIdResource(this, "banner_title_textview"));
        titleText.setText(noticeEntity.getTitle());
        TextView contentText = (TextView) findViewById(ResourceUtil.getIdResource(this, "banner_content_textview"));
        contentText.setText(noticeEntity.getContent());
        ImageView closeButton = (ImageView) findViewById(ResourceUtil.getIdResource(this, "close_button"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView detailButton = (TextView) findViewById(ResourceUtil.getIdResource(NoticeDialogActivity.this, "detail_button"));
        // A non-empty button name becomes the label with " >>" appended, so "More" gives "More
        // >>". Otherwise the layout's own label is kept.
        if (StringUtil.isNotNull(noticeEntity.getButtonName())) {
            detailButton.setText(String.format(Locale.getDefault(),"%s >>",noticeEntity.getButtonName()));
        }
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection, neither the analytics event nor the browser is
                // triggered; only a top toast is shown.
                if (LeDeviceUtil.isNetworkConnected(NoticeDialogActivity.this)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sdk_user",userId);
                    params.put("notice_title",noticeEntity.getTitle());
                    params.put("notice_url_name",noticeEntity.getButtonName());
                    params.put("notice_type",noticeEntity.getType());
                    params.put("notice_id",noticeEntity.getId());
                    params.put("notice_open_type",noticeEntity.getOpenType());
                    LPAgent.onEvent(NoticeDialogActivity.this,"notice_url_click",params);
                    LeLinkUtil.openBrowser(NoticeDialogActivity.this, noticeEntity);
                } else {
                    ToastUtil.showTopToast(NoticeDialogActivity.this, getResources().getString(ResourceUtil.getStringResource(
                            NoticeDialogActivity.this, "sdk_net_error")));
                }
            }
        });
        // The detail button is hidden when the notice has no link, even if a button name was set.
        if (StringUtil.isEmptyString(noticeEntity.getUrlLink())) {
            detailButton.setVisibility(View.GONE);
        }
        CheckBox actionCheckBox = (CheckBox) findViewById(ResourceUtil.getIdResource(this, "tips_show_checkbox"));
        actionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Disabled before the request so repeated taps cannot start a second one; the
                // callbacks in setNoticeWitch turn it back on.
                buttonView.setEnabled(false);
                setNoticeWitch(buttonView, isChecked);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null here means the exit broadcast has already unregistered the receiver.
        if (null != exitReceiver) {
            unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the bindings for the new configuration on the existing content view.
        initView();
    }
}
