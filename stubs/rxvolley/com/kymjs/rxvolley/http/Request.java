/*
 * Stand-in for com.kymjs.rxvolley.http.Request of the RxVolley HTTP library: one HTTP call over
 * HttpURLConnection. GET and DELETE carry the form parameters in the query; POST and PUT send them
 * form-encoded, or the JSON string when the content type is JSON (1). The callback hears
 * onSuccessInAsync on the worker thread, then onSuccess or onFailure on the main thread, and
 * nothing once the request is cancelled.
 */
package com.kymjs.rxvolley.http;

import android.os.Handler;
import android.os.Looper;

import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Request<T> {

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private final int method;
    private final String url;
    private final HttpParams params;
    private final int contentType;
    private final String encoding;
    private final DefaultRetryPolicy retry;
    private final HttpCallback callback;
    private Object tag;
    private volatile boolean canceled;

    public Request(int method, String url, HttpParams params, int contentType, String encoding,
                   DefaultRetryPolicy retry, HttpCallback callback) {
        this.method = method;
        this.url = url;
        this.params = params != null ? params : new HttpParams();
        this.contentType = contentType;
        this.encoding = encoding;
        this.retry = retry;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public Request<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Runs on a worker thread: sends, retries I/O errors as the policy says, posts the answer. */
    void perform() {
        int timeout = retry.initialTimeoutMs;
        for (int attempt = 0; !canceled; attempt++) {
            try {
                HttpURLConnection c = open(timeout);
                int status = c.getResponseCode();
                final boolean ok = status / 100 == 2;
                InputStream in = ok ? c.getInputStream() : c.getErrorStream();
                byte[] body = in == null ? new byte[0] : ok ? read(in, c.getContentLengthLong()) : drain(in);
                String text = ok || body.length > 0 ? new String(body, encoding) : c.getResponseMessage();
                c.disconnect();
                if (ok && !canceled && callback != null) {
                    callback.onSuccessInAsync(body);
                }
                deliver(ok, status, text);
                return;
            } catch (IOException e) {
                if (attempt >= retry.maxNumRetries) {
                    deliver(false, -1, String.valueOf(e));
                    return;
                }
                timeout = (int) (timeout * retry.backoffMultiplier);
            }
        }
    }

    private HttpURLConnection open(int timeout) throws IOException {
        String form = params.getUrlParams(encoding);
        boolean inQuery = method == 0 || method == 3;
        String target = inQuery && form.length() > 0 ? url + (url.contains("?") ? "&" : "?") + form : url;
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setRequestMethod(METHODS[method]);
        for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
            c.setRequestProperty(header.getKey(), header.getValue());
        }
        if (!inQuery) {
            boolean json = contentType == 1 && params.getJsonParams() != null;
            byte[] out = (json ? params.getJsonParams() : form).getBytes(encoding);
            c.setRequestProperty("Content-Type", (json ? "application/json" : "application/x-www-form-urlencoded")
                    + "; charset=" + encoding);
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(out.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(out);
            }
        }
        return c;
    }

    /** Reads a successful body; total is its length, or -1 when unknown. */
    protected byte[] read(InputStream in, long total) throws IOException {
        return drain(in);
    }

    private static byte[] drain(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void deliver(final boolean ok, final int code, final String text) {
        if (callback == null) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure(code, text);
                }
            }
        });
    }

    /** Runs the task on the main thread unless the request has been cancelled by then. */
    protected void onMain(final Runnable task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    task.run();
                }
            }
        });
    }
}
