/*
 * Starts a cashier payment from a LePayInfo. It checks the SDK version and the required fields,
 * then requests an order through SmartApiUtils.getLetvBuy. When the reply carries both a payment
 * string and a trade number, it stores the order in LePayManager and hands the string to
 * LePayApi.doPay. A static isloading flag blocks a second request while one is in flight, and
 * every reply path clears it. Results reach the caller through LePayCallback, which turns an OK
 * status into SUCCESS with a query string that creatString builds from the stored order.
 */
package com.letv.lepaysdk;

import android.app.Activity;
import android.text.TextUtils;

import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.smart.JSONBase;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;
import com.letv.lepaysdk.smart.SmartApiListener;
import com.letv.lepaysdk.smart.SmartApiUtils;
import com.letv.lepaysdk.utils.MetaDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LetvPayOathSDK extends LePayApi {
	private static boolean isloading = false;

	/**
	 * 收银台支付
	 * 
	 * @param context
	 *            必须传Activity
	 * @param tradeInfo
	 *            参考LePayTradeInfo实体说明，将所有参数封装成LePayTradeInfo实体传入
	 * @param callback
	 *            支付结果回调
	 * @param isDebug
	 *            是否是测试环境，true是测试环境
	 */
	public static void StartPayOath(final Activity context,
			 LePayTradeInfo tradeInfo,
			final LePayCallback callback, boolean isDebug) {
		// While a request is pending, the call returns without invoking the callback at all.
		if(isloading)
			return;
		// This changes the process-wide Constants flag, so it affects every later reader of
		// Constants.DEBUG.
		Constants.DEBUG = isDebug;
		// tradeInfo must be a LePayInfo at run time. A null input passes the cast and is reported
		// as FAILT.
		final LePayInfo payInfo = (LePayInfo) tradeInfo;
		if (payInfo == null) {
			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "ILLEGAL ARGUMENTS");
			}
			return;
		}

		// Virtual coin payments, marked by StartPayVirtualCoin, skip both the version check and
		// the field checks.
		if(!payInfo.isVirtualCoinPay()){
			String sdkversion = MetaDataUtil.getLePayMetaData("lepaysdk_version", context);
			// The meta-data value must be exactly 2.0. A missing or different version fails with
			// ILLEGAL ARGUMENTS before any field is checked.
			if(!TextUtils.isEmpty(sdkversion) && sdkversion.equals("2.0")){//校验SDK版本号
				if (!isParamsOk(payInfo, callback)) {
					return;
				}
			}else{
				if (callback != null) {
					callback.payResult(ELePayState.FAILT, "ILLEGAL ARGUMENTS");
				}
				return ;
			}
		}
		
		isloading = true;
		SmartApiUtils
				.getLetvBuy(context, new SmartApiListener() {

					@Override
					public void onSuccess(Object obj) {
						String errorMessage = "";
						if (obj != null) {
							try {

								JSONObject jsonObject = new JSONObject(obj
										.toString());
								// On success, errorMessage carries the payment parameter string.
								// Both it and outTradeNo must be non-empty; otherwise the
								// errorMessage text, possibly empty, becomes the failure message.
								errorMessage = jsonObject
										.optString("errorMessage");
								String outTradeNo = jsonObject
										.optString("outTradeNo");
								String vcMsg = jsonObject.optString("vcMsg");
								if (!TextUtils.isEmpty(errorMessage)
										&& !TextUtils.isEmpty(outTradeNo)) {
									payInfo.setOut_trade_no(outTradeNo);
									payInfo.setConsumeStr(vcMsg);
									payInfo.setLast_price(payInfo.getPrice());
									payInfo.setLast_order_no(outTradeNo);
									
									// creatString later reads an order back from LePayManager to
									// build the success message.
									LePayManager.getInstance().addLePayInfo(
											 payInfo);

									// The flag is cleared before doPay, so the hand-off to the
									// cashier does not block the next StartPayOath.
									isloading = false;
									doPay(context, errorMessage, callback);

								} else {
									isloading = false;
									if (callback != null) {
										callback.payResult(ELePayState.FAILT,
												errorMessage);
									}
								}

							} catch (JSONException e) {
								isloading = false;
								if (callback != null) {
									callback.payResult(ELePayState.FAILT,
											"ILLEGAL ARGUMENTS");
								}
								e.printStackTrace();
							}

						} else {
							isloading = false;
							if (callback != null) {
								callback.payResult(ELePayState.FAILT,
										"ILLEGAL ARGUMENTS");
							}
						}
					}

					@Override
					public boolean onServerFailure(JSONBase errorResult) {
						// A server failure is reported as NONETWORK with the network data error
						// text, whatever errorResult holds.
						isloading = false;
						if (callback != null) {
							callback.payResult(ELePayState.NONETWORK, Constants.NetWork_DATAFault);
						}
						return false;
					}

					@Override
					public void onRequestEnd() {
						// Clearing the flag here as well keeps the guard from staying set on any
						// path that reaches onRequestEnd.
						isloading = false;
						
					}
				}, payInfo);
	}

	
	/**
	 * 收银台支付 (纯虚拟物品扣乐币)
	 * 
	 * @param context
	 *            必须传Activity
	 * @param tradeInfo
	 *            参考LePayTradeInfo实体说明，将所有参数封装成LePayTradeInfo实体传入
	 * @param callback
	 *            支付结果回调
	 * @param isDebug
	 *            是否是测试环境，true是测试环境
	 */
	public static void StartPayVirtualCoin(Activity context,
			LePayTradeInfo tradeInfo, LePayCallback callback, boolean isDebug) {
		final LePayInfo payInfo = (LePayInfo) tradeInfo;
		if (payInfo!=null) {
			// The flag is set on the caller's own object, and nothing in this class resets it.
			payInfo.setVirtualCoinPay(true);//虚拟物品乐币支付
			StartPayOath(context, tradeInfo, callback, isDebug);
		}else{
			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "ILLEGAL ARGUMENTS");
			}
		}
		
	}
	
	/**
	 * 支付结果回调抽象类
	 * 
	 */
	public static abstract class LePayCallback implements
			LePay.ILePayCallback {

		@Override
		public void payResult(ELePayState status, String msg) {
			String returnstatus = "";
			if (status.toString().equals(ELePayState.OK.toString())) {
				returnstatus = "SUCCESS";
				msg = creatString();
			}
			if (returnstatus.equals("")) {
				LePayResult(status.toString(), msg);
			} else {
				LePayResult(returnstatus, msg);
			}
		}
		
		public void LePayResult(String resultstatus,String resultmsg){
			
		}

		public void LePayResult(String resultstatus,String resultmsg,String cooperatororderNo){
			
		}
		
		
	}

	/**
	 * 根据时间戳生成8位流水号
	 * 
	 * @return
	 */
	public static String getRandom() {

		// Seeding with the current time makes calls within the same millisecond return the same
		// number. nextInt gives 0 to 99999998, the modulo folds that to 0 to 89999999, and adding
		// 10000000 gives 10000000 to 99999999, so the result always has eight digits. For example,
		// 95000000 becomes 5000000 + 10000000 = 15000000.
		Random rand = new Random(System.currentTimeMillis());
		return rand.nextInt(99999999) % 90000000 + 10000000 + "";
	}

	/**
	 * Adds app_id, out_trade_no, cooperator_order_no, userid, price, currency, product_id and
	 * product_name pairs, in that order. They come from the LePayInfo stored under the process id
	 * plus _lepaykey. If none is stored or a getter throws, only the pairs added so far are
	 * joined, and an empty list yields an empty string.
	 */
	public static String creatString() {

		List<NameValuePair> paramslist = new ArrayList<NameValuePair>();
		try {

			LePayInfo payInfo = LePayManager.getInstance().getLePayInfo(
					android.os.Process.myPid() + "_lepaykey");
			if (payInfo != null) {
				paramslist.add(new BasicNameValuePair("app_id", payInfo
						.getAppId()));

				paramslist.add(new BasicNameValuePair("out_trade_no", payInfo
						.getOut_trade_no()));

				paramslist.add(new BasicNameValuePair("cooperator_order_no",
						payInfo.getCooperator_order_no()));

				paramslist.add(new BasicNameValuePair("userid", payInfo
						.getLetv_user_id()));

				paramslist.add(new BasicNameValuePair("price", payInfo
						.getPrice()));

				paramslist.add(new BasicNameValuePair("currency", payInfo
						.getCurrency()));

				paramslist.add(new BasicNameValuePair("product_id", payInfo
						.getProduct_id()));
				paramslist.add(new BasicNameValuePair("product_name", payInfo
						.getProduct_name()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return getUrlParams(paramslist);
	}

	private static String getUrlParams(List<NameValuePair> paramslist) {
		if (paramslist != null && paramslist.size() != 0) {

			URLEncodedUtils.format(paramslist, "UTF-8");
			// 参数按原值拼接，不做URL编码
			StringBuffer params = new StringBuffer();
			// Joins the pairs as name=value separated by &, for example app_id=1&price=0.01. A
			// null value is appended as the text null.
			for (int i = 0, count = paramslist.size(); i < count; i++) {
				if (i != 0)
					params.append("&");
				params.append(paramslist.get(i).getName());
				params.append("=");
				params.append(paramslist.get(i).getValue());
			}
			return params.toString();

		} else {
			return "";
		}

	}
	
	
	/**
	 * Checks the fields in a fixed order and reports only the first empty one through the
	 * callback, then checks the price range. With a null callback it still returns false, but
	 * silently.
	 */
	private static boolean isParamsOk(LePayInfo lepayinfo,LePayCallback callback){

		if (TextUtils.isEmpty(lepayinfo.getLetv_user_id())) {
			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "请填写乐视集团用户id");
			}
			return false;
		}
		if (TextUtils.isEmpty(lepayinfo.getLetv_user_access_token())) {
			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "请填写用户授权token");
			}
			return false;
		}
		if (TextUtils.isEmpty(lepayinfo.getNotify_url())) {
			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "请填写异步通知地址");
			}
			return false;
		}
		if (TextUtils.isEmpty(lepayinfo.getPrice())) {
			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "请填写交易金额");
			}
			return false;
		}

		if (TextUtils.isEmpty(lepayinfo.getCooperator_order_no())) {
			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "请填写交易流水号");
			}
			return false;
		}

		if (TextUtils.isEmpty(lepayinfo.getProduct_name())) {
			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "请填写商品名称");
			}
			return false;
		}

		if (TextUtils.isEmpty(lepayinfo.getProduct_id())) {
			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "请填写商品id");
			}
			return false;
		}

		if (TextUtils.isEmpty(lepayinfo.getProduct_desc())) {
			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "请填写商品描述");
			}
			return false;
		}

		if (TextUtils.isEmpty(lepayinfo.getPay_expire())) {
			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "请填写交易自动关闭时间默认21600");
			}
			return false;
		}

		if (TextUtils.isEmpty(lepayinfo.getCurrency())) {
			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "请填写货币类型默认RMB");
			}
			return false;
		}
		
		if(!isPriceOK( lepayinfo, callback)){
			return false;
		}
		return true;
	}
	
	
	/**
	 * Accepts 0 to 999999.99 inclusive: 0 and 999999.99 pass, 1000000 fails, and abc parses to -1
	 * and fails.
	 */
	private static boolean isPriceOK(LePayInfo lepayinfo,LePayCallback callback){
		String money = lepayinfo.getPrice();
		double moneytotal;
		try {
			moneytotal = Double.parseDouble(money);
		} catch (NumberFormatException e) {
			moneytotal = -1;// 不是数字的金额同样不在范围内
		}
		if (moneytotal < 0 || moneytotal > 999999.99) {

			if (callback != null) {
				callback.payResult(ELePayState.FAILT, "总金额应该在0~999999.99之间");
			}
			return false;
		}
		return true;
	}
}
