/*
 * Builds and sends the payment SDK's HTTP requests for coupons and for coin, WeChat and Alipay
 * payments, and turns each response into a result object. Coupon calls put their parameters in a
 * query string and send a GET through the shared CommonHttpClient, while coin and payment calls
 * post the parameter string as the body. Every public request goes through one of four private
 * helpers. Each helper logs the response, parses it where needed and converts client and parsing
 * failures into a LePaySDKException that carries a state. A single lazily created instance owns
 * the client and the application context, and also holds a sign string that is set from outside
 * and read when signed parameters are built.
 */
package com.letv.lepaysdk.network;

import android.content.Context;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.model.CoinResult;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.MD5Util;
import com.letv.lepaysdk.utils.NetworkUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class NetworkManager {
    /**
     * Context handed to every commonGet and commonPost call. getInstance stores the application
     * context here, so the singleton does not keep a reference to the caller's component.
     */
    private Context mContext;
    /**
     * One client, created in the constructor and reused by all four request helpers.
     */
    private CommonHttpClient mHttpClient;
    /**
     * Shared instance, created lazily. Once it is set, later getInstance calls return it and
     * ignore the context they pass.
     */
    private static NetworkManager sInstance;
    /**
     * Set from outside through setSign and appended by createSign. It stays null until setSign is
     * called.
     */
    private String sign;

    public String getSign() {
        LOG.logI("getSign: "+sign);
        return sign;
    }

    public void setSign(String sign) {
        LOG.logI("setSign: "+sign);
        this.sign = sign;
    }

    private NetworkManager(Context context) {
        mContext = context;
        mHttpClient = CommonHttpClient.createInstance();
    }

    public static NetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Produces the NetworkUtils.getAppendUrlParams string for the list, followed by "&sign=" and
     * the stored sign. For example, after setSign("abc") the result ends in "&sign=abc". With no
     * sign set, StringBuffer.append writes the text "null".
     */
    private String createSign(List<NameValuePair> paramslist) {
        StringBuffer paramUrl = new StringBuffer();
        paramUrl.append(NetworkUtils.getAppendUrlParams(paramslist));
        // Reads through getSign rather than the field, so each build also logs the sign.
        paramUrl.append("&").append("sign").append("=").append(getSign());
        return paramUrl.toString();
    }

    /***************************优惠券接口********************************/

    /**
     * 查询可用优惠券列表应用对接：查询优惠券列表
     *
     * @param appid      应用Id
     * @param letv_user_id 乐视userId
     * @param outTradeNo 订单号
     * @param checkDate  是否需要校验:1-校验,0-不校验
     * @param pagecount  当前页号：从1开始
     * @param pagesize   页面数量
     * @return 优惠券列表
     * @throws LePaySDKException 错误抛出
     */
    public CouponResult queryCoupon(String appid, String letv_user_id, String outTradeNo, int checkDate, int coupon_status, int pagecount, int pagesize) throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        // The "?" is added here because the URL is formed by plain concatenation onto the endpoint
        // constant.
        params.append("?");
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("appId", appid));
        paramslist.add(new BasicNameValuePair("letvUserId", letv_user_id)); // 乐视ID
        paramslist.add(new BasicNameValuePair("outTradeNo", outTradeNo));
        paramslist.add(new BasicNameValuePair("checkDate", String.valueOf(checkDate)));// 是否需要校验:1-校验,0-不校验
        paramslist.add(new BasicNameValuePair("status", String.valueOf(coupon_status))); //优惠券状态
        paramslist.add(new BasicNameValuePair("page", String.valueOf(pagecount))); // 当前页号：1...n
        paramslist.add(new BasicNameValuePair("size", String.valueOf(pagesize)));// 页面大小
        params.append(NetworkUtils.getUrlParams(paramslist));
        // The URL has the form COUPON_QUERY_BY_USERID?<params> and is sent as a GET by
        // getCouponData. This is the only request that uses the list parser, parseCouponJson.
        String url = Constants.NetWorkURl.COUPON_QUERY_BY_USERID + params.toString();
        LOG.logI(url);
        return getCouponData(url);
    }

    /**
     * 查询指定优惠券状态的优惠券数量应用对接：查询优惠券数量
     *
     * @param appid      应用Id
     * @param letv_user_id 乐视userId
     * @param outTradeNo 订单号
     * @param checkDate  是否需要校验:1-校验,0-不校验
     * @return 数量
     * @throws LePaySDKException 错误抛出
     */
    public CouponResult queryCouponCountByStatus(String appid, String letv_user_id, String outTradeNo, int checkDate, int coupon_status) throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("appId", appid));
        paramslist.add(new BasicNameValuePair("letvUserId", letv_user_id)); // 乐视ID
        paramslist.add(new BasicNameValuePair("outTradeNo", outTradeNo));
        paramslist.add(new BasicNameValuePair("checkDate", String.valueOf(checkDate)));// 是否需要校验:1-校验,0-不校验
        paramslist.add(new BasicNameValuePair("status", String.valueOf(coupon_status))); //优惠券状态
        params.append(NetworkUtils.getUrlParams(paramslist));
        String url = Constants.NetWorkURl.COUPON_SELECT_COUNT_BY_STATUS + params.toString();
        LOG.logI(url);
        // The count reply is read with parseCouponOtherJson, the same parser used for the confirm,
        // use and back replies.
        return getCouponOther(url);
    }

    /**
     * 优惠券查询结果,传给后台
     *
     * @param mLepayinfo  信息
     * @param appkey      appkey
     * @param couponKeyId keyid
     * @param outTradeNo 订单号
     * @param operate    操作
     * @param ip         ip
     * @param timeStamp  时间戳
     * @throws LePaySDKException 错误抛出
     */
    public CouponResult confirmCoupon(LePayInfo mLepayinfo, String appkey, String couponKeyId, String outTradeNo, int operate, String ip,String timeStamp)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        // User id and token come from the passed LePayInfo, the other values come from the
        // arguments, and service is a fixed value.
        paramslist.add(new BasicNameValuePair("letvUserId", mLepayinfo.getLetv_user_id()));// 乐视userId
        paramslist.add(new BasicNameValuePair("access_token", mLepayinfo.getLetv_user_access_token()));// 乐视TOken

        paramslist.add(new BasicNameValuePair("appkey", appkey));
        paramslist.add(new BasicNameValuePair("couponKeyId", couponKeyId));
        paramslist.add(new BasicNameValuePair("outTradeNo", outTradeNo));
        paramslist.add(new BasicNameValuePair("operate", String.valueOf(operate)));
        paramslist.add(new BasicNameValuePair("service", "lepay.app.api.show.cashier"));
        paramslist.add(new BasicNameValuePair("ip", ip));
        paramslist.add(new BasicNameValuePair("timeStamp", timeStamp));
        params.append(NetworkUtils.getUrlParams(paramslist));
        String url = Constants.NetWorkURl.COUPON_CONFIRM + params.toString();
        // 不记录带access_token的完整地址
        LOG.logI(Constants.NetWorkURl.COUPON_CONFIRM);
        return getCouponOther(url);
    }

    /**
     * 激活优惠券，传给后台
     * @throws LePaySDKException 错误抛出
     */
    public CouponResult useCoupon()
            throws LePaySDKException {
        // No order data is passed in. The LePayInfo is looked up in the LePayManager singleton
        // under its current key, so the call acts on whatever info is registered there and on that
        // info's last order number.
        LePayManager mLepayManager = LePayManager.getInstance();
        LePayInfo mLepayinfo = mLepayManager.getLePayInfo(mLepayManager.getLePayKey());
        StringBuffer params = new StringBuffer();
        params.append("?");
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("letvUserId", mLepayinfo.getLetv_user_id()));// 乐视userId
        paramslist.add(new BasicNameValuePair("outTradeNo", mLepayinfo.getLast_order_no()));

        params.append(NetworkUtils.getUrlParams(paramslist));
        String url = Constants.NetWorkURl.COUPON_USE + params.toString();
        LOG.logI(url);
        return getCouponOther(url);
    }

    /**
     * 退回激活优惠券，传给后台
     * @throws LePaySDKException 错误抛出
     */
    public CouponResult backCoupon()
            throws LePaySDKException {
        // Same lookup as useCoupon. The two methods differ only in the endpoint, COUPON_BACK
        // versus COUPON_USE.
        LePayManager mLepayManager = LePayManager.getInstance();
        LePayInfo mLepayinfo = mLepayManager.getLePayInfo(mLepayManager.getLePayKey());
        StringBuffer params = new StringBuffer();
        params.append("?");
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("letvUserId", mLepayinfo.getLetv_user_id()));// 乐视userId
        paramslist.add(new BasicNameValuePair("outTradeNo", mLepayinfo.getLast_order_no()));

        params.append(NetworkUtils.getUrlParams(paramslist));
        String url = Constants.NetWorkURl.COUPON_BACK + params.toString();
        LOG.logI(url);
        return getCouponOther(url);
    }

    /**
     * Sends a GET with UTF-8 and parses the reply as a coupon list. Each failure is rethrown as a
     * new LePaySDKException. HTTP status errors hand over the whole exception, while the others
     * set a fixed state for IO, no network or JSON. The stack trace is printed before the rethrow,
     * and data is returned only when parsing succeeded.
     */
    private CouponResult getCouponData(String url) throws LePaySDKException {
        CouponResult data = null;
        String response = null;
        LePaySDKException sdkException = new LePaySDKException();
        try {
            response = mHttpClient.commonGet(mContext, url, "utf-8", null, null, null);
            LOG.logI(response);
            data = CouponResult.parseCouponJson(response);
        } catch (CommonHttpClient.HttpStatusException e) {
            sdkException.setHttpStatusExceptionState(e);
            e.printStackTrace();
            throw sdkException;
        } catch (IOException e) {
            sdkException.setExceptionState(LePaySDKException.STATE_IOEXCEPTION);
            e.printStackTrace();
            throw sdkException;
        } catch (CommonHttpClient.NoNetworkException e) {
            sdkException.setExceptionState(LePaySDKException.STATE_NONETWORK);
            e.printStackTrace();
            throw sdkException;
        } catch (JSONException e) {
            sdkException.setExceptionState(LePaySDKException.STATE_JSONEXCEPTION);
            e.printStackTrace();
            throw sdkException;
        }
        return data;
    }

    /**
     * Identical to getCouponData except that the body is parsed by parseCouponOtherJson. It serves
     * the count, confirm, use and back replies.
     */
    private CouponResult getCouponOther(String url) throws LePaySDKException {
        CouponResult data = null;
        String response = null;
        LePaySDKException sdkException = new LePaySDKException();
        try {
            response = mHttpClient.commonGet(mContext, url, "utf-8", null, null, null);
            LOG.logI(response);
            data = CouponResult.parseCouponOtherJson(response);
        } catch (CommonHttpClient.HttpStatusException e) {
            sdkException.setHttpStatusExceptionState(e);
            e.printStackTrace();
            throw sdkException;
        } catch (IOException e) {
            sdkException.setExceptionState(LePaySDKException.STATE_IOEXCEPTION);
            e.printStackTrace();
            throw sdkException;
        } catch (CommonHttpClient.NoNetworkException e) {
            sdkException.setExceptionState(LePaySDKException.STATE_NONETWORK);
            e.printStackTrace();
            throw sdkException;
        } catch (JSONException e) {
            sdkException.setExceptionState(LePaySDKException.STATE_JSONEXCEPTION);
            e.printStackTrace();
            throw sdkException;
        }
        return data;
    }

    /***************************
     * 提币平台接口
     *********************************/
    /**
     * 个人支付手机提币平台账户信息接口
     *
     * @return CoinResult
     * @throws LePaySDKException 错误抛出
     */
    public CoinResult getCoinUserInfo(String letv_user_id) throws LePaySDKException {
        // Unlike the coupon calls, no "?" is added here. The parameter string becomes the POST
        // body, and the "?" in the log line is only for display.
        StringBuffer params = new StringBuffer();
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("userId", letv_user_id)); // 乐视ID
        params.append(NetworkUtils.getUrlParams(paramslist));
        String url = Constants.NetWorkURl.COIN_USER_INFO;
        LOG.logI(url + "?" + params.toString());
        return getCoinData(url, params.toString());
    }

    /**
     * 密码验证接口
     *
     * @param letv_user_id
     * @param userMobile
     * @param password
     * @return CoinResult
     * @throws LePaySDKException 错误抛出
     */
    public CoinResult checkPass(String letv_user_id, String userMobile, String password)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("userId", letv_user_id)); // 乐视ID
        paramslist.add(new BasicNameValuePair("telephone", userMobile)); // 手机号码
        paramslist.add(new BasicNameValuePair("password", password));
        params.append(NetworkUtils.getUrlParams(paramslist));
        String url = Constants.NetWorkURl.COIN_CHECK_PASS;
        // 参数中含密码，不写入日志
        LOG.logI(url);
        // The password travels in the posted body, not in the URL.
        return getCoinData(url, params.toString());
    }

    /**
     * 锁定账户
     *
     * @param letv_user_id
     * @return CoinResult
     * @throws LePaySDKException 错误抛出
     */
    public CoinResult lockUserAccount(String letv_user_id) throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("userId", letv_user_id)); // 乐视ID
        params.append(NetworkUtils.getUrlParams(paramslist));
        String url = Constants.NetWorkURl.COIN_LOCKUSER;
        LOG.logI(url + "?" + params.toString());
        // Posted the same way as getCoinUserInfo; only the endpoint differs.
        return getCoinData(url, params.toString());
    }

    /**
     * 提币接口
     *
     * @param consumeStr
     * @return CoinResult
     * @throws LePaySDKException 错误抛出
     */
    public CoinResult consume(String consumeStr, String paytype) throws LePaySDKException {
        // paytype picks the endpoint: "0" posts to COIN_CONSUME and "2" posts to PAY_WX. Any other
        // value leaves url as the empty string, which is handed to getCoinData unchanged.
        // consumeStr is posted exactly as the caller formed it.
        String url = "";
        if ("0".equals(paytype)) {
            url = Constants.NetWorkURl.COIN_CONSUME;
        } else if ("2".equals(paytype)) {
            url = Constants.NetWorkURl.PAY_WX;
        }
        LOG.logI(url + "?" + consumeStr);
        return getCoinData(url, consumeStr);
    }

    /**
     * 支付宝支付下单
     * @param consumeStr
     * @param paytype
     * @return 服务器返回内容
     * @throws LePaySDKException 错误抛出
     */
    public String consumeAli(String consumeStr, String paytype) throws LePaySDKException {
        // The Alipay order endpoint is fixed. The reply goes through getResponse and is returned
        // as raw text rather than parsed into a CoinResult.
        String url = Constants.NetWorkURl.PAY_Ali3;
        LOG.logI(url + "?" + consumeStr);
        return getResponse(url, consumeStr);
    }

    /**
     * 微信支付查询
     *
     * @param pay_trade_no
     * @param leuid
     * @return CoinResult
     * @throws LePaySDKException 错误抛出
     */
    public CoinResult wxPayQuery(String pay_trade_no, String leuid) throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        // Both payment queries send leuid. Here the trade number goes under pay_trade_no, while
        // aliPayQuery sends it under orderNo.
        paramslist.add(new BasicNameValuePair("leuid", leuid));
        paramslist.add(new BasicNameValuePair("pay_trade_no", pay_trade_no));
        params.append(NetworkUtils.getUrlParams(paramslist));
        String url = Constants.NetWorkURl.PAY_WX_QUERY;
        LOG.logI(url + "?" + params.toString());
        return getCoinData(url, params.toString());
    }

    /**
     * 支付宝支付查询
     *
     * @param pay_trade_no
     * @param leuid
     * @return CoinResult
     * @throws LePaySDKException 错误抛出
     */
    public CoinResult aliPayQuery(String pay_trade_no, String leuid) throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("leuid", leuid));
        paramslist.add(new BasicNameValuePair("orderNo", pay_trade_no));
        params.append(NetworkUtils.getUrlParams(paramslist));
        String url = Constants.NetWorkURl.PAY_Ali_QUERY;
        LOG.logI(url + "?" + params.toString());
        return getCoinData(url, params.toString());
    }

    /**
     * Posts paramsStr as the body with UTF-8 and parses the reply with parseCoinJson. Failures map
     * to LePaySDKException states the same way as in the coupon helpers.
     */
    private CoinResult getCoinData(String url, String paramsStr) throws LePaySDKException {
        CoinResult data = null;
        String response = null;
        LePaySDKException sdkException = new LePaySDKException();
        try {
            response = mHttpClient.commonPost(mContext, url, paramsStr, "utf-8");
            LOG.logI(response);
            data = CoinResult.parseCoinJson(response);
        } catch (CommonHttpClient.HttpStatusException e) {
            sdkException.setHttpStatusExceptionState(e);
            e.printStackTrace();
            throw sdkException;
        } catch (CommonHttpClient.NoNetworkException e) {
            sdkException.setExceptionState(LePaySDKException.STATE_NONETWORK);
            e.printStackTrace();
            throw sdkException;
        } catch (IOException e) {
            sdkException.setExceptionState(LePaySDKException.STATE_IOEXCEPTION);
            e.printStackTrace();
            throw sdkException;
        } catch (JSONException e) {
            sdkException.setExceptionState(LePaySDKException.STATE_JSONEXCEPTION);
            e.printStackTrace();
            throw sdkException;
        }
        return data;
    }

    /**
     * Uses the same POST and error mapping as getCoinData but does not parse, so there is no JSON
     * state. The response string is returned from inside the try.
     */
    private String getResponse(String url, String paramsStr) throws LePaySDKException {
        String response = null;
        LePaySDKException sdkException = new LePaySDKException();
        try {
            response = mHttpClient.commonPost(mContext, url, paramsStr, "utf-8");
            LOG.logI(response);
            return response;
        } catch (CommonHttpClient.HttpStatusException e) {
            sdkException.setHttpStatusExceptionState(e);
            e.printStackTrace();
            throw sdkException;
        } catch (CommonHttpClient.NoNetworkException e) {
            sdkException.setExceptionState(LePaySDKException.STATE_NONETWORK);
            e.printStackTrace();
            throw sdkException;
        } catch (IOException e) {
            sdkException.setExceptionState(LePaySDKException.STATE_IOEXCEPTION);
            e.printStackTrace();
            throw sdkException;
        }
    }

    /**
     * 获取url请求参数，按参数名排序
     *
     * @param paramslist
     * @return 拼接后的参数串
     */
    public static String getUrlParams(List<NameValuePair> paramslist) {
        // Null or empty input returns "" without sorting.
        if (paramslist == null || paramslist.size() == 0) {
            return "";
        } else {
            // Sorts the caller's list in place, so the list's order is changed after the call.
            // Collections.sort is stable, so names the comparator ranks equal keep their insertion
            // order. Example: timeStamp, appkey, ip becomes appkey=..&ip=..&timeStamp=...
            Collections.sort(paramslist, DICCOMPARATOR);
            StringBuffer sb = new StringBuffer();
            final int count = paramslist.size();
            for (int i = 0; i < count; i++) {
                // The separator goes before every pair except the first, so the string has no
                // leading or trailing "&". Names and values are appended as they are, with no
                // escaping in this method.
                if (i != 0) {
                    sb.append("&");
                }
                sb.append(paramslist.get(i).getName());
                sb.append("=");
                sb.append(paramslist.get(i).getValue());
            }
            return sb.toString();
        }
    }

    // 按参数名字典序排序，忽略大小写
    private final static Comparator<NameValuePair> DICCOMPARATOR = new Comparator<NameValuePair>() {
        @Override
        public int compare(NameValuePair lhs, NameValuePair rhs) {
            // Exact matches return 0 at once; otherwise case is ignored. So "appId" sorts before
            // "ip", and names that differ only in case also compare as 0.
            if (lhs.getName().equals(rhs.getName())) {
                return 0;
            } else {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        }
    };

    /**
     * 对参数串追加key后计算MD5
     *
     * @param paramString
     * @param paramKey
     * @return MD5值
     * @throws Exception
     */
    protected String getMd5V3(String paramString, String paramKey)
            throws Exception {
        // Example: paramString "a=1&b=2" with key "k" gives "a=1&b=2&key=k", and the MD5Util.MD5
        // digest of that string is returned. Any exception from MD5Util propagates to the caller.
        String testSignDataInfo = paramString + "&key=" + paramKey;
        return MD5Util.MD5(testSignDataInfo);
    }
}
