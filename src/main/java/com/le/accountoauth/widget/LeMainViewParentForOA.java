/*
 * FrameLayout that sizes and centers itself inside a RelativeLayout parent from the screen size,
 * the orientation and the margin dimension "le_sdk_main_view_margin". Each of the three refresh
 * methods posts its work to the view's message queue, so the calculation runs later on the UI
 * thread with the configuration current at that time. refreshDrawable and refreshView compute the
 * same box, and only refreshDrawable also sets the background. refreshRectView does not subtract
 * the margin from the height and fills the parent's height in landscape. The context field from
 * the constructor is used for every resource lookup.
 */
package com.le.accountoauth.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.letv.lepaysdk.utils.ResourceUtil;

public class LeMainViewParentForOA extends FrameLayout {

    /**
     * Context given at construction; used for the window service and every resource lookup.
     */
    private Context context;

    /**
     * The only constructor, the one XML inflation uses; a view built in code must supply an
     * AttributeSet.
     */
    public LeMainViewParentForOA(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
    }

    /**
     * 刷新背景框的比例和位置
     */
    public void refreshDrawable() {
        // Posting defers the work until the view's queue runs it, so the new params apply after
        // any layout pass already pending.
        post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                int defaultWidth = context.getResources().getDisplayMetrics().widthPixels;
                int defaultHeight = context.getResources().getDisplayMetrics().heightPixels;
                // getDimension already returns pixels, so margin is in px.
                int margin = (int) context.getResources().getDimension(ResourceUtil.getDimenResource(context, "le_sdk_main_view_margin"));
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                // Landscape width is the screen height, the short side; for example a 1920x1080
                // screen with margin 60 gives a 1080 wide by 1020 high box, close to square.
                int width = isPortrait ? RelativeLayout.LayoutParams.MATCH_PARENT : defaultHeight;
                int height = isPortrait ? defaultWidth : defaultHeight;
                // Height is the short screen side less margin; for example a 1080 px width and
                // margin 60 gives 1020 in portrait.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height - margin);
                // The same margin is also set on all four sides, on top of the reduction in
                // height.
                layoutParams.setMargins(margin, margin, margin, margin);
                // CENTER_IN_PARENT and these margins take effect only when the parent is a
                // RelativeLayout.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(layoutParams);
                // The background drawable is looked up by name on every call; refreshView differs
                // from this method only by leaving this step out.
                setBackgroundResource(ResourceUtil.getDrawableResource(context, "le_oauth_fast_login_main_bg"));
            }
        });
    }

    /**
     * 刷新界面View的比例和位置
     */
    public void refreshView() {
        // Same size and position calculation as refreshDrawable, keeping the current background.
        post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                int defaultWidth = context.getResources().getDisplayMetrics().widthPixels;
                int defaultHeight = context.getResources().getDisplayMetrics().heightPixels;
                int margin = (int) context.getResources().getDimension(ResourceUtil.getDimenResource(context, "le_sdk_main_view_margin"));
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                int width = isPortrait ? RelativeLayout.LayoutParams.MATCH_PARENT : defaultHeight;
                int height = isPortrait ? defaultWidth : defaultHeight;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height - margin);
                layoutParams.setMargins(margin, margin, margin, margin);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * 刷新弹出框的比例和位置
     */
    public void refreshRectView() {
        // Sizes the pop-up box; unlike the other two methods, the margin is not taken off the
        // height.
        post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                int defaultWidth = context.getResources().getDisplayMetrics().widthPixels;
                int defaultHeight = context.getResources().getDisplayMetrics().heightPixels;
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                int width = isPortrait ? RelativeLayout.LayoutParams.MATCH_PARENT : defaultHeight;
                // Landscape height fills the parent, and portrait height is the full screen width;
                // for example a 1080 px wide screen gives 1080 here against 1020 in the other
                // methods with margin 60.
                int height = isPortrait ? defaultWidth : RelativeLayout.LayoutParams.MATCH_PARENT;
                int margin = (int) context.getResources().getDimension(ResourceUtil.getDimenResource(context, "le_sdk_main_view_margin"));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.setMargins(margin, margin, margin, margin);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                setLayoutParams(layoutParams);
            }
        });
    }
}
