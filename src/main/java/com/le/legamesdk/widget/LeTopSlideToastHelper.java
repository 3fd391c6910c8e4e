package com.le.legamesdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A toast across the top of the screen. It needs no window token, so any Context will do. It
 * shows the content alone: its one caller, ToastUtil.showTopToast, gives no title, icon,
 * background colour or callback.
 */
public class LeTopSlideToastHelper {

    private final Context context;
    private final int duration;
    private final String content;

    private LeTopSlideToastHelper(Context context, int duration, String content) {
        this.context = context;
        this.duration = duration;
        this.content = content;
    }

    /**
     * duration is in milliseconds. Returns null when there is no context or nothing to show.
     */
    public static LeTopSlideToastHelper getToastHelper(Context context, int duration, String content, String title,
                                                       Drawable icon, Integer backgroundColor,
                                                       LeTopSlideToastCallback callback) {
        if (context == null || TextUtils.isEmpty(content)) {
            return null;
        }
        // Only the application context is kept, so no activity is held.
        return new LeTopSlideToastHelper(context.getApplicationContext(), duration, content);
    }

    public void show() {
        // Toast knows only two lengths. 2000 ms gives the short one, 2001 ms or more the long one.
        Toast toast = Toast.makeText(context, content, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // FILL_HORIZONTAL stretches the toast across the full width at the very top.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }
}
