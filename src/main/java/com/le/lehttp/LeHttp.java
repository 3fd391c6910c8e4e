/*
 * Static HTTP front end built on RxVolley. init stores the context, makes sure the default header
 * map exists and starts the shared request queue; the cancel methods use that queue and do nothing
 * while it is null, before init or after onDestroy. post turns a LeRequestBase into a request
 * whose headers and body come from getParams and putParams. It tags the request with a weak
 * reference to the calling context and gives the callback the request's type token for parsing.
 * download tags its file request with the URL instead, so each cancel method matches only its own
 * kind of request.
 */
package com.le.lehttp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.FileRequest;
import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.client.RequestConfig;
import com.kymjs.rxvolley.http.DefaultRetryPolicy;
import com.kymjs.rxvolley.http.Request;
import com.kymjs.rxvolley.http.RequestQueue;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LeHttp {

    /**
     * Passed to timeout() by post; download sets its own retry policy instead.
     */
    public static final int TIME_OUT = 5000;
    public static Context context;

    private LeHttp() {
    }

    private static RequestQueue requestQueue = null;
    /**
     * Default headers that post uses when no custom headers are given; nothing in this class puts
     * entries into it, and onDestroy sets it to null until init creates it again.
     */
    private static HashMap<String, String> PARAMS_DEFAULT = new HashMap<>();

    public static synchronized void init(Context cx) {
        context = cx;
        initDefaultHeaderParams();
        requestQueue = RxVolley.getRequestQueue();
        requestQueue.start();
    }

    /**
     * 用于发送http 请求的 RequestMethod
     */
    public enum RequestMethod {
        /**
         * post sends ordinal() as the HTTP method code, so the order matters: GET 0, POST 1, PUT
         * 2, DELETE 3; reordering changes the method that is sent.
         */
        GET, POST, PUT, DELETE
    }

    /**
     * 参数传递的 RequestParamsMethod
     */
    public enum RequestParamsMethod {
        /**
         * post also sends ordinal() as the content type (FORM 0, JSON 1), so this order must stay.
         */
        FORM, JSON
    }

    /**
     * params 转化 HttpParams
     *
     * @param params              参数
     * @param requestParamsMethod 请求 Params方式：FORM, JSON
     * @return HttpParams
     */
    private static HttpParams getParams(HashMap<String, String> customHeader, Map<String, String> params, RequestParamsMethod requestParamsMethod) {
        HttpParams httpParams = new HttpParams();
        // Custom headers replace the defaults rather than adding to them: defaults {A:1} with
        // custom {B:2} send only B.
        if (customHeader == null) {
            httpParams = putParams(httpParams, PARAMS_DEFAULT, true);
        } else {
            httpParams = putParams(httpParams, customHeader, true);
        }
        if (requestParamsMethod == RequestParamsMethod.FORM) {
            httpParams = putParams(httpParams, params, false);
        } else if (requestParamsMethod == RequestParamsMethod.JSON) {
            // JSON mode serialises the whole map as one flat object, e.g. {"id":"7"}; null or
            // empty params send no body at all.
            if (null != params && params.size() > 0) {
                String jsonString = new Gson().toJson(params);
                httpParams.putJsonParams(jsonString);
            }
        }
        return httpParams;
    }

    /**
     * 初始化head 默认参数
     */
    private static Map<String, String> initDefaultHeaderParams() {
        // Creates the map again after onDestroy set it to null, so a later init works again.
        if (PARAMS_DEFAULT == null)
            PARAMS_DEFAULT = new HashMap<>();
        return PARAMS_DEFAULT;
    }

    /**
     * 将参数填入请求的params
     *
     * @param httpParams
     * @param params
     * @param isHead
     */
    private static HttpParams putParams(HttpParams httpParams, Map<String, String> params, boolean isHead) {
        if (null == httpParams) {
            httpParams = new HttpParams();
        }
        // Null or empty params leave httpParams as it came in.
        if (null != params && params.size() > 0) {
            for (Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = params.get(key);
                if (isHead) {
                    httpParams.putHeaders(key, value);
                } else {
                    httpParams.put(key, value);
                }
            }
        }
        return httpParams;
    }

    /**
     * 发送请求
     *
     * @param context       上下文
     * @param requestBase   请求参数
     * @param callBack      回调
     * @param customHeaders 自定义请求头
     * @param <T>
     */
    public static <T> void post(Context context, LeRequestBase requestBase, LeHttpCallBack<T> callBack, HashMap<String, String> customHeaders) {
        if (callBack != null) {
            // LeHttpCallBack parses the reply with this type, so it has to be set before the
            // request is sent.
            callBack.setTypeToken(requestBase.getTypeToken());
        }
        // The weak reference tag lets cancelPostByContext find requests by context without the tag
        // keeping the context from being collected.
        new RxVolley.Builder()
                .timeout(TIME_OUT)
                .encoding("utf-8")
                .url(requestBase.getUrl())
                .httpMethod(requestBase.getRequestMethod().ordinal())
                .params(getParams(customHeaders, requestBase.getParams(), requestBase.getRequestParamsMethod()))
                .shouldCache(requestBase.getNeedCache())
                .contentType(requestBase.getRequestParamsMethod().ordinal())
                .callback(callBack)
                .setTag(new WeakReference<Context>(context))
                .doTask();
    }

    /**
     * 根据上下文， 取消请求
     *
     * @param context
     */
    public static void cancelPostByContext(final Context context) {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    if (request.getTag() instanceof WeakReference) {
                        try {
                            WeakReference<Context> contextWeakReference = (WeakReference<Context>) request.getTag();
                            // Matches by identity of the referenced context; once the context has
                            // been collected, get() returns null and the request no longer matches
                            // a live context.
                            return contextWeakReference.get() == context;
                        } catch (ClassCastException e) {
                            Log.e("TheRequestWithoutTheTag", request.getUrl());
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * 文件下载
     *
     * @param filePath
     * @param url
     * @param callback
     * @param <T>
     */
    public static <T> void download(String filePath, String url, LeHttpCallBack<T> callback) {
        // An empty path or URL, or a null callback, makes this return silently without any
        // callback.
        if (!TextUtils.isEmpty(filePath)
                && !TextUtils.isEmpty(url)
                && null != callback) {
            RequestConfig config = new RequestConfig();
            config.mUrl = url;
            // Volley DefaultRetryPolicy arguments: 3000 ms initial timeout, up to 20 retries,
            // backoff multiplier 1.0 so the timeout does not grow.
            config.mRetryPolicy = new DefaultRetryPolicy(3000, 20, 1.0F);
            FileRequest request = new FileRequest(filePath, config, callback);
            // cancelDownLoadByUrl matches on this URL tag; post requests carry a WeakReference tag
            // instead.
            request.setTag(url);
            request.setOnProgressListener(callback);
            new RxVolley.Builder()
                    .setRequest(request)
                    .doTask();
        }
    }

    /**
     * 根据url 取消下载
     *
     * @param url
     */
    public static void cancelDownLoadByUrl(String url) {
        if (requestQueue != null) {
            requestQueue.cancelAll(url);
        }
    }

    /**
     * 销毁RequestQueue 请求队列
     */
    public static void onDestroy() {
        // Stops the queue and forgets it, so both cancel methods do nothing until init runs again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        if (PARAMS_DEFAULT != null) {
            PARAMS_DEFAULT.clear();
            PARAMS_DEFAULT = null;
        }
        context = null;
    }
}
