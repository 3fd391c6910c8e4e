/*
 * Lists the ways a login can happen: Le account, web page, SMS quick login or cached data.
 */
package com.le.accountoauth.statistical;

public enum LoginType {

   /**
    * 使用Le乐账号登录
    */
   EUI_LOGIN,

   /**
    *使用网页url登录其他第三方账号
    */
   WEB_LOGIN,

   /**
    *快捷短信登录
    */
   FAST_LOGIN,

   /**
    * 使用缓存数据登录
    */
   CACHE_LOGIN
}
