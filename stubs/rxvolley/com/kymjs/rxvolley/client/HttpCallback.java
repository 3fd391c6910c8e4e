/*
 * Stand-in for com.kymjs.rxvolley.client.HttpCallback of the RxVolley HTTP library: the answer of
 * one request. onSuccessInAsync gets the raw body on the worker thread; onSuccess and onFailure run
 * on the main thread. errorNo is the HTTP status, or -1 for an I/O error.
 */
package com.kymjs.rxvolley.client;

public class HttpCallback {

    public void onSuccessInAsync(byte[] t) {
    }

    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }
}
