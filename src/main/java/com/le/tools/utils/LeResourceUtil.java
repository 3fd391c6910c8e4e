/*
 * Resolves resource ids either from the id the caller compiled in or, by default, by name at
 * runtime in the context's package. One static switch decides this for every getter at once. The
 * typed getters go through Resources.getIdentifier with their type name, which returns 0 when
 * nothing matches. The styleable getters instead read fields of the package's R class by
 * reflection.
 */
package com.le.tools.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class LeResourceUtil {

    /**
     * 加载本地资源
     */
    private static boolean IS_USE_LOCAL_RESOURCE = false;

    public static void setIsUseLocalResource(boolean isUseLocalResource) {
        IS_USE_LOCAL_RESOURCE = isUseLocalResource;
    }

    public static int getMipmapResource(Context context, int localResource, String fileRoot) {
        return IS_USE_LOCAL_RESOURCE ? localResource : getIdentifier(context, fileRoot, "mipmap");
    }

    public static int getDrawableResource(Context context, int localResource, String fileRoot) {
        return IS_USE_LOCAL_RESOURCE ? localResource : getIdentifier(context, fileRoot, "drawable");
    }

    public static int getAttrResource(Context context, int localResource, String fileRoot) {
        return IS_USE_LOCAL_RESOURCE ? localResource : getIdentifier(context, fileRoot, "attr");
    }

    public static int getColorResource(Context context, int localResource, String fileRoot) {
        return IS_USE_LOCAL_RESOURCE ? localResource : getIdentifier(context, fileRoot, "color");
    }

    public static int getIdResource(Context context, int localResource, String fileRoot) {
        return IS_USE_LOCAL_RESOURCE ? localResource : getIdentifier(context, fileRoot, "id");
    }

    public static int getLayoutResource(Context context, int localResource, String fileRoot) {
        return IS_USE_LOCAL_RESOURCE ? localResource : getIdentifier(context, fileRoot, "layout");
    }

    public static int getStringResource(Context context, int localResource, String fileRoot) {
        return IS_USE_LOCAL_RESOURCE ? localResource : getIdentifier(context, fileRoot, "string");
    }

    public static int getStyleResource(Context context, int localResource, String fileRoot) {
        return IS_USE_LOCAL_RESOURCE ? localResource : getIdentifier(context, fileRoot, "style");
    }


    public static int getDimenResource(Context context, int localResource, String fileRoot) {
        return IS_USE_LOCAL_RESOURCE ? localResource : getIdentifier(context, fileRoot, "dimen");
    }

    public static int getAnimResource(Context context, int localResource, String fileRoot) {
        return IS_USE_LOCAL_RESOURCE ? localResource : getIdentifier(context, fileRoot, "anim");
    }

    private static int getIdentifier(Context context, String fileRoot, String defType) {
        // Looks only in the package named by context.getPackageName(); a name missing there yields
        // 0.
        return context.getResources().getIdentifier(fileRoot, defType, context.getPackageName());
    }


    private static Object getResourceId(Context context, String res, String type) {
        // The class name is built from the package name, e.g. "com.example.app" gives
        // "com.example.app.R"; if no class has that name, the exception is caught and null is
        // returned.
        String r = context.getPackageName() + ".R";
        try {
            Class clz = Class.forName(r);
            Class[] cls = clz.getClasses();
            for (Class child : cls) {
                String simple = child.getSimpleName();
                if (simple.equals(type)) {
                    Field[] fields = child.getFields();
                    for (Field f : fields) {
                        String name = f.getName();
                        if (name.equals(res)) {
                            // Static field, so no instance is needed; the value is an Integer for
                            // a single styleable index or an int[] for a styleable array.
                            return f.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过反射读取 R.styleable 中的值
     */
    public static int getStyleable(Context context, int localResource, String fileRoot) {
        if (IS_USE_LOCAL_RESOURCE) {
            return localResource;
        }
        Object object = getResourceId(context, fileRoot, "styleable");
        if (object != null) {
            // Expects an Integer; a name that resolves to an int[] throws ClassCastException here.
            return (int) object;
        }
        // Returns -1 when the name is not found or the lookup failed, unlike getIdentifier's 0.
        return -1;
    }

    public static int[] getStyleableArray(Context context, int[] localResource, String fileRoot) {
        if (IS_USE_LOCAL_RESOURCE) {
            return localResource;
        }
        // Returns null when the name is not found.
        return (int[]) getResourceId(context, fileRoot, "styleable");
    }
}
