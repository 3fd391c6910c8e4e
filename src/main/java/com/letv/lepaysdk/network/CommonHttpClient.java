/*
 * Performs one blocking HTTP request and returns the whole body decoded in the given charset, so
 * it must run off the main thread. Both public calls go through request: commonGet may add headers
 * and timeouts, while commonPost sends a form body with the default timeouts. request checks for a
 * network first, opens the connection through NetworkUtils and turns any status but 200 into
 * HttpStatusException. The connection is disconnected on every path.
 */
package com.letv.lepaysdk.network;

import android.content.Context;

import com.letv.lepaysdk.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * The HTTP client of NetworkManager: GET and form POST over NetworkUtils' connection; any status
 * but 200 is an HttpStatusException.
 */
public class CommonHttpClient {

    /**
     * Default for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 10000;

    public static class HttpStatusException extends Exception {
        /**
         * The status the server answered with, such as 404, for callers that branch on it.
         */
        private final int statusCode;

        public HttpStatusException(int statusCode) {
            super("HTTP status " + statusCode);
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    /** No network is active; not an IOException, so callers tell it apart. */
    public static class NoNetworkException extends Exception {
    }

    public static CommonHttpClient createInstance() {
        return new CommonHttpClient();
    }

    /**
     * headers and the two timeouts (ms) may be null: no extra headers, 10 s each.
     */
    public String commonGet(Context context, String url, String charset, Map<String, String> headers,
            Integer connectTimeout, Integer readTimeout)
            throws HttpStatusException, NoNetworkException, IOException {
        return request(context, url, null, charset, headers, connectTimeout, readTimeout);
    }

    public String commonPost(Context context, String url, String body, String charset)
            throws HttpStatusException, NoNetworkException, IOException {
        return request(context, url, body, charset, null, null, null);
    }

    private String request(Context context, String url, String body, String charset,
            Map<String, String> headers, Integer connectTimeout, Integer readTimeout)
            throws HttpStatusException, NoNetworkException, IOException {
        // Checked before opening, so an offline device fails at once with NoNetworkException
        // instead of waiting for a timeout.
        if (!NetworkUtils.isNetworkAvaialble(context)) {
            throw new NoNetworkException();
        }
        HttpURLConnection conn = NetworkUtils.openHttpURLConnection(context, url);
        try {
            conn.setConnectTimeout(connectTimeout == null ? TIMEOUT : connectTimeout);
            conn.setReadTimeout(readTimeout == null ? TIMEOUT : readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A non-null body makes the request a POST; an empty body still posts, with no bytes.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // charset names both the declared encoding and the one used for the body bytes
                // below, so the two agree.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(charset));
                out.close();
            }
            // getResponseCode sends the request if it has not been sent, and waits for the status
            // line.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at the end of the stream and otherwise at least one byte for
            // this non-empty buffer, so the loop stops only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Decodes after all bytes are collected, so a multibyte character split across two
            // reads stays whole.
            return new String(bytes.toByteArray(), charset);
        } finally {
            // Also runs when HttpStatusException or an IOException is thrown.
            conn.disconnect();
        }
    }
}
