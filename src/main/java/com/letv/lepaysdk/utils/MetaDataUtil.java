/*
 * Reads a single meta-data entry by name from this application's manifest and returns it as text.
 * It returns null when there is no meta-data bundle, when the key is absent, or when any exception
 * occurs, including an unknown package name.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtil {

    public static String getLePayMetaData(String name, Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle == null) {
                return null;
            }
            if (bundle.get(name) == null) {
                return null;
            }
            // Non-string values are converted with toString, so an integer entry of 5 gives "5".
            return bundle.get(name).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
