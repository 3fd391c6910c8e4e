/*
 * Wraps the two quick-login requests so callers get plain callbacks. createQuickLogin yields a
 * key, and checkQuickLogin, which sends the key from PhoneInfo, yields a code. Both handle
 * responses the same way: status 1 is success and status 0 passes on the server's error_code and
 * error text. Any other status or a null response gives -2, a JSON parse error -3, and no network
 * -1.
 */
package com.le.accountoauth.utils;

import android.content.Context;

import com.le.accountoauth.request.HttpsRequest;
import com.le.accountoauth.request.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FastLoginUtil {

	public static void createQuickLogin(Context context, PhoneInfo phoneInfo , CreateQuickLoginCallBack callBack){
		HttpsRequest.RequestCallbackForHttps callback = new HttpsRequest.RequestCallbackForHttps() {
			
			@Override
			public void onFinishRequest(int respondCode, JSONObject mResponse) {
				try {
					if(mResponse != null){
						// A missing status throws JSONException and ends as -3; a non-numeric one
						// counts as 0, so error_code and error are read, defaulting to 0 and an
						// empty string.
						if(RequestUtil.safeInteger(mResponse.getString("status"))==1){
							JSONObject result = mResponse.getJSONObject("result");
							// optString gives an empty key rather than throwing when result lacks
							// it.
							String key = result.optString("key");
							if(callBack != null){
								callBack.onCreateQuickLoginSuccess(key);
							}
						} else if(RequestUtil.safeInteger(mResponse.getString("status"))==0){
							int errorCode = mResponse.optInt("error_code");
							String errorMsg = mResponse.optString("error");
							if(callBack != null){
								callBack.onFailure(errorCode, errorMsg);
							}
						} else {
							if(callBack != null){
								callBack.onFailure(-2, "An unknown error");
							}
						}
					} else {
						if(callBack != null){
							callBack.onFailure(-2, "An unknown error");
						}
					}
				} catch (JSONException e) {
					if(callBack != null){
						callBack.onFailure(-3, "Json Parse Error");
					}
				}
			}
		};
		// RequestUtil returns false only when offline; no reply will come then, so -1 is reported
		// here.
		if(!RequestUtil.createQuickLogin(context, callback, phoneInfo) && callBack != null){
			callBack.onFailure(-1, "The server is unusual, please try again !");
		}
	}
	
	public static void checkQuickLogin(Context context, PhoneInfo phoneInfo, CheckQuickLoginCallBack callBack){
		HttpsRequest.RequestCallbackForHttps callback = new HttpsRequest.RequestCallbackForHttps() {
			
			@Override
			public void onFinishRequest(int respondCode, JSONObject mResponse) {
				try {
					if(mResponse != null){
						if(RequestUtil.safeInteger(mResponse.getString("status"))==1){
							JSONObject result = mResponse.getJSONObject("result");
							// The code is passed on as is, or as an empty string when result has
							// none.
							String code = result.optString("code");
							if(callBack != null){
								callBack.onCheckQuickLogin(code);
							}
						} else if(RequestUtil.safeInteger(mResponse.getString("status"))==0){
							int errorCode = mResponse.optInt("error_code");
							String errorMsg = mResponse.optString("error");
							if(callBack != null){
								callBack.onFailure(errorCode, errorMsg);
							}
						} else {
							if(callBack != null){
								callBack.onFailure(-2, "An unknown error");
							}
						}
					} else {
						if(callBack != null){
							callBack.onFailure(-2, "An unknown error");
						}
					}
				} catch (JSONException e) {
					if(callBack != null){
						callBack.onFailure(-3, "Json Parse Error");
					}
				}
			}
		};
		if(!RequestUtil.checkQuickLogin(context, callback, phoneInfo) && callBack != null){
			callBack.onFailure(-1, "The server is unusual, please try again !");
		}
	}
	
	/**
	 * onCreateQuickLoginSuccess receives result.key from the server; onFailure gets -1, -2, -3 or
	 * the server's error_code with its message.
	 */
	public interface CreateQuickLoginCallBack {
		void onCreateQuickLoginSuccess(String key);
		void onFailure(int errorCode, String errorMsg);
	};
	
	/**
	 * onCheckQuickLogin receives result.code; onFailure uses the same code scheme as the create
	 * step.
	 */
	public interface CheckQuickLoginCallBack {
		void onCheckQuickLogin(String code);
		void onFailure(int errorCode, String errorMsg);
	};
	
}
