/*
 * Holds the OAuth scope strings that a caller passes when requesting authorization for basic,
 * higher or silent user access.
 */
package com.le.accountoauth.utils;

public class Scope {
    /**
     * 当要修改授权页面上的用户信息时可以使用
     */
    public static final String USER_BASIC_SHOW = "user_basic_show";

    /**
     * 当要获取用户手机号、邮箱、电话时使用
     */
    public static final String USER_HIGHER_SHOW = "user_higher_show";

    /**
     * 当界面没有弹出框或点击按钮时,完成登录授权功能时使用
     */
    public static final String USER_BASIC_SILENT = "user_basic_silent";
}
