/*
 * Runs one request per task. doInBackground builds the URL from getParams off the main thread,
 * writes postParams as the body only for POST, then reads the reply from the input or error stream
 * by status and parses it as JSON. respondCode is set on the worker thread and read in
 * onPostExecute, which passes it and the parsed object to the callback on the main thread. An
 * AsyncTask can be executed only once, so every request needs a new HttpsRequest.
 */
package com.le.accountoauth.request;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request to the sign-in server: GET with the params in the query, or POST with them as a
 * form body. The JSON reply goes to the callback on the main thread, null when the request or
 * the parsing fails.
 */
public class HttpsRequest extends AsyncTask<Void, Void, JSONObject> {

    /**
     * The same 10 s applies to connecting and to each read.
     */
    private static final int TIMEOUT = 10 * 1000;

    private final RequestCallbackForHttps callback;
    private final String url;
    private final Map<String, Object> getParams;
    private final Map<String, Object> postParams;
    private final String method;
    /**
     * Stays -1 when no status line was read. The callback then gets -1 with a null object.
     */
    private int respondCode = -1;

    public HttpsRequest(RequestCallbackForHttps callback, String url, Map<String, Object> getParams,
                        Map<String, Object> postParams, String method) {
        this.callback = callback;
        this.url = url;
        this.getParams = getParams;
        this.postParams = postParams;
        this.method = method;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            String query = encode(getParams);
            // An empty query leaves the url as given, with no trailing "?".
            connection = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Only POST sends a body; postParams are ignored for any other method.
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                // The body must be written before getResponseCode, which is the call that sends
                // the request.
                out.write(encode(postParams).getBytes("UTF-8"));
                out.close();
            }
            respondCode = connection.getResponseCode();
            // Codes from 400 up are read from the error stream so the server's JSON error body is
            // still parsed. A null stream leaves the body empty.
            InputStream in = respondCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // An empty or non-JSON body throws and gives null, while respondCode keeps its value.
            // For example, a 500 with an HTML page reaches the callback as (500, null).
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // The connection is released whatever the outcome, including after an exception.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // Without a callback the request runs and its reply is dropped.
        if (callback != null) {
            callback.onFinishRequest(respondCode, response);
        }
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and joined with "&" in the map's iteration order.
     * For example, {a=1, b="x y"} becomes "a=1&b=x+y". A null map gives "", and a null value
     * becomes the text "null".
     */
    private static String encode(Map<String, Object> params) throws Exception {
        StringBuilder s = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                s.append(s.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        }
        return s.toString();
    }

    public interface RequestCallbackForHttps {
        void onFinishRequest(int respondCode, JSONObject mResponse);
    }
}
