/*
 * Shows the order parsed from the parameter string and queries the usable coupon count and the Le
 * coin balance off the main thread. It opens the coupon and pay password screens for results,
 * which come back through onActivityResult chosen by the result code. A coupon result shows or
 * hides the discounted price and sets couponStatus. A pay password result either shows
 * CardPayHelper's status dialog or ends the payment here. Back and endPay report to LePay under
 * contextKey and then finish; wrongTimes and couponStatus are static and are reset by each
 * onCreate.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.model.CoinResult;
import com.letv.lepaysdk.model.CouponInfo;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.MetaDataUtil;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.view.LePayActionBar;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * The cashier: the trade (name, order number, price and the price after a game coupon), the game
 * coupon line and the Le coin channel. It ends the payment in LePay's callback.
 */
public class CashierAcitivity extends BaseActivity {

    /** Wrong pay passwords allowed before the Le coin account is locked. */
    private static final int PASSWORD_TIMES = 3;
    /**
     * Shared by all cashier instances: onCreate resets it to PASSWORD_TIMES, and each
     * setWrongTimes call lowers it by one.
     */
    private static int wrongTimes = PASSWORD_TIMES;
    /**
     * True while a game coupon is chosen; set in onActivityResult and reset in onCreate.
     */
    private static boolean couponStatus;

    /**
     * Read from the extra that LePay.pay puts in the intent; hasShowPaySuccess decides whether an
     * OK ends through the status dialog.
     */
    private LePayConfig config;
    private CardPayHelper payHelper;
    /**
     * Filled by queryCoin on a successful reply and passed to the pay password screen; it stays
     * null until then.
     */
    private String telephone;
    private View lastPriceLayout;
    private TextView lastPrice, couponUseable, couponName, coinDesc;

    public static int getWrongTimes() {
        return wrongTimes;
    }

    /** One wrong pay password: one try fewer. */
    public static void setWrongTimes() {
        wrongTimes--;
    }

    /** Whether a game coupon is applied to the order. */
    public static boolean getCouponStaus() {
        return couponStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "lepay_cashier_acitivity"));
        // Clears the static state an earlier cashier left, before this payment starts.
        wrongTimes = PASSWORD_TIMES;
        couponStatus = false;
        // Also clears the stored coupon choice flag; commit writes it before returning.
        getSharedPreferences("lepay_coupon", MODE_PRIVATE).edit().putBoolean("lepay_choose_coupon", false).commit();
        config = (LePayConfig) getIntent().getSerializableExtra(Constants.ApiIntentExtraKEY.LEPAY_CONFIG);
        payHelper = new CardPayHelper(this);

        LePayActionBar actionBar = (LePayActionBar) view("lepay_actionbar1");
        actionBar.setTitle(getString(ResourceUtil.getStringResource(this, "lepay_actionbar_title")));
        actionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Parses the key=value parameter string that LePay.pay passed in; only product_name,
        // out_trade_no and price are shown.
        Map<String, String> trade = NetworkUtils.extractUrlMaps(
                getIntent().getStringExtra(Constants.ApiIntentExtraKEY.LEPAY_INFO));
        ((TextView) view("lepay_cashier_trade_name")).setText(trade.get("product_name"));
        ((TextView) view("lepay_cashier_trade_no")).setText(trade.get("out_trade_no"));
        ((TextView) view("lepay_cashier_trade_price")).setText(trade.get("price"));
        // Kept for onActivityResult, which shows or hides the discounted price row and sets the
        // coupon name.
        lastPriceLayout = view("lepay_cashier_lastprice_layout");
        lastPrice = (TextView) view("lepay_cashier_lastprice_tv");
        couponUseable = (TextView) view("lepay_coupon_useable");
        couponName = (TextView) view("lepay_cashier_coupon_status");
        view("lepay_cashier_game_coupon").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the coupon chooser with this payment's key; its outcome comes back in
                // onActivityResult.
                startActivityForResult(new Intent(CashierAcitivity.this, GameCouponActivity.class)
                        .putExtra(Constants.ApiIntentExtraKEY.LEPAY_CONTEXT, contextKey), Constants.USE_COUPON);
            }
        });

        ViewGroup channels = (ViewGroup) view("lepay_cashier_paytype_list");
        // The Le coin channel is the only item added. It is inflated without being attached, so
        // the following addView places it in the list.
        View coin = LayoutInflater.from(this).inflate(
                ResourceUtil.getLayoutResource(this, "lepay_cashier_paychannel_listitem"), channels, false);
        channels.addView(coin);
        ((TextView) coin.findViewById(ResourceUtil.getIdResource(this, "lepay_paychannel_item_title")))
                .setText(ResourceUtil.getStringResource(this, "lepay_coin_pay"));
        coinDesc = (TextView) coin.findViewById(ResourceUtil.getIdResource(this, "lepay_paychannel_item_desc"));
        coin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the phone number from queryCoin; it is null if that query has not yet
                // succeeded.
                startActivityForResult(new Intent(CashierAcitivity.this, PayPasswordActivity.class)
                        .putExtra(Constants.ApiIntentExtraKEY.LEPAY_CONTEXT, contextKey)
                        .putExtra("telphone", telephone), Constants.PAYPASS_ACTIVITY);
            }
        });
        // Both queries read the parsed pay info; without it, the coupon count and coin texts keep
        // their layout values.
        if (mLepayinfo != null) {
            queryCouponCount();
            queryCoin();
        }
    }

    private View view(String id) {
        return findViewById(ResourceUtil.getIdResource(this, id));
    }

    private void queryCouponCount() {
        // Runs the query off the main thread. A LePaySDKException is printed and yields null,
        // which leaves the coupon text unchanged.
        ThreadUtil.execUi(new AsyncTask<Void, Void, CouponResult>() {
            @Override
            protected CouponResult doInBackground(Void... params) {
                try {
                    return mNetworkManager.queryCouponCountByStatus(
                            MetaDataUtil.getLePayMetaData("lepay_appid", CashierAcitivity.this),
                            mLepayinfo.getLetv_user_id(), mLepayinfo.getOut_trade_no(), 1, 1);
                } catch (LePaySDKException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(CouponResult result) {
                if (result != null) {
                    // Writes the count into the lepay_use_count string.
                    couponUseable.setText(getString(ResourceUtil.getStringResource(CashierAcitivity.this,
                            "lepay_use_count"), String.valueOf(result.getCoupon_count())));
                }
            }
        });
    }

    /** The Le coin balance, and the phone number the pay password is checked with. */
    private void queryCoin() {
        ThreadUtil.execUi(new AsyncTask<Void, Void, CoinResult>() {
            @Override
            protected CoinResult doInBackground(Void... params) {
                try {
                    return mNetworkManager.getCoinUserInfo(mLepayinfo.getLetv_user_id());
                } catch (LePaySDKException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(CoinResult result) {
                // Only code 2000 takes this branch. It keeps the phone number and shows the
                // balance with two decimals; for example, 12.5 is shown as 12.50.
                if (result != null && result.getCode() == 2000) {
                    telephone = result.getTelphone();
                    coinDesc.setText(getString(ResourceUtil.getStringResource(CashierAcitivity.this,
                            "lepay_all_currency"), new DecimalFormat("#0.00").format(result.getMobileCoin())));
                } else {
                    // A failed request (null) shows a fixed text; any other code shows the msg
                    // from the reply.
                    coinDesc.setText(result == null ? "网络异常" : result.getMsg());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code set by the child screen.
        switch (resultCode) {
            case Constants.USE_COUPON:
                couponStatus = true;
                // Expects the chosen CouponInfo under current_coupon; the discounted price is
                // taken from the pay info.
                couponName.setText(((CouponInfo) data.getSerializableExtra("current_coupon")).getCoupon_name());
                lastPrice.setText(mLepayinfo.getLast_price());
                lastPriceLayout.setVisibility(View.VISIBLE);
                break;
            case Constants.NO_COUPON:
            // Both clear the coupon: the flag is reset, the name is emptied and the discounted
            // price row is hidden.
            case Constants.HAVE_NO_COUPON:
                couponStatus = false;
                couponName.setText("");
                lastPriceLayout.setVisibility(View.GONE);
                break;
            case Constants.PAYPASS_ACTIVITY:
                // The pay screen returns the state as an enum name; valueOf throws on a name that
                // is not an ELePayState.
                ELePayState state = ELePayState.valueOf(data.getStringExtra("ELePayState"));
                // An OK with hasShowPaySuccess shows the status dialog with userCurrency, and its
                // button ends the payment and closes this screen. Every other case ends the
                // payment here.
                if (state == ELePayState.OK && config.hasShowPaySuccess) {
                    payHelper.showPayStatus(contextKey, state, getString(ResourceUtil.getStringResource(this,
                            "lepay_all_currency"), data.getStringExtra("userCurrency")));
                } else {
                    // Only OK gets the lepay_pay_ok text; any other state is reported with the
                    // locked-account text.
                    endPay(state, getString(ResourceUtil.getStringResource(this,
                            state == ELePayState.OK ? "lepay_pay_ok" : "lepay_diamond_account_locked")));
                }
                break;
            default:
                // a pay screen that ended the payment itself (CardPayHelper) closes the cashier too
                if (!LePay.getInstance(this).isPaying(contextKey)) {
                    finish();
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the payment as cancelled rather than only closing, so the callback is told.
        endPay(ELePayState.CANCEL, Constants.USER_CANCEl);
    }

    private void endPay(ELePayState state, String msg) {
        // payResult removes the callback before calling it, so a second end for the same key
        // reaches no callback.
        LePay.getInstance(this).payResult(contextKey, state, msg);
        finish();
    }
}
