package com.le.tools.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.letv.lepaysdk.utils.NetworkUtils;
import com.ralsatro.statistics.LPAgent;

/**
 * Device and network facts the SDK sends with its requests. An id the system does not give this
 * app (no permission, or not readable on this Android version) is "".
 */
public class LeDeviceUtil {

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvaialble(context);
    }

    public static String getDeviceUuid(Context context) {
        return LPAgent.getDeviceUUID(context);
    }

    public static String getMacAddress(Context context) {
        try {
            // The application context keeps the Wi-Fi service from holding on to a short-lived
            // Activity context.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // A missing connection info and a missing address both give "", as the class promises.
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMEI(Context context) {
        try {
            // Without the phone-state permission getDeviceId throws SecurityException, which is
            // caught below and returned as "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
