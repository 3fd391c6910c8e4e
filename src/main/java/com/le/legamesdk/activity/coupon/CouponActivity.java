/*
 * Hosts the coupon screen. onCreate reads the user and device values from the launching intent,
 * sets up the action bar, and places a GameCouponFragment built from those values into the frame
 * container. A configuration change runs the same view setup again, which replaces that fragment
 * with a new one.
 */
package com.le.legamesdk.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;

import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

public class CouponActivity extends FragmentActivity
{
	
	/**
	 * Each value starts empty and is overwritten in onCreate by the matching extra. getStringExtra
	 * returns null when the intent lacks that extra.
	 */
	private String account = "";
	private String appid = "";
	private String sdkvn = "";
	private String channelid = "";
	private String mac = "";
	private String imei = "";
	
	private LeLogUtil log = LeLogUtil.getInstance("CouponActivity");
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(CouponActivity.this, "sdk_coupon_layout"));
        
        Intent _intent = getIntent();
        account = _intent.getStringExtra("USER_ID");
        appid = _intent.getStringExtra("sdk_appid");
        sdkvn = _intent.getStringExtra("sdk_versionname");
        channelid = _intent.getStringExtra("sdk_channelid");
        mac = _intent.getStringExtra("sdk_mac");
        imei = _intent.getStringExtra("sdk_imei");
        log.i("---onCreate---account = " + account + " appid" + appid + " sdkvn = " + sdkvn + " channelid = " + channelid + " mac = " + mac + " imei = " + imei);
        initView();
    }
    
    private void initView()
    {
        // Views and ids are looked up by name through ResourceUtil, so the layout must define
        // le_main_parent, le_main_view_action_bar and frame_container.
        LeMainViewParent cpsViewParent = (LeMainViewParent)findViewById(ResourceUtil.getIdResource(CouponActivity.this, "le_main_parent"));
        cpsViewParent.refreshView();
        LeMainViewActionBar mViewActionBar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(CouponActivity.this, "le_main_view_action_bar"));
        // Close ends every activity through LeActivityManager; back ends only this one.
        mViewActionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(CouponActivity.this);
            }
            @Override
            public void onBack() {
                LeActivityManager.finishActivity(CouponActivity.this);
            }
        });
        
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace drops whatever fragment the container held, so running this again swaps in a
        // fresh coupon fragment rather than stacking a second one.
        ft.replace(ResourceUtil.getIdResource(CouponActivity.this, "frame_container"), new GameCouponFragment(account, appid, sdkvn, channelid, mac, imei));
        // commitAllowingStateLoss lets the commit go through even after the activity state was
        // saved, with the risk that the change is not kept across a restore.
        ft.commitAllowingStateLoss();
    }
    
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
    	return super.onCreateView(name, context, attrs);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        initView();
    }
    
    
    
    
}
