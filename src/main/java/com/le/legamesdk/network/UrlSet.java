package com.le.legamesdk.network;

/**
 * 类描述：网络请求地址 
 */
public class UrlSet {

	/**
	 * Selects the test hosts when true and the production hosts otherwise.
	 */
	private static boolean BUILD_CONFIG_DEBUG = false;// debug true:测试环境, 否则:生产环境

	/**
	 * The URLs below are first computed, when the class initializes, from the value declared above;
	 * this method then moves each of them to the test hosts (true) or back to the production hosts.
	 * A test host is its production host with "test." in front.
	 */
	public static void setBuildConfigDebug(boolean buildConfigDebug){
		BUILD_CONFIG_DEBUG = buildConfigDebug;
		for (java.lang.reflect.Field url : UrlSet.class.getFields()) {
			try {
				url.set(null, ((String) url.get(null)).replaceFirst("^https://(test\\.)?", buildConfigDebug ? "https://test." : "https://"));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private final static String URL_SDK_SERVICE_TEST = "https://test.order.sdk.shop.example";
	private final static String URL_SDK_SERVICE = "https://order.sdk.shop.example";
	private final static String URL_SDK_SERVICE_NATIVE_TEST = "https://test.coin.sdk.shop.example";
	private final static String URL_SDK_SERVICE_NATIVE = "https://coin.sdk.shop.example";

	//订单相关
	private static final String SDK_SERVICE_ORDER = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_TEST : URL_SDK_SERVICE;
	//乐视币相关
	private static final String SDK_SERVICE_COIN = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST : URL_SDK_SERVICE_NATIVE;

	/**
	 * Not final, so that setBuildConfigDebug can change them: callers read them from this class at
	 * runtime, when they make a request.
	 */
	public static String URL_COUPON_LOGIN = SDK_SERVICE_ORDER + "/order/couponService/grantCouponFirstLoginNoHeader";
	public static String URL_COUPON_PAY = SDK_SERVICE_ORDER + "/order/couponService/grantCouponRechargeQueryNoHeader";
	public static String URL_COUPON_QUERY = SDK_SERVICE_ORDER + "/order/couponService/couponQueryOutSideNoHeader";
	public static String URL_MESSAGE_NEW = SDK_SERVICE_ORDER + "/message/messageService/newMessage";
	public static String URL_MESSAGE_NOTICE = SDK_SERVICE_ORDER + "/message/messageService/getNotice";
	public static String URL_MESSAGE_QUIT_NOTICE = SDK_SERVICE_ORDER + "/message/messageService/getQuitNotice";
	public static String URL_MESSAGE_LIST = SDK_SERVICE_ORDER + "/message/messageService/getUserMessage";
	public static String URL_MESSAGE_DETAIL = SDK_SERVICE_ORDER + "/message/messageService/messageDetail";
	public static String URL_NOTICE_SWITCH = SDK_SERVICE_ORDER + "/message/messageService/updateNotice";
	public static String URL_AUTO_UPDATE_INFO = SDK_SERVICE_ORDER + "/message/messageService/upgrade/appinfo";
	//用户自己的乐视币
	public static String URL_USER_INFO = SDK_SERVICE_COIN + "/vc/service/getUserCoin";
	//获取验证码
	public static String URL_GET_VERIFY_CODE = SDK_SERVICE_COIN + "/vc/service/user/getVerificationCode";
	//绑定手机号
	public static String URL_BINDING_PHONE = SDK_SERVICE_COIN + "/vc/service/user/bindPhone";
	//支付提醒
	public static String URL_PAY_REMIND = SDK_SERVICE_COIN + "/vc/service/user/isSmsAlert";
	//验证手机验证码
	public static String URL_CHECK_PHONE_VERIFY_CODE = SDK_SERVICE_COIN + "/vc/service/user/checkVerificationCode";
	//设置支付密码
	public static String URL_SET_PAY_PASSWORD = SDK_SERVICE_COIN + "/vc/service/user/setPass";
	//检验支付密码
	public static String URL_CHECK_PAY_PASSWORD = SDK_SERVICE_COIN + "/vc/service/user/checkPass";
	// 获取绑定银行卡列表
	public static String URL_GET_BINDING_BANK_CARD_LIST = SDK_SERVICE_COIN + "/vc/service/card/getbindinfo";
	// 解绑银行卡
	public static String URL_UNBIND_BANK_CARD = SDK_SERVICE_COIN + "/vc/service/card/unbindcard";
	//乐视币充值查询
	public static String URL_TRANSACTION_GET_PAY_HISTORY = SDK_SERVICE_COIN + "/vc/service/getuserbuys";
	//乐视币消费查询
	public static String URL_TRANSACTION_GET_CONSUMPTION_HISTORY = SDK_SERVICE_ORDER + "/app/orderService/userOrderQuery";
	//sdk公告
	public static String URL_MESSAGE_SDK_BULLETIN_INDEX = SDK_SERVICE_ORDER + "/message/messageService/sdkIndex";
	//sdk飘窗公告
	public static String URL_MESSAGE_SDK_BULLETIN_FLOAT = SDK_SERVICE_ORDER + "/message/messageService/pay";
}
