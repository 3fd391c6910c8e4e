/*
 * Stand-in for com.kymjs.rxvolley.client.RequestConfig of the RxVolley HTTP library: the URL and
 * retry policy of a FileRequest.
 */
package com.kymjs.rxvolley.client;

import com.kymjs.rxvolley.http.DefaultRetryPolicy;

public class RequestConfig {
    public String mUrl;
    public DefaultRetryPolicy mRetryPolicy;
}
