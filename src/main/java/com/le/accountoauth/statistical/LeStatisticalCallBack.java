/*
 * Single-method callback that receives an event name, such as those in LeEventAction.
 */
package com.le.accountoauth.statistical;

public interface LeStatisticalCallBack {
	void onEvent(String event);
}
