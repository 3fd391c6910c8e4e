/*
 * Entry point for starting a payment. Each doPay variant checks its input, sets a sign on the
 * instance returned by LePay.getInstance and hands a parameter string to that instance's pay
 * method. The string variant takes its sign from the lepay_appkey meta-data. The LePayTradeInfo
 * variant fills in the device IP and service name, serializes the object with toString and uses
 * its app key as the sign. initConfig stores a LePayConfig on the same instance.
 */
package com.letv.lepaysdk;

import android.content.Context;
import android.text.TextUtils;

import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.utils.MetaDataUtil;
import com.letv.lepaysdk.utils.NetworkUtils;

/**
 * 支付总入口
 * 
 */
public class LePayApi {

	/**
	 * 初始化支付配置
	 * 
	 * @param context
	 * @param lePayConfig
	 */
	public static void initConfig(Context context, LePayConfig lePayConfig) {
		LePay pay = LePay.getInstance(context);
		pay.setConfig(lePayConfig);
	}

	/**
	 * 支付接口
	 * 
	 * @param context
	 *            Activity
	 * @param params
	 *            支付需要的参数
	 * @param callback
	 *            回调
	 * @throws RuntimeException
	 *             context或params为空
	 */
	public static void doPay(Context context, String params,
			final LePay.ILePayCallback callback) throws RuntimeException {
		// Only context and params are required here; a null callback still reaches pay.
		if (context == null || TextUtils.isEmpty(params)) {
			throw new RuntimeException("[context  params callback is null]");
		} else {
			final LePay pay = LePay.getInstance(context);

			String sign = MetaDataUtil.getLePayMetaData("lepay_appkey", context);
			pay.setSign(sign);
			pay.pay(params, callback);
		}
	}

	/**
	 * 支付入口
	 * 
	 * @param context
	 *            Activity
	 * @param lepay
	 *            支付参数实体类
	 * @param callback
	 *            回调
	 * @throws RuntimeException
	 *             context, tradeInfo或callback为空
	 */
	public static void doPay(Context context, LePayTradeInfo lepay,
			final LePay.ILePayCallback callback) throws RuntimeException {
		if (context == null || lepay == null || callback == null) {
			throw new RuntimeException("[context,tradeInfo or callback is null]");
		} else {
			lepay.setIp(NetworkUtils.getLocalIpAddress(context));
			lepay.setService("lepay.app.api.show.cashier");// 接口名称

			String params = lepay.toString();
			LePay pay = LePay.getInstance(context);
			pay.setSign(lepay.getApp_key());
			pay.pay(params, callback);
		}
	}
}
