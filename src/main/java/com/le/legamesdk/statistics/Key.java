/*
 * String keys for statistics parameters; STATUS holds the same value as StatKey.STATUS.
 */
package com.le.legamesdk.statistics;

public class Key {
	public static final String STATUS = "sdk_status";
	public static final String APPID = "sdk_appid";
	public static final String PAY_PRICE = "sdk_pay_price";
}
