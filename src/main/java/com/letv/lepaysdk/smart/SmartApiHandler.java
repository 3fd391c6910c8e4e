/*
 * Turns message codes sent from the request worker into SmartApiListener callbacks on the looper
 * of the thread that created this handler. It acts only on the first message it receives; later
 * ones return at once. Success passes msg.obj to onSuccess, and every failure code reaches
 * onServerFailure(null). Every handled message, including an unknown code, ends with onRequestEnd.
 */
package com.letv.lepaysdk.smart;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

/**
 * 处理网络相关接口类
 */

public class SmartApiHandler extends Handler {

    /**
     * 成功
     */
    public static final int MSG_SUCCESS = 0;
    /**
     * 网络失败
     */
    public static final int MSG_NETWORK_FAILURE = 1;
    /**
     * 服务器失败
     */
    public static final int MSG_SERVER_FAILURE = 2;
    /**
     * 没网络
     */
    public static final int MSG_NO_CONNECTION = 3;

    /**
     * 是否是静默请求
     */
    private boolean isSilentRequest = false;
    SmartApiListener listener;

    /**
     * Makes the handler one-shot: it is set before the switch, so even an unknown code consumes
     * it.
     */
    private boolean isConsumed = false;

    public SmartApiHandler(SmartApiListener listener, boolean isSilentRequest) {
        this.isSilentRequest = isSilentRequest;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {

        if (isConsumed) {
            return;
        }

        isConsumed = true;
        switch (msg.what) {
            case MSG_SUCCESS:
                // 回调onSuccess
                listener.onSuccess(msg.obj);
                break;

            // Network errors are reported through onServerFailure(null), so the listener cannot
            // tell them from other failures by the argument.
            case MSG_NETWORK_FAILURE:
                listener.onServerFailure(null);
                break;

            case MSG_SERVER_FAILURE:
                // 回调onServerFailure
                if (msg.obj == null) {
                    listener.onServerFailure(null);
                    break;
                }
                // For a non-silent request with a JSONBase in obj, onServerFailure is called first
                // with that object; if it returns true, handleServerFailure runs, and
                // onServerFailure(null) follows in either case, so the listener sees two calls.
                if (!isSilentRequest && msg.obj != null
                        && listener.onServerFailure((JSONBase) msg.obj)) {
                    handleServerFailure((JSONBase) msg.obj);
                }
                listener.onServerFailure(null);
                break;

            case MSG_NO_CONNECTION:
                // 回调onServerFailure
                listener.onServerFailure(null);
                break;

            // Unknown codes skip all failure callbacks but still reach onRequestEnd.
            default:
                break;
        }
        // 回调onRequestEnd
        listener.onRequestEnd();

        super.handleMessage(msg);
    }


    private void handleServerFailure(JSONBase jsonBase) {

        TextUtils.isEmpty(jsonBase.getDesc());
    }
}
