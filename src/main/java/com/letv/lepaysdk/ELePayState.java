package com.letv.lepaysdk;

/**
 * 支付状态
 * 
 */
public enum ELePayState {
	
	/**
	 * payResult passes the constant name as the status string, so renaming a constant changes what
	 * callers receive.
	 */
	NONE, //没有收到支付结果
			
	OK, //成功

	FAILT, //失败
	
	WAITTING, //待处理

	CANCEL,//取消
	
	NONETWORK,//没有网络
	
    UNDEFINED,//系统错误
	
	PAYED,//已支付成功
	
	COINLOCKUSER,//乐币账户冻结
}
