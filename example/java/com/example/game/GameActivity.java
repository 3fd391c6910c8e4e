/*
 * The example host: a game's main activity that uses the SDK as a game does. It inits the SDK with
 * its Context, forwards its life cycle, and has buttons for login, change account, pay and exit;
 * each callback's result is shown in the text at the top.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le.accountoauth.utils.LeUserInfo;
import com.le.legamesdk.LeGameSDK;
import com.letv.lepaysdk.smart.LePayInfo;

public class GameActivity extends Activity {

    TextView result;
    Button login, change, pay, exit;
    /**
     * Set only by onLoginSuccess and null until the first login succeeds. The pay button checks it
     * because trade() reads its id and token.
     */
    private LeUserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        result = new TextView(this);
        result.setText("游戏已启动");
        screen.addView(result);
        login = button(screen, "登录");
        change = button(screen, "切换账号");
        pay = button(screen, "购买钻石礼包");
        exit = button(screen, "退出游戏");
        setContentView(screen);

        // Init gets the application Context before getInstance() is used below. The ActionCallBack
        // passed to onCreate is the SDK's way to make the game finish on its own.
        LeGameSDK.init(getApplicationContext());
        LeGameSDK.getInstance().onCreate(this, new LeGameSDK.ActionCallBack() {
            public void onExitApplication() {
                show("强制更新：游戏退出");
                finish();
            }
        });
        // Login and change account share this one callback, so both report into the same text line
        // and a success from either replaces user.
        final LeGameSDK.LoginCallback loginCallback = new LeGameSDK.LoginCallback() {
            public void onLoginSuccess(LeUserInfo info) {
                user = info;
                show("登录成功：" + info.getUserName() + "（" + info.getUserId() + "）");
            }

            public void onLoginFailure(int errorCode, String errorMsg) {
                show("登录失败：" + errorCode + " " + errorMsg);
            }

            public void onLoginCancel() {
                show("登录取消");
            }
        };
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The two buttons differ only in the last argument: false here for a plain login,
                // true for change account.
                LeGameSDK.getInstance().doLogin(GameActivity.this, loginCallback, false);
            }
        });
        change.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LeGameSDK.getInstance().doLogin(GameActivity.this, loginCallback, true);
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a successful login there is no id or token to put in the order, so the
                // tap only shows a hint and starts no payment.
                if (user == null) {
                    show("请先登录");
                    return;
                }
                LeGameSDK.getInstance().doPay(GameActivity.this, trade(), new LeGameSDK.PayCallback() {
                    public void onPayResult(String status, String msg) {
                        show("支付结果：" + status + " " + msg);
                    }
                });
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The activity finishes only when the SDK confirms the exit; a cancel leaves the
                // game running and just updates the text.
                LeGameSDK.getInstance().onExit(GameActivity.this, new LeGameSDK.ExitCallback() {
                    public void onSdkExitConfirmed() {
                        show("退出游戏");
                        finish();
                    }

                    public void onSdkExitCanceled() {
                        show("继续游戏");
                    }
                });
            }
        });
    }

    /** The order the game's own server made for this purchase. */
    private LePayInfo trade() {
        // A new order is built on every tap, so a second purchase never reuses an earlier order
        // object.
        LePayInfo trade = new LePayInfo();
        // Id and token come from the latest login, so after a change of account the order belongs
        // to the new user.
        trade.setLetv_user_id(user.getUserId());
        trade.setLetv_user_access_token(user.getAccessToken());
        // The order number is "G" followed by the current time in milliseconds, so taps at
        // different times get different numbers.
        trade.setCooperator_order_no("G" + System.currentTimeMillis());
        trade.setPrice("6.00");
        trade.setCurrency("RMB");
        trade.setProduct_id("diamond60");
        trade.setProduct_name("钻石礼包");
        trade.setProduct_desc("60钻石");
        trade.setPay_expire("21600");
        trade.setNotify_url("http://game.example/notify");
        return trade;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each life-cycle step goes to the SDK after the activity's own super call.
        LeGameSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LeGameSDK.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The method name is the SDK's own; it gets the destroy step like the others.
        LeGameSDK.getInstance().onDestory(this);
    }

    /**
     * Each button is added below the views already in the vertical layout, so they appear in
     * creation order under the result text.
     */
    private Button button(LinearLayout screen, String text) {
        Button button = new Button(this);
        button.setText(text);
        screen.addView(button);
        return button;
    }

    /**
     * The text is replaced, not appended, so only the latest result shows; the launcher waits on
     * the start of this text.
     */
    private void show(String text) {
        result.setText(text);
    }
}
