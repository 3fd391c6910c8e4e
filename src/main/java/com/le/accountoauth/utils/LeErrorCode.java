package com.le.accountoauth.utils;

import android.util.SparseArray;

/**
 * The text of each login error code: -1 offline, -2 a bad or refused answer, -3 the loading
 * timeout, and the server's error codes.
 */
public class LeErrorCode {

    private static final LeErrorCode instance = new LeErrorCode();
    private final SparseArray<String> messages = new SparseArray<String>();

    private LeErrorCode() {
        messages.put(-1, "网络异常，请检查网络后重试");
        messages.put(-2, "登录失败，服务器返回异常");
        messages.put(-3, "登录超时，请重试");
        messages.put(1006, "登录已过期，请重新登录");
    }

    public static LeErrorCode getInstance() {
        return instance;
    }

    public String getErrorMsg(int code) {
        // An unknown code gets a generic text with the code; 500 gives "登录失败，错误码：500".
        return messages.get(code, "登录失败，错误码：" + code);
    }
}
