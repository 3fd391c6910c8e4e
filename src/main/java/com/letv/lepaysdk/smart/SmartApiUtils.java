/*
 * Places a payment order. getLetvBuy gathers manifest metadata, a token, a channel from assets and
 * the LePayInfo fields into form parameters. It picks the coin or regular endpoint and calls
 * callServerApi. That runs the HTTP request on a cached thread pool with Apache HttpClient and
 * reports the outcome as a SmartApiHandler message. The static ConnectivityManager set in
 * getLetvBuy is later read by isWap through fillProxy, so getLetvBuy has to run before any
 * callServerApi call.
 */
package com.letv.lepaysdk.smart;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.utils.MetaDataUtil;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 自动商城网络访问api
 */

public class SmartApiUtils extends BaseApi {
    public static final String TAG = SmartApiUtils.class.getSimpleName();
    /**
     * Shared by all calls; each request runs on a pooled thread, and idle threads are reused by
     * later requests.
     */
    private static final ExecutorService mExecutor = Executors.newCachedThreadPool();
    // 连接管理类
    private static ConnectivityManager mConnectivityManager;

    // 支付
    public static final String pay_uri = Constants.NetWorkURl.COUPON_HOST
            + "/order/payservice/lecpBuyV3";

    // 乐点支付
    public static final String pay_coin_uri = Constants.NetWorkURl.COIN_HOST
            + "/vc/service/buycoin";

    /**
     * Used both as the request content charset and to decode the response body.
     */
    public static final String ENCODING = "utf-8";
    /**
     * Ten seconds each for connecting and for socket reads, whatever the network type.
     */
    public static final int TIME_OUT_DATA_WIFI = 10000;

    /**
     * Paired with the APN proxy host in fillProxy, since the APN row's port column is not read.
     */
    public final static int DEFAULT_PROXY_PORT = 80;
    // 联网方式
    private static final String WAP = "wap";

    /**
     * 调用乐视商城下单方法
     *
     * @param context
     * @param monitor
     * @param letvPayInfo
     */
    public static void getLetvBuy(final Context context,
                                  SmartApiListener monitor, LePayTradeInfo letvPayInfo) {

        // Stored statically so that isWap, which runs later on a pool thread, can read the active
        // network.
        mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        String appId = MetaDataUtil.getLePayMetaData(
                "lepay_appid", context);
        // 读取lepay_appkey，结果未使用
        MetaDataUtil.getLePayMetaData("lepay_appkey",
                context);
        String sdkVersion = MetaDataUtil.getLePayMetaData(
                "lepaysdk_version", context);
        String token = DesUtil.getToken(context);
        String chanel = StringUtil.getFromAssets("le_channel", context);
        // The argument must really be a LePayInfo or this cast throws; the appId is then written
        // back onto the caller's object.
        LePayInfo lePayInfo = (LePayInfo) letvPayInfo;
        lePayInfo.setAppId(appId);

        // Parameters are sent in the order they are added here, and null values from unset fields
        // are added as-is.
        List<NameValuePair> basicParams = new ArrayList<NameValuePair>();
        basicParams.add(new BasicNameValuePair("token", token));
        basicParams.add(new BasicNameValuePair("appid", appId));
        basicParams.add(new BasicNameValuePair("sdkversion", sdkVersion));
        basicParams.add(new BasicNameValuePair("cpchannel", chanel));
        basicParams.add(new BasicNameValuePair("channel", ""));
        basicParams.add(new BasicNameValuePair("package_name", context.getPackageName()));

        basicParams.add(new BasicNameValuePair("extro_info", lePayInfo
                .getExtro_info()));
        basicParams.add(new BasicNameValuePair("order_sdk_version",
                lePayInfo.getOrder_sdk_version()));
        basicParams.add(new BasicNameValuePair("access_token", lePayInfo
                .getLetv_user_access_token()));
        // 保存订单号
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cooperator_order_no", lePayInfo.getCooperator_order_no()).commit();

        basicParams.add(new BasicNameValuePair("product_name", lePayInfo
                .getProduct_name()));
        basicParams
                .add(new BasicNameValuePair("leuid", lePayInfo.getLetv_user_id()));
        basicParams.add(new BasicNameValuePair("order", lePayInfo
                .getCooperator_order_no()));
        // The price field travels under the name number.
        basicParams.add(new BasicNameValuePair("number", lePayInfo.getPrice()));
        basicParams.add(new BasicNameValuePair("cp_notify_url", lePayInfo
                .getNotify_url()));
        basicParams.add(new BasicNameValuePair("product_id", lePayInfo
                .getProduct_id()));
        basicParams.add(new BasicNameValuePair("product_desc", lePayInfo
                .getProduct_desc()));
        basicParams.add(new BasicNameValuePair("pay_expire", lePayInfo
                .getPay_expire()));
        basicParams
                .add(new BasicNameValuePair("currency", lePayInfo.getCurrency()));
        basicParams.add(new BasicNameValuePair("product_urls", lePayInfo
                .getProduct_urls()));
        basicParams.add(new BasicNameValuePair("user_id", lePayInfo.getUser_id()));
        basicParams.add(new BasicNameValuePair("user_name", lePayInfo.getUser_name()));
        // The device's local IP address is resolved on the calling thread before the request is
        // queued.
        basicParams.add(new BasicNameValuePair("ip", NetworkUtils.getLocalIpAddress(context)));

        basicParams.add(new BasicNameValuePair("service", "lepay.app.api.show.cashier"));// 商城访问参数
        basicParams.add(new BasicNameValuePair("timeStamp", StringUtil
                .getTimestamp()));
        basicParams.add(new BasicNameValuePair("platfrom",
                "sp"));
        basicParams.add(new BasicNameValuePair("lechannel", "M_SDK"));

        // 创建请求url 如果是乐点直接支付 就调用乐点支付Url
        if (lePayInfo.isVirtualCoinPay()) {
            // Only this parameter, appName and the endpoint differ from the regular order; both
            // branches use JSONBase.class, are not silent and pass true for ssoReq.
            basicParams.add(new BasicNameValuePair("coin_type", "1"));//1代表乐点支付
            basicParams.add(new BasicNameValuePair("appName", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()));//乐点支付 需要支付的客户端应用名称
            HttpUriRequest post = getHttpRequestByApi(context, pay_coin_uri,
                    new ArrayList<NameValuePair>(), basicParams);
            callServerApi(context, post, monitor, JSONBase.class, false, true);
        } else {
            HttpUriRequest post = getHttpRequestByApi(context, pay_uri,
                    new ArrayList<NameValuePair>(), basicParams);
            callServerApi(context, post, monitor, JSONBase.class, false, true);
        }

    }

    /**
     * 调用服务器
     */
    static void callServerApi(final Context context,
                                      final HttpUriRequest method, SmartApiListener listener,
                                      final Type resultType, boolean isSilentRequest,
                                      boolean ssoReq) {

        final SmartApiHandler handler;

        SmartApiHandler useHandler = null;
        if (listener != null) {
            // The Handler constructor needs a looper on this thread, so one is created if missing;
            // its messages are handled on that looper.
            if (Looper.myLooper() == null)
                Looper.prepare();
            useHandler = new SmartApiHandler(listener, isSilentRequest);
        }

        // A final copy is needed so the Runnable can read it; it stays null when no listener is
        // given, and all results are then dropped.
        handler = useHandler;

        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Connectivity is checked on the pool thread just before the request; without a
                // network no HTTP call is made and MSG_NO_CONNECTION is sent.
                if (SmartApiUtils.isConn(context)) {

                    // Pooled threads are reused, so the priority is reset to normal in case an
                    // earlier task changed it.
                    if (Thread.currentThread().getPriority() != Thread.NORM_PRIORITY) {
                        Thread.currentThread()
                                .setPriority(Thread.NORM_PRIORITY);
                    }

                    HttpParams hp = new BasicHttpParams();
                    HttpProtocolParams.setVersion(hp, HttpVersion.HTTP_1_1);
                    HttpProtocolParams.setContentCharset(hp, ENCODING);
                    HttpConnectionParams.setConnectionTimeout(hp,
                            TIME_OUT_DATA_WIFI);
                    HttpConnectionParams.setSoTimeout(hp, TIME_OUT_DATA_WIFI);

                    // 设置代理
                    fillProxy(context, hp);

                    // A new client is built for each request, and the finally block shuts down its
                    // connections whether the call succeeds or throws.
                    DefaultHttpClient hc = new DefaultHttpClient(hp);

                    HttpResponse hr;

                    try {
                        hr = hc.execute(method);
                        // The whole body is read before the status is checked, so even error
                        // responses are decoded and logged in debug builds.
                        String json = EntityUtils.toString(hr.getEntity(),
                                ENCODING);
                        if (Constants.DEBUG) {
                            Log.i(TAG, json);
                        }

                        if (handler != null) {

                            int statusCode = hr.getStatusLine().getStatusCode();
                            // Only 200 and 201 count as success, and the raw JSON string becomes
                            // msg.obj. Any other code, such as 500, sends MSG_SERVER_FAILURE
                            // without an obj, so SmartApiHandler takes its null branch.
                            if (statusCode == HttpStatus.SC_OK
                                    || statusCode == HttpStatus.SC_CREATED) {
                                handler.obtainMessage(
                                        SmartApiHandler.MSG_SUCCESS, json)
                                        .sendToTarget();
                            } else {
                                handler.obtainMessage(
                                        SmartApiHandler.MSG_SERVER_FAILURE)
                                        .sendToTarget();
                            }
                        }
                    } catch (Exception e) {

                        if (handler != null) {
                            // Any exception from execute or reading the body, including a timeout
                            // after 10 s, is reported as a network failure.
                            handler.sendEmptyMessage(SmartApiHandler.MSG_NETWORK_FAILURE);
                        }
                    } finally {
                        hc.getConnectionManager().shutdown();
                    }
                } else {
                    if (handler != null)
                        handler.sendEmptyMessage(SmartApiHandler.MSG_NO_CONNECTION);
                }
            }
        });
    }

    /**
     * 判断当前网络连接状态
     * 根据ConnectivityManager获得的活动网络NetworkInfo判断网络是否可用。
     */
    public static boolean isConn(Context context) {

        // Returns false when there is no active network at all, otherwise whether that network is
        // available.
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
        }
        return bisConnFlag;
    }

    /**
     * 设置代理
     */
    public static void fillProxy(Context context, HttpParams httpParams) {

        // 如果是wap联网方式，设置代理服务器
        if (isWap()) {
            // Only on WAP networks: the first row of the preferred APN supplies the proxy host,
            // paired with port 80. Any exception is swallowed, such as a refused provider query,
            // and the request then goes out without a proxy.
            try {
                Uri uri = Uri.parse("content://telephony/carriers/preferapn");
                Cursor mCursor = null;
                try {
                    mCursor = context.getContentResolver().query(uri, null,
                            null, null, null);
                    if (mCursor != null) {
                        if (mCursor.moveToNext()) {
                            String proxyStr = mCursor.getString(mCursor
                                    .getColumnIndex("proxy"));
                            HttpHost proxy = new HttpHost(proxyStr,
                                    DEFAULT_PROXY_PORT);
                            httpParams.setParameter(
                                    "http.route.default-proxy", proxy);
                        }
                    }
                } finally {
                    // Closes the cursor even when reading the proxy column throws.
                    if (mCursor != null && !mCursor.isClosed()) {
                        mCursor.close();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 判断是否是wap联网
     */
    public static boolean isWap() {
        // Depends on the manager stored by getLetvBuy. An extra-info name ending in "wap", such as
        // "abcwap", returns true, "abcnet" returns false, and a missing network or extra info also
        // returns false.
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info != null && info.getExtraInfo() != null) {
            return info.getExtraInfo().endsWith(WAP);
        } else {
            return false;
        }
    }
}
