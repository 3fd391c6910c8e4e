package com.le.legamesdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast across the top of the screen. It needs no window token, so any Context will do.
 */
public class LeTopSlideToastHelper {

    private final Context context;
    private final int duration;
    private final String content;
    private final String title;
    private final Drawable icon;
    private final Integer backgroundColor;
    private final LeTopSlideToastCallback callback;

    private LeTopSlideToastHelper(Context context, int duration, String content, String title, Drawable icon,
                                  Integer backgroundColor, LeTopSlideToastCallback callback) {
        this.context = context;
        this.duration = duration;
        this.content = content;
        this.title = title;
        this.icon = icon;
        this.backgroundColor = backgroundColor;
        this.callback = callback;
    }

    /**
     * duration is in milliseconds; title, icon, backgroundColor and callback may be null. Returns
     * null when there is no context or nothing to show.
     */
    public static LeTopSlideToastHelper getToastHelper(Context context, int duration, String content, String title,
                                                       Drawable icon, Integer backgroundColor,
                                                       LeTopSlideToastCallback callback) {
        if (context == null || TextUtils.isEmpty(content)) {
            return null;
        }
        return new LeTopSlideToastHelper(context.getApplicationContext(), duration, content, title, icon,
                backgroundColor, callback);
    }

    public void show() {
        int length = duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast toast;
        if (title == null && icon == null && backgroundColor == null) {
            toast = Toast.makeText(context, content, length);
        } else {
            TextView view = new TextView(context);
            view.setText(title == null ? content : title + "\n" + content);
            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            if (backgroundColor != null) {
                view.setBackgroundColor(backgroundColor);
            }
            toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(length);
        }
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
        if (callback != null) {
            callback.onShow();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onDismiss();
                }
            }, duration);
        }
    }
}
