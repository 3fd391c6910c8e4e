/*
 * Callback for a top slide toast's show and hide timings.
 */
package com.le.legamesdk.widget;

public interface LeTopSlideToastCallback {
    /** 显示时间到 */
    void onShow();
    /** 隐藏时间到 */
    void onDismiss();
}
