/*
 * Serializable display settings: whether to show a timer and a payment-success screen, which is
 * shown by default.
 */
package com.letv.lepaysdk;

import java.io.Serializable;

public class LePayConfig implements Serializable {
	public LePayConfig(){
		hasShowTimer = false;
		//配置是否显示支付成功界面，默认显示，如果需要隐藏，设置为false
		hasShowPaySuccess = true; 
	}
	/** 是否显示计时 */
	public boolean hasShowTimer;
	
	/** 支付成功后是否显示提示界面 true为显示*/
	public boolean hasShowPaySuccess;
	
}
