package com.le.legamesdk.activity.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the home screen. It takes the height of all its rows, so the screen scrolls as one.
 */
public class LeSDKMainGridView extends GridView {

    public LeSDKMainGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size Integer.MAX_VALUE >> 2 fits a MeasureSpec's size bits. With AT_MOST the grid
        // measures every row instead of scrolling itself.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
