/*
 * Lets a signed-in user pick or type a top-up amount and hands it to the payment SDK, then may
 * prompt them to bind a phone or set a password. onCreate reads the user info, id and token from
 * the launching intent and calls initView. initView inflates the layout, wires the six preset
 * amount tiles and the amount field, and runs again on every configuration change. Tile clicks and
 * typing share lastView and the tiles' selected state through actionClick and the text watcher, so
 * a tile stays highlighted only until the user edits the field. A successful payment leads to
 * perfectInfoGuide, which finishes the activity either directly or through the guide dialog.
 */
package com.le.legamesdk.activity.topup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.le.legamesdk.activity.security.BindingPhoneActivity;
import com.le.legamesdk.activity.security.SetPasswordActivity;
import com.le.legamesdk.datamodel.LePayUserInfo;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeConfirmDialog;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeLogUtil;
import com.le.tools.utils.LeSettingManager;
import com.letv.lepaysdk.LetvPayOathSDK;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.ArrayList;

public class LePaySelectActivity extends Activity {
    /**
     * Intent extra key under which the caller passes a serialized LePayUserInfo; the user id and
     * token arrive under the separate keys read in onCreate.
     */
    public static final String USER_INFO = "USER_INFO";
    private String userId = "";
    private String accessToken = "";
    private EditText payValueEditText;
    private Context context;
    private LePayUserInfo userInfo;
    /**
     * Tile whose click produced the latest text change, or null; the text watcher uses it to tell
     * a tile-driven update from user typing, and clears it after one change.
     */
    private View lastView = null;
    private LeLogUtil log = LeLogUtil.getInstance("LePaySelectActivity");
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The extras may be absent; userInfo can then be null, which perfectInfoGuide treats as
        // needing both a phone and a password.
        Intent intent = getIntent();
        userInfo = (LePayUserInfo) intent.getSerializableExtra(USER_INFO);
        userId = intent.getStringExtra("USER_ID");
        accessToken = intent.getStringExtra("sdk_accesstoken");
        log.i("---onCreate---" + "userInfo = " + userInfo + " userId = " + userId);
        initView();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs after every edit. When actionClick writes a tile's amount, lastView is already that
        // tile, so only lastView is cleared and the highlight stays. When the user types, lastView
        // is null and actionClick(null) deselects every tile. An emptied field changes nothing
        // here.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                if (lastView == null) {
                    actionClick(null);
                } else {
                    lastView = null;
                }
            }
        }
    };

    /**
     * Inflates the layout and binds every view from scratch; because onConfigurationChanged calls
     * it again, each view reference, listener and the tile list are replaced with ones from the
     * new layout.
     */
    private void initView() {
        setContentView(ResourceUtil.getLayoutResource(this, "activity_le_pay_select"));
        LeMainViewParent mainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this,
                "le_main_view_parent"));
        mainViewParent.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this,
                "le_main_view_action_bar"));
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(LePaySelectActivity.this);
            }

            @Override
            public void onBack() {
                LeActivityManager.finishActivity((Activity) context);
            }
        });
        initRMBTextViews();
        payValueEditText = (EditText) findViewById(ResourceUtil.getIdResource(context,
                "le_pay_select_value_edit"));
        // Removing first keeps the watcher from being attached twice if the same field instance is
        // bound again.
        payValueEditText.removeTextChangedListener(textWatcher);
        payValueEditText.addTextChangedListener(textWatcher);
        nextButton = (Button) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_next_button"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pay = payValueEditText.getText().toString();
                // The amount must be a non-empty whole number above zero; otherwise a toast asks
                // for a valid amount and no payment is started.
                if (!TextUtils.isEmpty(pay) && (Integer.valueOf(pay) > 0)) {
                    int rmbValue = Integer.valueOf(pay);
                    LePayInfo letvPayInfo = new LePayInfo();
                    letvPayInfo.setLetv_user_access_token(accessToken);
                    letvPayInfo.setLetv_user_id(userId);
                    // The price is the whole amount as text, e.g. typing or tapping 30 sends "30".
                    letvPayInfo.setPrice(rmbValue + "");
                    letvPayInfo.setCooperator_order_no(LetvPayOathSDK.getRandom());// 订单号
                    letvPayInfo.setProduct_name("金钻");// 商品名称
                    letvPayInfo.setProduct_desc("金钻");// 商品描述
                    letvPayInfo.setOrder_sdk_version("227");
                    // Starts the SDK virtual-coin payment with this activity as host; the result
                    // comes back through the callback below.
                    LetvPayOathSDK.StartPayVirtualCoin(LePaySelectActivity.this, letvPayInfo, new LetvPayOathSDK.LePayCallback() {
                        @Override
                        public void LePayResult(String status, String message) {
                            super.LePayResult(status, message);
                            // Only three statuses are handled: no network shows the network error
                            // text, success moves on to the guide, and failure shows the message
                            // returned by the SDK; any other status is ignored and the screen
                            // stays open.
                            if (status.equals("NONETWORK")) {
                                ToastUtil.showTopToast(LePaySelectActivity.this, LePaySelectActivity.this.getResources().getString(ResourceUtil.getStringResource(LePaySelectActivity.this, "sdk_net_error")));
                            } else if (status.equals("SUCCESS")) {
                                perfectInfoGuide();
                            } else if (status.equals("FAILT")) {
                                ToastUtil.showTopToast(LePaySelectActivity.this, message);
                            }

                        }

                        // This three-argument result variant only defers to the superclass; no UI
                        // reacts to it.
                        @Override
                        public void LePayResult(String status, String description, String cooperator_order_no) {
                            super.LePayResult(status, description, cooperator_order_no);
                        }
                    }, false);
                } else {
                    Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(LePaySelectActivity.this,
                                    "le_sdk_pay_select_right_amount")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private TextView rmb10;
    private TextView rmb30;
    private TextView rmb50;
    private TextView rmb100;
    private TextView rmb300;
    private TextView rmb500;
    /**
     * Preset tiles in display order; actionClick walks this list so that at most one of them is
     * selected.
     */
    private ArrayList<View> views = new ArrayList<>();

    /**
     * Finds the six preset tiles, gives them one shared click listener and stores each tile's
     * amount as an Integer tag, which actionClick copies into the amount field.
     */
    private void initRMBTextViews() {
        rmb10 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_10"));
        rmb30 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_30"));
        rmb50 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_50"));
        rmb100 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_100"));
        rmb300 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_300"));
        rmb500 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_500"));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClick(v);
            }
        };
        rmb10.setOnClickListener(listener);
        rmb10.setTag(10);
        rmb30.setOnClickListener(listener);
        rmb30.setTag(30);
        rmb50.setOnClickListener(listener);
        rmb50.setTag(50);
        rmb100.setOnClickListener(listener);
        rmb100.setTag(100);
        rmb300.setOnClickListener(listener);
        rmb300.setTag(300);
        rmb500.setOnClickListener(listener);
        rmb500.setTag(500);
        // Cleared before refilling so a rebind after a configuration change does not keep the
        // tiles from the previous layout.
        views.clear();
        views.add(rmb10);
        views.add(rmb30);
        views.add(rmb50);
        views.add(rmb100);
        views.add(rmb300);
        views.add(rmb500);
    }

    /**
     * Marks view as the only selected tile, or deselects all of them when view is null. For a
     * tagged tile it writes the amount into the field with the cursor at the end. lastView is set
     * before setText because setText fires the text watcher, which relies on it: tapping the 100
     * tile sets lastView to that tile and writes "100", and the watcher then clears lastView while
     * the tile stays selected.
     */
    private void actionClick(View view) {
        lastView = view;
        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                v.setSelected(v == view);
            }
        }
        if (view != null && view.getTag() != null) {
            String tag = view.getTag().toString();
            payValueEditText.setText(tag);
            payValueEditText.setSelection(payValueEditText.getText().length());
        }
    }

    /**
     * Rebuilds the whole screen through initView so the inflated layout matches the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initView();
    }

    /**
     * Preference key recording that the guide dialog has been shown; nothing in this class resets
     * it.
     */
    private static final String IS_PERFECT_INFO_GUIDE = "IS_PERFECT_INFO_GUIDE";

    /***
     * 个人信息完善引导
     */
    private void perfectInfoGuide() {
        // Reached only after a successful payment. The guide is needed when there is no user info,
        // no phone, or isSetPass is not 1. The dialog is shown only while the stored flag is
        // false; every other path finishes the activity at once.
        if (null != context) {
            boolean isNeedPerfect = true;
            if (null == userInfo) {
                isNeedPerfect = true;
            } else {
                String telephone = userInfo.getTelephone();
                int isSetPass = userInfo.getIsSetPass();// 1：已设置密码
                isNeedPerfect = TextUtils.isEmpty(telephone) || isSetPass != 1;
            }
            if (isNeedPerfect) {
                boolean isGuided = LeSettingManager.get(context).getBoolean(IS_PERFECT_INFO_GUIDE, false);
                if (!isGuided) {
                    LeConfirmDialog dialog = new LeConfirmDialog(context,
                            getString(ResourceUtil.getStringResource(context, "le_sdk_perfect_safe_info_remind")),
                            getString(ResourceUtil.getStringResource(context, "le_sdk_perfect_go")),
                            getString(ResourceUtil.getStringResource(context, "le_sdk_skip")),
                            new LeConfirmDialog.LeConfirmListener() {
                                // The right button closes the payment screen without opening
                                // another one.
                                @Override
                                public void onRightButtonClick() {
                                    LeActivityManager.finishActivity(LePaySelectActivity.this);
                                }

                                @Override
                                public void onLeftButtonClick() {
                                    // A missing phone comes first: the binding screen opens, and
                                    // IS_HAS_NEXT tells it whether a password still has to be set
                                    // afterwards, e.g. null userInfo or isSetPass 0 gives true.
                                    if (null == userInfo || TextUtils.isEmpty(userInfo.getTelephone())) {
                                        Intent intent = new Intent();
                                        intent.setClass(context, BindingPhoneActivity.class);
                                        intent.putExtra("USER_ID", userId);
                                        intent.putExtra("IS_HAS_NEXT", (null == userInfo || userInfo.getIsSetPass() != 1));
                                        LeActivityManager.startActivity(LePaySelectActivity.this, intent);
                                        LeActivityManager.finishActivity(LePaySelectActivity.this);
                                    } else {
                                        // Reaching here means the phone is present, and the dialog
                                        // only shows when something is missing, so isSetPass is
                                        // not 1 and the password screen opens with the bound
                                        // phone.
                                        int isSetPass = userInfo.getIsSetPass();// 1：已设置密码
                                        if (isSetPass != 1) {
                                            Intent intent = new Intent();
                                            intent.setClass(context, SetPasswordActivity.class);
                                            intent.putExtra("USER_ID", userId);
                                            intent.putExtra("BOUND_PHONE", userInfo.getTelephone());
                                            LeActivityManager.startActivity(LePaySelectActivity.this, intent);
                                            LeActivityManager.finishActivity(LePaySelectActivity.this);
                                        }
                                    }
                                }
                            });
                    dialog.show();
                    // The flag is written as soon as the dialog is shown, so the guide is not
                    // offered again whichever button is pressed.
                    LeSettingManager.edit(context).putBoolean(IS_PERFECT_INFO_GUIDE, true).apply();
                } else {
                    // The guide was already shown earlier, so the screen closes immediately.
                    LeActivityManager.finishActivity(this);
                }
            } else {
                // Phone and password are both set, so the screen closes immediately.
                LeActivityManager.finishActivity(this);
            }
        } else {
            LeActivityManager.finishActivity(this);
        }
    }

}
