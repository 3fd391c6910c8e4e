/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (the wallet SDK under that
 * package is not served by any registry here): only the type that
 * com.letv.lepaysdk.wxpay.WXPayCallback takes.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty, unlike WeChat's BaseResp, which carries errCode, errStr and getType().
 */
public abstract class BaseResp {
}
