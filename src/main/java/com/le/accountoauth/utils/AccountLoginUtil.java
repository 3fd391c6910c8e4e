/*
 * Starts the SDK's login screens. It checks whether the Le phone agent's GuideActivity is
 * installed, and launches either that agent or an in-app web page showing the OAuth authorize URL.
 * It then passes a resulting code or cached record to the loading screen. Both login paths use
 * startActivityForResult with their own request codes, so the calling activity's onActivityResult
 * can tell them apart. A first-launch flag is kept in LeSettingManager.
 */
package com.le.accountoauth.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.le.tools.utils.LeSettingManager;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.activity.AccountManagerActivity;
import com.le.accountoauth.activity.LeLoadingActivity;
import com.le.accountoauth.activity.LeWebViewActivity;
import com.le.accountoauth.statistical.LoginType;

public class AccountLoginUtil {

    /**
     *  第三方登录的三方应用给的授权码
     */
    public static final String AUTH_CODE = "code";

    /**
     * Extra keys under which the app id, secret and scope are passed to the phone agent.
     */
    public static final String OPEN_ID = "openid";
    public static final String SECRET_KEY = "secret_key";
    public static final String SCOPE = "scope";

    /**
     * 调用登录返回值,登录成功处理
     */
    public static final int ACCOUNT_OAUTH = 10001;

    /**
     * 调用登录返回值,登录报错处理
     */
    public static final int ACCOUNT_OAUTH_ERROR = 10002;

    /**
     * 调用登录返回值,取消登录
     */
    public static final int ACCOUNT_OAUTH_CANCEL = 0;


    /**
     * Request codes for startActivityForResult: 1 for the web login, 2 for the phone agent login.
     */
    public static final int OTHER_ACCOUNT_REQUEST_CODE = 1;
    public static final int PHONE_ACCOUNT_REQUEST_CODE = 2;
    private static final String IS_FIRST_OPEN_APP = "isFirstOpenApp";

    /**
     * True when the package manager can resolve the agent's GuideActivity, the same component
     * loginLeSuperPhoneAccount launches.
     */
    public static boolean isLePhone(Context context) {
        String packageName = "com.letv.android.agent";
        String activityName = "com.letv.android.agent.GuideActivity";
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);
        return (context.getPackageManager().resolveActivity(intent, 0) != null);
    }

    public static void openAccountManagerActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AccountManagerActivity.class);
        activity.startActivity(intent);
    }

    public static void loginOtherAccount(Activity activity) {
        // The URL requests a code (response_type=code) with force_login=1 and an empty state; its
        // redirect_uri is the one later sent in the token exchange and the refresh request.
        String url = "https://sso.oauth.example/oauthopen/authorize"
                + "?display=mobile&client_id=" + LeAccountOauthSDK.accountOauthSDK.getAppId() + "&force_login=1&state=&response_type=code&scope=" + LeAccountOauthSDK.accountOauthSDK.getAppScope() + "&redirect_uri=" + "https://sso.oauth.example/oauth_default.html";
        Intent intent = new Intent();
        intent.setClass(activity, LeWebViewActivity.class);
        // These extras set up LeWebViewActivity to show both bars and treat the page as an OAuth
        // login.
        intent.putExtra("URL", url);
        intent.putExtra("IS_HIDDEN_TOOL_BAR", false);
        intent.putExtra("IS_HIDDEN_TITLE_BAR", false);
        intent.putExtra("IS_OAUTH_LOGIN", true);
        activity.startActivityForResult(intent,OTHER_ACCOUNT_REQUEST_CODE);
    }

    /**
     * Launches the agent with the app credentials; if starting it throws, for example when the
     * agent is not installed, the web login is opened instead.
     */
    public static void loginLeSuperPhoneAccount(Activity activity) {
        String pakn = "com.letv.android.agent";
        String cn = "com.letv.android.agent.GuideActivity";
        ComponentName componetName = new ComponentName(pakn, cn);
        try {
            Intent in = new Intent();
            in.putExtra(OPEN_ID, LeAccountOauthSDK.getInstance().getAppId());
            in.putExtra(SECRET_KEY, LeAccountOauthSDK.getInstance().getAppSecret());
            in.putExtra(SCOPE, LeAccountOauthSDK.getInstance().getAppScope());
            in.setComponent(componetName);
            activity.startActivityForResult(in, PHONE_ACCOUNT_REQUEST_CODE);
        } catch (Exception e) {
            loginOtherAccount(activity);
        }
    }

    /**
     * Defaults to true when the flag has never been written.
     */
    public static boolean isFirstOpenApp(Context context) {
        return LeSettingManager.get(context).getBoolean(IS_FIRST_OPEN_APP, true);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public static boolean setFirstOpenApp(Context context, boolean isFirstOpenApp) {
        return LeSettingManager.edit(context).putBoolean(IS_FIRST_OPEN_APP, isFirstOpenApp).commit();
    }

    /**
     * A non-null record marks a cached-account login; code, record and login type travel as intent
     * extras, so Record must be a type putExtra accepts.
     */
    public static void startLoadingActivity(Activity activity,String code, Record record,LoginType loginType){
        Intent intent = new Intent();
        intent.setClass(activity, LeLoadingActivity.class);
        intent.putExtra("IS_CACHE_ACCOUNT_LOGIN", record == null ? false : true);
        intent.putExtra("LE_LOADING_DATA_CODE", code);
        intent.putExtra("LE_LOADING_DATA_CACHE_RECORD", record);
        intent.putExtra("LOGIN_TYPE", loginType);
        activity.startActivity(intent);
    }
}
