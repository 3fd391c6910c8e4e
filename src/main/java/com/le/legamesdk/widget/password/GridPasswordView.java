/*
 * Wraps PasswordView with one listener that receives each text change through a TextWatcher and
 * the finished password through the completion callback; getPassWord reads the current text.
 */
package com.le.legamesdk.widget.password;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.letv.lepaysdk.view.PasswordView;

/**
 * The six-digit pay password field of the security screens: PasswordView draws the dots, this
 * reports each change and the completed password.
 */
public class GridPasswordView extends PasswordView {

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getPassWord() {
        return getText().toString();
    }

    public void setOnPasswordChangedListener(final OnPasswordChangedListener listener) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // afterTextChanged runs once the edit is applied, so the listener sees the new text.
            @Override
            public void afterTextChanged(Editable s) {
                // listener must not be null: it is only used here and in onCompleted, so a null
                // one fails at the first change, not when it is registered.
                listener.onTextChanged(s.toString());
            }
        });
        setOnPasswordCompletedListener(new OnPasswordCompletedListener() {
            @Override
            public void onCompleted(String password) {
                listener.onInputFinish(password);
            }
        });
    }

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }
}
