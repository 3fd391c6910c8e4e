/*
 * Binds a phone number to a user account in two steps: it requests a verification code for the
 * typed number, then posts the number and the code to the binding endpoint. A
 * LeVerifyCodeTimerUtil countdown drives the verify button. Starting it disables the button, shows
 * the remaining count and starts the LeVerifyCodeReceiver that fills the code field; ending it
 * re-enables the button and stops the receiver. After a successful binding it opens
 * SetPasswordActivity with the bound phone and user id when IS_HAS_NEXT was set, then finishes
 * itself. codeUtil and codeReceiver live as long as the activity and are released in onDestroy.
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
import android.widget.Toast;

import com.le.legamesdk.network.UrlSet;
import com.le.legamesdk.utils.VerifyCodeRequestUtil;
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

/**
 * 手机绑定
 *
 */
public class BindingPhoneActivity extends Activity {

    /**
     * Intent extra flag. True means another setup step follows, which sets the next button's label
     * and opens SetPasswordActivity after binding.
     */
    public static final String IS_HAS_NEXT = "IS_HAS_NEXT";
    /**
     * getStringExtra returns null when the USER_ID extra is absent, which replaces this empty
     * default. The value is sent as-is in both requests.
     */
    private String userId = "";
    private LeLogUtil log = LeLogUtil.getInstance("BindingPhoneActivity");
    private Context context;
    private boolean isHasNext;
    /**
     * One countdown per activity; initView sets its listener and onDestroy closes it.
     */
    private LeVerifyCodeTimerUtil codeUtil = new LeVerifyCodeTimerUtil();
    private EditText verifyCodeEditText;
    /**
     * Created once in the first initView and reused after configuration changes.
     */
    private LeVerifyCodeReceiver codeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "activity_binding_phone"));
        context = this;
        Intent intent = getIntent();
        isHasNext = intent.getBooleanExtra(IS_HAS_NEXT, false);
        userId = intent.getStringExtra("USER_ID");
        log.i("---onCreate---isHasNext = " + isHasNext + " userId = " + userId);
        initView();
    }

    /**
     * Called again on configuration change, on the same views; the codeReceiver made the first
     * time is kept, so the one the timer started is the one it stops.
     */
    private void initView() {
        LeMainViewParent parent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        parent.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(BindingPhoneActivity.this);
            }

            @Override
            public void onBack() {
                LeActivityManager.finishActivity(BindingPhoneActivity.this);
            }
        });
        final EditText phoneEditText = (EditText) findViewById(ResourceUtil.getIdResource(context, "le_binding_phone_phone_edit"));
        verifyCodeEditText = (EditText) findViewById(ResourceUtil.getIdResource(context, "le_binding_phone_verify_code_edit"));
        final Button verifyButton = (Button) findViewById(ResourceUtil.getIdResource(context, "le_binding_phone_verify_code_btn"));
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent and the countdown started at once, before the server
                // answers. If the request fails, onFailure in getVerifyCode stops the countdown.
                String phone = phoneEditText.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    getVerifyCode(phone, VerifyCodeRequestUtil.VerifyCodeType.bindingPhone);
                    codeUtil.start();
                } else {
                    Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_phone_is_not_none")), Toast.LENGTH_SHORT).show();
                }
            }
        });
        codeUtil.setVerifyCodeListener(new LeVerifyCodeTimerUtil.VerifyCodeListener() {
            @Override
            public void onVerifying(String count) {
                String resendStr = getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_resend"));
                // The label becomes the resend text plus the count, so resendStr "Resend" with
                // count "59" gives "Resend(59)".
                verifyButton.setText(String.format("%s(%s)", resendStr, count));
            }

            @Override
            public void onVerifyStart() {
                verifyButton.setEnabled(false);
                // codeReceiver is assigned at the end of the first initView, before any click can
                // start the timer, so it is not null here.
                codeReceiver.start();
            }

            @Override
            public void onVerifyEnd() {
                verifyButton.setEnabled(true);
                codeReceiver.stop();
                verifyButton.setText(context.getResources().getString(ResourceUtil.getStringResource(context, "title_activity_binding_phone_verify_code")));
            }
        });
        Button nextButton = (Button) findViewById(ResourceUtil.getIdResource(context, "le_binding_phone_next_button"));
        // setText with a resource id; isHasNext chooses between the next and finish strings.
        nextButton.setText(ResourceUtil.getStringResource(context, isHasNext ? "le_sdk_next_content" : "le_sdk_finish_content"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields are checked in bindingPhone, not here.
                bindingPhone(phoneEditText.getText().toString(), verifyCodeEditText.getText().toString());

            }
        });
        // Later calls return here so the existing receiver, which the timer listener starts and
        // stops, is not replaced.
        if (codeReceiver != null) {
            return;
        }
        codeReceiver = new LeVerifyCodeReceiver(context);
        codeReceiver.addListener(new LeVerifyCodeReceiver.VerifyCodeReceiverListener() {
            @Override
            public void onGetVerifyCode(String verifyCode) {
                // An empty code is ignored, which leaves any text the user typed in place.
                if (!TextUtils.isEmpty(verifyCode)) {
                    verifyCodeEditText.setText(verifyCode);
                    // Moves the cursor to the end of the filled-in code.
                    verifyCodeEditText.setSelection(verifyCodeEditText.getText().length());
                }
            }
        });

    }

    /**
     * Posts the phone number, code type and user id to request a verification code. Only failure
     * is handled: a toast shows the error and the countdown started by the click is stopped.
     * Success adds nothing, and the countdown keeps running.
     */
    private void getVerifyCode(String telephone, VerifyCodeRequestUtil.VerifyCodeType type) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("telephone", telephone);
        // The type is sent as the enum constant's ordinal, so reordering VerifyCodeType changes
        // the number the server receives.
        paramsMap.put("type", String.valueOf(type.ordinal()));
        paramsMap.put("userId", userId);
        LeRequestString request = LeRequestString.build(UrlSet.URL_GET_VERIFY_CODE, paramsMap, LeHttp.RequestMethod.POST, LeHttp.RequestParamsMethod.FORM, false);
        LeHttp.post(this, request, new LeHttpCallBack<LeRequestString>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
                String error = "";
                // The server message is shown only when it is present and the error number is not
                // -1. Otherwise the localized network error text is used, so errorNo -1 with
                // "timeout" shows the network error.
                if (!TextUtils.isEmpty(strMsg) && errorNo != -1) {
                    error = strMsg;
                } else {
                    error = getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error"));
                }
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                if (null != codeUtil) {
                    codeUtil.stop();
                }
            }

            @Override
            public void onSuccess(LeResponse<LeRequestString> response) {
            }
        }, null);
    }

    /**
     * Checks that phone and code are non-empty, showing a toast and sending nothing if either is
     * blank. It then posts both, with the user id, to bind the phone.
     */
    private void bindingPhone(final String telephone, String code) {
        if (TextUtils.isEmpty(telephone)) {
            Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_phone_is_not_none")), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(code)) {
            Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_verify_code_is_not_none")), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("telephone", telephone);
        paramsMap.put("code", code);
        LeRequestString request = LeRequestString.build(UrlSet.URL_BINDING_PHONE, paramsMap, LeHttp.RequestMethod.POST, LeHttp.RequestParamsMethod.FORM, false);
        LeHttp.post(this, request, new LeHttpCallBack<LeRequestString>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
                String error = "";
                // Same message choice as in getVerifyCode: a non-empty message with an error
                // number other than -1 is shown as it is.
                if (!TextUtils.isEmpty(strMsg) && errorNo != -1) {
                    error = strMsg;
                } else {
                    error = getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error"));
                }
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(LeResponse<LeRequestString> response) {
                // Whenever onSuccess runs, the screen finishes. With isHasNext it first starts
                // SetPasswordActivity, passing the bound number and the user id under
                // "BOUND_PHONE" and "USER_ID".
                if (isHasNext) {
                    Intent intent = new Intent(context, SetPasswordActivity.class);
                    intent.putExtra("BOUND_PHONE", telephone);
                    intent.putExtra("USER_ID", userId);
                    LeActivityManager.startActivity(BindingPhoneActivity.this, intent);
                }
                LeActivityManager.finishActivity(BindingPhoneActivity.this);
            }
        }, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds the same views; initView keeps the existing receiver.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the timer and stopping the receiver here limits their lifetime to this activity.
        if (codeUtil != null) {
            codeUtil.close();
        }
        if (null != codeReceiver) {
            codeReceiver.stop();

        }
    }
}
