/*
 * Callback contract with one method that is handed a Tencent SDK BaseResp.
 */
package com.letv.lepaysdk.wxpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface WXPayCallback {

	/**
	 * Implementations decide how to handle the response they are given.
	 */
	void wxPayCallback(BaseResp resp);
}
