/*
 * Fills in a settings row that pairs a title with a LeSwitchView and an optional top divider line.
 * init finds the row's children by resource name, so it must run after they are inflated; it sets
 * the switch's starting state, hands the change listener to the switch, and can lock the switch
 * behind a prompt toast.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.le.tools.widget.LeSwitchView;

/**
 * 带有开关选择的item
 */
public class LeItemViewSwitch extends RelativeLayout {
    public LeItemViewSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty or null title leaves the text defined in the layout; isTopView decides whether the
     * divider above the row takes up space (GONE when false).
     */
    public void init(String title, boolean isSwitchOn, final boolean isTopView,
                     final boolean isBindingPhoneNone, LeSwitchView.LeSwitchChangedListener listener) {
        Context context = getContext();
        TextView textView = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_item_view_switch_title"));
        LeSwitchView leSwitchView = (LeSwitchView) findViewById(ResourceUtil.getIdResource(context, "le_item_view_switch_view"));
        View topLine = findViewById(ResourceUtil.getIdResource(context, "le_item_view_top_line"));
        /**逻辑处理*/
        topLine.setVisibility(isTopView ? VISIBLE : GONE);/**设置顶部分割线显示*/
        leSwitchView.setLeSwitchState(isSwitchOn);
        leSwitchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so the switch never receives it and cannot
                // flip; returning false passes the touch on to the switch as usual.
                if (isBindingPhoneNone) {
                    String sText = getContext().getResources().getString(ResourceUtil.getStringResource(getContext(), "le_sdk_please_binding_phone"));
                    Toast.makeText(getContext(), sText, Toast.LENGTH_SHORT).show();
                }

                return isBindingPhoneNone;
            }
        });
        leSwitchView.setLeSwitchChangedListener(listener);


        /**填充数据模块*/
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        }
    }
}
