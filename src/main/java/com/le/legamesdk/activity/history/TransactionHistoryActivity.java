/*
 * Opens a user's transaction history screen. onCreate reads USER_ID from the launching intent and
 * sets the layout. initView then refreshes the parent view, binds the action bar's close and back
 * actions to LeActivityManager, and places a new TransactionFragment for that user in
 * frame_container. initView runs again on every configuration change, which swaps in a fresh
 * fragment for the same user.
 */
package com.le.legamesdk.activity.history;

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

public class TransactionHistoryActivity extends FragmentActivity {

	private String userId = "";//USER_ID
	private LeLogUtil log = LeLogUtil.getInstance("TransactionHistoryActivity");
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "activity_transaction_history_layout"));
        Intent intent = getIntent();
        // This is null when the intent carries no USER_ID, and the value goes to the fragment as
        // it is.
        userId = intent.getStringExtra("USER_ID");
        log.i("---onCreate---userId = " + userId);
        initView();
    }
    
    private void initView(){
    	LeMainViewParent leMainViewParent = (LeMainViewParent)findViewById(ResourceUtil.getIdResource(this, "le_main_parent"));
    	leMainViewParent.refreshView();
    	LeMainViewActionBar actionBar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
    	// Close calls closeAllActivity and back calls finishActivity, each with this activity.
    	actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
			
			@Override
			public void onClose() {
				LeActivityManager.closeAllActivity(TransactionHistoryActivity.this);
			}
			
			@Override
			public void onBack() {
				LeActivityManager.finishActivity(TransactionHistoryActivity.this);
			}
		});
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so repeated initView calls still
        // leave one history fragment.
        t.replace(ResourceUtil.getIdResource(this, "frame_container"), new TransactionFragment(userId));
        // commitAllowingStateLoss lets the change go through even after the activity's state was
        // saved, but the change may then be lost on restore.
        t.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new fragment builds new list fragments, so both lists start over from their first
        // page.
        initView();
    }
}
