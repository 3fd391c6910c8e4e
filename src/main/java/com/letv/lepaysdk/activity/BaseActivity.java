/*
 * Sets up shared state for the payment screens: it reads the "lepay_context" extra into
 * contextKey, then gets the network, activity and pay manager singletons and looks up the pay info
 * stored under the manager's current key. Each instance adds itself to the activity manager's map
 * in onCreate and removes itself in onDestroy, so subclasses must call through to both.
 */
package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.le.tools.utils.LeActivityManager;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;

public class BaseActivity extends Activity {

	protected String contextKey;
	protected NetworkManager mNetworkManager;
	protected LeActivityManager mActivityManager;
	protected LePayManager mLepayManager;
	protected LePayInfo mLepayinfo;
	protected int mState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filterIntent();
		mNetworkManager = NetworkManager.getInstance(getApplicationContext());
		mActivityManager = LeActivityManager.getInstance();
		mActivityManager.addActivityToMap(this);
		mLepayManager = LePayManager.getInstance();
		// Subclasses test this for null before use, since the lookup may find nothing for the key.
		mLepayinfo = mLepayManager.getLePayInfo(mLepayManager.getLePayKey());
	}

	protected void filterIntent() {
		Intent intent = getIntent();
		if (intent == null)
			return;
		contextKey = getIntent().getStringExtra("lepay_context");
	}
	

	@Override
	protected void onDestroy() {
		mActivityManager.removeActivityOnMap(this);
		super.onDestroy();
	}

}
