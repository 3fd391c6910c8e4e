/*
 * Lets the user pick a game coupon for the current order and reports the choice to the cashier
 * screen as an activity result. On creation it queries the available coupons in an AsyncTask and
 * fills a list; when none exist it reverts the pay info to the original price and order number and
 * closes. Confirm sends an apply request (operate 1) for the tapped coupon. Cancel sends a release
 * request (operate 2) only when the "lepay_choose_coupon" preference shows an earlier apply. Both
 * go through confirmCoupon, whose isConnect flag drops a second request while one is pending.
 */
package com.letv.lepaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.model.CouponInfo;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.MetaDataUtil;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 游戏券选择界面
 *
 */
public class GameCouponActivity extends BaseActivity {

	private Button btn_cancle, btn_confirm;

	private ListView listview;
	// adapter
	private MyAdapter adapter;

	// 选中的coupoinfo
	private CouponInfo current_couponInfo = null;
	private LePayActionBar mActionBar;

	/**
	 * Set on the first global layout so listview_width is read once; later layouts leave the
	 * stored width unchanged.
	 */
	private boolean hasMeasure = false;

	/**
	 * ListView width in pixels, 0 until the first layout has run; getView scales each row's left
	 * column from it.
	 */
	private int listview_width;
	
	/**
	 * True while a confirmCoupon request is pending and after a successful apply; any further
	 * confirmCoupon call returns at once while it is set.
	 */
	private boolean isConnect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this,
				"lepay_coupon_acitivity"));
		// finish() does not leave onCreate, so the views, listeners and coupon query below still
		// run; the query checks mLepayinfo again in its background step.
		if (mLepayinfo == null) {
			finish();
		}
		initView();
		registerListener();
		getAllCoupon();
		isConnect = false;
		
	}

	private void initView() {
		mActionBar = (LePayActionBar) findViewById(ResourceUtil
				.getIdResource(this, "lepay_actionbar1"));
		mActionBar.setLeftButtonVisable(View.VISIBLE);
		mActionBar.setTitle(this.getResources().getString(
				ResourceUtil.getStringResource(this, "lepay_gamecoupon")));
		mActionBar.setLeftButtonClickable(true);
		
		btn_cancle = (Button) findViewById(ResourceUtil.getIdResource(this,
				"lepay_cancle_btn"));
		btn_confirm = (Button) findViewById(ResourceUtil.getIdResource(this,
				"lepay_confirm_btn"));
		btn_confirm.setClickable(true);
		btn_cancle.setClickable(true);
		listview = (ListView) findViewById(ResourceUtil.getIdResource(this,
				"lepay_coupon_listview"));

		getWidth();
	}
	
	/**
	 * 获取ListView宽度
	 * 
	 */
	private void getWidth() {
		ViewTreeObserver vto = listview.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!hasMeasure) {
					listview_width = listview.getWidth();
					hasMeasure = true;

				}
			}
		});
	}

	private void registerListener() {

		mActionBar.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the flag written by a successful apply; the release path below closes the
				// screen with NO_COUPON for any non-null reply and stays open on a null one.
				boolean couponChosen = GameCouponActivity.this
						.getSharedPreferences("lepay_coupon", MODE_PRIVATE)
						.getBoolean("lepay_choose_coupon", false);
				// 如果之前是使用了优惠券的，需要首先取消优惠券才能正确返回到cashieractivity

				if (couponChosen) {
					confirmCoupon(GameCouponActivity.this, 2);
				} else {
					
					Intent mIntent = new Intent(GameCouponActivity.this,
							CashierAcitivity.class);
					// NO_COUPON with an intent carrying no extras tells the caller that no coupon
					// applies.
					GameCouponActivity.this.setResult(Constants.NO_COUPON, mIntent);
					finish();
				}

			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping only records the choice and moves the check mark; nothing is sent to the
				// server until confirm is pressed.
				adapter.setSelected(position);
				current_couponInfo = (CouponInfo) adapter.getItem(position);
			}
		});

		

		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without a tapped coupon the user gets a toast asking for a choice and no request
				// is made.
				if (null != current_couponInfo) {
					confirmCoupon(GameCouponActivity.this, 1);

				} else {
					ToastUtil
							.showToast(
									GameCouponActivity.this,
									GameCouponActivity.this.getResources()
											.getString(
													ResourceUtil
															.getStringResource(
																	GameCouponActivity.this,
																	"lepay_title_choose_coupon")));
				}
			}
		});
	}

	/**
	 * 通过intent将信息传递给CashierActivity
	 * 
	 * 
	 */

	private void returnCashierActivity() {
		// The chosen CouponInfo travels back as the "current_coupon" extra with USE_COUPON;
		// putExtra only accepts it because it is Serializable or Parcelable.
		Intent mIntent = new Intent(this, CashierAcitivity.class);
		mIntent.putExtra("current_coupon", current_couponInfo);
		setResult(Constants.USE_COUPON, mIntent);
		finish();
	}

	private void confirmCoupon(
			final Context mContext, final int operate) {
		
		// Busy flag checked and set in click handlers and cleared in onPostExecute, both on the
		// main thread, so it needs no locking.
		if(isConnect ==false){
			isConnect = true;
		}else{
			return;
		}
	
		ThreadUtil.execUi(new AsyncTask<Void, Void, CouponResult>() {

			@Override
			protected void onPreExecute() {
				// The isFinishing checks keep the dialog from being shown or dismissed on a window
				// that is closing.
				if (!GameCouponActivity.this.isFinishing())
					MProgressDialog.showProgressDialog(GameCouponActivity.this);
			}

			@Override
			protected void onPostExecute(CouponResult couponresult) {
				if (!GameCouponActivity.this.isFinishing())
					MProgressDialog.dismissProgressDialog();
				if (couponresult != null) {
					couponresult.getErrorMessage();
					
					if (operate == 1) {

						// code==0 有更改最后价格
						if (couponresult.getErrorCode().equals("0")) {
							
							// A reply code of "0" stores the server's discounted price, new order
							// number and coupon message on mLepayinfo; isConnect stays true
							// because the activity closes right after.
							mLepayinfo.setLast_price(couponresult
									.getLastprice());
							mLepayinfo
									.setLast_order_no(couponresult
											.getOutTradeNo());
							mLepayinfo
									.setUseCoupon_consumeStr(couponresult
											.getVcMsg());
							
							// Recording the apply here is what makes a later cancel on this screen
							// send the release request first.
							mContext.getSharedPreferences("lepay_coupon",
									MODE_PRIVATE).edit()
									.putBoolean("lepay_choose_coupon", true)
									.commit();
							returnCashierActivity();
						} else if (couponresult.getErrorCode().equals("400")) {
							ToastUtil.showToast(mContext, "该游戏券已失效");

							// 游戏券已失效（code=400）时，将isConnect 改为false
							isConnect = false;
						} else {

							// Any other error code keeps the screen open and clears the busy flag
							// so the user can retry or pick another coupon.
							ToastUtil
									.showToast(
											mContext,
											GameCouponActivity
													.this
													.getResources()
													.getString(
															ResourceUtil
																	.getStringResource(
																			GameCouponActivity.this,
																			"lepay_coupon_Id_wrong")));
							
							isConnect = false;
						}
					}else {
						// The release branch ignores the error code: it clears the preference,
						// reverts price and order number to the originals and closes with
						// NO_COUPON.
						GameCouponActivity.this.getSharedPreferences("lepay_coupon",MODE_PRIVATE).edit().putBoolean("lepay_choose_coupon", false).commit();
						mLepayinfo.setLast_price(mLepayinfo.getPrice());
						mLepayinfo.setLast_order_no(mLepayinfo.getOut_trade_no());
						
						Intent mIntent = new Intent(GameCouponActivity.this,CashierAcitivity.class);
						GameCouponActivity.this.setResult(Constants.NO_COUPON, mIntent);
						finish();
						isConnect = false;
					}
				} else {
					// isConnect 改为false
					ToastUtil.showToast(GameCouponActivity.this, "网络异常");
					isConnect = false;
				}

			}

			@Override
			protected CouponResult doInBackground(Void... params) {
				try {
					String coupon_KeyId = null;
					// On a release request with nothing tapped in this session the key stays null
					// and is passed on as null.
					if (current_couponInfo != null) {
						
						coupon_KeyId = String.valueOf(current_couponInfo
								.getCoupon_KeyId());
					}
					// The request always carries the original out_trade_no, not last_order_no,
					// even after an apply returned a new order number.
					String out_trade_info = mLepayinfo.getOut_trade_no();
					

					String ip = NetworkUtils
							.getLocalIpAddress(GameCouponActivity.this);

					return mNetworkManager.confirmCoupon(mLepayinfo, MetaDataUtil
							.getLePayMetaData("lepay_appkey", mContext),
							coupon_KeyId, out_trade_info, operate, ip,
							getTimestamp());
				} catch (LePaySDKException e) {
					// An exception becomes a null result, which onPostExecute reports with the
					// network error toast and a cleared busy flag.
					e.printStackTrace();
				}
				return null;
			}
		});
	}

	private String getTimestamp() {
		// Formats the current time in the device's default time zone and locale, to the second.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String dateStr = df.format(new Date());// new Date()为获取当前系统时间
		return dateStr;
	}

	/**
	 * 查询可用优惠券 列表
	 * 
	 */
	private void getAllCoupon() {

		ThreadUtil.execUi(new AsyncTask<Void, Void, CouponResult>() {
			@Override
			protected void onPreExecute() {
				if (!GameCouponActivity.this.isFinishing())
					MProgressDialog.showProgressDialog(GameCouponActivity.this);
			}

			@Override
			protected void onPostExecute(CouponResult result) {
				if (!GameCouponActivity.this.isFinishing())
					MProgressDialog.dismissProgressDialog();
				if (result != null) {
					// Only a reply whose description equals the success text is handled; any other
					// non-null reply closes the dialog and leaves the list empty with no message.
					if ("成功".equals(result.getResult_desc())) {
						
						if (result.getCouponList() != null
								&& result.getCouponList().size() > 0) {
							
							adapter = new MyAdapter(GameCouponActivity.this,
									result.getCouponList());
							listview.setAdapter(adapter);
						} else {
							// 如果优惠券列表中返回无优惠券，则将 lepay_choose_coupon 更改为
							// false
							GameCouponActivity
									.this
									.getSharedPreferences("lepay_coupon",
											MODE_PRIVATE).edit()
									.putBoolean("lepay_choose_coupon", false)
									.commit();
							ToastUtil.showToast(GameCouponActivity.this, "无可用游戏券");
							// Reverting to the original order number and price drops any coupon
							// applied earlier; the caller then receives HAVE_NO_COUPON.
							mLepayinfo
									.setLast_order_no(mLepayinfo.getOut_trade_no());
							mLepayinfo.setLast_price(mLepayinfo.getPrice());
							Intent mIntent = new Intent(GameCouponActivity.this, CashierAcitivity.class);
							GameCouponActivity.this.setResult(Constants.HAVE_NO_COUPON, mIntent);
							finish();
						}
						
					}

				} else {
					// A null reply, from an exception or from missing pay info, shows the network
					// error toast and leaves the screen open.
					ToastUtil.showToast(GameCouponActivity.this, "网络异常");
				}

			}

			@Override
			protected CouponResult doInBackground(Void... params) {
				try {
					String appid = MetaDataUtil.getLePayMetaData(
							"lepay_appid", GameCouponActivity.this);
					// Reached when onCreate already called finish() for missing pay info;
					// returning null avoids calling its getters.
					if (mLepayinfo == null) {
						return null;
					}

					
					return mNetworkManager.queryCoupon(appid, mLepayinfo
							.getLetv_user_id(), mLepayinfo.getOut_trade_no(),
							
							1,
							1,
							1,
							100);

				} catch (LePaySDKException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}

	/**
	 * Adapter over the queried coupons; selected is the tapped position, -1 meaning none, and
	 * decides which row shows the check mark.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;

		private LayoutInflater mInflater;
		private ArrayList<CouponInfo> list = null;
		private int selected = -1;

		public MyAdapter(Context context, ArrayList<CouponInfo> list) {
			mContext = context;
			this.list = list;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * notifyDataSetChanged redraws the visible rows so the old check mark hides and the new
		 * one shows.
		 */
		public void setSelected(int selected) {
			this.selected = selected;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the click listener fetches items by position, not by
			// id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated once and its child views cached in a ViewHolder tag; recycled
			// rows reuse that holder instead of searching again.
			if (convertView == null) {
				convertView = mInflater.inflate(ResourceUtil
						.getLayoutResource(GameCouponActivity.this,
								"lepay_coupon_item"), null);
				// Bottom padding of 15 pixels spaces the rows apart.
				convertView.setPadding(0, 0, 0, 15);
				holder = new ViewHolder();
				holder.price = (TextView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"lepay_coupon_price"));
				holder.yuan = (TextView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"yuan"));
				holder.zhe = (TextView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"zhe"));
				holder.contidions = (TextView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"lepay_coupon_conditions"));
				holder.name = (TextView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"lepay_coupon_name"));
				holder.scope = (TextView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"lepay_coupon_scope"));
				holder.endtime = (TextView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"lepay_coupon_endtime"));
				holder.coupon_bg = (RelativeLayout) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"coupon_bg"));
				holder.left_layout = (RelativeLayout) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"lepay_coupon_item_left"));
				holder.choose_img = (ImageView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"choose"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.left_layout
					.getLayoutParams();

			// Multiplying before dividing keeps integer precision: a 720 px list gives 720 * 238 /
			// 1038 = 165 px. If no layout has run yet, listview_width is 0 and so is the column.
			params.width = listview_width * 238 / 1038;// 1038为当前background图片的长度
			holder.left_layout.setLayoutParams(params);

			CouponInfo info = list.get(position);
			// A COUPON_PRICE coupon shows its amount with the yuan label; any other type shows the
			// discount with the zhe label.
			if (info.getCoupon_type() == Constants.COUPON_PRICE) {
				holder.price.setText(String.valueOf(info
						.getCoupon_Price()));
				holder.yuan.setVisibility(View.VISIBLE);
				holder.zhe.setVisibility(View.GONE);
			} else {
				// The discount rate is shown times ten, so 0.85 displays as 8.5; the decimal shift
				// keeps binary floating point from adding stray digits (0.66 gives 6.6).
				holder.price.setText(String.valueOf(BigDecimal.valueOf(info
						.getCoupon_discountRate()).movePointRight(1).doubleValue()));
				holder.yuan.setVisibility(View.GONE);
				holder.zhe.setVisibility(View.VISIBLE);
			}
			// The text shows only for a positive value; otherwise it is cleared, as a recycled
			// view may hold the text of an earlier row.
			if (info.getCoupon_conditions()>0) {
				
				holder.contidions.setText(mContext.getResources().getString(
						ResourceUtil.getStringResource(mContext,
								"lepay_coupon_conditions"), String
								.valueOf(info.getCoupon_conditions())));
			} else {
				holder.contidions.setText("");
			}
			holder.name.setText(info.getCoupon_name());
			// Adapt type 0 uses the lepay_scope_all string; any other value fills lepay_scope with
			// the coupon's app name list.
			if (info.getCoupon_adaptType() == 0) {
				holder.scope.setText(mContext.getResources().getString(
						ResourceUtil.getStringResource(mContext,
								"lepay_scope_all")));
			} else {
				holder.scope.setText(mContext.getResources().getString(
						ResourceUtil.getStringResource(mContext,
								"lepay_scope"), info.getCoupon_appNamelist()));
			}

			// lepay_end_time is a format string into which the coupon's end time is substituted.
			holder.endtime.setText(mContext.getResources().getString(
					ResourceUtil.getStringResource(mContext, "lepay_end_time"),
					info.getCoupon_endTime()));

			// 为了实现勾选功能，添加对勾的显示隐藏
			if (position == selected) {
				// Visibility is set in both branches because a recycled row keeps the check mark
				// state of the row it last showed.
				holder.choose_img.setVisibility(View.VISIBLE);
			} else {
				holder.choose_img.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Holds one row's child views so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView price;
			TextView contidions;
			TextView name;
			TextView scope;
			TextView endtime;
			TextView yuan, zhe;
			RelativeLayout coupon_bg;
			RelativeLayout left_layout;
			ImageView choose_img;

		}
	}
	@Override
	protected void onDestroy() {
		// onPostExecute skips its dismiss once the activity is finishing, so a dialog shown for a
		// still-pending request is closed here.
		super.onDestroy();
		MProgressDialog.dismissProgressDialog();
	}
}
