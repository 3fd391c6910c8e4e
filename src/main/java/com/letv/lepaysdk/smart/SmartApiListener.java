/*
 * Callbacks for one server request, delivered by SmartApiHandler.
 */
package com.letv.lepaysdk.smart;

/**
 * 自动商城api监听器
 */

public interface SmartApiListener {

    void onSuccess(Object object);

    boolean onServerFailure(JSONBase jsonBase);

    void onRequestEnd();
}
