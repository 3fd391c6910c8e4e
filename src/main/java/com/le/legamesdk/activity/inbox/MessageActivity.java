/*
 * Shows the player's inbox as a paged list fetched from the server, and opens a detail screen when
 * a row is tapped. The player, game and device values read from the launching intent go into every
 * list request and are passed on to the detail screen. initView wires the action bar and the list
 * listener: refresh reloads page 1, and load-more asks for the next page while isLoading blocks
 * overlapping requests. Each response callback edits listdata in place, which is the same list the
 * adapter reads, then switches between the list and the error text. onLoadFinish stops the list's
 * indicators and clears isLoading.
 */
package com.le.legamesdk.activity.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.le.legamesdk.datamodel.MessageListModel;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeListView;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeResponse;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageActivity extends Activity {
    
    private LeListView mListView;
    private TextView mErrorText;

    private MessageAdapter mAdapter;
    private MessageListModel listmodel;
    /**
     * One list instance is shared with the adapter, so callbacks change it in place and then
     * notify the adapter rather than swapping lists.
     */
    private ArrayList<MessageListModel.MessageData> listdata = new ArrayList<MessageListModel.MessageData>();
    /**
     * Page size sent with every list request.
     */
    private int everyLoadCount = 20;
    private String account = ""; //玩家的乐视用户名
	private String appid = ""; // 游戏的appid
	private String sdkvn = ""; // 乐视摇钱树sdk内部的版本
	private String channelid = ""; // 乐视摇钱树游戏的渠道
	private String mac = "";
	private String imei = "";
    
    private Context context;
    /**
     * Set just before a load-more request and cleared only in onLoadFinish, so repeated load-more
     * triggers while a page is in flight send no duplicate request; refresh does not check it.
     */
    private boolean isLoading;
    private LeLogUtil log = LeLogUtil.getInstance("MessageActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "sdk_message_layout"));
		
        // Kept so the network callbacks can check that the screen still has a context before
        // touching views.
        context = this;
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, replacing the empty-string defaults
        // above.
        account = intent.getStringExtra("USER_ID");
        appid = intent.getStringExtra("sdk_appid");
        sdkvn = intent.getStringExtra("sdk_versionname");
        channelid = intent.getStringExtra("sdk_channelid");
        mac = intent.getStringExtra("sdk_mac");
        imei = intent.getStringExtra("sdk_imei");
        
        log.i("---onCreate---account = "+account+ " appid"+appid+" sdkvn = "+sdkvn+" channelid = "+channelid+" sdkvn = "+sdkvn+" channelid = "+channelid+" mac = "+mac+" imei = "+imei);
        initView();
    }

    private void initView() {
        LeMainViewParent leMainViewParent = (LeMainViewParent)findViewById(ResourceUtil.getIdResource(this, "le_main_parent"));
        leMainViewParent.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(MessageActivity.this);
            }
            
            @Override
            public void onBack() {
                MessageActivity.this.finish();
            }
        });
        
        mListView = (LeListView)findViewById(ResourceUtil.getIdResource(this, "coupon_list"));
        // The adapter reads listdata directly, so rows added in the callback show after
        // notifyDataSetChanged.
        mAdapter = new MessageAdapter(this, listdata);
        mListView.setAdapter(mAdapter);
        
        //错误信息
        mErrorText = (TextView) findViewById(ResourceUtil.getIdResource(this, "error_txt"));
        
        mListView.setLeListViewListener(new LeListView.LeListViewListener() {            
            @Override
            public void onRefresh() {
                loadData(false);
            }
            
            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    isLoading = true;
                    loadData(true);
                }
            }
        });
        mListView.autoRefresh();
        mListView.setRefreshTimeNow();
    }
    
    /**
     * 加载数据和加载更多数据
     * 
     * @param isLoadMore true表示加载更多
     */
    private void loadData(final boolean isLoadMore) {
    	// The page is currentPage+1 for load-more and always 1 for refresh; for example, with
    	// currentPage 2 a load-more asks for page 3, and currentPage only advances once that page
    	// returns rows.
    	MessageListModel.Request request = MessageListModel.Request.build(account, appid, isLoadMore ? (mListView.currentPage+1): 1 , everyLoadCount ,sdkvn,channelid,mac,imei);
    	LeHttp.post(this, request, new LeHttpCallBack<MessageListModel>() {

    		@Override
    		public void onFailure(int errorNo, String strMsg) {
    			log.i("onFailure---errorNo = "+ errorNo + " strMsg = "+strMsg);
    			if (mErrorText!=null && mListView != null && context != null) {
    				// Run first so indicators stop and isLoading clears even though the list is
    				// then hidden behind the network error, including rows already loaded.
    				onLoadFinish();
    				mListView.setVisibility(View.INVISIBLE);
    				mErrorText.setVisibility(View.VISIBLE);
    				mErrorText.setText(ResourceUtil.getStringResource(context, "sdk_net_error"));
    			}
    		}
    		
    		@Override
    		public void onSuccess(LeResponse<MessageListModel> response) {

    			listmodel = response.getEntity();
    			
    			if (mErrorText!=null && mListView != null && context != null) {

    				// Load-more is offered only while the server reports hasNext as 1; a reply
    				// without an entity offers none and counts as no rows below.
    				mListView.setPullLoadEnable(null != listmodel && listmodel.getHasNext()== 1);
    				// With no entity, totalPage becomes 0, so no later load-more can advance
    				// currentPage.
    				mListView.totalPage = null != listmodel ? listmodel.getTotalPage() : 0;
    			    //如果不是加载更多，清空原有数据
    	            if (!isLoadMore) {   
    	                // A refresh resets paging and drops old rows, so the reply replaces the
    	                // list instead of appending to it.
    	                mListView.currentPage = 1;
    	                if (listdata!=null) {
    	                	listdata.clear();
					}   	                    	                   
    	            }		            
    	            if (null != listmodel && null != listmodel.getDataList() && listmodel.getDataList().size()>0) {

    	            	listdata.addAll(listmodel.getDataList());
    	            	mAdapter.setDataSource(listdata);
    	            	mAdapter.notifyDataSetChanged();
    	            	mErrorText.setVisibility(View.INVISIBLE);
    	            	mListView.setVisibility(View.VISIBLE);
					
    	            	// Advances only for load-more and only below totalPage; for example,
    	            	// currentPage 1, totalPage 3 and a returned page 2 give currentPage 2,
    	            	// while currentPage 3 of 3 stays put.
    	            	if (mListView.currentPage < mListView.totalPage && isLoadMore) {
    	            		mListView.currentPage ++;
    					}
    				} else if (0==listdata.size()&&!isLoadMore){
    				    mListView.setVisibility(View.INVISIBLE);
    				    mErrorText.setVisibility(View.VISIBLE);
    				    mErrorText.setText(ResourceUtil.getStringResource(context, "sdk_message_none_error"));
					}else {
					    mErrorText.setVisibility(View.INVISIBLE);
			            mListView.setVisibility(View.VISIBLE);
					}
    	            // Called on every successful path so indicators stop and load-more is allowed
    	            // again.
    	            onLoadFinish();
    			}
    		}
    	}, null);
    }

    /**
     * 消息列表的适配器
     */
    class MessageAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<MessageListModel.MessageData> mlist = null;

        /**
         * The inflater is created only for a non-null context.
         */
        public MessageAdapter(Context context, ArrayList<MessageListModel.MessageData> list){
            mContext = context;
            if (mContext != null)
            {
                mInflater = LayoutInflater.from(mContext);
            }
            mlist = list;
        }
        /**
         * Replaces the list the adapter reads; the callback passes the same shared list.
         */
        public void setDataSource(ArrayList<MessageListModel.MessageData> list) {
            mlist = list;
        }
        @Override
        public int getCount() {
            return mlist.size();
        }
        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change when rows shift.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated only when there is none to reuse; the holder stored as
            // its tag saves repeated findViewById calls on later binds.
            if (convertView == null && mInflater !=null) {
                convertView = mInflater.inflate(ResourceUtil.getLayoutResource(mContext, "sdk_message_item"), null);
                holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "message_title"));
                holder.time = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "messagetime_tv"));
                holder.redSpots_img = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "messageItem_red_spots"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Title and time are rebound on every call, because a reused row view still shows the
            // previous item.
            final MessageListModel.MessageData itemdata = mlist.get(position);
            holder.title.setText(itemdata.getTitle());
            holder.time.setText(getDate(itemdata.getOrderTime()));
            
            // The listener is replaced on each bind, so a reused row opens the message it now
            // shows, not an earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// The detail screen opens only when a network is available; otherwise a
                	// network-error toast appears.
                	if (LeDeviceUtil.isNetworkConnected(MessageActivity.this)) {
                    Intent intent = new Intent();
                    intent.putExtra("messageId", itemdata.getId());
                    // The same identifying extras this screen received are forwarded, because the
                    // detail screen's request needs them.
                    intent.putExtra("USER_ID", account);
                    intent.putExtra("sdk_appid", appid);
                    intent.putExtra("sdk_versionname", sdkvn);
                    intent.putExtra("sdk_channelid", channelid);
                    intent.putExtra("sdk_mac", mac);
                    intent.putExtra("sdk_imei", imei);
                    intent.setClass(getApplicationContext(), MessageDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    LeActivityManager.startActivity(MessageActivity.this, intent);                   
                	}else {
						ToastUtil.showTopToast(MessageActivity.this, getResources().getString(ResourceUtil.getStringResource(MessageActivity.this, "sdk_net_error")));
					}
                }
            });
			
            return convertView;
        }
        
        class ViewHolder {
            TextView title;
            TextView time;
            ImageView redSpots_img;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Finds the views again, sets a new adapter over the same listdata and asks the list to
        // refresh again.
        this.initView();
    }
    
    /**
     * 停止刷新
     */
    private void onLoadFinish() {
        // Stops both pull-refresh and load-more indicators, since either kind of request can end
        // here.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTimeNow();
        isLoading = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Parses timeStamp as epoch milliseconds and formats it as "yy/MM/dd-HH:mm" split on "-": if
     * the date part equals today's date part it returns the "HH:mm" part, otherwise the "yy/MM/dd"
     * part; a null or non-numeric stamp throws inside the try and returns "".
     */
    private String getDate(String timeStamp){
    	SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd-HH:mm"); 
    	String[] date = new String[2];
		try {
			date = sdf.format(new Date(Long.valueOf(timeStamp))).split("-");
			String c_day = sdf.format(new Date(System.currentTimeMillis())).split("-")[0];
			if (date[0].equals(c_day)) {
		    	return date[1];
			}else {
				return date[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
    }
}
