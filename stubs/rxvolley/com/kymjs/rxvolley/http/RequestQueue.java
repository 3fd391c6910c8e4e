/*
 * Stand-in for com.kymjs.rxvolley.http.RequestQueue of the RxVolley HTTP library: runs requests on
 * worker threads and cancels them by tag or filter. A request stays cancellable until its answer
 * has been delivered on the main thread.
 */
package com.kymjs.rxvolley.http;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private final Set<Request<?>> current = Collections.synchronizedSet(new HashSet<Request<?>>());
    private ExecutorService workers;

    public synchronized void start() {
        if (workers == null) {
            workers = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "rxvolley");
                t.setDaemon(true);
                return t;
            });
        }
    }

    /** Cancels every request and ends the workers; start() makes new ones. */
    public synchronized void stop() {
        cancelAll(request -> true);
        if (workers != null) {
            workers.shutdown();
            workers = null;
        }
    }

    public synchronized void add(final Request<?> request) {
        start();
        current.add(request);
        workers.execute(() -> {
            request.perform();
            // after the answer, which perform has already posted to the main thread
            new Handler(Looper.getMainLooper()).post(() -> current.remove(request));
        });
    }

    public void cancelAll(RequestFilter filter) {
        List<Request<?>> all;
        synchronized (current) {
            all = new ArrayList<>(current);
        }
        for (Request<?> request : all) {
            if (filter.apply(request)) {
                request.cancel();
            }
        }
    }

    public void cancelAll(final Object tag) {
        cancelAll(request -> tag != null && tag.equals(request.getTag()));
    }
}
