/*
 * A pay-screen title bar: it inflates its layout into itself once, keeps the back button and title
 * views, and lets callers set the title and the button's visibility, clickability and click
 * listener.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * The pay screens' title bar (layout lepay_actionbar): a back button on the left and a title.
 */
public class LePayActionBar extends LinearLayout {

    private final View leftButton;
    private final TextView title;

    public LePayActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated views to the bar, so the findViewById
        // calls below must run after it.
        inflate(context, ResourceUtil.getLayoutResource(context, "lepay_actionbar"), this);
        leftButton = findViewById(ResourceUtil.getIdResource(context, "lepay_ll_leftbutton"));
        // The cast throws at construction if the view with this id is not a TextView.
        title = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_actionbar_main_title"));
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setLeftButtonVisable(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftButtonClickable(boolean clickable) {
        leftButton.setClickable(clickable);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }
}
