/*
 * A ViewPager nested inside another scrollable parent that decides, per drag, whether the parent
 * may take the gesture. Both touch paths feed the first pointer's events to updateBlockState,
 * which blocks the parent while this pager has a page to move to in the drag's direction and
 * releases it otherwise or when the gesture ends.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class SubViewPager extends ViewPager {

    /**
     * X of the gesture's first seen event; -1 means no gesture is in progress.
     */
    private float mDownX = -1;

    /**
     * When false, onInterceptTouchEvent returns false without consulting ViewPager, so this pager
     * never takes touches away from its children.
     */
    private boolean noScroll = true;

    public SubViewPager(Context context) {
        super(context);
    }

    public SubViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            boolean onInterceptTouchEvent = false;
            // A pointer-index IllegalArgumentException is swallowed and the event counts as not
            // intercepted.
            try {
                int pointerId = ev.getPointerId(ev.getActionIndex());
                if (pointerId > 0) {
                    return super.onInterceptTouchEvent(ev);
                } else {
                    onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
                    //判断viewpage是否允许缓存parent拦截
                    updateBlockState(ev);
                }
            } catch (IllegalArgumentException e) {
                //捕获手势异常
            }
            return onInterceptTouchEvent;
        } else {
            return noScroll;
        }
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            int pointerId = ev.getPointerId(ev.getActionIndex());
            //非首个手指的事件直接交给父类处理
            if (pointerId > 0) {
                return super.onTouchEvent(ev);
            }
            updateBlockState(ev);
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            //捕获手势异常
            return true;
        }
    }

    private void updateBlockState(MotionEvent ev) {
        float currentX = ev.getX();
        float currentY = ev.getY();
        // The first event of a gesture records its x and blocks the parent at once.
        if (mDownX == -1) {
            mDownX = currentX;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dX = currentX - mDownX;
                // Example: on page 0 of 3 a rightward drag (dX > 0) finds no page to the left, so
                // the parent is allowed to intercept and can take over the swipe.
                if (dX < 0) {
                    getParent().requestDisallowInterceptTouchEvent(canSwitchRight());
                }
                if (dX > 0) {
                    getParent().requestDisallowInterceptTouchEvent(canSwitchLeft());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                mDownX = -1;
                break;
            default:
                break;
        }
    }

    private boolean canSwitchLeft() {
        return getCurrentItem() > 0;
    }

    private boolean canSwitchRight() {
        return getCurrentItem() < getAdapter().getCount() - 1;
    }

}
