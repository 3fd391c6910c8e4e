/*
 * Stand-in for com.kymjs.rxvolley.http.DefaultRetryPolicy of the RxVolley HTTP library: the
 * timeout of the first try, how many times an I/O error is retried, and the factor that scales the
 * timeout for each retry.
 */
package com.kymjs.rxvolley.http;

public class DefaultRetryPolicy {
    final int initialTimeoutMs;
    final int maxNumRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
