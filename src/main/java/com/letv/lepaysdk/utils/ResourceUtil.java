/*
 * Resolves resource names to ids at run time by forwarding each name and context to
 * LeResourceUtil. The pay title bar finds its layout and views this way, and the tests find ids,
 * strings and dimensions the same way. Each method returns whatever LeResourceUtil gives for that
 * resource type.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;

import com.le.tools.utils.LeResourceUtil;

/**
 * Looks resources up by name in the host app's package, through LeResourceUtil.
 */
public class ResourceUtil {

    public static int getAnimResource(Context context, String name) {
        return LeResourceUtil.getAnimResource(context, 0, name);
    }

    public static int getColorResource(Context context, String name) {
        return LeResourceUtil.getColorResource(context, 0, name);
    }

    /**
     * Returns the id of a dimension; the tests turn it into pixels with Resources.getDimension.
     */
    public static int getDimenResource(Context context, String name) {
        return LeResourceUtil.getDimenResource(context, 0, name);
    }

    public static int getDrawableResource(Context context, String name) {
        return LeResourceUtil.getDrawableResource(context, 0, name);
    }

    public static int getIdResource(Context context, String name) {
        return LeResourceUtil.getIdResource(context, 0, name);
    }

    public static int getLayoutResource(Context context, String name) {
        return LeResourceUtil.getLayoutResource(context, 0, name);
    }

    public static int getStringResource(Context context, String name) {
        return LeResourceUtil.getStringResource(context, 0, name);
    }

    public static int getStyleResource(Context context, String name) {
        return LeResourceUtil.getStyleResource(context, 0, name);
    }

    /**
     * Returns one int for the named styleable, unlike the array lookup below.
     */
    public static int getStyleable(Context context, String name) {
        return LeResourceUtil.getStyleable(context, 0, name);
    }

    /**
     * This is the only lookup that returns an array, and it passes null as LeResourceUtil's second
     * argument where the int lookups pass 0.
     */
    public static int[] getStyleableArray(Context context, String name) {
        return LeResourceUtil.getStyleableArray(context, null, name);
    }
}
