/*
 * Shows a modal dialog with a payment's outcome. When its button is pressed, the outcome goes to
 * the payment's callback in LePay and the activity the helper was built with is finished. The
 * outcome is reported only from that button, not when the dialog appears. backCoupon runs
 * NetworkManager.backCoupon off the main thread and only prints a LePaySDKException.
 */
package com.letv.lepaysdk.network;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;

/**
 * Shows how a payment ended (layout lepay_pay_status) and, on OK, reports it to the payment's
 * callback and closes the screen; returns a coupon that was redeemed for a payment that failed.
 */
public class CardPayHelper {

    private final Activity activity;

    public CardPayHelper(Activity activity) {
        this.activity = activity;
    }

    public void showPayStatus(final String contextKey, final ELePayState state, final String msg) {
        final Dialog dialog = new Dialog(activity, ResourceUtil.getStyleResource(activity, "LePayCommonDialog"));
        dialog.setContentView(ResourceUtil.getLayoutResource(activity, "lepay_pay_status"));
        // Not cancelable, so back and taps outside cannot close it; the button is the way out.
        dialog.setCancelable(false);
        // Any state but OK gets the failure icon and title; msg is shown as the description either
        // way.
        boolean ok = state == ELePayState.OK;
        ((ImageView) dialog.findViewById(ResourceUtil.getIdResource(activity, "lepay_state_icon")))
                .setImageResource(ResourceUtil.getDrawableResource(activity, ok ? "lepay_icon_chenggong" : "lepay_icon_shibai"));
        ((TextView) dialog.findViewById(ResourceUtil.getIdResource(activity, "lepay_tv_state")))
                .setText(ResourceUtil.getStringResource(activity, ok ? "lepay_pay_ok" : "lepay_activity_dialog_title_fail"));
        ((TextView) dialog.findViewById(ResourceUtil.getIdResource(activity, "lepay_tv_stateDes"))).setText(msg);
        dialog.findViewById(ResourceUtil.getIdResource(activity, "lepay_tv_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before finishing, so the dialog's window is gone before its activity
                // closes.
                dialog.dismiss();
                // Reports the same state and msg the dialog shows; a key that has already ended
                // reaches no callback.
                LePay.getInstance(activity).payResult(contextKey, state, msg);
                activity.finish();
            }
        });
        dialog.show();
    }

    /** Gives back the coupon redeemed for the current order (NetworkManager.backCoupon). */
    public void backCoupon() {
        // Nothing is posted back to the UI; the task only moves the network call off the main
        // thread.
        ThreadUtil.execUi(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    NetworkManager.getInstance(activity).backCoupon();
                } catch (LePaySDKException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }
}
