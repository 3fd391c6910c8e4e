/*
 * Shows an animated loading screen while an OAuth request finishes, either fetching user info for
 * a cached Record or exchanging a code from the intent. Three handlers run at once: one marks the
 * 1.5 s minimum animation as done, one rechecks every 500 ms and reports success only when both
 * that flag and the request flag are set, and one fails the login after 10 s. Success, failure,
 * back, the timeout and the other-login link each answer the SDK callback and finish; close stops
 * the dots and removes pending rechecks and the timeout. The listener fills userInfo and
 * saveRecord for the recheck to use.
 */
package com.le.accountoauth.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.statistical.LoginType;
import com.le.accountoauth.utils.AccountLoginUtil;
import com.le.accountoauth.utils.AccountManagerUtil;
import com.le.accountoauth.utils.AccountOauthUtil;
import com.le.accountoauth.utils.LeErrorCode;
import com.le.accountoauth.utils.LeUserInfo;
import com.le.accountoauth.utils.Record;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.le.tools.utils.LeUIUtils;

import java.util.ArrayList;

public class LeLoadingActivity extends Activity{

    /**
     * Read from the intent; true takes the cached-record path, false the code path.
     */
    private boolean isCacheAccountLogin;
    /**
     * Set when the minimum animation time has passed, so a fast response still shows the animation
     * for at least 1500 ms.
     */
    private boolean isCanFinishActivity;
    /**
     * True while a request is in flight; onCreate calls loadData only when it is false.
     */
    private boolean isLoadingData;
    /**
     * Set once success is reported, after which the other-login link ignores taps, so success and
     * a redirect are never both delivered.
     */
    private boolean isCallBackFinish;
    /**
     * Set by onAccountOauthFinished and cleared by back, the other-login link and a failure, which
     * keeps a pending recheck from reporting success.
     */
    private boolean isRequestFinish;
    private View one;
    private View two;
    private View three;
    private View four;
    private View[] views;
    private static final long LE_LOADING_ANIMATION_TIME_MIN = 1000 + 500;
    private static final long LE_LOADING_RECHECKING_TIME = 500;
    /**
     * When this passes, the timeout handler reports error -3 and closes the screen.
     */
    private static final long LE_LOADING_ANIMATION_TIME_OUT = 10 * 1000;
    
    public static final String IS_CACHE_ACCOUNT_LOGIN = "IS_CACHE_ACCOUNT_LOGIN";
    public static final String LE_LOADING_DATA_CACHE_RECORD = "LE_LOADING_DATA_CACHE_RECORD";
    public static final String LE_LOADING_DATA_CODE = "LE_LOADING_DATA_CODE";
    public static final String LOGIN_TYPE = "LOGIN_TYPE";

    private LoginType loginType;
    private Record cacheRecord;
    private Record saveRecord;
    private String code;
    private LeUserInfo userInfo;

    private LeAccountOauthSDK accountOauthSDK = LeAccountOauthSDK.getInstance();

    private Handler timeoutHandler;
    private Handler recheckingHandler;
    private Handler animationStopHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // Each handler is created only when null and starts its timer at creation, so all three
        // count from onCreate.
        if(recheckingHandler == null){
            recheckingHandler = initHandler();
            recheckingHandler.sendEmptyMessageDelayed(0, LE_LOADING_RECHECKING_TIME);
        }

        if(animationStopHandler == null){
            animationStopHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Only message 0 is ever sent here, so this sets the flag to true.
                    isCanFinishActivity = msg.what == 0;
                    return false;
                }
            });
            animationStopHandler.sendEmptyMessageDelayed(0, LE_LOADING_ANIMATION_TIME_MIN);
        }

        if(timeoutHandler == null){
            timeoutHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if(accountOauthSDK != null){
                        accountOauthSDK.getCallback().onLoginFailure(-3, LeErrorCode.getInstance().getErrorMsg(-3), loginType);
                    }
                    close();
                    finish();
                    return false;
                }
            });
            timeoutHandler.sendEmptyMessageDelayed(0, LE_LOADING_ANIMATION_TIME_OUT);
        }

        Intent intent = getIntent();
        isCacheAccountLogin = intent.getBooleanExtra(IS_CACHE_ACCOUNT_LOGIN, false);
        loginType = (LoginType) intent.getSerializableExtra(LOGIN_TYPE);
        if(isCacheAccountLogin){
            cacheRecord = (Record) intent.getSerializableExtra(LE_LOADING_DATA_CACHE_RECORD);
        }else{
            code = intent.getStringExtra(LE_LOADING_DATA_CODE);
        }
        if(!isLoadingData){
            loadData();
        }
    }

    // Rechecks until both the minimum animation time has passed and the request has finished.
    private Handler initHandler() {
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Example: a response at 300 ms fails the checks at 500 and 1000 ms; success is
                // reported at the first recheck that runs after the 1500 ms flag is set, so about
                // 1.5 to 2 s after start.
                if(isCanFinishActivity && isRequestFinish){
                    isCallBackFinish = true;

                    if(saveRecord != null){
                        // The record from onAccountOauthRecord is stored before success is
                        // reported; if none arrived, nothing is stored.
                        AccountManagerUtil.getInstance().addAccount(getApplicationContext(), saveRecord);
                    }

                    if(recheckingHandler != null){
                        recheckingHandler.removeMessages(msg.what);
                    }

                    accountOauthSDK.getCallback().onLoginSuccess(userInfo, loginType);

                    if (AccountLoginUtil.isLePhone(getApplicationContext())) {
                        LeAccountOauthSDK.getInstance().checkLeEcoPhoneAccountChanged(saveRecord);
                    }
                    
                    // close removes the timeout message, so a success can't be followed by a -3
                    // failure.
                    close();
                    finish();
                }else {
                    if(recheckingHandler != null){
                        recheckingHandler.sendEmptyMessageDelayed(0, LE_LOADING_RECHECKING_TIME);
                    }
                }
                return false;
            }
        });
    }

    private void initView() {
        setContentView(ResourceUtil.getLayoutResource(this, "le_oauth_activity_loading"));
        one = findViewById(ResourceUtil.getIdResource(this, "le_loading_one"));
        two = findViewById(ResourceUtil.getIdResource(this, "le_loading_two"));
        three = findViewById(ResourceUtil.getIdResource(this, "le_loading_three"));
        four = findViewById(ResourceUtil.getIdResource(this, "le_loading_four"));

        views = new View[] { one, two, three, four };

        initAnimation();

        findViewById(ResourceUtil.getIdResource(this, "le_oauth_loading_other_login_txt")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isCallBackFinish){
                    // Clearing the flag and dropping the recheck handler stops a pending success
                    // from being reported after the redirect.
                    isRequestFinish = false;

                    if(recheckingHandler != null){
                        recheckingHandler.removeMessages(0);
                        recheckingHandler = null;
                    }

                    ArrayList<Record> records = AccountManagerUtil.getInstance().getAllAccount(getApplicationContext());
                    boolean hasCacheAccount = records != null && records.size() > 0;
                    // With stored accounts the user goes to the account manager; otherwise to the
                    // other-account login.
                    if(hasCacheAccount){
                        AccountLoginUtil.openAccountManagerActivity(LeLoadingActivity.this);
                    }else{
                        AccountLoginUtil.loginOtherAccount(LeLoadingActivity.this);
                    }

                    close();
                    finish();
                }
            }
        });
    }

    private void initAnimation() {
        for(View view : views){
            view.clearAnimation();
        }
        // The first dot starts 150 ms after the animations are cleared.
        one.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDotAnimation(0);
            }
        }, 150);
    }

    private void startDotAnimation(final int viewIndex) {
        // Each dot rises 6 dp over 250 ms and returns; the next dot starts when one begins its
        // return, giving a wave 0, 1, 2, 3, 0.
        int offsetHeight = LeUIUtils.dipToPx(this, 6);

        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -offsetHeight);
        animation.setDuration(250);
        animation.setRepeatMode(TranslateAnimation.REVERSE);
        animation.setRepeatCount(1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Example: viewIndex 3 maps to -1, so the next call starts dot 0 again.
                int index = viewIndex >= 3 ? -1 : viewIndex;
                startDotAnimation(index + 1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        views[viewIndex].startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // close can run more than once, since it nulls the handlers it clears.
        close();
    }

    private void close() {
        if(views != null && views.length > 0){
            for(View view : views){
                view.clearAnimation();
            }
        }

        if(recheckingHandler != null){
            recheckingHandler.removeMessages(0);
            recheckingHandler = null;
        }

        if(timeoutHandler != null){
            timeoutHandler.removeMessages(0);
            timeoutHandler = null;
        }
    }

    private void loadData() {
        // The cached path needs a record and the code path a non-empty code; with neither, no
        // request starts and the 10 s timeout reports -3.
        if(isCacheAccountLogin && cacheRecord != null){
            isLoadingData = true;
            AccountOauthUtil.getUserBasicInfo(this, cacheRecord.uid, cacheRecord.accessToken, cacheRecord.refreshToken, listener);
        }else if(!TextUtils.isEmpty(code)){
            isLoadingData = true;
            AccountOauthUtil.getAccessToken(this, code, listener);
        }
    }

    private AccountOauthUtil.AccountOauthListener listener = new AccountOauthUtil.AccountOauthListener() {
        @Override
        public void onAccountOauthStart() {
        }

        @Override
        public void onAccountOauthFinished(LeUserInfo userInfo) {
            // Success is not reported here; the next recheck reports it once the minimum time has
            // also passed.
            LeLoadingActivity.this.userInfo = userInfo;
            isLoadingData = false;
            isRequestFinish = true;
        }

        @Override
        public void onAccountOauthFailure(int errorCode) {
            // Back, the other-login link and the timeout have already answered and closed this
            // screen; a failure arriving after them is dropped.
            if (isFinishing()) {
                return;
            }
            // Code 1006 shows an error toast and opens the other-account login instead of
            // reporting the failure to the SDK callback.
            if (errorCode == 1006) {

                Toast.makeText(LeLoadingActivity.this, ResourceUtil.getStringResource(LeLoadingActivity.this, "le_oauth_login_error"), Toast.LENGTH_LONG).show();
                AccountLoginUtil.loginOtherAccount(LeLoadingActivity.this);
            } else {
                isRequestFinish = false;
                accountOauthSDK.getCallback().onLoginFailure(errorCode, LeErrorCode.getInstance().getErrorMsg(errorCode), loginType);
            }
            close();
            finish();
        }

        @Override
        public void onAccountOauthRecord(Record record) {
            isLoadingData = false;
            // Kept for addAccount and the account-change check when success is reported.
            saveRecord = record;
        }
    };

    @Override
    public void onBackPressed() {
        // Clearing the flag stops a pending recheck from reporting success; the default back
        // handling finishes, and onDestroy runs close.
        isRequestFinish = false;
        accountOauthSDK.getCallback().onLoginCancel(loginType);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the layout and dot animation restart here; the request and the handlers keep
        // running.
        initView();
    }

}
