/*
 * Builds an HTTP POST for a URL, with urlParams appended as a query string and params sent as a
 * form-encoded body, both in the SmartApiUtils charset.
 */
package com.letv.lepaysdk.smart;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

public class BaseApi {

    /**
     * A POST to url: urlParams go in its query, params form-encoded in the body.
     */
    protected static HttpUriRequest getHttpRequestByApi(Context context, String url,
            List<NameValuePair> urlParams, List<NameValuePair> params) {
        // An empty urlParams list leaves the URL as given, with no trailing '?'. For example,
        // [a=1, b="x y"] appends "?a=1&b=x+y", since form encoding turns a space into '+'.
        if (!urlParams.isEmpty()) {
            url += "?" + URLEncodedUtils.format(urlParams, SmartApiUtils.ENCODING);
        }
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(params, SmartApiUtils.ENCODING));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset is rethrown unchecked, so callers need not handle it.
            throw new IllegalStateException(e);
        }
        return post;
    }
}
