package com.le.accountoauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.le.accountoauth.activity.AccountManagerActivity;
import com.le.accountoauth.activity.FastLoginActivity;
import com.le.accountoauth.statistical.LeStatisticalCallBack;
import com.le.accountoauth.statistical.LoginType;
import com.le.accountoauth.utils.AccountLoginUtil;
import com.le.accountoauth.utils.AccountManagerUtil;
import com.le.accountoauth.utils.LePhoneManagerUtil;
import com.le.accountoauth.utils.LeUserInfo;
import com.le.accountoauth.utils.Record;
import com.le.tools.utils.LeSettingManager;

import java.util.ArrayList;

/**
 * Entry point of the sign-in: keeps the app's client id, secret and scope, and picks the login
 * path. Every path ends in exactly one of onLoginSuccess, onLoginFailure and onLoginCancel.
 */
public class LeAccountOauthSDK {

    private static final String LE_PHONE_UID = "le_phone_uid";

    /**
     * The one instance for the process. init writes its fields, and everything else reads them
     * from here.
     */
    public static LeAccountOauthSDK accountOauthSDK = new LeAccountOauthSDK();

    private Context context;
    private String appId;
    private String appSecret;
    private String appScope;
    private LeAccountOauthCallback callback;
    private LeStatisticalCallBack statisticalCallBack;

    public static void init(Context context, String appId, String appSecret, String appScope) {
        // Only the application Context is kept. checkLeEcoPhoneAccountChanged reads settings
        // through it, so init must run before that.
        accountOauthSDK.context = context.getApplicationContext();
        accountOauthSDK.appId = appId;
        accountOauthSDK.appSecret = appSecret;
        accountOauthSDK.appScope = appScope;
    }

    public static LeAccountOauthSDK getInstance() {
        return accountOauthSDK;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppScope() {
        return appScope;
    }

    public LeAccountOauthCallback getCallback() {
        return callback;
    }

    public LeStatisticalCallBack getStatisticalCallBack() {
        return statisticalCallBack;
    }

    public void setLeStatisticalCallBack(LeStatisticalCallBack statisticalCallBack) {
        this.statisticalCallBack = statisticalCallBack;
    }

    /**
     * The system account on a phone that has it, else the newest stored account, else the SMS
     * quick login when a SIM with a number is in, else the web page.
     */
    public void loginAccount(Activity activity, LeAccountOauthCallback callback) {
        // Each call replaces the callback. Screens fetch it when they report, so results from an
        // earlier, unfinished flow reach this one.
        this.callback = callback;
        ArrayList<Record> records = AccountManagerUtil.getInstance().getAllAccount(activity);
        // On a phone with the system account, stored accounts are ignored and login() starts the
        // system account login. Otherwise the account at index 0 is used.
        if (!AccountLoginUtil.isLePhone(activity) && records != null && !records.isEmpty()) {
            AccountLoginUtil.startLoadingActivity(activity, null, records.get(0), LoginType.CACHE_LOGIN);
        } else {
            login(activity);
        }
    }

    /**
     * The list of stored accounts, or, with none stored, the login without a stored account.
     */
    public void changeAccount(Activity activity, LeAccountOauthCallback callback) {
        this.callback = callback;
        ArrayList<Record> records = AccountManagerUtil.getInstance().getAllAccount(activity);
        // A null list is treated like an empty one.
        if (records != null && !records.isEmpty()) {
            AccountLoginUtil.openAccountManagerActivity(activity);
        } else {
            login(activity);
        }
    }

    private void login(Activity activity) {
        if (AccountLoginUtil.isLePhone(activity)) {
            // The system account answers to an SDK activity, which goes on to the loading screen.
            activity.startActivity(new Intent(activity, AccountManagerActivity.class)
                    .putExtra(AccountManagerActivity.IS_PHONE_ACCOUNT_LOGIN, true));
        } else if (!LePhoneManagerUtil.getInstance().getPhoneStateList(activity).isEmpty()) {
            activity.startActivity(new Intent(activity, FastLoginActivity.class));
        } else {
            AccountLoginUtil.loginOtherAccount(activity);
        }
    }

    /**
     * Tells the game when the account signed in on this phone is another one than the last time.
     */
    public void checkLeEcoPhoneAccountChanged(Record record) {
        // The old uid is read before it is overwritten. The first call, with nothing stored, never
        // reports a change, and the same uid twice never does either.
        String lastUid = LeSettingManager.get(context).getString(LE_PHONE_UID, null);
        LeSettingManager.edit(context).putString(LE_PHONE_UID, record.uid).commit();
        // With no callback set, the new uid is still stored but nothing is reported.
        if (lastUid != null && !lastUid.equals(record.uid) && callback != null) {
            callback.onLeEcoPhoneAccountChanged(AccountLoginUtil.ACCOUNT_OAUTH, true);
        }
    }

    public interface LeAccountOauthCallback {
        void onLoginSuccess(LeUserInfo leUserInfo, LoginType type);

        void onLoginFailure(int errorCode, String errorMsg, LoginType type);

        void onLoginCancel(LoginType type);

        void onLeEcoPhoneAccountChanged(int resultCode, boolean isChanged);
    }
}
