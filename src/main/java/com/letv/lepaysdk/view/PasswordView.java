/*
 * Turns a single-line numeric EditText into a row of circles, one per password digit, and never
 * draws the typed characters themselves. Each constructor calls init, which applies fixed input
 * settings and reads the length, radius and colors from styled attributes. onTextChanged copies
 * the text into mPassword and redraws, and onDraw then fills as many circles as there are digits.
 * A listener is told the password whenever its length reaches the configured count.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 安全键盘数字展示
 */
public class PasswordView extends EditText {

    private static final int DEFAULT_PASSWORD_SIZE = 6;
    private static final int DEFAULT_PASSWORD_RADIUS = 16;
    private static final int DEFAULT_PASSWORD_LINE = 1;
    /**
     * Number of circles; init keeps it within 4 to 6 and uses 6 for anything else.
     */
    private int mPasswordLength = DEFAULT_PASSWORD_SIZE;
    private int mCircleRadius = DEFAULT_PASSWORD_RADIUS;
    private int mCircleNonePwdColor = 0xFFDFDFDF;
    private int mCircleHasPwdColor = Color.BLACK;
    /**
     * Digits entered so far; its length decides how many circles are drawn filled.
     */
    private String mPassword = "";

    public PasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);

    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);

    }

    public PasswordView(Context context) {
        super(context);
        init(context, null, 0);

    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setDefaultParam();
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        // The radius comes from the dimension resource first, and a circle_radius attribute read
        // below overrides it.
        mCircleRadius = context.getResources().getDimensionPixelSize(ResourceUtil.getDimenResource(context, "lepay_passwrodview_size"));
        // Load attributes
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ResourceUtil.getStyleableArray(context, "PasswordView"), defStyle, 0);
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == ResourceUtil.getStyleable(context, "PasswordView_password_length")) {

                mPasswordLength = typedArray.getInt(attr, DEFAULT_PASSWORD_SIZE);
                // Out-of-range values such as 3 or 8 fall back to 6 instead of failing.
                if (mPasswordLength < 4 || mPasswordLength > 6) {
                    mPasswordLength = DEFAULT_PASSWORD_SIZE;
                }
            } else if (attr == ResourceUtil.getStyleable(context, "PasswordView_circle_radius")) {
                // 16 dp converted to pixels, used only when the attribute holds no dimension; at a
                // density of 3 this gives 48 px.
                int defaultCircleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PasswordView.DEFAULT_PASSWORD_RADIUS, getResources().getDisplayMetrics());
                mCircleRadius = typedArray.getDimensionPixelSize(attr,
                        defaultCircleRadius);
            } else if (attr == ResourceUtil.getStyleable(context, "PasswordView_none_pwd_color")) {
                mCircleNonePwdColor = typedArray.getColor(attr, Color.GRAY);
            } else if (attr == ResourceUtil.getStyleable(context, "PasswordView_has_pwd_color")) {
                mCircleHasPwdColor = typedArray.getColor(attr, Color.BLACK);

            }
        }
        // The TypedArray must be recycled once the loop is done and must not be read afterwards.
        typedArray.recycle();
    }

    private void setDefaultParam() {
        setGravity(Gravity.CENTER_VERTICAL);
        setLines(DEFAULT_PASSWORD_LINE);
        setMaxLines(DEFAULT_PASSWORD_LINE);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // With the background removed, only the circles drawn in onDraw are visible.
        setBackgroundDrawable(null);
    }


    /**
     * Size recorded by onSizeChanged. Both stay 0 until the first layout, so an earlier onDraw
     * places every circle at the origin.
     */
    int mWidth = 0;
    int mHeight = 0;

    private Paint mTextPaint;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each digit gets an equal slot, with its circle at the slot's center: a width of 600 and
        // a length of 6 give slots of 100 and centers at 50, 150, ..., 550. super.onDraw is not
        // called, so the digits and the cursor are never drawn.
        float perWidht = mWidth * 1.0f / mPasswordLength;
        mTextPaint.setColor(mCircleNonePwdColor);
        float showX = 0;
        for (int i = 0; i < mPasswordLength; i++) {
            showX = i * perWidht + perWidht / 2;
            canvas.drawCircle(showX, mHeight / 2, mCircleRadius, mTextPaint);
        }
        showX = 0;
        // The second pass paints over the first mPassword.length() slots in the filled color.
        mTextPaint.setColor(mCircleHasPwdColor);
        for (int i = 0; i < mPassword.length(); i++) {
            showX = i * perWidht + perWidht / 2;
            canvas.drawCircle(showX, mHeight / 2, mCircleRadius, mTextPaint);
        }

    }

    /**
     * 退格
     */
    public void backspace() {
        if (mPassword.length() <= 0) {
            return;
        }
        // Removes the last digit from mPassword only, then redraws with one fewer filled circle.
        mPassword = mPassword.substring(0, mPassword.length() - 1);
        invalidate();
    }


    private OnPasswordCompletedListener listener;

    public void setOnPasswordCompletedListener(OnPasswordCompletedListener complectedListener) {
        this.listener = complectedListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // When the new text is longer than mPasswordLength, nothing here runs: super is skipped,
        // mPassword keeps its old value and no redraw is requested.
        if (text != null && text.length() <= mPasswordLength) {
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
            mPassword = text.toString();
            // Fires each time the text reaches exactly mPasswordLength digits, so deleting one
            // digit and typing another fires it again.
            if (mPassword.length() == mPasswordLength) {// 密码输入完成
            	
                if (listener != null) {
                    listener.onCompleted(mPassword);
                 }
            }
            invalidate();
        }

    }

    /**
     * 密码输入完成监听
     */
    public interface OnPasswordCompletedListener {
        void onCompleted(String password);
    };

}
