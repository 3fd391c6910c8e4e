/*
 * Shows two transaction list pages in a ViewPager with a tab strip above it: consumption records
 * first, pay records second. The user id comes through the constructor's arguments, and onCreate
 * reads it back to build both child list fragments in a FragAdapter on the child fragment manager.
 * onCreateView inflates the layout once into mViewGroup. onViewCreated then binds the pager to the
 * adapter and the strip, styling the strip from named resources. Pager callbacks are relayed to
 * the strip, and onDestroy tears the adapter's pages down.
 */
package com.le.legamesdk.activity.history;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.le.legamesdk.widget.AbsBaseFragment;
import com.le.legamesdk.widget.FragAdapter;
import com.le.legamesdk.widget.PagerSlidingTabStrip;
import com.le.tools.utils.LeUIUtils;
import com.letv.lepaysdk.utils.ResourceUtil;

public class TransactionFragment extends AbsBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private FragAdapter mFragAdapter;

    private PagerSlidingTabStrip mIndicator;

    private ViewPager mViewPager;
    
    private String userId = "";
    
    public TransactionFragment(){}
    
    /**
     * The id is also kept in the arguments, which the system hands back when it recreates this
     * fragment through the default constructor.
     */
    public TransactionFragment(String userId) {
    	this.userId = userId;
    	Bundle args = new Bundle();
    	args.putString("userId", userId);
    	setArguments(args);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read from the arguments rather than the field, so it is still there after the
        // system rebuilds this fragment with the empty constructor.
        userId = getArguments().getString("userId");
        mFragAdapter = new FragAdapter(getChildFragmentManager());
        // Adding order fixes tab order: index 0 is consumption and index 1 is pay, and
        // switchToFrag's tab numbers use this order.
        mFragAdapter.addFrag(new TransactionListFragment(TransactionListFragment.TransactionType.consumptionRecord, userId));
        mFragAdapter.addFrag(new TransactionListFragment(TransactionListFragment.TransactionType.payRecord, userId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated only once and kept in mViewGroup, so a later onCreateView
        // reuses the same views.
        if (mViewGroup == null) {
            mViewGroup = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutResource(getActivity(), "sdk_coupon_frag_layout"), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
    public void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewPager = (ViewPager) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "gb_pager"));
        mViewPager.setAdapter(mFragAdapter);
        mIndicator = (PagerSlidingTabStrip) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "gb_indicator"));
        // The 24dp offset is converted to pixels for the device's screen density.
        mIndicator.setOffsetpx(LeUIUtils.dipToPx(getActivity(), 24));
        mIndicator.setShouldExpand(true);
        mIndicator.setIndicatorColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
        mIndicator.setUnderlineColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
        mIndicator.setCheckedTextColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
        mIndicator.setUnCheckedTextColor(getActivity().getResources().getColor(ResourceUtil.getColorResource(getActivity(), "sdk_gray_47")));
        mIndicator.setViewPager(mViewPager);
        // With only two pages, a limit of 2 keeps both page views alive while the other tab is
        // shown.
        mViewPager.setOffscreenPageLimit(2);
        // This fragment forwards each pager callback to the strip by hand, in place of the
        // strip's own binding (r7's ViewPager keeps one listener).
        mViewPager.setOnPageChangeListener(this);
        
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The adapter is nulled after its pages are removed and it is cleared, and the null check
        // skips this block if it has already run.
        if (null != mFragAdapter) {
            removePages(mFragAdapter);
            mFragAdapter.clear();
            mFragAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    /**
     * Out-of-range tabs are ignored. The pager turns to the tab and the strip's highlight follows,
     * and obj is not used.
     */
    public void switchToFrag(int tab, Object obj) {

        // Example: with the two pages here, tab -1 or tab 2 returns without changing anything.
        int size = mFragAdapter.getCount();
        if (tab < 0 || tab >= size) {
            return;
        }
        mFragAdapter.getItem(tab);
        mViewPager.setCurrentItem(tab);
        // The strip is also told directly because ViewPager fires no selection callback when
        // setCurrentItem targets the tab already shown.
        mIndicator.onPageSelected(tab);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Each of the three callbacks passes its arguments to the strip unchanged.
        mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mIndicator.onPageScrollStateChanged(state);
    }
}
