/*
 * Opens the app-private preferences file "le_sdk_ao_setting"; edit returns a fresh Editor that the
 * caller must commit or apply.
 */
package com.le.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存参数
 */
public class LeSettingManager {

    private final static String PREFS_NAME = "le_sdk_ao_setting";

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor edit(Context context) {
        return get(context).edit();
    }
}
