/*
 * Holds the event names reported for quick-login success and failure.
 */
package com.le.accountoauth.statistical;

public interface LeEventAction {

    /**
     * 快捷登录成功
     */
    public static final String FAST_LOGIN = "FAST_LOGIN";

    /**
     * 快捷登录失败
     */
    public static final String FAST_LOGIN_FAILURE = "FAST_LOGIN_FAILURE";

}
