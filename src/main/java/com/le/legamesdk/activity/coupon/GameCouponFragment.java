/*
 * Shows two coupon lists as tabs. onCreate builds a pager adapter holding one
 * GameCouponListFragment for status 1 and one for status 2, both fed the same user and device
 * values. onViewCreated binds the adapter to a ViewPager and styles a tab strip over it. This
 * fragment receives the pager's page events and forwards each one to the strip, so the indicator
 * tracks swipes. The values travel in the arguments, and onDestroy removes the tab pages and
 * empties the adapter.
 */
package com.le.legamesdk.activity.coupon;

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

public class GameCouponFragment extends AbsBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    
    private FragAdapter mFragAdapter;
    private PagerSlidingTabStrip mIndicator;
    private ViewPager mViewPager;
    
    private String account = "";
    private String appid = "";
    private String sdkvn = "";
    private String channelid = "";
    private String mac = "";
    private String imei = "";

    /**
     * The system recreates this fragment through the no-argument constructor; the user and device
     * values then come back from the arguments in onCreate.
     */
    public GameCouponFragment()
    {
    	
    }
    
    /**
     * The six values go into the arguments array in a fixed order, account first and imei last;
     * onCreate reads them back by index.
     */
    public GameCouponFragment(String _account, String _appid, String _sdkvn, String _channelid, String _mac, String _imei)
    {
    	account = _account;
    	appid = _appid;
    	sdkvn = _sdkvn;
    	channelid = _channelid;
    	mac = _mac;
    	imei = _imei;
    	Bundle args = new Bundle();
    	args.putStringArray("values", new String[]{_account, _appid, _sdkvn, _channelid, _mac, _imei});
    	setArguments(args);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by the six-argument constructor: index 0 is account and index
        // 5 is imei.
        String[] values = getArguments().getStringArray("values");
        account = values[0];
        appid = values[1];
        sdkvn = values[2];
        channelid = values[3];
        mac = values[4];
        imei = values[5];
        
        // The tab pages sit in the activity's fragment manager (see getChildFragmentManager);
        // onDestroy removes them, so they go away with this fragment.
        mFragAdapter = new FragAdapter(getChildFragmentManager());
        // The order of addFrag fixes the tab order: index 0 is the status 1 list and index 1 the
        // status 2 list. The index passed to switchToFrag refers to this order.
        mFragAdapter.addFrag(new GameCouponListFragment(1, account, appid, sdkvn, channelid, mac, imei));
        mFragAdapter.addFrag(new GameCouponListFragment(2, account, appid, sdkvn, channelid, mac, imei));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Inflates only once; a later call keeps the earlier view tree in mViewGroup, where the
        // pager and strip are looked up.
        if(mViewGroup == null)
        {
            mViewGroup = (ViewGroup)inflater.inflate(ResourceUtil.getLayoutResource(getActivity(), "sdk_coupon_frag_layout"), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        mViewPager = (ViewPager) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "gb_pager"));
        mViewPager.setAdapter(mFragAdapter);
        
        mIndicator = (PagerSlidingTabStrip)mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "gb_indicator"));
        // The offset is 24 dp converted to pixels for the current screen density, for example 48
        // px at a density of 2.
        mIndicator.setOffsetpx(LeUIUtils.dipToPx(getActivity(), 24));
        
        mIndicator.setShouldExpand(true);
    	mIndicator.setIndicatorColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
    	mIndicator.setUnderlineColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
        
    	mIndicator.setCheckedTextColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
    	mIndicator.setUnCheckedTextColor(getActivity().getResources().getColor(ResourceUtil.getColorResource(getActivity(), "sdk_gray_47")));
    	// The strip is bound after the adapter is set, so the pager it follows already has its
    	// pages.
    	mIndicator.setViewPager(mViewPager);
        
        // A limit of 2 with only two pages keeps both lists alive, so switching tabs does not
        // rebuild either list.
        mViewPager.setOffscreenPageLimit(2);
        // Page events reach the strip only through the three forwarding methods at the end of this
        // class.
        mViewPager.setOnPageChangeListener(GameCouponFragment.this);
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() 
    {
        // The null check makes a second call harmless, since the adapter is set to null once its
        // pages are removed.
        if(null != mFragAdapter)
        {
            removePages(mFragAdapter);
            mFragAdapter.clear();
            mFragAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) 
    {
        // No case is listed, so every click is ignored.
        switch (v.getId()) 
        {
            default:
                break;
        }
    }
    
    /**
     * An index outside [0, count) is ignored; obj is never used. The pager turns to the page and
     * the indicator follows.
     */
    public void switchToFrag(int pageIndex, Object obj)
    {
        int tabsNum = mFragAdapter.getCount();
        if(pageIndex >= 0 && pageIndex < tabsNum)
        {
        	mFragAdapter.getItem(pageIndex);
        	mViewPager.setCurrentItem(pageIndex);
        	mIndicator.onPageSelected(pageIndex);
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    	mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position)
    {
    	mIndicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    	mIndicator.onPageScrollStateChanged(state);
    }
}
