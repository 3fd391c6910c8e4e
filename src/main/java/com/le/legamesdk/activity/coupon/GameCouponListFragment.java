/*
 * Shows one paged, pull-to-refresh coupon list for a given status. A refresh posts a request for
 * page 1 through LeHttp, and a load-more asks for the page after mListView.currentPage. The
 * callback updates the paging state kept on the list view. On a failure or an empty first page it
 * shows an error text instead of the list; otherwise it hands the coupons to CouponAdapter. The
 * adapter either replaces or extends its list and styles every row by the fragment's status.
 */
package com.le.legamesdk.activity.coupon;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le.legamesdk.datamodel.CouponDataModel;
import com.letv.lepaysdk.utils.StringUtil;
import com.le.legamesdk.widget.AbsBaseFragment;
import com.le.legamesdk.widget.LeListView;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeResponse;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;

public class GameCouponListFragment extends AbsBaseFragment
{
    private LeListView mListView;
    private TextView mErrorText;
    private CouponAdapter mAdapter;
    /**
     * Either 1 or 2. It is sent in the request as a string and picks the title and the row
     * styling.
     */
    private int status;
    /**
     * Page size sent with each request.
     */
    private int evetyLoadCount = 20;
    
    private String account = "";
    private String appid = "";
    private String sdkvn = "";
    private String channelid = "";
    private String mac = "";
    private String imei = "";
    
    /**
     * Set when a load-more starts and cleared by onLoadFinish, so the list does not send a second
     * load-more while one is in flight. Refreshes do not check it.
     */
    private boolean isLoading;
    
    private LeLogUtil log = LeLogUtil.getInstance("GameCouponListFragment");

    public GameCouponListFragment()
    {
    }
    
    /**
     * status 1 is treated as the usable list and 2 as the invalid list, for both the title and the
     * item styling. The values are also kept in the arguments, which the system hands back when it
     * recreates this fragment through the no-argument constructor.
     */
    public GameCouponListFragment(int _status, String _account, String _appid, String _sdkvn, String _channelid, String _mac, String _imei)
    {
    	status = _status;
    	account = _account;
    	appid = _appid;
    	sdkvn = _sdkvn;
    	channelid = _channelid;
    	mac = _mac;
    	imei = _imei;
    	Bundle args = new Bundle();
    	args.putInt("status", _status);
    	args.putStringArray("values", new String[]{_account, _appid, _sdkvn, _channelid, _mac, _imei});
    	setArguments(args);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Reads back the status and the six values in the order the constructor stored them.
        status = getArguments().getInt("status");
        String[] values = getArguments().getStringArray("values");
        account = values[0];
        appid = values[1];
        sdkvn = values[2];
        channelid = values[3];
        mac = values[4];
        imei = values[5];
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates once and keeps the tree in mViewGroup, so a returning view reuses the same
        // list.
        if(mViewGroup == null)
        {
            mViewGroup = (ViewGroup)inflater.inflate(ResourceUtil.getLayoutResource(getActivity(), "sdk_coupon_list_layout"), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        initList();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    }
    
    private void initList()
    {
    	// mListView is assigned only here, so the listener and the first refresh are set up once
    	// per fragment instance, even if the view is created again.
    	if(mListView == null)
    	{
    		mListView = (LeListView)mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "coupon_list"));
    		mErrorText = (TextView)mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "error_txt"));
    		
    		mListView.setPullRefreshEnable(true);
    		mListView.setPullLoadEnable(true);
    		mListView.setAutoLoadEnable(true);
    		mListView.setLeListViewListener(new LeListView.LeListViewListener()
            {
    			@Override
    			public void onRefresh()
    			{
    				// A refresh always starts over from page 1.
    				loadData(false);
    			}
    			
    			@Override
    			public void onLoadMore()
    			{
    				if(!isLoading)
        			{
    					isLoading = true;
    					loadData(true);
        			}
    			}
            });
    		
    		mListView.autoRefresh();
    		mListView.setRefreshTimeNow();
    	}
    }
    
    private void loadData(final boolean isLoadMore)
    {
    	// The page number is 1 for a refresh and currentPage + 1 for a load-more; for example,
    	// with currentPage 2 a load-more asks for page 3. Each request asks for evetyLoadCount
    	// items.
    	CouponDataModel.Request entity = CouponDataModel.Request.build(account, appid, String.valueOf(status), evetyLoadCount, isLoadMore ? mListView.currentPage + 1 : 1, sdkvn, channelid, mac, imei);
		LeHttp.post(getActivity(), entity, new LeHttpCallBack<CouponDataModel>()
		{
			@Override
			public void onFailure(int errorNo, String strMsg)
			{
				log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
				// The reply can arrive after the view or the activity is gone; in that case this
				// check skips all UI work.
				if(mErrorText == null || mListView == null || getActivity() == null)
				{
					return;
				}
				// Stops both loading states and clears isLoading before the list is hidden behind
				// the network error text.
				onLoadFinish();
				mListView.setVisibility(View.INVISIBLE);
				mErrorText.setVisibility(View.VISIBLE);
				mErrorText.setText(ResourceUtil.getStringResource(getActivity(), "sdk_net_error"));
			}

			@Override
			public void onSuccess(LeResponse<CouponDataModel> response)
			{
				// A reply without an entity is handled as a new, empty model.
				CouponDataModel _couponData = null != response.getEntity() ? response.getEntity() : new CouponDataModel();
				ArrayList<CouponDataModel.CouponData> list = new ArrayList<CouponDataModel.CouponData>();
				if(list.size() > 0)
				{
					list.clear();
				}
				// The list from the response replaces the empty list made just above; a reply
				// without an entity or without a list keeps the empty one.
				list = null != _couponData.getCouponlist() ? _couponData.getCouponlist() : list;
				if(mErrorText == null || mListView == null || getActivity() == null)
				{
					return;
				}
				// The server's total page count is stored on the list view after every reply,
				// whether from a refresh or a load-more.
				mListView.totalPage = _couponData.totalPage;
				if(!isLoadMore)
				{
					// A refresh resets the page to 1; a load-more leaves the page for the step
					// below.
					mListView.currentPage = 1;
				}
				// Load-more stays enabled only while the server reports hasNext as 1.
				mListView.setPullLoadEnable(_couponData.hasNext == 1 ? true : false);
				// Only an empty first page shows the no-coupons text. An empty load-more page
				// takes the else branch and keeps the rows already shown.
				if(0 == list.size() && !isLoadMore)
				{
					mListView.setVisibility(View.INVISIBLE);
					mErrorText.setVisibility(View.VISIBLE);
					mErrorText.setText(ResourceUtil.getStringResource(getActivity(), "sdk_coupon_none_error"));
					onLoadFinish();
				}
				else
				{
					// The page advances only after a successful load-more and never past
					// totalPage. For example, page 2 of 3 becomes 3, while page 3 of 3 stays 3.
					if(mListView.currentPage < mListView.totalPage && isLoadMore)
					{
						mListView.currentPage ++;
					}
					mErrorText.setVisibility(View.INVISIBLE);		
					mListView.setVisibility(View.VISIBLE);
					// The first reply that reaches here creates the adapter around its list; later
					// replies go through setDataList or addDataList.
					if(null == mAdapter)
					{
						mAdapter = new CouponAdapter(getActivity(), list);
						mListView.setAdapter(mAdapter);
					}
					else
					{
						if(isLoadMore)
						{
							mAdapter.addDataList(list);
						}
						else
						{
							mAdapter.setDataList(list);
						}
					}
					// Redraws the rows from whichever list the adapter now holds.
					mAdapter.notifyDataSetChanged();
					onLoadFinish();
				}
			}
		}, null);
	}
    
    private void onLoadFinish()
    {
    	// One method ends both the refresh and the load-more states. It also resets isLoading so
    	// that the next load-more can start.
    	mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTimeNow();
		isLoading = false;
    }

    @Override
    public String getFragmentTitle()
    {
    	// Any status other than 2, including 1, gets the usable-list title.
    	if(status == 2)
    	{
    		return "已失效";
    	}
    	return "可使用";
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    }
    
    class CouponAdapter extends BaseAdapter
    {
        private Context mContext;
        /**
         * The list passed in becomes the adapter's own working list; rows are drawn from it and
         * addDataList appends to it.
         */
        private ArrayList<CouponDataModel.CouponData> list = null;
        private LayoutInflater  mInflater;
        private CouponDataModel.CouponData couponItem = null;
        
        public CouponAdapter(Context context, ArrayList<CouponDataModel.CouponData> _list)
        {
        	mContext = context;
        	list = _list;
        	if(mContext != null)
        	{
        		mInflater = LayoutInflater.from(mContext);
        	}
        }
        
        public void setDataList(ArrayList<CouponDataModel.CouponData> _list)
        {
        	if(list != null)
        	{
        		// Empties the previous list object itself, not just the reference, so any other
        		// holder of that list sees it empty.
        		list.clear();
        		list = null;
        	}
        	list = _list;
        }
        
        public void addDataList(ArrayList<CouponDataModel.CouponData> _list)
        {
        	// Appends the new coupons in the order given.
        	int count = _list.size();
        	for(int i = 0;i < count;++i)
        	{
        		CouponDataModel.CouponData coupon = _list.get(i);
        		// contains compares with CouponData.equals, so a coupon that equals one already
        		// shown is not added a second time.
        		if(!list.contains(coupon))
        		{
        			list.add(coupon);
        		}
        	}
        }
        
        /**
         * Adds one coupon and redraws at once, unlike setDataList and addDataList, which leave the
         * redraw to the caller.
         */
        public void addCoupon(CouponDataModel.CouponData coupon)
        {
        	if(list != null)
        	{
        		list.add(coupon);
        		notifyDataSetChanged();
        	}
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
        	return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
        	// The position doubles as the item id.
        	return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	ViewHolder holder = null;
        	// A new row is inflated and its child views are cached in a ViewHolder tag; a recycled
        	// row reuses that holder.
        	if (convertView == null && mInflater != null)
			{
				convertView = mInflater.inflate(ResourceUtil.getLayoutResource(mContext, "sdk_coupon_list_item_layout"), null);
				holder = new ViewHolder();
				holder.price = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_price"));
				holder.yuan = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "yuan"));
				holder.zhe = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "zhe"));
				holder.contidions = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_conditions"));
				
				holder.name = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_name"));
				holder.scope = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_scope"));
				holder.endtime = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_endtime"));
				holder.coupon_bg = (RelativeLayout)convertView.findViewById(ResourceUtil.getIdResource(mContext, "coupon_bg"));
				holder.left = (RelativeLayout)convertView.findViewById(ResourceUtil.getIdResource(mContext, "left"));
				holder.unusable_tag = (ImageView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "unusable_tag"));
				
				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
        	
          // couponItem is a field, but its value is only used within this call.
          couponItem = list.get(position);
     	 // Type 1 shows a price with the yuan label; any other type shows a rate with the zhe
     	 // label.
     	 if(couponItem.getCouponType() == 1)
 		{
        	 String str = Float.toString(couponItem.getPrice());
        	 // Float.toString writes whole values with a trailing ".0", which is cut off here. For
        	 // example, 5.0f gives "5.0" and shows "5", while 5.5f stays "5.5".
        	 if(str.substring(str.length() - 1).equals("0"))
        	 {
        		 str = str.substring(0, str.length() - 2);
        	 }
 			holder.price.setText(str);
 			
 			holder.yuan.setVisibility(View.VISIBLE);
 			holder.zhe.setVisibility(View.GONE);
 		}
     	else
 		{
     		// The rate is multiplied by 10 and shown with one decimal; for example, 0.75 shows as
     		// 7.5 and 0.8 shows as 8.0.
     		DecimalFormat df = new DecimalFormat("#0.0");
 			holder.price.setText(df.format(couponItem.getDiscountRate() * 10.0F));
 			
 			holder.yuan.setVisibility(View.GONE);
 			holder.zhe.setVisibility(View.VISIBLE);
 		}
        
     	// A positive threshold is filled into the conditions string; zero or below uses the
     	// no-threshold string. If a string resource is missing, the error is printed and the text
     	// is left unchanged.
     	if(couponItem.getConditions() > 0)
     	{
     		try
			{
				holder.contidions.setText(mContext.getResources().getString(ResourceUtil.getStringResource(mContext, "sdk_coupon_conditions"), String.valueOf(couponItem.getConditions())));
			}
			catch (Resources.NotFoundException e)
			{
				e.printStackTrace();
			}
     	}
     	else
     	{
     	    try
			{
				holder.contidions.setText(mContext.getResources().getString(ResourceUtil.getStringResource(mContext, "sdk_coupon_conditions_all")));
			}
			catch (Resources.NotFoundException e)
			{
				e.printStackTrace();
			}
     	}

     	holder.name.setText(couponItem.getCouponName());
     	
     	// With no app names, the all-apps scope string is shown; otherwise the names are filled
     	// into the scope string.
     	if(StringUtil.isEmptyString(couponItem.getAppNameList()))
     	{
     	    holder.scope.setText(mContext.getResources().getString(ResourceUtil.getStringResource(mContext, "sdk_coupon_scope_all")));
     	}
     	else
     	{
     	    holder.scope.setText(mContext.getResources().getString(ResourceUtil.getStringResource(mContext, "sdk_coupon_scope"),couponItem.getAppNameList()));
     	}
     	holder.endtime.setText(mContext.getResources().getString(ResourceUtil.getStringResource(mContext, "sdk_coupon_end_time"), couponItem.getEndTime()));
     	// status is fixed for the fragment, so every row takes the same branch, and rows in the
     	// status 1 list never touch the tag or the colours.
     	if(status == 1)
     	{
     	    holder.coupon_bg.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_usable_bg"));
     	}
     	else
     	{
     	    holder.coupon_bg.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_unusable_bg"));
     	    holder.unusable_tag.setVisibility(View.VISIBLE);
     	    // In the invalid list, the tag image depends on the coupon's own status: 2 and 3 each
     	    // have their own image, and any other value gets the general one.
     	    if(couponItem.getStatus() == 2)
     	    {
     	        holder.unusable_tag.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_used_img"));
     	    }
     	    else if(couponItem.getStatus() == 3)
     	    {
     	        holder.unusable_tag.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_out_time_img"));
     	    }
     	    else
     	    {
     	        holder.unusable_tag.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_invalid_img"));
     	    }
     	    // All seven text views turn the same gray.
     	    holder.price.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
         	holder.contidions.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
         	holder.name.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
         	holder.scope.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
         	holder.endtime.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
         	holder.yuan.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
         	holder.zhe.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
     	}
     	
            return convertView;
        }
        
        /**
         * Caches a row's child views so getView looks them up only once per inflated row.
         */
        private class ViewHolder
		{
            TextView price;
            TextView yuan;
            TextView zhe;
            TextView contidions;
		    TextView name;
		    TextView scope;
		    TextView endtime;
		    RelativeLayout coupon_bg;
		    RelativeLayout left;
		    ImageView unusable_tag;
		}
    }
    
    /**
     * Orders coupons by end time, latest first. It removes the dashes, parses the rest as an
     * integer and returns rhs minus lhs; for example, "12-34" becomes 1234. If parsing fails, the
     * value that failed and any value not yet parsed stay 0.
     */
    class couponComoarator implements Comparator<CouponDataModel.CouponData> {
        
        @Override
        public int compare(CouponDataModel.CouponData lhs, CouponDataModel.CouponData rhs)
        {
            int o1int = 0;
            int o2int = 0;
            try
            {
            	o1int = Integer.valueOf(getNewstr(lhs.getEndTime()));
            	o2int = Integer.valueOf(getNewstr(rhs.getEndTime()));
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            return o2int - o1int;
        }
        
    }
    
    private String getNewstr(String _str)
    {
    	// Splitting on "-" and joining the pieces drops every dash; a string without dashes comes
    	// back unchanged.
    	String[] str = _str.split("-");
    	StringBuilder sb = new StringBuilder();

    	for(int i=0;i<str.length;i++)
    	{
        	sb.append(str[i]);
    	}
    	return sb.toString();
    }
}
