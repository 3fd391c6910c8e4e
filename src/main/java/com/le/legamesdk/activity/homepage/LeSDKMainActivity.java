package com.le.legamesdk.activity.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le.tools.utils.LeUIUtils;
import com.le.legamesdk.activity.aboutus.AboutUsActivity;
import com.le.legamesdk.activity.bankcard.BankCardActivity;
import com.le.legamesdk.activity.coupon.CouponActivity;
import com.le.legamesdk.activity.history.TransactionHistoryActivity;
import com.le.legamesdk.activity.inbox.MessageActivity;
import com.le.legamesdk.activity.security.LePaySafeActivity;
import com.le.legamesdk.activity.topup.LePaySelectActivity;
import com.le.legamesdk.datamodel.LeBulletinModel;
import com.le.legamesdk.datamodel.LePayUserInfo;
import com.le.legamesdk.datamodel.MessageNewModel;
import com.le.legamesdk.network.UrlSet;
import com.le.legamesdk.utils.StringFormatUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeMainBulletinView;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.legamesdk.widget.RoundImageView;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeResponse;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLoadImageUtil;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Home screen of the SDK. The user fields come from the launching intent, and the whole view is
 * rebuilt by initView() on every onResume and configuration change.
 */
public class LeSDKMainActivity extends Activity {
    private String nickname = "";
    private String headicon = "";
    private String account = "";
    private String appid = "";
    private String sdkvn = "";
    private String channelid = "";
    private String mac = "";
    private String imei = "";
    private String accesstoken = "";

    private LeSDKMainGridView gridview;
    //移动币余额汇总
    private String coinAmount = "0.00";
    private BroadcastReceiver exitReceiver;
    private LePayUserInfo userInfo;
    private LeLogUtil log = LeLogUtil.getInstance(LeSDKMainActivity.class.getSimpleName());
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(ResourceUtil.getLayoutResource(this, "lesdk_main_layout"));
        //输入法弹出时不调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        Intent intent = getIntent();
        nickname = intent.getStringExtra("sdk_nickname");
        headicon = intent.getStringExtra("sdk_headicon");
        account = intent.getStringExtra("sdk_account");
        appid = intent.getStringExtra("sdk_appid");
        sdkvn = intent.getStringExtra("sdk_versionname");
        channelid = intent.getStringExtra("sdk_channelid");
        mac = intent.getStringExtra("sdk_mac");
        imei = intent.getStringExtra("sdk_imei");
        accesstoken = intent.getStringExtra("sdk_accesstoken");

        log.i("---onCreate---nickname = " + nickname + " headicon" + headicon + " account = " + account + " appid = " + appid + " sdkvn = " + sdkvn + " channelid = " + channelid + " mac = " + mac + " imei = " + imei);
    }

    /**
     * This runs on every resume and configuration change, so it must stay repeatable. It
     * re-registers the exit receiver, refires the three network requests and sets a fresh grid
     * adapter each time.
     */
    private void initView() {
        LeMainViewParent mainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_parent"));
        mainViewParent.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        actionBar.init(false, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(LeSDKMainActivity.this);
            }

            @Override
            public void onBack() {

            }
        });
        // Drop the receiver from the previous initView() call before making a new one; otherwise
        // each resume would leave one more registered receiver.
        if (null != exitReceiver) {
            unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Clearing the field here stops onBackPressed, onDestroy or the next initView()
                // from unregistering the same receiver a second time, which would throw
                // IllegalArgumentException.
                if (null != exitReceiver) {
                    context.unregisterReceiver(this);
                    exitReceiver = null;
                }
                finish();
            }

        };
        IntentFilter intentFilter = new IntentFilter("NOTICE_EXIT_RECEIVER");
        registerReceiver(exitReceiver, intentFilter);
        // This only shows a toast; the requests below are still sent while offline.
        if (!LeDeviceUtil.isNetworkConnected(this)) {
            ToastUtil.showTopToast(this, getResources().getString(ResourceUtil.getStringResource(this, "sdk_net_error")));
        }
        // The results are stored in SharedPreferences only. The grid adapter created below reads
        // its badge flags when it is constructed, so flags from this response show only after a
        // later initView().
        getHasUpdate(account, appid);

        LePayUserInfo.Request request = LePayUserInfo.Request.build(account);
        LeHttp.post(this, request, new LeHttpCallBack<LePayUserInfo>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
            }

            @Override
            public void onSuccess(LeResponse<LePayUserInfo> response) {
                // A null entity leaves coinAmount at its last value, "0.00" on first load, as
                // already shown below.
                userInfo = response.getEntity();
                if (userInfo != null) {
                    // The pattern "#0.00" always gives two decimals and at least one integer
                    // digit, e.g. 5 -> "5.00" and 0.5 -> "0.50".
                    DecimalFormat format = new DecimalFormat("#0.00");
                    coinAmount = format.format(userInfo.getMobileCoin());
                    log.i("getMobileCoin-----coins = " + userInfo.getMobileCoin() + " coinAmount = " + coinAmount);
                    TextView gcTv = (TextView) findViewById(ResourceUtil.getIdResource(LeSDKMainActivity.this, "game_currency"));
                    // coinAmount is passed twice: once as the format argument and once as the
                    // substring that gets the orange colour.
                    StringFormatUtil spanStr = new StringFormatUtil(LeSDKMainActivity.this,
                            String.format(LeSDKMainActivity.this.getResources().getString(ResourceUtil.getStringResource(LeSDKMainActivity.this, "lesdk_game_currency_amount")),
                                    coinAmount), coinAmount, ResourceUtil.getColorResource(LeSDKMainActivity.this, "lesdk_orange")).fillColor();
                    gcTv.setText(spanStr.getResult());
                }
            }
        }, null);

        RoundImageView headimg = (RoundImageView) findViewById(ResourceUtil.getIdResource(this, "head_icon"));

        new LeLoadImageUtil(headimg).execute(headicon);

        TextView nickname_tv = (TextView) findViewById(ResourceUtil.getIdResource(this, "user_name"));
        nickname_tv.setText(nickname);

        // This shows the current coinAmount right away, which is "0.00" until the user-info
        // request succeeds and replaces the text.
        TextView gcTv = (TextView) findViewById(ResourceUtil.getIdResource(this, "game_currency"));
        StringFormatUtil spanStr = new StringFormatUtil(this, String.format(getResources().getString(ResourceUtil.getStringResource(activity, "lesdk_game_currency_amount")), coinAmount),
                coinAmount, ResourceUtil.getColorResource(this, "lesdk_orange")).fillColor();
        gcTv.setText(spanStr.getResult());

        Button topUpButton = (Button) findViewById(ResourceUtil.getIdResource(activity, "top_up"));
        topUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, LePaySelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // userInfo is null if the user-info request has not succeeded yet, so the top-up
                // screen may receive no USER_INFO.
                intent.putExtra("USER_INFO", userInfo);
                intent.putExtra("USER_ID", account);
                intent.putExtra("sdk_accesstoken", accesstoken);
                LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
            }
        });

        gridview = (LeSDKMainGridView) findViewById(ResourceUtil.getIdResource(this, "gridview"));
        // A new adapter rereads the coupon and message badge flags from SharedPreferences.
        gridview.setAdapter(new LeSDKMainGridAdapter(this, account));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log.i("onItemClick----------position = " + position + " id = " + id);
                SharedPreferences hidesp = getSharedPreferences("letvsdk", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = hidesp.edit();
                Intent intent = new Intent();
                // The positions match the order of img_text and img_icon in LeSDKMainGridAdapter.
                // Reordering either one sends the user to the wrong screen.
                switch (position) {
                    case 0:
                        // This clears the stored coupon badge. The adapter keeps its own copy read
                        // at construction, so notifyDataSetChanged alone does not hide the spot
                        // until a new adapter is built on resume.
                        editor.putInt(account + "_coupon_red", 0);
                        editor.apply();
                        ((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
                        intent.setClass(activity, CouponActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("USER_ID", account);
                        intent.putExtra("sdk_appid", appid);
                        intent.putExtra("sdk_versionname", sdkvn);
                        intent.putExtra("sdk_channelid", channelid);
                        intent.putExtra("sdk_mac", mac);
                        intent.putExtra("sdk_imei", imei);
                        LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
                        break;
                    case 1:
                        intent.setClass(activity, BankCardActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("USER_ID", account);
                        LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
                        break;
                    case 2:
                        // This clears the stored message badge. Unlike case 0 there is no
                        // notifyDataSetChanged; the spot is cleared when initView() builds a new
                        // adapter on return.
                        editor.putInt(account + "_message_red", 0);
                        editor.apply();
                        intent.putExtra("USER_ID", account);
                        intent.putExtra("sdk_appid", appid);
                        intent.putExtra("sdk_versionname", sdkvn);
                        intent.putExtra("sdk_channelid", channelid);
                        intent.putExtra("sdk_mac", mac);
                        intent.putExtra("sdk_imei", imei);
                        intent.setClass(activity, MessageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
                        break;
                    case 3:
                        intent.setClass(activity, LePaySafeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("USER_ID", account);
                        LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
                        break;
                    case 4:
                        intent.setClass(activity, TransactionHistoryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("USER_ID", account);
                        LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
                        break;
                    case 5:
                        intent.setClass(activity, AboutUsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("USER_ID", account);
                        LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
                        break;
                }
            }
        });

        // 从网络获取公告数据
        loadBulletinData(account, appid);
    }

    /**
     * 根据appid获取公告内容
     *
     * @param userId
     * @param appId
     */
    private void loadBulletinData(String userId, String appId) {
        // Bulletins for this user and app are fetched on each initView().
        LeBulletinModel.Request request = LeBulletinModel.Request.build(UrlSet.URL_MESSAGE_SDK_BULLETIN_INDEX, userId, appId);
        LeHttp.post(this, request, new LeHttpCallBack<LeBulletinModel>() {
            @Override
            public void onFailure(int i, String s) {
                Log.e(i + "", s + "");
            }

            @Override
            public void onSuccess(LeResponse<LeBulletinModel> leResponse) {
                LeBulletinModel model = leResponse.getEntity();
                if (model != null) {
                    ArrayList<LeBulletinModel.LeBulletin> dataList = model.getDataList();
                    // An empty or missing list leaves any previously shown bulletins in place.
                    if (dataList != null && dataList.size() > 0) {
                        LinearLayout bulletinViewParent = (LinearLayout) findViewById(ResourceUtil.getIdResource(LeSDKMainActivity.this, "le_main_bulletin_view_parent"));
                        // Clear the old rows first so that repeated loads replace the bulletins
                        // instead of adding to them.
                        bulletinViewParent.removeAllViewsInLayout();
                        for (LeBulletinModel.LeBulletin bulletin : dataList) {
                            LeMainBulletinView bulletinView = (LeMainBulletinView) LayoutInflater.from(LeSDKMainActivity.this).inflate(
                                    ResourceUtil.getLayoutResource(LeSDKMainActivity.this, "le_main_bulletin_view_layout"), null);
                            bulletinView.init(bulletin);
                            // Each bulletin row has a fixed height of 66dp, converted to pixels
                            // for this device.
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LeUIUtils.dipToPx(LeSDKMainActivity.this, 66));
                            bulletinViewParent.addView(bulletinView, params);
                        }
                    }
                }
            }
        }, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initView();
    }

    @Override
    public void onBackPressed() {
        // Unregister before finishing. The field is set to null so that the receiver's own
        // onReceive will not unregister it again.
        if (null != exitReceiver) {
            unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A screen closed another way (the close button, closeAllActivity) drops its receiver here.
        if (null != exitReceiver) {
            unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * The stored timestamp lets the server report only coupons and messages newer than the last
     * check. The first call sends "".
     */
    private void getHasUpdate(String mUserId, String appid) {
        final SharedPreferences hidesp = getSharedPreferences("letvsdk", Context.MODE_PRIVATE);
        String _timeStamp = hidesp.getString(account + "_timeStamp", "");

        MessageNewModel.Request request = MessageNewModel.Request.build(mUserId, appid, _timeStamp, sdkvn, channelid, mac, imei);
        LeHttp.post(this, request, new LeHttpCallBack<MessageNewModel>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
            }

            @Override
            public void onSuccess(LeResponse<MessageNewModel> response) {
                // Assumes the entity is non-null; unlike the other callbacks, there is no check
                // here.
                final MessageNewModel new_model = response.getEntity();
                SharedPreferences.Editor editor = hidesp.edit();
                // The timestamp is always advanced, even when neither flag is 1.
                editor.putString(account + "_timeStamp", new_model.getTimeStamp());
                // Only a value of 1 sets a badge flag. Other values never clear it, so a flag
                // stays set until the matching grid item is tapped.
                if (1 == new_model.getCoupon()) {
                    editor.putInt(account + "_coupon_red", new_model.getCoupon());
                }
                if (1 == new_model.getMessage()) {
                    editor.putInt(account + "_message_red", new_model.getMessage());
                }
                editor.apply();
                log.i("getMessageNewRequest---_timeStamp = " + new_model.getTimeStamp() + " _coupon_red = " + new_model.getCoupon() + " _message_red = " + new_model.getMessage());
            }
        }, null);
    }
}
