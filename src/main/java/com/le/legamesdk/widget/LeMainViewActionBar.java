/*
 * Wires the top bar of the main screen: a back button that can be hidden and a close button, each
 * forwarding its click to one LeMainViewActionBarListener.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 乐游戏主界面 顶部的actionBar UI
 *
 */
public class LeMainViewActionBar extends RelativeLayout {

    private Context context;

    public LeMainViewActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Call after the bar's children are inflated, since both buttons are found by resource name;
     * the listener is invoked without a null check, so it must be non-null before either button is
     * clicked.
     */
    public void init(boolean isShowBackView, final LeMainViewActionBarListener listener) {
        ImageView backView = (ImageView) findViewById(ResourceUtil
                .getIdResource(context, "le_main_view_action_bar_back"));
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.onBack();
            }
        });
        backView.setVisibility(isShowBackView ? VISIBLE : GONE);
        findViewById(ResourceUtil.getIdResource(context, "le_main_view_action_bar_close")).
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        listener.onClose();
                    }
                });
    }

    /**
     * 点击事件监听器
     */
    public interface LeMainViewActionBarListener {
        void onBack();

        void onClose();
    }

}
