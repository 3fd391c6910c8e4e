/*
 * Describes one request for LeHttp.post: URL, string params, method, params encoding, cache flag
 * and the TypeToken that LeHttpCallBack uses to parse the reply.
 */
package com.le.lehttp;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public abstract class LeRequestBase {

    public abstract String getUrl();

    public abstract Map<String, String> getParams();

    public abstract LeHttp.RequestMethod getRequestMethod();

    public abstract LeHttp.RequestParamsMethod getRequestParamsMethod();

    public abstract boolean getNeedCache();

    public abstract Class getRequestClass();

    public abstract TypeToken getTypeToken();
}
