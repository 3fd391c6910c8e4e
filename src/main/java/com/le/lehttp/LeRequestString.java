/*
 * Holds fixed values for one request and always parses the reply as LeResponse<String>; build is a
 * static shortcut for the constructor.
 */
package com.le.lehttp;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class LeRequestString extends LeRequestBase {

    private String url;
    /**
     * Raw Map returned as Map<String, String>; LeHttp reads each key and value as a String.
     */
    private Map params;
    private LeHttp.RequestMethod requestMethod;
    private LeHttp.RequestParamsMethod requestParamsMethod;
    /**
     * Passed to shouldCache() by LeHttp.post.
     */
    private boolean needCache;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public LeHttp.RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public LeHttp.RequestParamsMethod getRequestParamsMethod() {
        return requestParamsMethod;
    }

    @Override
    public Class getRequestClass() {
        return String.class;
    }

    @Override
    public boolean getNeedCache() {
        return needCache;
    }

    @Override
    public TypeToken getTypeToken() {
        // A new anonymous subclass on each call keeps the generic type LeResponse<String> at
        // runtime, which Gson needs to fill the response.
        return new TypeToken<LeResponse<String>>() {
        };
    }

    public LeRequestString(String url, Map params, LeHttp.RequestMethod requestMethod, LeHttp.RequestParamsMethod requestParamsMethod, boolean needCache) {
        this.url = url;
        this.params = params;
        this.requestMethod = requestMethod;
        this.requestParamsMethod = requestParamsMethod;
        this.needCache = needCache;
    }

    public static LeRequestString build(String url, Map params, LeHttp.RequestMethod requestMethod, LeHttp.RequestParamsMethod requestParamsMethod, boolean needCache) {
        return new LeRequestString(url, params, requestMethod, requestParamsMethod, needCache);
    }
}
