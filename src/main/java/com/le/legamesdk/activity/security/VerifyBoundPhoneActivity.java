/*
 * Asks the user to prove they control their bound phone with an SMS code, then hands one of its
 * result codes back to the caller. onCreate reads the phone, verify type and user id from the
 * launching intent and calls initView, which wires the buttons. The code button starts the
 * countdown and posts a code request. The countdown's start and end callbacks start and stop the
 * SMS receiver, and the receiver's listener fills the code box. The next button posts phone, code
 * and type, and a successful check finishes with RESULT_CODE_VERIFY_SUCCESS.
 */
package com.le.legamesdk.activity.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.le.legamesdk.network.UrlSet;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeRequestString;
import com.le.lehttp.LeResponse;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeLogUtil;
import com.le.tools.utils.LeVerifyCodeReceiver;
import com.le.tools.utils.LeVerifyCodeTimerUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class VerifyBoundPhoneActivity extends Activity {
    private Context context;

    /**
     * Countdown shared by the code button and getVerifyCode's failure path; its listener is set in
     * initView, which runs before any button can be clicked.
     */
    private LeVerifyCodeTimerUtil codeUtil = new LeVerifyCodeTimerUtil();

    /**
     * Created once in initView; started and stopped from the countdown callbacks, and stopped
     * again in onDestroy.
     */
    private LeVerifyCodeReceiver codeReceiver;

    /**
     * Intent extra key for the phone number; a missing or empty value leaves isHasBoundPhone
     * false, and both buttons then only show a toast.
     */
    public static final String BOUND_PHONE = "BOUND_PHONE";

    private String boundPhone;

    /**
     * Set once in onCreate from boundPhone; it gates both buttons and whether the phone text view
     * is filled.
     */
    private boolean isHasBoundPhone;

    /**
     * Result codes handed back through LeActivityManager.finishActivityResult: cancel on back or
     * the action bar's back, success once the server accepts the code.
     */
    public static final int RESULT_CODE_VERIFY_CANCEL = 1000;

    public static final int RESULT_CODE_VERIFY_SUCCESS = 1001;

    public static final int RESULT_CODE_VERIFY_ERROR = 1002;

    /**
     * Intent extra key for the verify type, read as an int defaulting to 0, and sent as the "type"
     * form field in both requests.
     */
    public static final String VERIFY_TYPE = "VERIFY_TYPE";

    private int type;

    /**
     * Reassigned from the "USER_ID" extra in onCreate, so it is null when that extra is missing,
     * and is sent as the "userId" field of both requests.
     */
    private String userId = "";

    private LeLogUtil log = LeLogUtil.getInstance("VerifyBoundPhoneActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at run time through ResourceUtil, so these
        // strings must match the resource names exactly.
        setContentView(ResourceUtil.getLayoutResource(this, "activity_verify_bound_phone"));
        context = this;

        //获取传过来的手机号，类型，USER_ID
        Intent intent = getIntent();
        boundPhone = intent.getStringExtra(BOUND_PHONE);
        type = intent.getIntExtra(VERIFY_TYPE, 0);
        userId = intent.getStringExtra("USER_ID");
        log.i("---onCreate---boundPhone = " + boundPhone + " type = " + type + " userId = " + userId);

        // A null phone and an empty phone both count as unbound.
        if (TextUtils.isEmpty(boundPhone)) {
            isHasBoundPhone = false;
        } else {
            isHasBoundPhone = true;
        }

        initView();

    }

    private void initView() {
        // initView runs again on configuration change, on the same views: every listener is set
        // again, and the code receiver made the first time is kept.
        LeMainViewParent mainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        mainViewParent.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        // Close ends every activity through closeAllActivity; back finishes only this one with
        // RESULT_CODE_VERIFY_CANCEL, the same result as the hardware back key in onBackPressed.
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(VerifyBoundPhoneActivity.this);
            }

            @Override
            public void onBack() {
                LeActivityManager.finishActivityResult(VerifyBoundPhoneActivity.this, RESULT_CODE_VERIFY_CANCEL, null);
            }
        });

        final TextView unbindPhoneTextView = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_unbind_phone_phone_text"));
        final TextView verifyInfo = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_unbind_verify_info"));
        final EditText codeEditText = (EditText) findViewById(ResourceUtil.getIdResource(context, "le_unbind_phone_verify_code_edit"));
        final Button nextButton = (Button) findViewById(ResourceUtil.getIdResource(context, "le_unbind_phone_next_button"));
        final Button verifyButton = (Button) findViewById(ResourceUtil.getIdResource(context, "le_unbind_phone_verify_code_btn"));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果已绑定手机先判断验证码是否为空，如果不为空调用接口；若没绑定手机，提示手机号为空
                if (isHasBoundPhone) {
                    String verifyCode = codeEditText.getText().toString();
                    // An empty code shows the "code is not none" toast and sends nothing.
                    if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(boundPhone)) {
                        checkPhoneVerifyCode(boundPhone, verifyCode, type);
                    } else {
                        Toast.makeText(context, getString(ResourceUtil.getStringResource(context, "le_sdk_verify_code_is_not_none")), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(ResourceUtil.getStringResource(context, "le_sdk_phone_is_not_none")), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // When no phone is bound, the text view keeps whatever text the layout gives it.
        if (isHasBoundPhone) {
            unbindPhoneTextView.setText(boundPhone);
        }
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHasBoundPhone) {
                    codeUtil.start();
                    // The phone is read back from the text view, which holds boundPhone because
                    // isHasBoundPhone is true here. The countdown starts before the request, so
                    // the button locks at once, and a failed request stops it in getVerifyCode's
                    // onFailure.
                    getVerifyCode(unbindPhoneTextView.getText().toString(), type);
                } else {
                    Toast.makeText(context, getString(ResourceUtil.getStringResource(context, "le_sdk_phone_is_not_none")), Toast.LENGTH_SHORT).show();
                }
            }
        });
        codeUtil.setVerifyCodeListener(new LeVerifyCodeTimerUtil.VerifyCodeListener() {
            @Override
            public void onVerifying(String timer) {
                String verifyingStr = getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_resend"));
                // If the timer string is "59", the button reads as the resend label followed by
                // "(59)".
                verifyButton.setText(String.format("%s(%s)", verifyingStr, timer));
            }

            @Override
            public void onVerifyStart() {
                // codeReceiver is assigned later in the same initView call, before any click can
                // start the countdown, so it is set by the time this runs.
                codeReceiver.start();
                verifyInfo.setText(context.getResources().getString(ResourceUtil.getStringResource(context, "le_verify_info_start")));
                verifyButton.setEnabled(false);
            }

            @Override
            public void onVerifyEnd() {
                codeReceiver.stop();
                verifyButton.setEnabled(true);
                verifyInfo.setText(context.getResources().getString(ResourceUtil.getStringResource(context, "le_verify_info_end")));
                // Restores the button's normal label, which onVerifying overwrote on each tick.
                verifyButton.setText(context.getResources().getString(ResourceUtil.getStringResource(context, "title_activity_binding_phone_verify_code")));
            }
        });
        // Kept across a configuration change, so the receiver the countdown started is the one
        // onVerifyEnd and onDestroy stop.
        if (codeReceiver != null) {
            return;
        }
        codeReceiver = new LeVerifyCodeReceiver(context);
        codeReceiver.addListener(new LeVerifyCodeReceiver.VerifyCodeReceiverListener() {
            @Override
            public void onGetVerifyCode(String code) {
                // Empty codes are ignored; the cursor moves to the end so further typing appends
                // to the filled code.
                if (!TextUtils.isEmpty(code)) {
                    codeEditText.setText(code);
                    codeEditText.setSelection(codeEditText.getText().length());
                }
            }
        });
    }

    /**
     * 获取手机验证码
     */
    private void getVerifyCode(String phone, int type) {
        // Form fields telephone, type and userId, posted to URL_GET_VERIFY_CODE.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("telephone", phone);
        paramsMap.put("type", String.valueOf(type));
        paramsMap.put("userId", userId);

        LeRequestString request = LeRequestString.build(UrlSet.URL_GET_VERIFY_CODE, paramsMap,
                LeHttp.RequestMethod.POST, LeHttp.RequestParamsMethod.FORM, false);
        LeHttp.post(VerifyBoundPhoneActivity.this, request, new LeHttpCallBack<LeRequestString>() {
            @Override
            public void onSuccess(LeResponse<LeRequestString> leResponse) {
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
                String showError = "";
                // Error number -1 or an empty message shows the generic network error string;
                // otherwise the server's text is shown. For example, error 500 with "busy" shows
                // "busy", while -1 with any message shows the network error.
                if (TextUtils.isEmpty(strMsg) || errorNo == -1) {
                    showError = getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error"));
                } else {
                    showError = strMsg;
                }
                Toast.makeText(context, showError, Toast.LENGTH_SHORT).show();
                // Stops the countdown, since no code is coming for a request that failed.
                if (codeUtil != null) {
                    codeUtil.stop();
                }
            }
        }, null);
    }


    /**
     * Posts userId, telephone, code and type. Success finishes with RESULT_CODE_VERIFY_SUCCESS;
     * failure only shows a toast and leaves the screen open for another try.
     */
    private void checkPhoneVerifyCode(String telephone, String verifyCode, int type) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("telephone", telephone);
        paramsMap.put("code", verifyCode);
        paramsMap.put("type", String.valueOf(type));

        final LeRequestString request = LeRequestString.build(UrlSet.URL_CHECK_PHONE_VERIFY_CODE,
                paramsMap, LeHttp.RequestMethod.POST, LeHttp.RequestParamsMethod.FORM,false);
        LeHttp.post(this, request, new LeHttpCallBack<LeRequestString>() {

            @Override
            public void onSuccess(LeResponse<LeRequestString> leResponse) {
                LeActivityManager.finishActivityResult(VerifyBoundPhoneActivity.this, RESULT_CODE_VERIFY_SUCCESS, null);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
                String showError = "";
                if (TextUtils.isEmpty(strMsg) || errorNo == -1) {
                    // Same error choice as in getVerifyCode, except that a null context leaves
                    // showError empty.
                    if (context != null) {
                        showError = context.getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error"));
                    }
                } else {
                    showError = strMsg;
                }
                Toast.makeText(context, showError, Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    @Override
    public void onBackPressed() {
        // The back key returns RESULT_CODE_VERIFY_CANCEL through LeActivityManager instead of the
        // platform's default RESULT_CANCELED.
        LeActivityManager.finishActivityResult(VerifyBoundPhoneActivity.this, RESULT_CODE_VERIFY_CANCEL, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the timer and the receiver, either of which may still be running if the user
        // leaves in mid-countdown.
        if (codeUtil != null) {
            codeUtil.close();
        }
        if (codeReceiver != null) {
            codeReceiver.stop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reached only for configuration changes the activity declares it handles; other changes
        // recreate the activity and run onCreate instead.
        super.onConfigurationChanged(newConfig);
        initView();
    }
}
