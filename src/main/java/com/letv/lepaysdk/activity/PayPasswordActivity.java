/*
 * Collects the pay password for a coin payment and runs the server calls that follow it: a
 * password check, an optional coupon redemption, then the coin consumption, or an account lock
 * once the allowed attempts run out. Each call runs in an AsyncTask through ThreadUtil.execUi, and
 * a successful onPostExecute starts the next step, so the order is checkPass, consumeCoin,
 * consumeCoinTrue, or checkPass then lockUserAccount. The remaining-attempt count and the coupon
 * flag are static state on CashierAcitivity, read and changed here. Results go back with result
 * code 3 and an ELePayState extra, and a null result from any call means the request threw and is
 * shown as a network error.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.coin.KeyboardEnum;
import com.letv.lepaysdk.coin.PayPasswordView;
import com.letv.lepaysdk.model.CoinResult;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

public class PayPasswordActivity extends BaseActivity {

    private PayPasswordView passwordView;
    private LePayActionBar mActionBar;
    private CardPayHelper payHelper;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity supplies mLepayinfo; without it there is no price or user id to work with,
        // so the screen closes before building any view.
        if (mLepayinfo == null) {
            finish();
            return;
        }
        // The extra key is spelled "telphone", and the value is passed unchanged to the password
        // check.
        final String telephone = getIntent().getStringExtra("telphone");
        payHelper = new CardPayHelper(PayPasswordActivity.this);
        // The view shows getLast_price() and hands the typed password to onSurePay.
        passwordView = PayPasswordView.getInstance(mLepayinfo.getLast_price(), this,
                new PayPasswordView.OnPayListener() {
                    @Override public void onSurePay(String password) {
                        // A password is checked only while CashierAcitivity still reports attempts
                        // left; at zero the submission is ignored.
                        if (CashierAcitivity.getWrongTimes() > 0) {
                            checkPass(mLepayinfo.getLetv_user_id(), telephone, password);
                        }
                    }

                    @Override public void onCancelPay() {

                    }
                });

        setContentView(passwordView.getView());

        initView();

    }

    private void initView() {
        // The action bar is looked up by resource name inside the password view's layout, so
        // setContentView must run before initView.
        mActionBar =
                (LePayActionBar) findViewById(ResourceUtil.getIdResource(PayPasswordActivity.this,
                        "lepay_actionbar1"));
        mActionBar.setLeftButtonVisable(View.VISIBLE);
        mActionBar.setTitle("");
        mActionBar.setLeftButtonClickable(true);
        // Back closes the screen without calling setResult.
        mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                PayPasswordActivity.this.finish();
            }
        });
    }

    /**
     * Verifies the password for this user and phone on the server. Code 2000 moves on to
     * consumeCoin; any other code records one wrong attempt through
     * CashierAcitivity.setWrongTimes() and, if getWrongTimes() then reads 0, locks the account,
     * otherwise shows the server message with the attempts left, e.g. msg followed by ",还可以输入2次"
     * when two remain.
     */
    private void checkPass(final String letv_user_id, final String telephone, final String password) {
        ThreadUtil.execUi(new AsyncTask<Void, Void, CoinResult>() {

            protected void onPreExecute() {
                // The progress dialog is shown only while the activity is not finishing, since a
                // finishing activity should not host a new dialog.
                if (!PayPasswordActivity.this.isFinishing()) {
                    MProgressDialog.showProgressDialog(PayPasswordActivity.this);
                }
            }

            @Override protected void onPostExecute(CoinResult result) {

                if (!PayPasswordActivity.this.isFinishing()) {
                    MProgressDialog.dismissProgressDialog();
                }
                if (result != null) {
                    if (result.getCode() == 2000) {

                        consumeCoin();

                    } else {
                        CashierAcitivity.setWrongTimes();// 错误一次
                        if (CashierAcitivity.getWrongTimes() == 0) {
                            lockUserAccount();// 次数用尽直接锁定用户,并退出支付
                        } else {
                            ToastUtil.showToast(PayPasswordActivity.this,
                                    result.getMsg() + ",还可以输入"
                                            + CashierAcitivity.getWrongTimes() + "次");
                            // Passes the longdel keyboard action to the password view before the
                            // next attempt.
                            passwordView.parseActionType(KeyboardEnum.longdel);
                        }
                    }

                } else {
                    ToastUtil.showToast(PayPasswordActivity.this, "网络异常");
                    passwordView.parseActionType(KeyboardEnum.longdel);
                }
            }

            @Override protected CoinResult doInBackground(Void... params) {
                CoinResult result = null;
                try {
                    // Runs off the UI thread; a LePaySDKException is logged and leaves result
                    // null, which onPostExecute treats as a network failure.
                    result = mNetworkManager.checkPass(letv_user_id, telephone, password);
                } catch (LePaySDKException e) {
                    e.printStackTrace();
                }
                return result;
            }
        },
                new Void[0]);

    }

    /**
     * When CashierAcitivity reports a coupon in use, the coupon is redeemed first and coin
     * consumption starts only after the reply says "成功"; otherwise consumption starts at once with
     * the flag false.
     */
    private void consumeCoin() {
        if (CashierAcitivity.getCouponStaus()) {

            ThreadUtil.execUi(new AsyncTask<Void, Void, CouponResult>() {
                protected void onPreExecute() {
                    if (!PayPasswordActivity.this.isFinishing()) {
                        MProgressDialog.showProgressDialog(PayPasswordActivity.this);
                    }
                }

                @Override protected void onPostExecute(CouponResult result) {

                    if (!PayPasswordActivity.this.isFinishing()) {
                        MProgressDialog.dismissProgressDialog();
                    }
                    if (result != null) {
                        String desc = result.getResult_desc();
                        // Success is decided only by the exact description text "成功"; a reply
                        // without one is bad data.
                        if ("成功".equals(desc)) {
                            consumeCoinTrue(CashierAcitivity.getCouponStaus());
                        } else {
                            passwordView.parseActionType(KeyboardEnum.longdel);
                            // Shows the server's description, or Constants.NetWork_DATAFault when
                            // the reply has none.
                            ToastUtil.showToast(PayPasswordActivity.this,
                                    desc != null ? desc : Constants.NetWork_DATAFault);
                        }
                    } else {
                        ToastUtil.showToast(PayPasswordActivity.this, "网络异常");
                        passwordView.parseActionType(KeyboardEnum.longdel);
                    }
                }

                @Override protected CouponResult doInBackground(Void... params) {
                    CouponResult result = null;
                    try {
                        result = mNetworkManager.useCoupon();
                    } catch (LePaySDKException e) {

                        e.printStackTrace();
                    }
                    return result;
                }
            },
                    new Void[0]);
        } else {
            consumeCoinTrue(CashierAcitivity.getCouponStaus());
        }
    }

    /**
     * Spends the coins: coupon_status picks which consume string from mLepayinfo is sent, in both
     * cases with "0" as the second argument. No progress dialog is shown for this step.
     */
    private void consumeCoinTrue(final boolean coupon_status) {
        ThreadUtil.execUi(new AsyncTask<Void, Void, CoinResult>() {

            protected void onPreExecute() {

            }

            @Override protected void onPostExecute(CoinResult result) {

                if (result != null) {
                    if (result.getCode() == 2000) {
                        Intent mIntent = new Intent(PayPasswordActivity.this, CashierAcitivity.class);
                        mIntent.putExtra("userCurrency", result.getUserCurrency());
                        mIntent.putExtra("ELePayState", ELePayState.OK.toString());
                        // Result code 3 with ELePayState OK and the new userCurrency tells
                        // CashierAcitivity the payment went through.
                        setResult(3, mIntent);

                        PayPasswordActivity.this.finish();
                    } else {
                        // A refused consumption is reported through CardPayHelper.showPayStatus
                        // with FAILT and the server message, and the screen stays open for another
                        // try.
                        payHelper.showPayStatus(contextKey, ELePayState.FAILT, result.getMsg());
                        passwordView.parseActionType(KeyboardEnum.longdel);
                    }
                } else {
                    ToastUtil.showToast(PayPasswordActivity.this, "网络异常");
                    passwordView.parseActionType(KeyboardEnum.longdel);
                    // Only the null-result path calls payHelper.backCoupon().
                    payHelper.backCoupon();
                }
            }

            @Override protected CoinResult doInBackground(Void... params) {
                CoinResult result = null;
                try {
                    if (coupon_status) {
                        result = mNetworkManager.consume(
                                mLepayinfo.getUseCoupon_consumeStr(), "0");
                    } else {
                        result = mNetworkManager
                                .consume(mLepayinfo.getConsumeStr(), "0");

                    }
                } catch (LePaySDKException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        },
                new Void[0]);
    }

    /**
     * Locks the user's coin account after the last wrong password. Every outcome closes the
     * screen; only code 2000 sets result 3 with COINLOCKUSER, so after a server refusal or a
     * network error the caller gets no result extras.
     */
    private void lockUserAccount() {// 锁定用户
        ThreadUtil.execUi(new AsyncTask<Void, Void, CoinResult>() {

            protected void onPreExecute() {

            }

            @Override protected void onPostExecute(CoinResult result) {

                if (result != null) {
                    if (result.getCode() == 2000) {
                        Intent mIntent =
                                new Intent(PayPasswordActivity.this, CashierAcitivity.class);
                        mIntent.putExtra("ELePayState", ELePayState.COINLOCKUSER.toString());
                        setResult(3, mIntent);
                        PayPasswordActivity.this.finish();
                    } else {
                        PayPasswordActivity.this.finish();
                    }
                } else {
                    ToastUtil.showToast(PayPasswordActivity.this, "网络异常");
                    PayPasswordActivity.this.finish();
                }
            }

            @Override protected CoinResult doInBackground(Void... params) {

                CoinResult result = null;
                try {
                    result = mNetworkManager.lockUserAccount(mLepayinfo.getLetv_user_id());

                } catch (LePaySDKException e) {
                    e.printStackTrace();
                }
                return result;
            }
        },
                new Void[0]);

    }


    @Override protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing from a task whose onPostExecute has not run when the
        // activity is destroyed.
        MProgressDialog.dismissProgressDialog();
    }
}
