/*
 * Shows a one-tap phone-number login screen: it reads the device's SIM entries, lets the user pick
 * one when there are two, and on tap asks the server for a key through
 * FastLoginUtil.createQuickLogin. On success the key is sent by SMS from the chosen subscription,
 * and checkQuickLogin polls the server until it returns a code. That code goes to
 * AccountLoginUtil.startLoadingActivity and this screen finishes. phoneVerifying drives the button
 * text, its enabled state and the cover view through setButtonText. If the activity is paused when
 * the code arrives, the code waits in pausedCode for onResume, and a FINISH_ACTIVITY_ACTION
 * broadcast closes the screen from elsewhere.
 */
package com.le.accountoauth.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.statistical.LeStatisticalCallBack;
import com.le.accountoauth.statistical.LoginType;
import com.le.accountoauth.utils.AccountLoginUtil;
import com.le.accountoauth.utils.FastLoginUtil;
import com.le.tools.utils.LeLogUtil;
import com.le.accountoauth.utils.LePhoneManagerUtil;
import com.le.tools.utils.LeTimer;
import com.le.accountoauth.utils.PhoneInfo;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.List;

public class FastLoginActivity extends Activity {

    private LeLogUtil         log                     = LeLogUtil.getInstance("FastLoginActivity");
    private Context           context;
    private LeAccountOauthSDK accountOauthSDK         = LeAccountOauthSDK.getInstance();
    private LePhoneManagerUtil phoneManagerUtil       = LePhoneManagerUtil.getInstance();
    private Button            loginNowBtn;
    private int               subscriptionId;
    /**
     * Position in phoneStateList of the chosen card; createQuickLogin reads the subscription id
     * and number at this position, so it must stay below the list size.
     */
    private int               simSlotIndex            = 0;                                                                      
    private String            phoneNumber;
    /**
     * True from the login tap until the server check succeeds or gives up; setButtonText disables
     * the button and shows the cover while it is set.
     */
    private boolean           phoneVerifying;
    /**
     * Set in onPause and cleared in onResume; the check callback reads it to choose between
     * opening the loading screen now and storing pausedCode.
     */
    private boolean           isPaused;                                                                                         
    /** A code the server confirmed while paused; the loading screen starts with it on resume. */
    private String            pausedCode;
    private View              coverView;
    /**
     * Filled in initView; one entry selects the single-card layout, more than one selects the
     * double-card layout, which uses only the first two entries.
     */
    private List<LePhoneManagerUtil.LePhoneState> phoneStateList;
    private BroadcastReceiver finishBroadcastReceiver;
    public static final String FINISH_ACTIVITY_ACTION = "FINISH_ACTIVITY_ACTION";
    
    /**
     * May be null, so each onEvent call below is guarded.
     */
    private LeStatisticalCallBack callBack = LeAccountOauthSDK.getInstance().getStatisticalCallBack(); 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // A non-null code means the server confirmed while the screen was hidden; the loading
        // screen starts now and finish ends this screen.
        if (pausedCode != null) {
            AccountLoginUtil.startLoadingActivity(this, pausedCode, null, LoginType.FAST_LOGIN);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onBackPressed() {
        if (accountOauthSDK != null) {
            // The cancel is reported to the SDK callback before the default back handling finishes
            // the activity.
            accountOauthSDK.getCallback().onLoginCancel(LoginType.FAST_LOGIN);
        }
        super.onBackPressed();
    }

    private void initView() {
        setContentView(ResourceUtil.getLayoutResource(context, "le_oauth_activity_fast_login"));
        coverView = findViewById(ResourceUtil.getIdResource(context, "le_fast_login_cover_layout"));

        loginNowBtn = (Button) findViewById(ResourceUtil.getIdResource(context, "le_fast_login_now_btn"));

        LinearLayout singleCardParent = (LinearLayout) findViewById(ResourceUtil.getIdResource(context, "le_oauth_fast_login_single_card_parent"));
        LinearLayout doubleCardParent = (LinearLayout) findViewById(ResourceUtil.getIdResource(context, "le_oauth_fast_login_double_card_parent"));

        // initView also runs on configuration changes, so the list is read again and both layouts
        // are rebuilt each time.
        phoneStateList = phoneManagerUtil.getPhoneStateList(context);
        // Example: two SIM entries give size 2, so the double-card layout and slogan are shown;
        // one entry gives the single-card versions.
        boolean isDoubleCard = phoneStateList.size() > 1;
        singleCardParent.setVisibility(isDoubleCard ? View.GONE : View.VISIBLE);
        doubleCardParent.setVisibility(isDoubleCard ? View.VISIBLE : View.GONE);

        TextView sloganTextView = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_oauth_fast_login_slogan"));
        String slogan = getResources().getString(ResourceUtil.getStringResource(context, isDoubleCard ? "le_oauth_fast_login_double_card_slogan" : "le_oauth_fast_login_single_card_slogan"));
        sloganTextView.setText(slogan);

        if (isDoubleCard) {
            final RelativeLayout cardParentOne = (RelativeLayout) findViewById(ResourceUtil.getIdResource(context, "le_oauth_fast_login_phoneNumber1_parent"));
            final RelativeLayout cardParentTwo = (RelativeLayout) findViewById(ResourceUtil.getIdResource(context, "le_oauth_fast_login_phoneNumber2_parent"));

            TextView phoneTextViewOne = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_oauth_fast_login_phoneNumber1"));
            TextView phoneTextViewTwo = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_oauth_fast_login_phoneNumber2"));

            View.OnClickListener doubleCardListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        // The tag holds the value set on each card below and is parsed back from
                        // its string form.
                        simSlotIndex = Integer.valueOf(v.getTag().toString());
                    }
                    // Marks only the tapped card as selected, so the two cards always show one
                    // choice.
                    cardParentOne.setSelected(v == cardParentOne);
                    cardParentTwo.setSelected(v == cardParentTwo);
                }
            };
            cardParentOne.setOnClickListener(doubleCardListener);
            cardParentTwo.setOnClickListener(doubleCardListener);
            cardParentOne.setTag(phoneStateList.get(0).getSimSlotIndex());
            cardParentTwo.setTag(phoneStateList.get(1).getSimSlotIndex());

            phoneTextViewOne.setText(phoneStateList.get(0).getNumber());
            phoneTextViewTwo.setText(phoneStateList.get(1).getNumber());

            // Card two is preselected only when the default SMS subscription equals the second
            // entry's id; any other value selects card one. Example: entry ids 1 and 2 with
            // default 2 select card two and set simSlotIndex to 1.
            subscriptionId = phoneManagerUtil.getDefaultSmsSubscriptionId();
            cardParentOne.setSelected(subscriptionId != phoneStateList.get(1).getSubscriptionId());
            cardParentTwo.setSelected(subscriptionId == phoneStateList.get(1).getSubscriptionId());

            // Set as a list position, 0 or 1, matching how createQuickLogin indexes
            // phoneStateList.
            simSlotIndex = subscriptionId != phoneStateList.get(1).getSubscriptionId() ? 0 : 1;
        } else {
            TextView phoneTextView = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_oauth_fast_login_phoneNumber"));
            simSlotIndex = 0;
            phoneTextView.setText(phoneStateList.get(0).getNumber());
            loginNowBtn.setTag(phoneStateList.get(0).getSubscriptionId());
        }

        // False on first run gives the login text; after a configuration change during
        // verification it puts the verifying state back onto the new views.
        setButtonText(loginNowBtn, phoneVerifying);

        loginNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before createQuickLogin so its first setButtonText call disables the button,
                // keeping a second tap from starting another request.
                phoneVerifying = true;

                if (callBack != null)
                  callBack.onEvent("FAST_LOGIN"); 
               
                createQuickLogin();
            }
        });

        findViewById(ResourceUtil.getIdResource(context, "le_fast_login_user_terms")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserTerms();
            }
        });
        findViewById(ResourceUtil.getIdResource(context, "le_fast_login_privacy_agreement")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserTerms();
            }
        });
        findViewById(ResourceUtil.getIdResource(this, "le_fast_login_user_other_account_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginUtil.loginOtherAccount(FastLoginActivity.this);
                finish();
            }
        });

        // Lets other screens close this one by broadcasting FINISH_ACTIVITY_ACTION. It is
        // unregistered in onDestroy, or here when initView runs again on a configuration change.
        if (finishBroadcastReceiver != null) {
            unregisterReceiver(finishBroadcastReceiver);
        }
        finishBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(finishBroadcastReceiver, new IntentFilter(FINISH_ACTIVITY_ACTION));
    }

    private void openUserTerms() {
        Intent intent = new Intent();
        intent.setClass(FastLoginActivity.this, LeWebViewActivity.class);
        // The terms link and the privacy link both open this same page in LeWebViewActivity,
        // marked as not an OAuth login.
        intent.putExtra("URL", "https://sso.accounts.example/protocol/registerprotocol");
        intent.putExtra("IS_OAUTH_LOGIN", false);
        startActivity(intent);
    }

    /**
     * The key is null for the creation request and the server's key for each poll; both requests
     * carry the app id and secret from the SDK.
     */
    private PhoneInfo buildPhoneInfo(String key, String phoneNumber) {
        String clientId = LeAccountOauthSDK.getInstance().getAppId();
        String clientSecret = LeAccountOauthSDK.getInstance().getAppSecret();
        return PhoneInfo.buildPhoneInfo(this, key, phoneNumber, clientId, clientSecret);
    }

    private void createQuickLogin() {
        setButtonText(loginNowBtn, phoneVerifying);
        // The chosen entry is read at tap time; phoneNumber is kept in a field because every poll
        // in checkQuickLogin rebuilds PhoneInfo from it.
        subscriptionId = phoneStateList.get(simSlotIndex).getSubscriptionId();
        phoneNumber = phoneStateList.get(simSlotIndex).getNumber();

        FastLoginUtil.createQuickLogin(this, buildPhoneInfo(null, phoneNumber), new FastLoginUtil.CreateQuickLoginCallBack() {
            @Override
            public void onCreateQuickLoginSuccess(String key) {
                createQuickLoginSuccess(key);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                createQuickLoginFailure(errorCode, errorMsg);
            }
        });
    }

    private void createQuickLoginSuccess(String key) {
        // The key is sent as the SMS body from the chosen subscription to a fixed number, and
        // polling starts once sendSMS returns.
        phoneManagerUtil.sendSMS(context, subscriptionId, "10690000000000000", key);
        log.i("onSendSMSFinished");
        checkQuickLogin(key);
    }

    private void createQuickLoginFailure(int errorCode, String errorMsg) {
        phoneVerifying = false;
        setButtonText(loginNowBtn, phoneVerifying);
        // Codes -1, -2 and -3 show the generic network-error string; any other code shows the raw
        // code and message.
        if(errorCode == -1||errorCode ==-2||errorCode == -3){
        	Toast.makeText(context, getString(ResourceUtil.getStringResource(context, "sdk_net_error")), Toast.LENGTH_SHORT).show();
        }else{
        	Toast.makeText(context, "errorCode:" + errorCode + "  errorMsg:" + errorMsg, Toast.LENGTH_SHORT).show();
        }
        log.i("onFailure---errorCode = "+errorCode+" errorMsg = "+errorMsg);
    }

    // Polls the server every 500 ms until the SMS is confirmed or the retries run out.
    private void checkQuickLogin(final String key) {
        new LeTimer(new LeTimer.LeTimerCallBack() {
            // Counts checks in this polling session. The first check runs 500 ms after the SMS and
            // each failure schedules another 500 ms later; failures one to ten raise count to 11,
            // and the eleventh failure sees 11 > 10 and stops, so at most 11 checks run.
            int count = 1;

            @Override
            public void handleTimerCallBack(Object b, final LeTimer timer) {
                FastLoginUtil.checkQuickLogin(context, buildPhoneInfo(key, phoneNumber), new FastLoginUtil.CheckQuickLoginCallBack() {
                    @Override
                    public void onCheckQuickLogin(String code) {
                        
                        log.i("onCheckQuickLogin");
                        
                        if (timer != null) {
                            // Closing the timer stops any further polling once a code has arrived.
                            timer.close();
                        }
                        phoneVerifying = false;
                        setButtonText(loginNowBtn, phoneVerifying);
                        // When paused, the code waits for onResume to start the loading screen.
                        if (!isPaused) {
                            AccountLoginUtil.startLoadingActivity(FastLoginActivity.this, code, null, LoginType.FAST_LOGIN);
                            finish();
                        } else {
                            pausedCode = code;
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        log.i("onFailure---retry");
                        // A null timer is treated like running out of retries, since no further
                        // check can be scheduled.
                        if (count > 10 || timer == null) {
                            if (timer != null) {
                                timer.close();
                            }
                            phoneVerifying = false;
                            setButtonText(loginNowBtn, phoneVerifying);

                            // When paused, giving up only resets the button; no toast, event or
                            // redirect happens.
                            if (!isPaused) {
                                Toast.makeText(context, context.getString(ResourceUtil.getStringResource(context, "le_oauth_fast_login_time_out")), Toast.LENGTH_SHORT).show();
                                
                                if (callBack != null)
                                  callBack.onEvent("FAST_LOGIN_FAILURE"); 
                                
                                // The 2000 ms delay leaves the time-out toast on screen before
                                // switching to the other-account login.
                                new LeTimer(new LeTimer.LeTimerCallBack() {
                                    @Override
                                    public void handleTimerCallBack(Object b, LeTimer timer) {
                                        AccountLoginUtil.loginOtherAccount(FastLoginActivity.this);
                                        finish();
                                    }
                                }, 0).After(2000);
                            }
                        } else {
                            count++;
                            timer.After(500);
                        }
                    }
                });
            }
        }, 0).After(500);
    }

    private void setButtonText(Button button, boolean verifying) {
        // The button is disabled and shows the loading text while verifying; the cover view is
        // shown over the screen in the same state.
        button.setEnabled(!verifying);
        log.i("setButtonText----verifying ="+verifying);
        String verifyingText = getString(ResourceUtil.getStringResource(this, "le_oauth_fast_login_loading_text"));
        String loginText = getString(ResourceUtil.getStringResource(this, "le_oauth_fast_login_login_immediately"));
        button.setText(verifying ? verifyingText : loginText);
        if(coverView != null){
            coverView.setVisibility(verifying ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is rebuilt here, so fields such as phoneVerifying carry over, while
        // simSlotIndex is reset from the default SMS subscription.
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cover is hidden once the screen is no longer visible; phoneVerifying keeps its
        // value.
        if(coverView != null){
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if(coverView != null){
            coverView.setVisibility(View.GONE);
        }
        if (finishBroadcastReceiver != null) {
            unregisterReceiver(finishBroadcastReceiver);
            finishBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This result code from LeWebViewActivity closes this screen as well.
        if (resultCode == LeWebViewActivity.OAUTH_LOGIN_RESULT_CODE) {
            finish();
        }
    }
}
