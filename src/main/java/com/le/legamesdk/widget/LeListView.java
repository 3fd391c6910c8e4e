/*
 * Two flags, refreshing and loading, gate the listener calls: startRefresh runs only when not
 * already refreshing, and startLoadMore only when neither flag is set and loading is enabled. A
 * pull of more than 60 dp at the top, the list's end coming into view, or a tap on the footer
 * starts one; each start shows its text and calls the listener, and the matching stop call clears
 * the flag so the next can run. The view itself never reads currentPage or totalPage.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.le.tools.utils.LeUIUtils;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a refresh header (pull down at the top, or autoRefresh) and a load-more footer
 * (a tap, or reaching the end when auto load is on). The owner pages with currentPage/totalPage
 * and ends each load with stopRefresh/stopLoadMore.
 */
public class LeListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Starts at 1; only the owner changes it.
     */
    public int currentPage = 1;
    public int totalPage;

    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean autoLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private LeListViewListener listener;
    private final TextView headerText;
    private final TextView footerText;
    /**
     * Empty until the first refresh stores an HH:mm time.
     */
    private String refreshTime = "";
    private float downY;

    public LeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both lines are added in the constructor, before any adapter can be set, which older
        // ListView versions require of header and footer views.
        headerText = addLine(true);
        footerText = addLine(false);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setOnScrollListener(this);
        // Hides the footer at first, since pullLoadEnable starts false.
        updateFooter();
    }

    private TextView addLine(boolean isHeader) {
        // Header and footer sit in a wrapper, so hiding the text leaves no gap in the list.
        LinearLayout wrapper = new LinearLayout(getContext());
        TextView text = new TextView(getContext());
        int padding = LeUIUtils.dipToPx(getContext(), 10);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setVisibility(GONE);
        wrapper.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (isHeader) {
            // Not selectable as a list item; the footer's text still gets taps through its own
            // click listener.
            addHeaderView(wrapper, null, false);
        } else {
            addFooterView(wrapper, null, false);
        }
        return text;
    }

    private String text(String name) {
        // Resolves a string through ResourceUtil by its resource name, then reads it.
        return getContext().getString(ResourceUtil.getStringResource(getContext(), name));
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    public void setLeListViewListener(LeListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the header and asks the listener for the first page.
     */
    public void autoRefresh() {
        startRefresh();
    }

    public void setRefreshTimeNow() {
        // Stores the current hour and minute, such as 14:05; the header text changes only while
        // refreshing, so a call outside a refresh just keeps the time for the next one.
        refreshTime = new SimpleDateFormat("HH:mm").format(new Date());
        if (refreshing) {
            headerText.setText(text("le_list_view_refreshing") + "\n" + getContext().getString(
                    ResourceUtil.getStringResource(getContext(), "le_list_view_refresh_time"), refreshTime));
        }
    }

    public void stopRefresh() {
        refreshing = false;
        // Only hides the header; refreshTime keeps its last value.
        headerText.setVisibility(GONE);
    }

    public void stopLoadMore() {
        // The footer text returns to load more, and the footer stays visible only if loading is
        // still enabled.
        loading = false;
        updateFooter();
    }

    private void startRefresh() {
        // A second pull or autoRefresh during a refresh does nothing, so onRefresh runs once until
        // stopRefresh.
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerText.setVisibility(VISIBLE);
        // Must come after refreshing is set, or setRefreshTimeNow would leave the header text
        // unset.
        setRefreshTimeNow();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A refresh blocks loading, so the two never run together; until stopLoadMore is called,
        // loading stays true and no further load starts.
        if (loading || refreshing || !pullLoadEnable) {
            return;
        }
        loading = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void updateFooter() {
        footerText.setVisibility(pullLoadEnable ? VISIBLE : GONE);
        footerText.setText(text(loading ? "le_list_view_loading" : "le_list_view_load_more"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates, so the list's own scrolling during the gesture does not
            // shift the measure; at 3x density, 60 dp is 180 px, so a down at 300 and an up at 500
            // starts a refresh.
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && pullRefreshEnable && getFirstVisiblePosition() == 0
                && ev.getRawY() - downY > LeUIUtils.dipToPx(getContext(), 60)) {
            // A pull down from the top of the list.
            startRefresh();
        }
        // The event always goes on to ListView, so normal scrolling still works.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The end of a list that holds rows besides the header and footer is in sight.
        if (autoLoadEnable && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // totalItemCount includes the header and footer wrappers: with 10 rows it is 12, and
            // once the first visible item 5 plus 7 visible items reaches 12, a load starts. Since
            // this runs on every scroll, the loading flag stops repeats.
            startLoadMore();
        }
    }

    /**
     * The owner answers each call with the matching stopRefresh or stopLoadMore.
     */
    public interface LeListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
