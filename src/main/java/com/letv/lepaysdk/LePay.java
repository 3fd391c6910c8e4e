package com.letv.lepaysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.network.NetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the cashier for a parameter string and hands its outcome to the payment's callback. Each
 * payment's callback is kept under the key the pay screens carry as lepay_context.
 */
public class LePay {

    public interface ILePayCallback {
        void payResult(ELePayState status, String msg);
    }

    private static LePay sInstance;
    private final Map<String, ILePayCallback> callbacks = new HashMap<String, ILePayCallback>();
    private Context context;
    private LePayConfig config = new LePayConfig();
    private int payCount;

    private LePay() {
    }

    /** The context given last is the one the cashier is started from. */
    public static LePay getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LePay();
        }
        sInstance.context = context;
        return sInstance;
    }

    public void setConfig(LePayConfig config) {
        this.config = config;
    }

    /** The app key, which NetworkManager signs its requests with. */
    public void setSign(String sign) {
        NetworkManager.getInstance(context).setSign(sign);
    }

    public void pay(String params, ILePayCallback callback) {
        // Each pay() gets its own key, lepay_1, lepay_2 and so on, so payments that overlap never
        // replace each other's callback.
        String contextKey = "lepay_" + (++payCount);
        callbacks.put(contextKey, callback);
        Intent intent = new Intent(context, CashierAcitivity.class);
        intent.putExtra(Constants.ApiIntentExtraKEY.LEPAY_INFO, params);
        intent.putExtra(Constants.ApiIntentExtraKEY.LEPAY_CONTEXT, contextKey);
        intent.putExtra(Constants.ApiIntentExtraKEY.LEPAY_CONFIG, config);
        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context needs NEW_TASK, otherwise
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Ends the payment of contextKey: its callback gets the outcome, once. */
    public void payResult(String contextKey, ELePayState status, String msg) {
        // remove() makes a second payResult for the same key do nothing; an unknown key is
        // ignored.
        ILePayCallback callback = callbacks.remove(contextKey);
        if (callback != null) {
            callback.payResult(status, msg);
        }
    }

    public boolean isPaying(String contextKey) {
        // True from pay() until payResult has been called for this key.
        return callbacks.containsKey(contextKey);
    }
}
