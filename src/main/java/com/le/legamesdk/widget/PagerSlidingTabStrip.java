/*
 * Keeps a row of TextView tabs in step with a ViewPager. setViewPager makes the strip the pager's
 * page listener, builds one tab per adapter page and colours them; onPageScrolled records the page
 * and fraction that onDraw uses to place the indicator, and onPageSelected recolours the tabs. The
 * setters only store values: shouldExpand and the text colours take effect at the next
 * setViewPager or page selection, and the line colours and offset at the next draw.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le.tools.utils.LeUIUtils;

/**
 * A row of tabs, one per page of a ViewPager and titled by its adapter, with an indicator line
 * under the current tab that follows the pager's scrolling. A tap on a tab selects its page.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    /**
     * One Paint serves both rectangles; its colour is set before each draw.
     */
    private final Paint paint = new Paint();
    private int offsetPx;
    private boolean shouldExpand;
    private int indicatorColor;
    private int underlineColor;
    private int checkedTextColor;
    private int unCheckedTextColor;
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this, neither the underline nor the
        // indicator is drawn.
        setWillNotDraw(false);
    }

    /**
     * Insets the indicator line by px on each side of its tab.
     */
    public void setOffsetpx(int px) {
        offsetPx = px;
    }

    /**
     * true gives every tab an equal share of the width.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setIndicatorColorResource(int colorResId) {
        indicatorColor = getResources().getColor(colorResId);
    }

    public void setUnderlineColorResource(int colorResId) {
        underlineColor = getResources().getColor(colorResId);
    }

    public void setCheckedTextColorResource(int colorResId) {
        checkedTextColor = getResources().getColor(colorResId);
    }

    /**
     * Takes a colour value, not a resource id, unlike the other colour setters.
     */
    public void setUnCheckedTextColor(int color) {
        unCheckedTextColor = color;
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Replaces any listener set on the pager before, since this setter holds only one.
        pager.setOnPageChangeListener(this);
        // Clears the old tabs, so calling again with a new adapter makes no duplicates.
        removeAllViews();
        int padding = LeUIUtils.dipToPx(getContext(), 12);
        // The count is read now; pages added to the adapter later get no tab until setViewPager
        // runs again.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the width equally; otherwise each tab is as wide as its
            // title plus 12 dp of padding on each side.
            addView(tab, shouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Starts on the pager's current page, so the first draw marks the right tab.
        currentPosition = pager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == currentPosition ? checkedTextColor : unCheckedTextColor);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the leftmost page in view, and positionOffset runs from 0 toward 1 as the
        // next page comes in; only the indicator moves here, and the text colours wait for
        // onPageSelected.
        currentPosition = position;
        currentOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        currentOffset = 0;
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - LeUIUtils.dipToPx(getContext(), 1), getWidth(), height, paint);
        View tab = getChildAt(currentPosition);
        // With no tab at currentPosition, as before setViewPager, only the underline is drawn.
        if (tab == null) {
            return;
        }
        // Between two tabs the line slides by the pager's scroll offset.
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = getChildAt(currentPosition + 1);
        if (next != null && currentOffset > 0f) {
            // If tab 0 spans 0 to 100 and tab 1 spans 100 to 180, an offset of 0.5 gives a line
            // from 50 to 140, before the offsetPx inset.
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        // 3 dp tall, drawn over the bottom of the underline.
        canvas.drawRect(left + offsetPx, height - LeUIUtils.dipToPx(getContext(), 3), right - offsetPx, height, paint);
    }
}
