package com.le.tools.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * LeActivityManager 类用于管理所有Activity 信息
 */
public class LeActivityManager {

    /**
     * Holds Activities that started another one through this class, each once; entries stay until
     * finished through here, dropped at the next start once finished otherwise, or cleared by
     * onDestory.
     */
    private static ArrayList<Activity> activities = new ArrayList<>();

    private LeActivityManager() {
    }

    private static LeActivityManager activityManager = new LeActivityManager();

    public static LeActivityManager getInstance() {
        return activityManager;
    }

    /**
     * 启动新的Activity
     *
     * @param context
     * @param intent
     */
    public static void startActivity(Activity context, Intent intent) {
        if (context != null) {
            context.startActivity(intent);
            if (activities != null) {
                // The caller is recorded, not the Activity being started.
                record(context);
            }
        }
    }

    /**
     * 启动新的Activity
     *
     * @param context
     * @param intent
     */
    public static void startActivityForResult(Activity context, Intent intent, int requestCode) {
        if (context != null) {
            context.startActivityForResult(intent, requestCode);
            if (activities != null) {
                record(context);
            }
        }
    }

    /**
     * Records a caller once, and drops the recorded callers that have finished since without this
     * class (back button, finish()), so that the list does not keep them.
     */
    private static void record(Activity context) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing()) {
                activities.remove(i);
            }
        }
        if (!activities.contains(context)) {
            activities.add(context);
        }
    }

    /**
     * 关闭新的Activity
     *
     * @param context
     */
    public static void finishActivity(Activity context) {
        if (context != null) {
            context.finish();
            if (activities != null && activities.contains(context)) {
                activities.remove(context);
            }
        }
    }

    /**
     * 带带结果关闭新的Activity
     *
     * @param context
     * @param resultCode
     * @param data
     */
    public static void finishActivityResult(Activity context, int resultCode, Intent data) {
        if (context != null) {
            context.setResult(resultCode, data);
            context.finish();
            if (activities != null && activities.contains(context)) {
                activities.remove(context);
            }
        }
    }

    /**
     * 关闭新所有已经打开的Activity
     */
    public static void closeAllActivity(Activity context) {
        // Finishes every recorded Activity but leaves them in the list; call onDestory to clear
        // it.
        if (context != null) {
            context.finish();
            if (activities != null && activities.size() > 0) {
                for (Activity activity : activities) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Tracks an Activity for its whole life, so that closeAllActivity finishes it too.
     */
    public void addActivityToMap(Activity context) {
        activities.add(context);
    }

    public void removeActivityOnMap(Activity context) {
        activities.remove(context);
    }

    public static void onDestory() {
        if (activities != null) {
            activities.clear();
        }
    }


}
