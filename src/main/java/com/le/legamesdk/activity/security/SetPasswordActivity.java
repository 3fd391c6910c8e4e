/*
 * Collects a six-digit payment password and posts it with the user id and bound phone read from
 * the launching intent. The password view's callbacks enable the next button. A click checks the
 * phone and password before sending a form request. On success it shows a toast and finishes the
 * screen; on failure it shows a message and leaves the screen open. initView wires all of this and
 * runs again on each configuration change.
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
import android.widget.Toast;

import com.le.legamesdk.network.UrlSet;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.legamesdk.widget.password.GridPasswordView;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeRequestString;
import com.le.lehttp.LeResponse;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordActivity extends Activity {

    /**
     * This is the extra key for the bound phone; LePaySafeActivity passes the same literal.
     */
    public static final String BOUND_PHONE = "BOUND_PHONE";
    private Context context;

    /**
     * onCreate replaces boundPhone and userId with the extras, which are null when missing; the
     * click handler catches an empty phone, but userId is sent as given.
     */
    private String boundPhone = "";
    private String userId = "";
    private LeLogUtil log = LeLogUtil.getInstance("SetPasswordActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(SetPasswordActivity.this,
                "activity_set_password"));
        context = this;
        Intent intent = getIntent();
        boundPhone = intent.getStringExtra(BOUND_PHONE);
        userId = intent.getStringExtra("USER_ID");
        log.i("---onCreate---boundPhone = " + boundPhone + " userId = " + userId);
        initView();
    }

    private void initView() {

        LeMainViewParent mainView = (LeMainViewParent) findViewById(ResourceUtil
                .getIdResource(this, "le_main_view_parent"));
        mainView.refreshView();

        LeMainViewActionBar actionBarView = (LeMainViewActionBar) findViewById(ResourceUtil
                .getIdResource(this, "le_main_view_action_bar"));
        actionBarView.init(true,
                new LeMainViewActionBar.LeMainViewActionBarListener() {
                    @Override
                    public void onClose() {
                        LeActivityManager.closeAllActivity(SetPasswordActivity.this);
                    }

                    @Override
                    public void onBack() {
                        // Back finishes only this screen through the manager, while close ends all
                        // activities.
                        LeActivityManager.finishActivity(SetPasswordActivity.this);
                    }
                });

        final Button nextButton = (Button) findViewById(ResourceUtil.getIdResource(
                context, "le_set_password_next_button"));
        final GridPasswordView passwordView = (GridPasswordView) findViewById(ResourceUtil.getIdResource(
                context, "grid_password_view"));

        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            @Override
            public void onTextChanged(String psw) {
                // The button is enabled only at exactly six characters, e.g. 5 leaves it disabled
                // and 6 enables it.
                nextButton.setEnabled(psw.length() == 6);
            }

            @Override
            public void onInputFinish(String psw) {
                // Completion enables the button whatever the length, relying on the view to report
                // completion only when the input is complete.
                nextButton.setEnabled(true);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked before the password, so a missing phone shows its own
                // message even when a password was entered.
                if (TextUtils.isEmpty(boundPhone)) {
                    Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_phone_is_invalid")),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String password = passwordView.getPassWord();
                // The click only checks that the password is not empty; any length limit comes
                // from when the button is enabled.
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_pay_password_is_not_none")),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("userId", userId);
                    paramsMap.put("telephone", boundPhone);
                    paramsMap.put("password", password);
                    // Sends userId, telephone and password as a form-encoded POST to the
                    // set-password URL.
                    LeRequestString requestBody = LeRequestString.build(UrlSet.URL_SET_PAY_PASSWORD,
                            paramsMap, LeHttp.RequestMethod.POST, LeHttp.RequestParamsMethod.FORM, false);
                    LeHttp.post(SetPasswordActivity.this, requestBody,
                            new LeHttpCallBack<LeRequestString>() {

                                @Override
                                public void onFailure(int errorNo, String strMsg) {
                                    log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);

                                    String error = "";
                                    // Unlike the pay-remind handler, errorNo -1 or an empty
                                    // message both show the network text, e.g. errorNo 400 with ""
                                    // shows the network error.
                                    if (!TextUtils.isEmpty(strMsg) && errorNo != -1) {
                                        error = strMsg;
                                    } else {
                                        error = getResources().getString(
                                                ResourceUtil.getStringResource(context, "sdk_net_error"));
                                    }
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(LeResponse<LeRequestString> response) {
                                    String showContent = getResources().getString(
                                            ResourceUtil.getStringResource(context,
                                                    "le_sdk_pay_password_set_success"));
                                    Toast.makeText(context, showContent, Toast.LENGTH_SHORT).show();
                                    // On success this screen finishes; LePaySafeActivity fetches
                                    // its data again on resume.
                                    LeActivityManager.finishActivity(SetPasswordActivity.this);
                                }
                            }, null);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Looks the views up again and attaches fresh listeners to the button and the password
        // view.
        this.initView();
    }
}
