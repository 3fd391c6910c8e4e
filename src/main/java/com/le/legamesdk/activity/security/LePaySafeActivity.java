/*
 * Shows a user's payment-security settings and sends each setting to the screen that changes it.
 * onCreate reads the user id from the intent and builds the rows through initView and initData.
 * onResume then fetches the bound phone, the password flag and the SMS-alert flag from the server
 * and redraws the rows from those cached fields. Row clicks go through one shared listener to
 * actionClick, which either opens a screen directly or sends the user to phone verification first
 * and continues in onActivityResult by request code.
 */
package com.le.legamesdk.activity.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.le.legamesdk.datamodel.LePayUserInfo;
import com.le.legamesdk.network.UrlSet;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.le.legamesdk.utils.VerifyCodeRequestUtil;
import com.le.legamesdk.widget.LeConfirmDialog;
import com.le.legamesdk.widget.LeItemViewArrow;
import com.le.legamesdk.widget.LeItemViewSwitch;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeRequestString;
import com.le.lehttp.LeResponse;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLogUtil;
import com.le.tools.widget.LeSwitchView;

import java.util.HashMap;
import java.util.Map;

public class LePaySafeActivity extends Activity {
    /**
     * These request codes go to the verification screen through startActivityForResult, and
     * onActivityResult matches them to pick the follow-up screen, so each must stay distinct.
     */
    public static final int REQUEST_CODE_REPLACE_PHONE = 1000;
    public static final int REQUEST_CODE_EDIT_PASSWORD = 1001;
    public static final int REQUEST_CODE_FORGET_PASSWORD = 1002;

    private Context context;

    /**
     * onCreate overwrites this with the USER_ID extra, which is null when the extra is absent;
     * every request and forwarded intent carries this value.
     */
    private String userId = "";
    /**
     * bindingPhone, isSetPassword and isPayRemind cache server state; until the first successful
     * fetch they are null and false, so the first render shows no bound phone, no password and
     * reminders off.
     */
    private String bindingPhone;
    private boolean isSetPassword;
    private boolean isPayRemind;

    private LeItemViewArrow bindingPhoneView;
    private LeItemViewArrow payPasswordView;
    private LeItemViewArrow editPasswordView;
    private LeItemViewArrow forgetPasswordView;
    private LeItemViewSwitch payRemindSwitchView;

    /**
     * All arrow rows share this one listener, and actionClick tells them apart by view identity.
     */
    private View.OnClickListener listener;
    private LeLogUtil log = LeLogUtil.getInstance("LePaySafeActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(LePaySafeActivity.this,
                "activity_le_pay_safe"));
        context = this;
        Intent intent = getIntent();
        userId = intent.getStringExtra("USER_ID");
        log.i("---onCreate---userId = " + userId);
        initView();
    }

    /**
     * Runs from onCreate and on every configuration change: it looks up the views, builds a new
     * click listener, and redraws the rows from the cached fields without fetching again.
     */
    private void initView() {
        LeMainViewParent mainView = (LeMainViewParent) findViewById(ResourceUtil
                .getIdResource(this, "le_main_view_parent"));
        mainView.refreshView();

        LeMainViewActionBar actionBarView = (LeMainViewActionBar) findViewById(ResourceUtil
                .getIdResource(this, "le_main_view_action_bar"));
        actionBarView
                .init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
                    @Override
                    public void onClose() {
                        // Close ends every activity through the manager, while back finishes only
                        // this screen.
                        LeActivityManager.closeAllActivity(LePaySafeActivity.this);
                    }

                    @Override
                    public void onBack() {
                        finish();
                    }
                });

        bindingPhoneView = (LeItemViewArrow) findViewById(ResourceUtil.getIdResource(
                context, "le_pay_safe_binding_phone_layout"));
        payPasswordView = (LeItemViewArrow) findViewById(ResourceUtil.getIdResource(
                context, "le_pay_safe_pay_password_layout"));
        editPasswordView = (LeItemViewArrow) findViewById(ResourceUtil.getIdResource(
                context, "le_pay_safe_edit_password_layout"));
        forgetPasswordView = (LeItemViewArrow) findViewById(ResourceUtil.getIdResource(
                context, "le_pay_safe_forget_password_layout"));
        payRemindSwitchView = (LeItemViewSwitch) findViewById(ResourceUtil.getIdResource(
                context, "le_pay_safe_pay_remind_layout"));
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClick(v);
            }
        };
        initData();
    }

    private String getStringResource(int id) {
        return getResources().getString(id);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding here redraws the rows from the fields, which keep their values because this
        // callback runs instead of recreating the activity.
        this.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume lets the rows pick up changes made in screens started from
        // here, such as a new password or bound phone, once the user comes back.
        refreshAllData();
    }

    private void refreshAllData() {
        LePayUserInfo.Request requestBody = LePayUserInfo.Request.build(userId);
        LeHttp.post(this, requestBody, new LeHttpCallBack<LePayUserInfo>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failed fetch is only logged, and the rows keep what they last showed.
                log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
            }

            @Override
            public void onSuccess(LeResponse<LePayUserInfo> response) {
                LePayUserInfo userInfo = response.getEntity();
                // A null entity leaves both the cached fields and the rows unchanged.
                if (userInfo != null) {
                    bindingPhone = userInfo.getTelephone();
                    int setPasswordCode = userInfo.getIsSetPass();
                    // The server sends these flags as ints and only 1 counts as true, so 0 and 2
                    // both read as no password.
                    isSetPassword = (setPasswordCode == 1);
                    int payRemind = userInfo.getIsSmsAlert();
                    isPayRemind = (payRemind == 1);
                    initData();
                }
            }
        }, null);
    }

    private void initData() {
        String bindingPhoneTitle = bindingPhone;
        boolean isShowArrow = false;
        // With no phone bound, the row shows placeholder text with an arrow; with a phone, it
        // shows the number without an arrow. The listener is attached in both cases.
        if (TextUtils.isEmpty(bindingPhone)) {
            isShowArrow = true;
            bindingPhoneTitle = getStringResource(ResourceUtil.getStringResource(
                    context, "le_pay_safe_binding_none"));
        }
        bindingPhoneView.init(getStringResource(ResourceUtil.getStringResource(
                context, "le_pay_safe_binding_phone")), bindingPhoneTitle, isShowArrow,
                true, listener);

        // A set password shows the edit and forget rows and hides the set row; otherwise the
        // reverse, so only one of the two layouts is visible.
        if (isSetPassword) {
            payPasswordView.setVisibility(View.GONE);
            editPasswordView.setVisibility(View.VISIBLE);
            forgetPasswordView.setVisibility(View.VISIBLE);

            editPasswordView.init(getStringResource(ResourceUtil.getStringResource(
                    context, "le_pay_safe_edit_password")), null, true, false,
                    listener);
            forgetPasswordView.init(getStringResource(ResourceUtil
                    .getStringResource(context, "le_pay_safe_forget_password")),
                    null, true, false, listener);
        } else {
            editPasswordView.setVisibility(View.GONE);
            forgetPasswordView.setVisibility(View.GONE);
            payPasswordView.setVisibility(View.VISIBLE);

            payPasswordView.init(getStringResource(ResourceUtil.getStringResource(
                    context, "le_pay_safe_pay_password")), getStringResource(ResourceUtil
                    .getStringResource(context, "le_pay_safe_pay_setting_none")), true,
                    false, listener);
        }
        // The switch takes its state from isPayRemind, and the fourth argument passes whether no
        // phone is bound; each initData call attaches a new change listener.
        payRemindSwitchView.init(getStringResource(ResourceUtil.getStringResource(
                context, "le_pay_safe_pay_remind")), isPayRemind, false,
                TextUtils.isEmpty(bindingPhone), new LeSwitchView.LeSwitchChangedListener() {
                    @Override
                    public void onStatus(LeSwitchView leSwitchView, boolean isOpen) {
                        setPayRemind(leSwitchView, isOpen);
                    }
                });

    }

    private void actionClick(View view) {
        // The network check comes first, so no screen opens while offline.
        if (!LeDeviceUtil.isNetworkConnected(context)) {
            Toast.makeText(context,
                    getResources().getString(ResourceUtil.getStringResource(context,
                            "sdk_net_error")), Toast.LENGTH_SHORT).show();
            return;
        }

        // Views are compared by identity, so a click from any other view does nothing.
        if (view == bindingPhoneView) {
            actionBindingPhoneClick();
        } else if (view == payPasswordView) {
            actionPayPasswordClick();
        } else if (view == editPasswordView) {
            startVerifyBoundPhoneActivity(REQUEST_CODE_EDIT_PASSWORD,
                    VerifyCodeRequestUtil.VerifyCodeType.editPassword);
        } else if (view == forgetPasswordView) {
            startVerifyBoundPhoneActivity(REQUEST_CODE_FORGET_PASSWORD,
                    VerifyCodeRequestUtil.VerifyCodeType.forgetPassword);
        }
    }

    private void actionBindingPhoneClick() {
        // With a phone bound, a confirm dialog appears; its left button starts verification with
        // REPLACE_PHONE, and its right button has an empty handler.
        if (!TextUtils.isEmpty(bindingPhone)) {
            LeConfirmDialog confirmDialog = new LeConfirmDialog(context,
                    getStringResource(ResourceUtil.getStringResource(context,
                            "le_pay_safe_confirm_change_password_title")),
                    getStringResource(ResourceUtil.getStringResource(context,
                            "le_sdk_confirm")), getStringResource(ResourceUtil
                            .getStringResource(context, "le_sdk_cancel")),
                    new LeConfirmDialog.LeConfirmListener() {
                        @Override
                        public void onRightButtonClick() {

                        }

                        @Override
                        public void onLeftButtonClick() {
                            startVerifyBoundPhoneActivity(REQUEST_CODE_REPLACE_PHONE,
                                    VerifyCodeRequestUtil.VerifyCodeType.bindingPhone);
                        }
                    });
            confirmDialog.show();
        } else {
            Intent intent = new Intent();
            // With no phone, binding opens directly with IS_HAS_NEXT false, while
            // actionPayPasswordClick passes true for the same screen.
            intent.putExtra("IS_HAS_NEXT", false);
            intent.setClass(context, BindingPhoneActivity.class);
            intent.putExtra("USER_ID", userId);
            LeActivityManager.startActivity(this, intent);
        }
    }

    private void actionPayPasswordClick() {
        Intent intent = new Intent();
        // A bound phone sends the user straight to SetPasswordActivity with that number; otherwise
        // the user must bind a phone first, with IS_HAS_NEXT true.
        if (!TextUtils.isEmpty(bindingPhone)) {
            intent.setClass(context, SetPasswordActivity.class);
            intent.putExtra("BOUND_PHONE", bindingPhone);
            intent.putExtra("USER_ID", userId);
            LeActivityManager.startActivity(this, intent);
        } else {
            intent.setClass(context, BindingPhoneActivity.class);
            intent.putExtra("USER_ID", userId);
            intent.putExtra("IS_HAS_NEXT", true);
            LeActivityManager.startActivity(this, intent);
        }
    }

    /**
     * Posts the switch's new state as a form request and leaves isPayRemind holding the last value
     * the server accepted.
     */
    private void setPayRemind(final LeSwitchView switchView, final boolean payRemind) {
        // Maps the boolean to the form value: on sends "1", off sends "0".
        int isSmsAlertValue = 0;
        if (payRemind) {
            isSmsAlertValue = 1;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("isSmsAlert", String.valueOf(isSmsAlertValue));

        LeRequestString requestBody = LeRequestString.build(UrlSet.URL_PAY_REMIND,
                paramsMap, LeHttp.RequestMethod.POST, LeHttp.RequestParamsMethod.FORM, false);
        LeHttp.post(this, requestBody, new LeHttpCallBack<LeRequestString>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
                // Moves the switch back to the last accepted state, e.g. turning it on and failing
                // returns it to off, because isPayRemind was not updated.
                switchView.setLeSwitchState(isPayRemind);

                String error = "";
                // Picks the message shown: errorNo -1 always gives the network text; errorNo 500
                // with message "x" shows "x"; errorNo 500 with an empty message shows the generic
                // reminder error.
                if (!TextUtils.isEmpty(strMsg) && errorNo != -1) {
                    error = strMsg;
                } else if (errorNo == -1) {
                    error = getResources().getString(ResourceUtil.getStringResource(context,
                            "sdk_net_error"));
                } else {
                    error = getResources().getString(ResourceUtil.getStringResource(
                            context, "le_sdk_pay_remind_error"));
                }
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(LeResponse<LeRequestString> response) {
                // Only a success updates the cache, so a later failure reverts the switch to this
                // value.
                isPayRemind = payRemind;
            }
        }, null);
    }

    /**
     * Starts phone verification for a result, carrying the bound phone, the user id and the code
     * type.
     */
    private void startVerifyBoundPhoneActivity(int requestCode,
                                               VerifyCodeRequestUtil.VerifyCodeType type) {
        Intent intent = new Intent();
        intent.setClass(context, VerifyBoundPhoneActivity.class);
        // The type travels as its enum ordinal, so reordering VerifyCodeType changes which type
        // the receiving screen sees.
        intent.putExtra("VERIFY_TYPE", type.ordinal());
        intent.putExtra("BOUND_PHONE", bindingPhone);
        intent.putExtra("USER_ID", userId);
        LeActivityManager.startActivityForResult(this, intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002: phone verification failed
        if (resultCode == VerifyBoundPhoneActivity.RESULT_CODE_VERIFY_ERROR) {
            Toast.makeText(context, getResources().getString(ResourceUtil
                    .getStringResource(context, "le_sdk_verify_phone_error")),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Only result code 1001 (phone verified) goes on; 1000 (back), a screen closed without a
        // result, or any other code ends the flow with no follow-up screen and no message.
        if (resultCode != VerifyBoundPhoneActivity.RESULT_CODE_VERIFY_SUCCESS) {
            return;
        }
        // A verified phone opens the next step for the request code.
        Intent intent = new Intent();
        if (requestCode == REQUEST_CODE_REPLACE_PHONE) {
            // After replacing the phone is verified, binding opens without IS_HAS_NEXT.
            intent.setClass(context, BindingPhoneActivity.class);
            intent.putExtra("USER_ID", userId);
            LeActivityManager.startActivity(this, intent);
        } else if (requestCode == REQUEST_CODE_EDIT_PASSWORD) {
            // Editing goes on to check the old password, while forgetting goes straight to setting
            // a new one with the bound phone.
            intent.setClass(context, VerifyPasswordActivity.class);
            intent.putExtra("BOUND_PHONE", bindingPhone);
            intent.putExtra("USER_ID", userId);
            LeActivityManager.startActivity(this, intent);
        } else if (requestCode == REQUEST_CODE_FORGET_PASSWORD) {
            intent.setClass(context, SetPasswordActivity.class);
            intent.putExtra("BOUND_PHONE", bindingPhone);
            intent.putExtra("USER_ID", userId);
            LeActivityManager.startActivity(this, intent);
        }
    }
}
