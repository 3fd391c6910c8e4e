/*
 * Stand-in for com.kymjs.rxvolley.client.ProgressListener of the RxVolley HTTP library: download
 * progress, on the main thread. totalSize is -1 when the server does not say.
 */
package com.kymjs.rxvolley.client;

public interface ProgressListener {
    void onProgress(long transferredBytes, long totalSize);
}
