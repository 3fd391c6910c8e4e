/*
 * Converts density-independent pixels to physical pixels for the current screen.
 */
package com.le.tools.utils;

import android.content.Context;

/**
 * Screen unit helpers.
 */
public class LeUIUtils {

    public static int dipToPx(Context context, int dip) {
        // The added 0.5 makes the cast round: 3 dip at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
