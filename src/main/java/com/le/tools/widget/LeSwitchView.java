/*
 * Draws a pill-shaped on/off switch and keeps its state in isOpen. A click toggles the state,
 * redraws and reports the new value to the listener. setLeSwitchState changes the state and
 * redraws without telling the listener.
 */
package com.le.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a click flips it and tells the listener; setLeSwitchState only sets it.
 */
public class LeSwitchView extends View {

    public interface LeSwitchChangedListener {
        void onStatus(LeSwitchView leSwitchView, boolean isOpen);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean isOpen;
    private LeSwitchChangedListener listener;

    public LeSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the view clickable, so a tap reaches performClick.
        setClickable(true);
    }

    public void setLeSwitchState(boolean isOpen) {
        this.isOpen = isOpen;
        invalidate();
    }

    public void setLeSwitchChangedListener(LeSwitchChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setLeSwitchState(!isOpen);
        if (listener != null) {
            // Runs after the flip, so the listener gets the new state.
            listener.onStatus(this, isOpen);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(isOpen ? Color.rgb(0x4c, 0xaf, 0x50) : Color.rgb(0xbd, 0xbd, 0xbd));
        // A corner radius of half the height gives the track round ends.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob is centred h/2 in from the right edge when on and from the left edge when off;
        // its radius is 2 px less than h/2, so a rim of track shows around it.
        canvas.drawCircle(isOpen ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }
}
