/*
 * Singleton entry point a game calls to set up the SDK, log users in, take payments, show an exit
 * dialog and host a draggable floating button. init builds the one instance from package info,
 * manifest meta-data, an asset file and device identifiers, and getInstance throws until init has
 * run. The game then drives it through onCreate, onResume, onPause, onDestory and onExit, while
 * doLogin and doPay hand off to the account and pay libraries and, on success, start HTTP lookups
 * whose callbacks show toasts, launch dialog activities or update per-user red-dot flags in the
 * "letvsdk" preferences. The floating button is a window overlay whose position, icon and
 * collapsed or expanded state live in shared fields changed by the lifecycle methods, the touch
 * listener, the gesture listener and a delayed runnable.
 */
package com.le.legamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.statistical.LeStatisticalCallBack;
import com.le.accountoauth.statistical.LoginType;
import com.le.accountoauth.utils.LeUserInfo;
import com.le.legamesdk.activity.homepage.LeSDKMainActivity;
import com.le.legamesdk.activity.notice.AutoUpdateActivity;
import com.le.legamesdk.activity.notice.ExitDialogActivity;
import com.le.legamesdk.activity.notice.NoticeDialogActivity;
import com.le.legamesdk.datamodel.AutoUpdateModel;
import com.le.legamesdk.datamodel.CouponNotifyDataModel;
import com.le.legamesdk.datamodel.DetailDataModel;
import com.le.legamesdk.datamodel.LeBulletinModel;
import com.le.legamesdk.datamodel.MessageNewModel;
import com.le.legamesdk.datamodel.MessageNoticeModel;
import com.le.legamesdk.network.UrlSet;
import com.le.legamesdk.utils.LeFloatViewUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeFloatBulletinView;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeResponse;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLogUtil;
import com.ralsatro.statistics.LPAgent;
import com.letv.lepaysdk.LetvPayOathSDK;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All session state sits in instance fields of the single instance, so every network callback,
 * listener and lifecycle call reads and writes the same userId, activity references and
 * float-button geometry.
 */
public class LeGameSDK {
    /**
     * Manifest meta-data keys; the constructor reads APP_ID as an int and APP_KEY as a string.
     */
    private static final String APP_ID = "lepay_appid";
    private static final String APP_KEY = "lepay_appkey";
    /**
     * Pay status strings compared in doPay; any other status is passed to the game but records no
     * sdk_pay event.
     */
    private static final String LE_PAY_SUCCESS = "SUCCESS";
    private static final String LE_PAY_FAILURE = "FAILT";
    /**
     * The code goes to LPAgent.launchApp and onto every pay order; the name is sent with each
     * request and dialog intent.
     */
    public static final String LE_GAME_SDK_VERSION_CODE = "227";
    public static final String LE_GAME_SDK_VERSION_NAME = "2.2.7";
    private Context context;
    private ActionCallBack actionCallBack;
    private PayCallback payCallback;
    private Activity activity;
    /**
     * Set by doLogin and doPay; the callbacks those methods start use these for toasts and
     * requests instead of the lifecycle activity.
     */
    private Activity loginActivity;
    private Activity payActivity;
    /**
     * Session values filled by a successful login. userId can also be overwritten by doPay from
     * the trade info, and it prefixes the red-dot preference keys.
     */
    private String accessToken = "";
    public static final String USER_ID = "USER_ID";
    private String userId = "";
    private String nickname = "";
    private String headIcon = "";
    private String appKey = "";
    private String macString = "";
    private String IMEIString = "";
    private String channelNO = "";
    private String appId = "";
    /**
     * Set once a notice or update activity is launched so onCreate stops fetching the enter
     * notice; onDestory clears it.
     */
    private boolean noticePrompted = false;
    private int versioncode;
    /**
     * True after a login returned a non-null user; onResume creates the overlay window only when
     * this holds and no window manager exists yet.
     */
    private boolean isLogin;
    /**
     * Response code which, in getEnterNotice, suppresses the notice dialog even when a notice
     * entry came back.
     */
    private String CODE_NO_ACTION_PAGE = "2040";
    /**
     * Last seen configuration orientation; onResume compares it with the activity's to rebuild the
     * window after a rotation.
     */
    private int orientation;
    private String packageName = "";
    private DetailDataModel noticeEntity;
    private CouponNotifyDataModel payCouponEntity;
    private ExitCallback exitCallback;
    /**
     * Screen size in pixels measured by initWindow; the width serves both as the right-edge x
     * position and for the half-width snap test.
     */
    int mScreenWidth;
    int mScreenHight;
    private static LeLogUtil log = LeLogUtil.getInstance("LeGameSDK");
    private static LeGameSDK leGameSDK;

    public ExitCallback getExitCallback() {
        return exitCallback;
    }

    public ActionCallBack getActionCallBack() {
        return actionCallBack;
    }

    /**
     * Synchronized so two threads calling at once still build one instance; later calls are
     * ignored and the first Context is kept.
     */
    public static synchronized void init(Context context) {
        if(leGameSDK == null){
            leGameSDK = new LeGameSDK(context);
        }
    }

    /**
     * Throws an Error instead of returning null when init was never called, so callers need no
     * null check.
     */
    public static LeGameSDK getInstance(){
        if(leGameSDK != null){
            return leGameSDK;
        }else{
            throw new Error("LeGameSDK is null , You must write LeGameSDK.init() !");
        }
    }

    private LeGameSDK(Context context) {
        LeLogUtil.setBuildConfigDebug(false);
        this.context = context;
        try {
            packageName = context.getPackageName();
            // Any exception here leaves versioncode at 0, and that 0 is then sent as the game
            // version; packageName is already set before the lookup.
            versioncode = context.getPackageManager().getPackageInfo(packageName,0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        orientation = context.getResources().getConfiguration().orientation;
        // Channel comes from the asset file le_channel with its lines joined; a missing or empty
        // file falls back to "20".
        channelNO = getFromAssets("le_channel");
        if (StringUtil.isEmptyString(channelNO)) {
            channelNO = "20";
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // Bundle.getInt returns 0 for an absent key, so appId becomes "0" then, while appKey
            // is null; only NameNotFoundException is caught here.
            appId = appInfo.metaData.getInt(APP_ID)+"";
            appKey = appInfo.metaData.getString(APP_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Device identifiers are read once and then sent with the notice, coupon, update and
        // dialog requests.
        macString = LeDeviceUtil.getMacAddress(context);
        IMEIString = LeDeviceUtil.getIMEI(context);
        log.i("---LeGameSDK---new---packagename = " + packageName + " versioncode = " + versioncode + " orientation =" + orientation + " appId = " + appId + " macString = " + macString + "imeiString = " + IMEIString+" channelno = "+channelNO);

        // Library initialisation runs last because LeAccountOauthSDK.init receives the appId and
        // appKey read above.
        LPAgent.DEBUG = true;
        // 初始化乐视数据统计
        LPAgent.launchApp(context, LeGameSDK.LE_GAME_SDK_VERSION_CODE, LeGameSDK.LE_GAME_SDK_VERSION_NAME);
        // 网络请求初始化
        LeHttp.init(context);
        // 云账号初始化
        LeAccountOauthSDK.init(context, appId, appKey,"user_basic_show");
    }

    /**
     * Stores the activity used by later notice and update launches; the sdk_start event carries
     * the current userId, which is still empty before the first login.
     */
    public void onCreate(Activity activity, ActionCallBack actionCallBack) {
        this.activity = activity;
        this.actionCallBack = actionCallBack;
        Map<String, String> params = new HashMap<String, String>();
        params.put("sdk_user", userId);
        LPAgent.onEvent(context, "sdk_start", params);
        // Skipped once a notice or update screen was shown, until onDestory resets the flag.
        if(!noticePrompted){
            getEnterNotice(packageName, appId, versioncode);
        }
    }

    /**
     * Refreshes the red-dot flag, then for a user restores the floating button: a rotation
     * rebuilds the window, otherwise missing pieces are created lazily and the button's dock side
     * and icon follow the last touch state.
     */
    public void onResume(Activity activity) {
        log.i("---resume---");
        this.activity = activity;
        updateRedSpots();
        log.i("---resume---showRedSpots = "+ showRedSpots);
        // Without a user the float button is not restored and the show-again steps at the end are
        // skipped as well.
        if (StringUtil.isEmptyString(userId)) {
            return;
        }
        // userId alone can be set by doPay, so isLogin is checked too before the first overlay
        // window is created.
        if(mWindowManager == null && isLogin){
            initWindow();
        }
        // A new orientation changes the screen width, so initWindow re-measures and redocks the
        // button at the left edge.
        if(orientation != activity.getResources().getConfiguration().orientation){
            orientation = activity.getResources().getConfiguration().orientation;
            initWindow();
        }else{
            // These lazy fallbacks cover a resume with no window yet; the layout is inflated here
            // but not added to the window manager.
            if(wmParams == null){
                wmParams = getParams();
            }
            if(mFloatLayout == null){
                if (inflater == null) {
                    inflater = LayoutInflater.from(activity.getApplication());
                }
                mFloatLayout = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutResource(context, "floating_layout"), null);
            }

            if (mfloatingIv == null) {
                mfloatingIv = (ImageButton) mFloatLayout.findViewById(ResourceUtil.getIdResource(context, "floating_imageView"));
            }
            // Expanded button: snap to the edge nearer the last touch and reset every coordinate
            // to that edge. With a 1080-pixel screen, mTouchCurrentX 700 is at least 540, so x
            // becomes 1080 and the right-side icon is used.
            if(isDragable){
                if(mTouchCurrentX>=mScreenWidth/2){
                    wmParams.x = mScreenWidth;
                    mTouchCurrentX=mScreenWidth;
                    mTouchStartX=mScreenWidth;
                    mStopX=mScreenWidth;
                    mStartX=mScreenWidth;
                    if(showRedSpots) {
                        mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_right"));
                    }else{
                        mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
                    }
                }else{
                    wmParams.x = 0;
                    mTouchCurrentX = 0;
                    mTouchStartX = 0;
                    mStopX = 0;
                    mStartX = 0;
                    if(showRedSpots) {
                        mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_left"));
                    }else{
                        mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
                    }
                }
                // Restart the collapse timer so the runnable rechecks the position two seconds
                // later.
                floatHandler.removeCallbacks(floatRunnable);
                floatHandler.postDelayed(floatRunnable, 2000);
            }else{
                // Collapsed button: position is kept and only the arrow icon is chosen. A right
                // arrow needs x beyond one button width and a last touch on the right half;
                // anything else gets a left arrow.
                int[] location = new int[2];
                mfloatingIv.getLocationOnScreen(location);
                if (location[0] > mfloatingIv.getWidth() && mTouchCurrentX >= mScreenWidth / 2) {
                    if (location[0] >= mScreenWidth - mfloatingIv.getWidth() || mTouchCurrentX >= mScreenWidth / 2) {
                        if(showRedSpots){
                            mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_spots_right"));
                        }else{
                            mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_right"));
                        }
                    }
                } else {
                    if(showRedSpots){
                        mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_spots_left"));
                    }else{
                        mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_left"));
                    }
                }
            }
        }
        // Undo onPause, which hid these views with GONE.
        if (mFloatLayout!=null && !mFloatLayout.isShown()) {
            mFloatLayout.setVisibility(View.VISIBLE);
        }
        if (bulletinView != null && !bulletinView.isShown()) {
            bulletinView.setVisibility(View.VISIBLE);
        }
    }

    public void onPause(Activity activity) {
        log.i("---pause---");
        this.activity = activity;
        // The overlays are added through the application's window manager, not the activity, so
        // they are hidden here by hand and shown again in onResume.
        if(mFloatLayout !=null && mFloatLayout.isShown()){
            mFloatLayout.setVisibility(View.GONE);
        }
        if(bulletinView != null && bulletinView.isShown()){
            bulletinView.setVisibility(View.GONE);
        }
    }

    /**
     *
     * @param activity
     * @param loginCallBack
     * @param isChangeAccount :true 为切换账号，false为登录账号
     */
    public void doLogin(Activity activity, final LoginCallback loginCallBack, boolean isChangeAccount) {
        log.i("---login---isChangeAccount = "+isChangeAccount);
        // Used later for toasts in the login callback and for the coupon and update requests it
        // starts.
        this.loginActivity = activity;
        final LeAccountOauthSDK accountOauthSDK = LeAccountOauthSDK.getInstance();
        // Each outcome first reaches the game's LoginCallback, then an sdk_login event records
        // status and LoginType name with the userId known at that moment.
        LeAccountOauthSDK.LeAccountOauthCallback accountOauthCallback =  new LeAccountOauthSDK.LeAccountOauthCallback(){
            @Override
            public void onLoginFailure(int errorCode, String errorMsg, LoginType type) {
                loginCallBack.onLoginFailure(errorCode,errorMsg);
                Map<String, String> params = new HashMap<String, String>();
                // On failure and cancel the userId is the previous session's value, or empty.
                params.put("sdk_user", userId);
                params.put("sdk_status", "failed");
                params.put("login_type", type.name());
                LPAgent.onEvent(context, "sdk_login", params);
            }

            @Override
            public void onLoginCancel(LoginType type) {
                loginCallBack.onLoginCancel();
                Map<String, String> params = new HashMap<String, String>();
                params.put("sdk_user", userId);
                params.put("sdk_status", "cancel");
                params.put("login_type", type.name());
                LPAgent.onEvent(context, "sdk_login", params);
            }

            @Override
            public void onLoginSuccess(LeUserInfo leUserInfo,LoginType type) {
                loginCallBack.onLoginSuccess(leUserInfo);
                // A null user counts as not logged in and only an error toast follows; the game's
                // callback has already received null.
                isLogin = leUserInfo !=null;
                if(!isLogin) {
                    ToastUtil.showTopToast(loginActivity, loginActivity.getResources().getString(ResourceUtil.getStringResource(loginActivity, "login_error_quit")));
                }else{
                    String newNickname = leUserInfo.getUserName();
                    log.i("onOauthResult---newNickname = "+newNickname+" nickname = "+nickname);
                    // Welcome toast only on a first login or a different name; logging in again
                    // under the same name shows nothing.
                    if(StringUtil.isEmptyString(nickname) || !newNickname.equals(nickname)){
                        ToastUtil.showTopToast(loginActivity, loginActivity.getResources().getString(ResourceUtil.getStringResource(loginActivity, "sdk_welcome_login")) + newNickname);
                    }
                    // Session fields are replaced after the game's callback has run, so during
                    // onLoginSuccess they still hold the previous user.
                    accessToken = leUserInfo.getAccessToken();
                    userId = leUserInfo.getUserId();
                    nickname = newNickname;
                    headIcon = leUserInfo.getAvatarUrl_200();
                    log.i("onOauthResult---userId = "+userId+" nickname = "+nickname+" headicon = "+headIcon);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sdk_user", userId);
                    // Coupon and red-dot lookups need a user id; without one the event records
                    // failed.
                    if(StringUtil.isNotNull(userId)){
                        getCouponNotifyInfo(userId);
                        getHasUpdate(userId, appId);
                        params.put("sdk_status", "success");
                        params.put("login_type", type.name());
                        LPAgent.onEvent(context, "sdk_login", params);
                    }else {
                        params.put("sdk_status", "failed");
                        params.put("login_type", type.name());
                        LPAgent.onEvent(context, "sdk_login", params);
                    }
                }
            }

            @Override
            public void onLeEcoPhoneAccountChanged(int i, boolean b) {
                log.i("onLeEcoPhoneAccountChanged---arg0 = "+i+" arg1 = "+b);
            }
        };
        // Forwards the account library's own statistics events to LPAgent; set again on each login
        // call.
        LeAccountOauthSDK.getInstance().setLeStatisticalCallBack(new LeStatisticalCallBack() {
            @Override
            public void onEvent(String s) {
                LPAgent.onEvent(context, s);
            }
        });
        // Removes the bulletin overlay before the account screens open.
        if (bulletinView != null) {
            LeFloatViewUtil.getInstance(activity).removeView(bulletinView);
        }
        // isChangeAccount picks the account library's switch-account or plain login flow; both
        // report through the same callback.
        if(isChangeAccount){
            accountOauthSDK.changeAccount(activity, accountOauthCallback);
        }else{
            accountOauthSDK.loginAccount(activity, accountOauthCallback);
        }
    }

    /**
     *
     * @param activity
     * @param tradeinfo
     * @param callback :返回支付结果
     */
    public void doPay(Activity activity, LePayInfo tradeinfo, PayCallback callback) {
        // The pay activity is kept for the coupon toast; userId is taken from the trade info,
        // replacing any value from login.
        this.payActivity = activity;
        this.userId = tradeinfo.getLetv_user_id();
         // Captured as finals for the sdk_pay event inside the callback.
         final String billNo = tradeinfo.getCooperator_order_no();
        final String price = tradeinfo.getPrice();
        payCallback = callback;
        log.i("---pay---userId = "+userId+" billno = "+billNo+" price = "+price);

        // Stamps the SDK version code onto the order before the pay library receives it.
        tradeinfo.setOrder_sdk_version(LeGameSDK.LE_GAME_SDK_VERSION_CODE);
        LetvPayOathSDK.StartPayOath(payActivity, tradeinfo, new LetvPayOathSDK.LePayCallback() {
            @Override
            public void LePayResult(String status, String message) {
                // The game hears every status first; events and follow-up requests then depend on
                // the exact string.
                payCallback.onPayResult(status,message);
                log.i("LePayResult-----status = "+status+" message = "+message);
                // The no-network message is toasted on the activity stored by doLogin, not the pay
                // activity.
                if(status.equals("NONETWORK"))
                {
                    ToastUtil.showTopToast(loginActivity, message);
                }
                Map<String, String> params = new HashMap<String, String>();

                params.put("sdk_user", userId);
                params.put("sdk_billno", billNo);
                params.put("sdk_price", price);
                // SUCCESS starts the pay-coupon lookup, the event and a bulletin fetch; FAILT only
                // records the event; other statuses record nothing.
                if(status.equals(LE_PAY_SUCCESS)){
                    getPayCouponNotifyInfo();
                    params.put("sdk_status", LE_PAY_SUCCESS);
                    LPAgent.onEvent(context, "sdk_pay", params);
                    loadFloatViewData(userId, appId);
                }else if(status.equals(LE_PAY_FAILURE)){
                    params.put("sdk_status", LE_PAY_FAILURE);
                    LPAgent.onEvent(context, "sdk_pay", params);
                }
            }
        },false);

    }

    /**
     * Clearing noticePrompted lets the next onCreate fetch the enter notice again; only the
     * bulletin overlay is removed here.
     */
    public void onDestory(Activity activity) {
        log.i("onDestory------");
        noticePrompted = false;
        if (bulletinView != null) {
            LeFloatViewUtil.getInstance(activity).removeView(bulletinView);
        }
    }

    /**
     * The callback is stored and handed out through getExitCallback; the exit dialog activity
     * receives the game and device identifiers as extras.
     */
    public void onExit(Activity activity, ExitCallback exitCallback){
        log.i("---exit---");
        this.exitCallback = exitCallback;
        startExitDialogActivity(activity,packageName,appId,versioncode);

    }

    /**
     * Posts the package, appid and version with device ids; on success or failure the auto-update
     * check runs next, so the update prompt does not depend on the notice request succeeding.
     */
    private void getEnterNotice(final String packagename, final String appid, final int versioncode) {
        final MessageNoticeModel.Request request = MessageNoticeModel.Request.build(packagename,appid,String.valueOf(versioncode),userId,LE_GAME_SDK_VERSION_NAME,channelNO,macString,IMEIString,LeDeviceUtil.getDeviceUuid(context), UrlSet.URL_MESSAGE_NOTICE);
        LeHttp.post(activity, request, new LeHttpCallBack<MessageNoticeModel>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = "+errorNo+" strMsg = "+strMsg);
                getAutoUpdateInfo(packagename, channelNO, versioncode);
            }

            @Override
            public void onSuccess(LeResponse<MessageNoticeModel> response) {
                if(LeGameSDK.getInstance() != null){
                    getAutoUpdateInfo(packagename, channelNO, versioncode);
                    // The numeric response code is compared as a string with CODE_NO_ACTION_PAGE.
                    String actionCode = Integer.toString(response.getCode());
                    MessageNoticeModel new_model = response.getEntity();
                    // Only the first entry is used; noticeEntity is a field, so an empty or
                    // missing list leaves an earlier entry in place.
                    if (null != new_model && null != new_model.getDataList() && new_model.getDataList().size() > 0) {
                        noticeEntity = new_model.getDataList().get(0);
                    }

                    // Any other code shows the dialog whenever an entry is held.
                    if (actionCode.equals(CODE_NO_ACTION_PAGE)) {
                        // no notice page to show
                    } else if (noticeEntity != null) {
                        startEnterNoticeActivity(noticeEntity);
                    }
                }
            }

        }, null);
    }


    /**
     * Runs after a login with a user id. The number of coupons picks the toast: exactly 1 shows
     * that coupon's name, more than 1 a generic text, 0 nothing.
     */
    private void getCouponNotifyInfo(String leUserId) {
        final CouponNotifyDataModel.Request request = CouponNotifyDataModel.Request.build(leUserId, appId, LE_GAME_SDK_VERSION_NAME, channelNO, macString, IMEIString, UrlSet.URL_COUPON_LOGIN);
        LeHttp.post(loginActivity, request, new LeHttpCallBack<CouponNotifyDataModel>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = "+errorNo+" strMsg = "+strMsg);
            }

            @Override
            public void onSuccess(LeResponse<CouponNotifyDataModel> response) {
                CouponNotifyDataModel loginCouponEntity = response.getEntity();
                int couponCount = loginCouponEntity.getCouponlist().size();
                if (1 == couponCount) {
                    ToastUtil.showMiddleToast(context, context.getResources().getString(ResourceUtil.getStringResource(context, "sdk_login_coupon")), loginCouponEntity.getCouponlist().get(0).couponName);
                } else if (couponCount > 1) {
                    ToastUtil
                            .showMiddleToast(context, context.getResources().getString(ResourceUtil.getStringResource(context, "sdk_login_coupon")), context.getResources().getString(ResourceUtil.getStringResource(context, "sdk_login_coupon_more")));
                }
            }
        }, null);
    }

    /**
     * Uses the userId set by doPay; any nonzero number of coupons shows only the first coupon's
     * name, on the pay activity.
     */
    private void getPayCouponNotifyInfo() {
        final CouponNotifyDataModel.Request request = CouponNotifyDataModel.Request.build(userId, appId, LE_GAME_SDK_VERSION_NAME,channelNO, macString, IMEIString, UrlSet.URL_COUPON_PAY);
        LeHttp.post(payActivity, request, new LeHttpCallBack<CouponNotifyDataModel>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = "+errorNo+" strMsg= "+strMsg);
            }

            @Override
            public void onSuccess(LeResponse<CouponNotifyDataModel> response) {
                // The result is also kept in payCouponEntity.
                payCouponEntity = response.getEntity();
                int couponCount = payCouponEntity.getCouponlist().size();
                if (couponCount != 0) {
                    ToastUtil.showMiddleToast(payActivity,payActivity.getResources().getString(ResourceUtil.getStringResource(payActivity, "sdk_pay_coupon")), payCouponEntity.getCouponlist().get(0).couponName);
                }
            }

        }, null);
    }
    /**
     * Marks the notice as shown before starting the dialog, so a repeat onCreate does not fetch it
     * again.
     */
    private void startEnterNoticeActivity(DetailDataModel noticeEntity) {
        noticePrompted = true;
        Intent intent = new Intent();
        intent.setClass(activity, NoticeDialogActivity.class);
        intent.putExtra("SDK_ENTER_NOTICE", noticeEntity);
        intent.putExtra(USER_ID,userId);
        activity.startActivity(intent);
    }

    private void startExitDialogActivity(Activity activity,String packagename,String appid, int versioncode) {
        Intent intent = new Intent();
        intent.setClass(activity, ExitDialogActivity.class);
        intent.putExtra("sdk_packagename", packagename);
        intent.putExtra("sdk_appid", appid);
        intent.putExtra("sdk_ganmevc", versioncode);
        intent.putExtra("USER_ID",userId);
        intent.putExtra("sdk_versionname", LE_GAME_SDK_VERSION_NAME);
        intent.putExtra("sdk_channelid", channelNO);
        intent.putExtra("sdk_mac", macString);
        intent.putExtra("sdk_imei", IMEIString);
        activity.startActivity(intent);
    }

    /**
     * Sends the stored per-user timestamp, empty on the first call, and stores the answer. Keys
     * come from the userId field, e.g. user 42 gives 42_timeStamp, 42_coupon_red and
     * 42_message_red.
     */
    private void getHasUpdate(final String leUserId, String appid) {
        final SharedPreferences hidesp = context.getSharedPreferences("letvsdk",
                Context.MODE_PRIVATE);
        String timeStamp = hidesp.getString(userId + "_timeStamp", "");
        final MessageNewModel.Request request = MessageNewModel.Request.build(leUserId,appid,timeStamp,LE_GAME_SDK_VERSION_NAME,channelNO,macString,IMEIString);
        LeHttp.post(loginActivity, request, new LeHttpCallBack<MessageNewModel>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = "+errorNo+" strMsg = "+strMsg);
                // On failure the flag is still refreshed from whatever is already stored.
                updateRedSpots();
            }
            @Override
            public void onSuccess(LeResponse<MessageNewModel> response) {
                MessageNewModel new_model = response.getEntity();
                // Saves the returned timestamp for the next call; red flags are written only when
                // the server reports 1 and are not cleared here, so a 0 leaves an earlier 1 in
                // place.
                SharedPreferences.Editor editor = hidesp.edit();
                editor.putString(userId + "_timeStamp",
                        new_model.getTimeStamp());

                if (new_model.getCoupon() == 1) {
                    editor.putInt(userId + "_coupon_red",
                            new_model.getCoupon());

                }

                if (new_model.getMessage() == 1) {
                    editor.putInt(userId + "_message_red",
                            new_model.getMessage());
                }
                // apply writes to disk later but updates the in-memory preferences at once, so
                // updateRedSpots right after already reads the new flags.
                editor.apply();
                updateRedSpots();
            }
        }, null);
    }

    /**
     * Lines are joined with no separator, e.g. a file holding "ab" and "cd" yields "abcd"; on any
     * error, such as a missing asset, the text read so far is returned, usually empty.
     */
    public String getFromAssets(String fileName) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    /**
     * Overlay window state: created in initWindow or lazily in onResume, and the touch listener
     * moves the window by editing wmParams.
     */
    private WindowManager mWindowManager;
    private RelativeLayout mFloatLayout;
    private WindowManager.LayoutParams wmParams;
    private LayoutInflater inflater;

    private ImageView mfloatingIv;
    /**
     * True while the button is expanded and can be dragged; false once the timer or an edge swipe
     * collapses it into an arrow.
     */
    private boolean isDragable = true;
    private GestureDetector mGestureDetector;
    /**
     * Raw screen pixels: the TouchStart and TouchCurrent pair tracks each move step, the Start and
     * Stop pair spans the whole gesture from down to up.
     */
    private int mTouchStartX, mTouchStartY;
    private int mTouchCurrentX, mTouchCurrentY;
    private int mStartX, mStartY, mStopX, mStopY;
    /**
     * Set when a release moved past the tap threshold or the timer saw the button away from an
     * edge; true blocks a single tap from opening the user center.
     */
    private boolean isMove;

    /**
     * Measures the screen, then adds the floating layout while none is attached (onResume may have
     * inflated one, never added, before login). On later calls it only updates the layout, since
     * adding the same view twice would fail. The button starts docked at the left, centred
     * vertically.
     */
    private void initWindow() {
        mWindowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
         mScreenWidth = dm.widthPixels;
        mScreenHight = dm.heightPixels;
        isDragable = true;
        // Red-dot state must be current before initFloating picks the icon.
        updateRedSpots();
        wmParams = getParams();
        wmParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        wmParams.x = 0;
        wmParams.y = 0;
        inflater = LayoutInflater.from(activity.getApplication());
        if (mFloatLayout == null || mFloatLayout.getParent() == null) {
            mFloatLayout = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutResource(context, "floating_layout"), null);
            mWindowManager.addView(mFloatLayout, wmParams);
        }else {
            try {
                // IllegalArgumentException, thrown when the view is not attached to this window
                // manager, is only printed.
                mWindowManager.updateViewLayout(mFloatLayout,wmParams);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        initFloating();
    }

    /**
     * TYPE_PHONE makes an overlay window above apps; NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys
     * and touches outside the button reach the game beneath. Gravity and position are left for the
     * caller to set.
     */
    public WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }

    /**
     * Wires the button in the inflated layout: the touch listener handles drags, the gesture
     * detector taps. The left-side icon matches initWindow docking at x 0; the first collapse
     * check waits 3 seconds, later ones 2.
     */
    private void initFloating() {
        mfloatingIv = (ImageButton) mFloatLayout.findViewById(ResourceUtil.getIdResource(context, "floating_imageView"));
        if(showRedSpots) {
            mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_left"));
        }else{
            mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
        }
        mGestureDetector = new GestureDetector(activity, new MyOnGestureListener());
        mfloatingIv.setOnTouchListener(new FloatingListener());
        floatHandler.removeCallbacks(floatRunnable);
        floatHandler.postDelayed(floatRunnable, 3000);
    }

    /**
     * Handler() binds to the Looper of the thread that builds the instance, so init has to run on
     * a thread that has one, such as the main thread.
     */
    Handler floatHandler = new Handler();
    /**
     * Collapse check: a button within one width of the left or right edge becomes an arrow and
     * stops being draggable; elsewhere it stays expanded. With width 1080 and a 120-pixel button,
     * x 100 collapses left, x 980 right, x 500 stays.
     */
    Runnable floatRunnable = new Runnable() {
        @Override
        public void run() {
            int[] location = new int[2];
            mfloatingIv.getLocationOnScreen(location);
            if (location[0] <= mfloatingIv.getWidth()) {
                isMove = false;
                isDragable = false;
                if(showRedSpots) {
                    mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_spots_left"));
                }else {
                    mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_left"));
                }
            } else if (location[0] >= mScreenWidth - mfloatingIv.getWidth()) {
                isMove = false;
                isDragable = false;
                if(showRedSpots) {
                    mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_spots_right"));
                }else{
                    mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_right"));
                }
            } else {
                isMove = true;
                isDragable = true;
            }
        }
    };

    /**
     * Every event also goes to the gesture detector, whose return value becomes this listener's
     * result.
     */
    private class FloatingListener implements View.OnTouchListener {
        public boolean onTouch(View arg0, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isMove = false;
                    mStartX = mTouchStartX = (int) event.getRawX();
                    mStartY = mTouchStartY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    mStopX = mTouchCurrentX = (int) event.getRawX();
                    mStopY = mTouchCurrentY = (int) event.getRawY();
                    // The step delta is added to wmParams even while collapsed, but the window is
                    // moved only while draggable.
                    wmParams.x = wmParams.x + (mTouchCurrentX - mTouchStartX);
                    wmParams.y = wmParams.y + (mTouchCurrentY - mTouchStartY);
                    if(isDragable){
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    }

                    // The current point becomes the base for the next step's delta.
                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;
                    break;

                case MotionEvent.ACTION_UP:
                    int[] location = new int[2];
                    mfloatingIv.getLocationOnScreen(location);
                    mStopX = mTouchCurrentX = (int) event.getRawX();
                    mStopY = mTouchCurrentY = (int) event.getRawY();

                    // Collapsed: a swipe inward from the docked edge expands it in place, left
                    // edge with rightward motion or right edge with leftward; any other release
                    // leaves it collapsed for the tap handler.
                    if (!isDragable) {
                        if(location[0] < mfloatingIv.getWidth() && mStopX > mStartX) {
                            isDragable = true;
                            wmParams.x = mStartX = (mStopX = (mTouchStartX = (mTouchCurrentX = 0)));
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            if(showRedSpots) {
                                mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_left"));
                            }else{
                                mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
                            }
                            floatHandler.removeCallbacks(floatRunnable);
                            floatHandler.postDelayed(floatRunnable, 2000);
                            break;
                        }
                        if(location[0] >= mScreenWidth - mfloatingIv.getWidth() && mStopX < mStartX){
                            isDragable = true;
                            wmParams.x = mStartX = (mStopX = (mTouchStartX = (mTouchCurrentX = mScreenWidth)));
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            if(showRedSpots) {
                                mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_right"));
                            }else{
                                mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
                            }
                            floatHandler.removeCallbacks(floatRunnable);
                            floatHandler.postDelayed(floatRunnable, 2000);
                        }
                        break;
                    }

                    // Expanded and pushed further into the left edge: collapse to the left arrow
                    // at once instead of waiting for the timer.
                    if(location[0] < mfloatingIv.getWidth() && mStopX < mStartX ){
                        isMove = false;
                        isDragable = false;
                        wmParams.x = mStartX = (mStopX = (mTouchStartX = (mTouchCurrentX = 0)));
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                        if(showRedSpots) {
                            mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_spots_left"));
                        }else {
                            mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_left"));
                        }
                        break;
                    }

                    // Same for the right edge with a rightward push.
                    if(location[0] >= mScreenWidth - mfloatingIv.getWidth() && mStopX > mStartX){
                        isMove = false;
                        isDragable = false;
                        wmParams.x = mStartX = (mStopX = (mTouchStartX = (mTouchCurrentX = mScreenWidth)));
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                        if(showRedSpots) {
                            mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_spots_right"));
                        }else {
                            mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_right"));
                        }
                        break;
                    }

                    // Less than 10 pixels on both axes counts as a tap: isMove stays false so
                    // onSingleTapConfirmed can open the user center, and no snap happens.
                    if (Math.abs(mStopX - mStartX) < 10 && Math.abs(mStopY - mStartY) < 10) {
                        break;
                    } else {
                        isMove = true;
                    }

                    // A real drag snaps by release x, e.g. 600 on a 1080-wide screen goes right to
                    // 1080, 400 goes left to 0; without red dots the icon is left as it was.
                    if (mTouchCurrentX >= mScreenWidth / 2) {
                        wmParams.x = mStartX = (mStopX = (mTouchStartX = (mTouchCurrentX = mScreenWidth)));
                        if(showRedSpots){
                            mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_right"));
                        }
                    } else {
                        wmParams.x = mStartX = (mStopX = (mTouchStartX = (mTouchCurrentX = 0)));
                        if(showRedSpots){
                        mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_left"));
                        }
                    }
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    // Restart the two-second collapse timer after every snap.
                    floatHandler.removeCallbacks(floatRunnable);
                    floatHandler.postDelayed(floatRunnable, 2000);
                    break;
            }
            return mGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * onSingleTapConfirmed fires only once a double tap is ruled out, so it runs after the touch
     * listener's ACTION_UP handling.
     */
    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap on a collapsed arrow expands it, with the icon picked by its side, and
            // restarts the timer; a tap on an expanded, unmoved button opens the user center.
            if (!isMove && !isDragable) {
                isDragable = true;
                int[] location = new int[2];
                mfloatingIv.getLocationOnScreen(location);
                if (location[0] < mfloatingIv.getWidth()) {
                    if(showRedSpots) {
                        mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_left"));
                    }else{
                        mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
                    }
                } else {
                    if(showRedSpots){
                        mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_right"));
                    } else{
                        mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
                    }
                }
                floatHandler.removeCallbacks(floatRunnable);
                floatHandler.postDelayed(floatRunnable, 2000);
            } else if (!isMove) {
                startUserCenterActivity();
            }
            return super.onSingleTapConfirmed(e);
        }

    }

    /**
     * Checks connectivity first; the stored Context is used with FLAG_ACTIVITY_NEW_TASK, which
     * Android needs when starting an activity from a non-Activity Context. Session, device and
     * token values go along as extras.
     */
    private void startUserCenterActivity() {
        if (!LeDeviceUtil.isNetworkConnected(context)) {
            ToastUtil.showTopToast(context, context.getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error")));
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, LeSDKMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sdk_nickname", nickname);
        intent.putExtra("sdk_headicon", headIcon);
        intent.putExtra("sdk_account", userId);
        intent.putExtra("sdk_appid",appId);
        intent.putExtra("sdk_versionname", LE_GAME_SDK_VERSION_NAME);
        intent.putExtra("sdk_channelid", channelNO);
        intent.putExtra("sdk_mac", macString);
        intent.putExtra("sdk_imei", IMEIString);
        intent.putExtra("sdk_accesstoken", accessToken);
        log.i("UserCenterActivity---fucking---nickname = "+nickname+" headicon = "+headIcon+" userId = "+userId+" appId = "+appId+" sdkvn = "+LE_GAME_SDK_VERSION_NAME+" channelno = "+channelNO+" mac = "+macString+" imei = "+IMEIString);
        context.startActivity(intent);
    }

    private boolean showRedSpots;
    /**
     * showRedSpots is true when either stored flag for the current userId equals 1, and picks
     * dotted or plain icons everywhere. It reads through activity, so onCreate or onResume must
     * have set one.
     */
    public void updateRedSpots() {
        SharedPreferences hidesp = activity.getSharedPreferences("letvsdk",Context.MODE_PRIVATE);
        int coupon_red = hidesp.getInt(userId+"_coupon_red",0);
        int message_red = hidesp.getInt(userId+"_message_red",0);
        if(coupon_red==1||message_red==1){
            showRedSpots = true;
        }else{
            showRedSpots = false;
        }
    }

    /**
     * Asks whether a newer build exists for this package, version and channel; upgrade "1" with a
     * non-empty download URL opens AutoUpdateActivity and sets noticePrompted so onCreate stops
     * refetching.
     */
    private void getAutoUpdateInfo(String packageName, String channelno, int versionCode) {
        AutoUpdateModel.Request request = AutoUpdateModel.Request.build(packageName, String.valueOf(versionCode), channelno);
        LeHttp.post(activity, request, new LeHttpCallBack<AutoUpdateModel>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
            }

            @Override
            public void onSuccess(LeResponse<AutoUpdateModel> response) {
                AutoUpdateModel autoUpdateModel = response.getEntity();
                if (LeGameSDK.getInstance() == null || null == autoUpdateModel) {
                    return;
                }
                if ("1".equals(autoUpdateModel.getUpgrade()) && !TextUtils.isEmpty(autoUpdateModel.getDownloadurl())) {
                    Intent intent = new Intent();
                    noticePrompted = true;
                    intent.setClass(activity, AutoUpdateActivity.class);
                    intent.putExtra("AUTO_UPDATE_MODEL", autoUpdateModel);
                    activity.startActivity(intent);
                }
            }

        }, null);
    }

    private LeFloatBulletinView bulletinView;
    /**
     * Runs after a successful pay; the parameters shadow the fields of the same name. The first
     * bulletin is shown when not null; the view is inflated once and re-initialised on later
     * calls.
     */
    private void loadFloatViewData(final String userId, final String appId) {
        LeBulletinModel.Request request = LeBulletinModel.Request.build(UrlSet.URL_MESSAGE_SDK_BULLETIN_FLOAT, userId, appId);
        LeHttp.post(context, request, new LeHttpCallBack<LeBulletinModel>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                Log.e(errorNo+"", strMsg+"");
            }
            @Override
            public void onSuccess(LeResponse<LeBulletinModel> leResponse) {
                LeBulletinModel leBulletinModel = leResponse.getEntity();
                if (leBulletinModel != null) {
                    ArrayList<LeBulletinModel.LeBulletin> dataList = leBulletinModel.getDataList();
                    if (dataList != null && !dataList.isEmpty() && dataList.get(0) != null) {
                        LeBulletinModel.LeBulletin bulletin = dataList.get(0);
                        if (bulletinView == null) {
                            bulletinView = (LeFloatBulletinView) LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutResource(activity, "le_float_bulletin_view_layout"), null);
                        }
                        bulletinView.init(userId, appId, bulletin);
                        LeFloatViewUtil.getInstance(activity).addBulletinView(bulletinView);
                    }
                }
            }
        }, null);
    }

    /**
     * Stored by onCreate and handed out through getActionCallBack.
     */
    public interface ActionCallBack{
        void onExitApplication();
    }

    /**
     * Stored by onExit and handed out through getExitCallback.
     */
    public interface ExitCallback{
        void onSdkExitConfirmed();
        void onSdkExitCanceled();
    }
    /**
     * Passed to doLogin; exactly one method fires for each outcome the account library reports.
     */
    public interface LoginCallback{
        void onLoginSuccess(LeUserInfo leUserInfo);
        void onLoginFailure(int errorCode, String errorMsg);
        void onLoginCancel();
    }
    /**
     * Receives the pay library's raw status, e.g. SUCCESS or FAILT, before the SDK's own handling.
     */
    public interface PayCallback{
        void onPayResult(String status, String msg);
    }

}
