/*
 * Checks the user's current six-character pay password before they go on to set a new one.
 * onCreate reads the bound phone and user id from the intent, and initView wires the password grid
 * and the next button. Each text change enables next only at six characters. Next posts userId,
 * telephone and password to URL_CHECK_PAY_PASSWORD. On success it opens SetPasswordActivity with
 * the same two extras and finishes this screen; on failure it only shows a toast.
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

/**
 * 修改密码或者设置密码第一步，验证原密码
 */
public class VerifyPasswordActivity extends Activity {

    private Context context;

    public static final String BOUND_PHONE = "BOUND_PHONE";

    /**
     * Starts as "" but onCreate overwrites it with getStringExtra, which gives null when the extra
     * is missing; the next button treats null and empty alike as an invalid phone.
     */
    private String boundPhone = "";

    /**
     * Sent as the "userId" field and passed on to SetPasswordActivity under "USER_ID".
     */
    private String userId = "";

    private LeLogUtil log = LeLogUtil.getInstance("VerifyPasswordActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "activity_verify_password"));
        context = this;

        //获取传过来的手机号，USER_ID
        Intent intent = getIntent();
        boundPhone = intent.getStringExtra(BOUND_PHONE);
        userId = intent.getStringExtra("USER_ID");
        log.i("---onCreate---boundPhone = " + boundPhone + " userId = " + userId);

        initView();
    }

    private void initView() {

        // Resources are looked up by name through ResourceUtil, so these names must match the
        // layout's ids.
        LeMainViewParent mainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        mainViewParent.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        // Back simply finishes this screen and sets no result code.
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(VerifyPasswordActivity.this);
            }

            @Override
            public void onBack() {
                finish();
            }
        });

        final Button nextButton = (Button) findViewById(ResourceUtil.getIdResource(context, "le_verify_password_next_button"));
        final GridPasswordView passwordView = (GridPasswordView) findViewById(ResourceUtil.getIdResource(context, "grid_password_view"));
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                //设置下一步按钮可用不可用
                nextButton.setEnabled(psw.length() == 6);
            }

            @Override
            public void onInputFinish(String psw) {
                // Enables next whatever the current length, whenever the grid reports input
                // finished.
                nextButton.setEnabled(true);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下一步，手机号不能为空，需要调用验证支付密码接口
                if (TextUtils.isEmpty(boundPhone)) {
                    Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_phone_is_invalid")), Toast.LENGTH_SHORT).show();
                } else {
                    String password = passwordView.getPassWord();
                    if (!TextUtils.isEmpty(password)) {
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("userId", userId);
                        paramsMap.put("telephone", boundPhone);
                        paramsMap.put("password", password);

                        final LeRequestString request = LeRequestString.build(UrlSet.URL_CHECK_PAY_PASSWORD,
                                paramsMap, LeHttp.RequestMethod.POST, LeHttp.RequestParamsMethod.FORM,false);
                        LeHttp.post(VerifyPasswordActivity.this, request, new LeHttpCallBack<LeRequestString>() {
                            @Override
                            public void onSuccess(LeResponse<LeRequestString> response) {
                                // Passes the phone and user id on under the same keys this screen
                                // reads. This screen then finishes, so backing out of the next
                                // screen skips it.
                                Intent intent = new Intent(context, SetPasswordActivity.class);
                                intent.putExtra("BOUND_PHONE", boundPhone);
                                intent.putExtra("USER_ID", userId);
                                LeActivityManager.startActivity(VerifyPasswordActivity.this, intent);
                                LeActivityManager.finishActivity(VerifyPasswordActivity.this);
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
                                String showError = "";
                                // Error number -1 or an empty message shows the generic network
                                // error string; otherwise the server's message is shown as is.
                                if (TextUtils.isEmpty(strMsg) || errorNo == -1) {
                                    showError = getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error"));
                                } else {
                                    showError = strMsg;
                                }
                                Toast.makeText(context, showError, Toast.LENGTH_SHORT).show();
                            }
                        }, null);
                    } else {
                        // Reached when the grid returns an empty password; nothing is sent.
                        Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_pay_password_is_not_none")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 方向切换的时候就重新调一遍监听再刷新View
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initView();
    }
}
