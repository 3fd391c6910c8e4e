/*
 * Stand-in for com.kymjs.rxvolley.client.HttpParams of the RxVolley HTTP library: the headers and
 * either form parameters or a JSON body of one request.
 */
package com.kymjs.rxvolley.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> form = new LinkedHashMap<>();
    private String json;

    public void putHeaders(String key, String value) {
        headers.put(key, value);
    }

    public void put(String key, String value) {
        form.put(key, value);
    }

    public void putJsonParams(String json) {
        this.json = json;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getJsonParams() {
        return json;
    }

    /** The form parameters as k=v&k=v, encoded; a null value is sent empty. */
    public String getUrlParams(String encoding) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
                    .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), encoding));
        }
        return sb.toString();
    }
}
