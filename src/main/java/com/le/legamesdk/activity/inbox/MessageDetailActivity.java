/*
 * Shows a single inbox message. onCreate reads the message id and the player, game and device
 * extras, initView finds the views and wires the action bar and button, and only then
 * getMessageDetail posts the request, because its callback fills those views. On success the title
 * and content are set, an image appears only when a picture address is present, and the button
 * appears only when a link is present. new_model is written by the callback and read by the
 * button, which hands it to LeLinkUtil to open the link in a browser.
 */
package com.le.legamesdk.activity.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.le.legamesdk.datamodel.DetailDataModel;
import com.le.legamesdk.utils.LeLinkUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeImageView;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeResponse;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

public class MessageDetailActivity extends Activity {

    private TextView mErrorText;

    private TextView mbtn_go;
    private TextView mtv_title;
    private TextView mtv_content;
    private LeImageView mimageview; 
    /**
     * Null until a successful response arrives; the button click passes whatever value it holds
     * then.
     */
    private DetailDataModel new_model;
    private String messageId = "";
	private String account = ""; //玩家的乐视用户名
	private String appid = ""; // 游戏的appid
	private String sdkvn = ""; // 乐视摇钱树sdk内部的版本
	private String channelid = ""; // 乐视摇钱树游戏的渠道
	private String mac = "";
	private String imei = "";
    private Context context;
    private LeLogUtil log = LeLogUtil.getInstance("MessageDetailActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "sdk_message_detail_layout"));
		
        context = this;
        Intent intent = getIntent();
        // Id of the tapped row, sent with the detail request.
        messageId = intent.getStringExtra("messageId");
        appid = intent.getStringExtra("sdk_appid");
        account = intent.getStringExtra("USER_ID");
        sdkvn = intent.getStringExtra("sdk_versionname");
        channelid = intent.getStringExtra("sdk_channelid");
        mac = intent.getStringExtra("sdk_mac");
        imei = intent.getStringExtra("sdk_imei");
        
        initView();
        
        // Must follow initView, since the callback writes to the views found there.
        getMessageDetail();
    }

    private void initView() {
        LeMainViewParent leMainViewParent = (LeMainViewParent)findViewById(ResourceUtil.getIdResource(this, "le_main_parent"));
        leMainViewParent.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                 LeActivityManager.closeAllActivity(MessageDetailActivity.this);
            }
            
            @Override
            public void onBack() {
                LeActivityManager.finishActivity(MessageDetailActivity.this);
            }
        });
        
        //错误信息
        mErrorText = (TextView) findViewById(ResourceUtil.getIdResource(this, "error_txt"));
        //去打开领取
        mbtn_go = (TextView) findViewById(ResourceUtil.getIdResource(this, "btn_go"));
        //标题
        mtv_title = (TextView) findViewById(ResourceUtil.getIdResource(this, "banner_title_textview"));
        //转距详情
        mtv_content = (TextView) findViewById(ResourceUtil.getIdResource(this, "banner_content_textview"));
        //邮件链接的图片
        mimageview = (LeImageView) findViewById(ResourceUtil.getIdResource(this, "banner_imageview"));

        // The link is opened only when a network is available; otherwise a network-error toast is
        // shown.
        mbtn_go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (LeDeviceUtil.isNetworkConnected(MessageDetailActivity.this)) {
					LeLinkUtil.openBrowser(MessageDetailActivity.this, new_model);
				} else {
					ToastUtil.showTopToast(
							MessageDetailActivity.this,
							getResources()
									.getString(
											ResourceUtil
													.getStringResource(
															MessageDetailActivity.this,
															"sdk_net_error")));
				}
			}
		});
    }
    
    private void getMessageDetail(){
    	DetailDataModel.Request request = DetailDataModel.Request.build(account, appid, messageId, sdkvn, channelid, mac, imei);
    	LeHttp.post(this, request, new LeHttpCallBack<DetailDataModel>() {
    		@Override
    		public void onFailure(int errorNo, String strMsg) {
    			log.i("onFailure---errorNo = "+ errorNo + " strMsg = "+strMsg);
    			// On failure only the error text is shown; title, content, image and button keep
    			// their layout state.
    			if (mErrorText!=null && context != null) {
    				mErrorText.setVisibility(View.VISIBLE);
    				mErrorText.setText(ResourceUtil.getStringResource(context, "sdk_net_error"));
    			}
    		}

    		@Override
    		public void onSuccess(LeResponse<DetailDataModel> response) {

    			new_model = response.getEntity();
    			
    			if (mErrorText!=null && mbtn_go!=null && context != null) {
    				
    				if (new_model != null) {   					
    					
    					// The image view is loaded and made visible only for a non-empty picture
    					// address; the default drawable resource is also passed to loadImage.
    					if ( !StringUtil.isEmptyString(new_model.getPic())) {
    						//加载邮件链接的图片---
    						mimageview.loadImage(new_model.getPic(),ResourceUtil.getDrawableResource(MessageDetailActivity.this, "action_default"));
    						mimageview.setVisibility(View.VISIBLE);
    					}
    					// The button is shown and enabled only when a link exists, and keeps its
    					// layout label unless the response supplies a non-empty button name.
    					if ( !StringUtil.isEmptyString(new_model.getUrlLink())) {
    						mbtn_go.setVisibility(View.VISIBLE);
    						mbtn_go.setEnabled(true);
    						if (!StringUtil.isEmptyString(new_model.getButtonName())) {
    							mbtn_go.setText(new_model.getButtonName());
    						}
    					}
    					// Title and content are set even when the response leaves them empty.
    					mtv_content.setText(new_model.getContent());
    					mtv_title.setText(new_model.getTitle());
    					
					} else {
						// A reply without an entity shows the same network-error text as a failed
						// request.
						mErrorText.setVisibility(View.VISIBLE);
	    				mErrorText.setText(ResourceUtil.getStringResource(context, "sdk_net_error"));
					}
    			}
    		}
    	}, null);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Finds the views again and rewires the listeners without sending a new request.
        this.initView();
    }
    
}
