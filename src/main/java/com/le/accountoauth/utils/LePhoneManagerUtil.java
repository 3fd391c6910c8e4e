/*
 * Holds no state behind its single shared instance. getPhoneStateList turns the active
 * subscriptions that know their number into LePhoneState values. LeAccountOauthSDK offers the SMS
 * quick login only when that list is not empty. The default SMS subscription comes from the API
 * that suits the Android version, and sendSMS sends one text through the SmsManager of the given
 * subscription.
 */
package com.le.accountoauth.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SIMs of this phone through SubscriptionManager, and SMS sending on one of them.
 */
public class LePhoneManagerUtil {

    private static final LePhoneManagerUtil instance = new LePhoneManagerUtil();

    public static LePhoneManagerUtil getInstance() {
        return instance;
    }

    /**
     * The active SIMs that know their number, in slot order; empty when there is none or the
     * phone state may not be read.
     */
    public List<LePhoneState> getPhoneStateList(Context context) {
        // A list is returned in every case; callers can test isEmpty without a null check.
        List<LePhoneState> list = new ArrayList<LePhoneState>();
        try {
            List<SubscriptionInfo> infos = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
            // A null subscription list counts as no SIM.
            for (int i = 0; infos != null && i < infos.size(); i++) {
                SubscriptionInfo info = infos.get(i);
                // A SIM whose number is unknown is left out, so a phone with SIMs but no stored
                // numbers gives an empty list.
                if (!TextUtils.isEmpty(info.getNumber())) {
                    list.add(new LePhoneState(info.getSimSlotIndex(), info.getSubscriptionId(), info.getNumber()));
                }
            }
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted: no SIM can be offered
        }
        return list;
    }

    public int getDefaultSmsSubscriptionId() {
        // From Android N on, the static SubscriptionManager call is used; below N, the id comes
        // from the default SmsManager.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? SubscriptionManager.getDefaultSmsSubscriptionId() : SmsManager.getDefault().getSubscriptionId();
    }

    public void sendSMS(Context context, int subscriptionId, String destinationAddress, String text) {
        // No sent or delivery intents are passed, so the caller gets no report of whether the text
        // went out.
        SmsManager.getSmsManagerForSubscriptionId(subscriptionId).sendTextMessage(destinationAddress, null, text, null, null);
    }

    /**
     * An immutable value made only inside this class; callers read its slot, subscription id and
     * number through the getters.
     */
    public static class LePhoneState {
        private final int simSlotIndex;
        private final int subscriptionId;
        private final String number;

        LePhoneState(int simSlotIndex, int subscriptionId, String number) {
            this.simSlotIndex = simSlotIndex;
            this.subscriptionId = subscriptionId;
            this.number = number;
        }

        public int getSimSlotIndex() {
            return simSlotIndex;
        }

        public int getSubscriptionId() {
            return subscriptionId;
        }

        public String getNumber() {
            return number;
        }
    }
}
