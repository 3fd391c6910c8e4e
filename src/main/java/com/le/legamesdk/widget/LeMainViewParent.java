/*
 * Sizes and frames the outer container of the SDK's main UI. Both refresh methods post the same
 * work to the view's queue: read the screen size and orientation, build RelativeLayout params that
 * fill the parent along one axis and use the screen's other dimension for the other, add a margin
 * and centering, then set a border background. They differ only in which border drawable they
 * apply.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 乐游戏SDK主框架的父级UI
 *
 */

public class LeMainViewParent extends FrameLayout {
    /**
     * Context from the constructor, used for the window service, resources and the name-based
     * resource lookups.
     */
    private Context context;

    public LeMainViewParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    @SuppressWarnings("deprecation")
    public void refreshView() {
        // Posting moves the layout change onto the UI thread's message queue instead of applying
        // it inside the caller's current call.
        post(new Runnable() {

            @Override
            public void run() {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;
                boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                // In portrait on a 1080x1920 screen this gives width FILL_PARENT and height 1080;
                // in landscape on 1920x1080 it gives width 1080 and height FILL_PARENT.
                int containWidth = isPort ? LayoutParams.FILL_PARENT : height;
                int containHeight = isPort ? width : LayoutParams.FILL_PARENT;
                int margin = (int) context.getResources().
                        getDimension(ResourceUtil.getDimenResource(context, "le_sdk_main_view_margin"));
                // These are RelativeLayout params, so CENTER_IN_PARENT only takes effect when the
                // parent is a RelativeLayout; the same margin is set on all four sides.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(containWidth, containHeight);
                params.setMargins(margin, margin, margin, margin);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(params);
                setBackgroundResource(ResourceUtil.getDrawableResource(context, "le_main_view_border_line_bg"));


            }
        });

    }

    @SuppressWarnings("deprecation")
    public void refreshRectView() {
        post(new Runnable() {

            @Override
            public void run() {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;
                boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                // Same sizing as refreshView; only the background drawable set below differs.
                int containWidth = isPort ? LayoutParams.FILL_PARENT : height;
                int containHeight = isPort ? width : LayoutParams.FILL_PARENT;
                int margin = (int) context.getResources().
                        getDimension(ResourceUtil.getDimenResource(context, "le_sdk_main_view_margin"));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(containWidth, containHeight);
                params.setMargins(margin, margin, margin, margin);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(params);
                setBackgroundResource(ResourceUtil.getDrawableResource(context, "le_main_view_border_line_bg_rect"));

            }
        });

    }


}
