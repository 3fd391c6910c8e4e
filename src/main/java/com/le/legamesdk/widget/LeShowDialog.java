/*
 * Builds a single-button notice dialog from a layout resolved by name, in the DialogFullscreen
 * style. The constructor fills title, content and button text, hiding the title or content when
 * its text is empty, and attaches the view at full size; a button tap calls the optional listener
 * first and then dismisses the dialog.
 */
package com.le.legamesdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 提示对话框
 *
 */
public class LeShowDialog extends Dialog {

    public LeShowDialog(Context context, String titleShow, String contentShow, String buttonText, final LeShowListener listener) {
        super(context, ResourceUtil.getStyleResource(context, "DialogFullscreen"));
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context, "le_sdk_show_dialog_layout"), null);

        /**标题的显示设置*/
        TextView titleTextView = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "le_sdk_show_title"));
        if (!TextUtils.isEmpty(titleShow)) {
            titleTextView.setText(titleShow);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        /**提示内容显示设置*/
        TextView contentTextView = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "le_sdk_show_content"));
        if (!TextUtils.isEmpty(contentShow)) {
            contentTextView.setText(contentShow);
        } else {
            contentTextView.setVisibility(View.GONE);
        }

        Button button = (Button) view.findViewById(ResourceUtil.getIdResource(context, "le_sdk_show_button"));
        // An empty or null label leaves the button text defined in the layout.
        if (!TextUtils.isEmpty(buttonText)) {
            button.setText(buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; it runs before dismissal, so the dialog is still
                // showing while it executes.
                if (listener != null) {
                    listener.onButtonClick();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }


    /**
     * 弹出对话框接口
     */
    interface LeShowListener {
        /**
         * Called once per button tap, before the dialog is dismissed.
         */
        void onButtonClick();
    }
}
