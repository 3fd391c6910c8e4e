/*
 * Holds the SDK's shared constants: result and coupon codes, payment channel ids, intent extra
 * keys, polling settings and the service endpoint addresses. The endpoint strings are built from a
 * host chosen by the mutable DEBUG flag, so whether the test or production host is used depends on
 * DEBUG's value when NetWorkURl is first initialized. Other classes read these values directly;
 * only DEBUG, COUPON_PRICE, COUPON_DISCOUNT and LETV_FIRST_ORDER are non-final and can be
 * reassigned at run time.
 */
package com.letv.lepaysdk;

public class Constants {
	
	/**
	 * LetvPayOathSDK.StartPayOath reassigns this flag before each payment request. A change made
	 * after NetWorkURl has been initialized does not alter the host strings already computed
	 * there, because Java evaluates those static finals only once.
	 */
	public static boolean DEBUG = true ;// true为测试环境
	public static final String APK_PKGNAME = "com.letv.lepaysdk";
	
	public static final int USE_COUPON = 202;// 使用优惠券
	public static final int NO_COUPON = 404;// 优惠券未查询到
	public static final int HAVE_NO_COUPON = 303;// 没有优惠券

	public static int COUPON_PRICE = 1;// 减价
	public static int COUPON_DISCOUNT = 2;// 打折
	
	public static String LETV_FIRST_ORDER = "letv_no_coupon_order";
	public static final int PAYPASS_ACTIVITY = 3;
	
	public static final String WX_CHANNELID = "25";//微信
	public static final String COIN_CHANNELID = "1012";//乐币
	public static final String ALIPAY_CHANNELID = "8";//支付宝
	
	public static final int ALIPAY_CALL_BACK = 606;//支付宝返回码
	public static final int ALIPAY_KEY_BACK = 505;//支付宝按键返回码
	
	public final static String KEY_PROTOCOL = "protocol";
	
	public static final String USER_CANCEl = "用户取消";
	public static final String NetWork_DATAFault = "网络数据异常";
	 
	public static class NetWorkURl {

        /**
         * Each endpoint below is its host plus a fixed path, so DEBUG moves every coupon endpoint
         * together. For example, with DEBUG true, COUPON_USE is the test host followed by
         * /order/couponService/useCoupon.
         */
        public static final String COUPON_HOST = DEBUG ? "http://test.order.sdk.shop.example" : "https://order.sdk.shop.example" ;
        public static final String COUPON_SELECT_COUNT_BY_STATUS =COUPON_HOST +"/order/couponService/couponCount" ;
        public static final String COUPON_QUERY_BY_USERID = COUPON_HOST +"/order/couponService/couponQuery" ;
        public static final String COUPON_CONFIRM =COUPON_HOST + "/order/couponService/confirmCouponV3" ;
        public static final String COUPON_USE =COUPON_HOST + "/order/couponService/useCoupon" ;
        public static final String COUPON_BACK =COUPON_HOST + "/order/couponService/backCoupon" ;


        public static final String COIN_HOST =DEBUG? "http://test.coin.sdk.shop.example" : "https://coin.sdk.shop.example" ;
        public static final String COIN_USER_INFO = COIN_HOST +"/vc/service/getUserCoin";
        public static final String COIN_CHECK_PASS = COIN_HOST +"/vc/service/user/checkPass";
        public static final String COIN_CONSUME =COIN_HOST +"/vc/service/consumecoin";
        public static final String COIN_LOCKUSER =COIN_HOST +"/vc/service/user/lockUserAccount";

        public static final String PAY_HOST = DEBUG? "http://203.0.113.10:8322": "https://pay.sdk.shop.example" ;
        public static final String PAY_WX_HOST = DEBUG? "http://www.pay-test.example": "https://pay.sdk.shop.example" ;
        /**
         * The WeChat and Alipay payment and query endpoints all hang off PAY_HOST.
         */
        public static final String PAY_WX =PAY_HOST +"/api/payment/wxpay" ;
        public static final String PAY_WX_QUERY = PAY_HOST +"/api/payment/payorder/query" ;
        public static final String PAY_Ali =PAY_HOST + "/api/payment/ali/pay" ;
        public static final String PAY_Ali3 = PAY_HOST + "/api/payment/ali/pay3" ;
        public static final String PAY_Ali_QUERY =PAY_HOST +"/api/payment/ali/aliorder/query" ;

    }
	public static class NetworkConstants {
		public static final String STATE_SUCCESS = "success";
		public static final String STATE_FAIL = "fail";

		public static final long PAY_STATE_TIME = 2000;//支付状态轮询间隔时间
		
		public static final int PAY_STATE_NUM = 4;//支付状态轮询次数
		
		public static final int EXCEPTION_MSG_WHAT = 10;
	}
	
	/**
	 * Intent 请求码
	 *
	 */
	public static class ApiReqeustCode {
		public final static int ReqeustCode_Cashier = 4;
		public final static int ReqeustCode_MAliPay = 5;
		
	}

	/**
	 * Fields of an interface are implicitly public static final, so these keys are constants like
	 * those in the classes above.
	 */
	public interface ApiIntentExtraKEY {
		String LEPAY_INFO = "lepayinfo";
		String LEPAY_CONFIG = "lepay_config";
		String LEPAY_CONTEXT = "lepay_context";// 主应用的上下文
		String MERCHANT_NO = "merchant_no";
		String LEPAY_LOCATE = "locate";// 定位
	}
}
