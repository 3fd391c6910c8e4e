/*
 * Event name constants for statistics reporting, covering SDK start, end, login and pay, the
 * auto-update prompt actions and notice link clicks.
 */
package com.le.legamesdk.statistics;

public class StatEvent {
	public static final String START = "sdk_start";
	public static final String END = "sdk_end";
	public static final String LOGIN = "sdk_login";
	public static final String PAY = "sdk_pay";
	public static final String AUTO_UPDATE_SHOW = "AUTO_UPDATE_SHOW";
	public static final String AUTO_UPDATE_SKIP = "AUTO_UPDATE_SKIP";
	public static final String AUTO_UPDATE_NOW = "AUTO_UPDATE_NOW";
	public static final String NOTICE_URL_CLICK = "notice_url_click";
}
