/*
 * Parameter key constants attached to statistics events: status, user, price and bill number with
 * an sdk_ prefix, plus unprefixed keys for the login type and the notice details.
 */
package com.le.legamesdk.statistics;

public class StatKey {
	public static final String STATUS = "sdk_status";
	public static final String USER = "sdk_user";
	public static final String PRICE = "sdk_price";
	public static final String BILLNO = "sdk_billno";

	public static final String LOGIN_TYPE = "login_type";

	public static final String NOTICE_TITLE = "notice_title";
	public static final String NOTICE_URL_NAME = "notice_url_name";
	public static final String NOTICE_TYPE = "notice_type";
	public static final String NOTICE_ID = "notice_id";
	public static final String NOTICE_OPEN_TYPE = "notice_open_type";
}
