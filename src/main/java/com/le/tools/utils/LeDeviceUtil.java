package com.le.tools.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.letv.lepaysdk.utils.NetworkUtils;
import com.ralsatro.statistics.LPAgent;

/**
 * Device and network facts the SDK sends with its requests. The ids are "" when the permission
 * that guards them is not granted.
 */
public class LeDeviceUtil {

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvaialble(context);
    }

    public static String getDeviceUuid(Context context) {
        return LPAgent.getDeviceUUID(context);
    }

    public static String getMacAddress(Context context) {
        if (!isGranted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static String getIMEI(Context context) {
        if (!isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm == null ? null : tm.getDeviceId();
        return imei == null ? "" : imei;
    }

    private static boolean isGranted(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }
}
