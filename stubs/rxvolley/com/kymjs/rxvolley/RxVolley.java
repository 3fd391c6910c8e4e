/*
 * Stand-in for com.kymjs.rxvolley.RxVolley of the RxVolley HTTP library, which no registry here
 * serves: only what LeHttp calls. The Builder collects one request and hands it to the one
 * RequestQueue; there is no cache.
 */
package com.kymjs.rxvolley;

import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.http.DefaultRetryPolicy;
import com.kymjs.rxvolley.http.Request;
import com.kymjs.rxvolley.http.RequestQueue;

public class RxVolley {

    private static RequestQueue queue;

    public static synchronized RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = new RequestQueue();
        }
        return queue;
    }

    public static class Builder {
        private int timeout = 5000;
        private int method;
        private int contentType;
        private String url;
        private String encoding = "utf-8";
        private HttpParams params;
        private HttpCallback callback;
        private Object tag;
        private Request<?> request;

        public Builder timeout(int ms) {
            timeout = ms;
            return this;
        }

        public Builder encoding(String encoding) {
            this.encoding = encoding;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** 0 GET, 1 POST, 2 PUT, 3 DELETE. */
        public Builder httpMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder params(HttpParams params) {
            this.params = params;
            return this;
        }

        /** Accepted and ignored: this stand-in keeps no cache. */
        public Builder shouldCache(boolean shouldCache) {
            return this;
        }

        /** 0 FORM, 1 JSON. */
        public Builder contentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder callback(HttpCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** A ready request (such as a FileRequest) that doTask runs as it is. */
        public Builder setRequest(Request<?> request) {
            this.request = request;
            return this;
        }

        public void doTask() {
            Request<?> r = request;
            if (r == null) {
                r = new Request<String>(method, url, params, contentType, encoding,
                        new DefaultRetryPolicy(timeout, 0, 1f), callback);
                r.setTag(tag);
            }
            getRequestQueue().add(r);
        }
    }
}
