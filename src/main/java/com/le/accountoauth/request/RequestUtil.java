/*
 * Builds the SSO server requests for the OAuth and quick-login flows. Each request method first
 * checks connectivity, then fills a parameter map, logs the full URL and starts an HttpsRequest
 * with the caller's callback. The method reports only whether the request was started; the
 * server's answer reaches the callback later. Callers must therefore report a no-network failure
 * themselves when they get false. POST calls pass the map in the fourth constructor slot and GET
 * calls in the third. Parameters are added only when the key input is non-empty, so an empty code
 * or client id sends an empty map.
 */
package com.le.accountoauth.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.utils.PhoneInfo;

import java.util.HashMap;

public class RequestUtil {

	private static final String TAG = "LeAccountOauthSDK";
	/**
	 * Base address; each request appends its path to it, e.g. SERVER_URL +
	 * "/oauthopen/accesstoken".
	 */
	private static final String SERVER_URL = "https://sso.oauth.example";
	
	/**
	 * Falls back to 0 when parsing fails, including null input: "1" gives 1, "abc" gives 0, so a
	 * real 0 and a bad value look the same to callers.
	 */
	public static int safeInteger(String intValue){
		int value=0;
		try{
			value=Integer.parseInt(intValue);
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Returns true only when there is an active network and it reports itself available; with no
	 * active network (null) it returns false.
	 */
	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return network.isAvailable();
		}
		return false;
	}
	/**
	 * Every request method below uses this for its connectivity check before building parameters.
	 */
	public static boolean checkNetwork(Context ctx) {
		return isNetworkConnected(ctx);
	}
	
	/**
	 * Exchanges an authorization code for tokens with a POST; when offline nothing is sent and
	 * false is returned.
	 */
	public static boolean getAccessTokenFromServer(HttpsRequest.RequestCallbackForHttps mcallback,
			Context ctx, String client_id, String client_secret, String code, String redirect_uri) {
		boolean isConnected = checkNetwork(ctx);
		if(isConnected){
			String path = "/oauthopen/accesstoken";
			HashMap<String,Object> params = new HashMap<String,Object>();
			// With an empty code no credentials go into the map, yet the POST is still sent, with
			// no parameters.
			if(!TextUtils.isEmpty(code)){
				params.put("client_id", client_id);
				params.put("client_secret", client_secret);
				params.put("code", code);
				params.put("redirect_uri", redirect_uri);
			}
			Log.d(TAG, "getAccessTokenFromServer:"+SERVER_URL + path);
			HttpsRequest request = new HttpsRequest(mcallback,SERVER_URL+path,null,params,"POST");
			// Starts the request; its outcome reaches mcallback, not this method's return value.
			request.execute((Void)null);
		}
		return isConnected;
	}
	
	/**
	 * Same lookup as getUserBasicInfoFromServer, but returns the started HttpsRequest as a handle,
	 * or null when offline.
	 */
	public static HttpsRequest getUserBasicInfoRequestFromServer(HttpsRequest.RequestCallbackForHttps mcallback,
			Context ctx, String client_id, String uid, String accessToken) {
		boolean isConnected = checkNetwork(ctx);
		if (isConnected) {
			// The app scope picks the endpoint: "user_higher_show" selects /oauthopen/usertop, any
			// other scope /oauthopen/userbasic; getAppScope must not be null since equals is
			// called on it.
			String action = LeAccountOauthSDK.getInstance().getAppScope().equals("user_higher_show")? "usertop" : "userbasic";
			String path = "/oauthopen/" + action;
			HashMap<String,Object> params = new HashMap<String,Object>();
			if(!TextUtils.isEmpty(client_id)){
				params.put("client_id", client_id);
				params.put("uid", uid);
				params.put("access_token", accessToken);
			}
			Log.d(TAG, "getUserBasicInfoFromServer:"+SERVER_URL + path);
			HttpsRequest request = new HttpsRequest(mcallback,SERVER_URL+path,params,null,"GET");
			request.execute((Void)null);
			return request;
		}
		return null;
	}
	
	/**
	 * Boolean form of the profile lookup; client_id, uid and access_token go in the GET parameter
	 * slot.
	 */
	public static boolean getUserBasicInfoFromServer(HttpsRequest.RequestCallbackForHttps mcallback,
			Context ctx, String client_id, String uid, String accessToken) {
		boolean isConnected = checkNetwork(ctx);
		if(isConnected){
			String action = LeAccountOauthSDK.getInstance().getAppScope().equals("user_higher_show")? "usertop" : "userbasic";
			String path = "/oauthopen/" + action;
			HashMap<String,Object> params = new HashMap<String,Object>();
			if(!TextUtils.isEmpty(client_id)){
				params.put("client_id", client_id);
				params.put("uid", uid);
				params.put("access_token", accessToken);
			}
			Log.d(TAG, "getUserBasicInfoFromServer:"+SERVER_URL + path);
			HttpsRequest request = new HttpsRequest(mcallback,SERVER_URL+path,params,null,"GET");
			request.execute((Void)null);
		}
		return isConnected;
	}
	
	/**
	 * Requests new tokens with the stored refresh token; the redirect_uri sent is the same one
	 * used by the authorize URL and the code exchange.
	 */
	public static boolean refreshAccessToken(HttpsRequest.RequestCallbackForHttps mcallback,
			Context ctx, String client_id, String uid, String refreshToken) {
		boolean isConnected = checkNetwork(ctx);
		if(isConnected){
			String path = "/oauthopen/refreshtoken";
			HashMap<String,Object> params = new HashMap<String,Object>();
			if(!TextUtils.isEmpty(client_id)){
				params.put("client_id", client_id);
				params.put("uid", uid);
				params.put("refreshtoken", refreshToken);
				params.put("redirect_uri", "https://sso.oauth.example/oauth_default.html");				
			}
			Log.d(TAG,"updateAceessToken:"+SERVER_URL + path);
			HttpsRequest request = new HttpsRequest(mcallback,SERVER_URL+path,null,params,"POST");
			request.execute((Void)null);
		}
		return isConnected;
	}
	
	/**
	 * First quick-login step for the phone number in phoneInfo; the reply is parsed by
	 * FastLoginUtil for a key.
	 */
	public static boolean createQuickLogin(Context context, HttpsRequest.RequestCallbackForHttps callback, PhoneInfo phoneInfo){
		boolean isConnected = checkNetwork(context);
		if(isConnected){
			String path = "/oauthapp/createQuickLogin";
			HashMap<String,Object> params = new HashMap<String,Object>();
			// phoneInfo must be non-null; only its client id decides whether any parameters are
			// sent.
			if(!TextUtils.isEmpty(phoneInfo.getClient_id())){
				params.put("mobile", phoneInfo.getMobile());
				params.put("client_id", phoneInfo.getClient_id());
				params.put("client_secret", phoneInfo.getClient_secret());
				params.put("ip", phoneInfo.getIp());
			}
			Log.d(TAG,"createQuickLogin:"+SERVER_URL + path);
			HttpsRequest request = new HttpsRequest(callback, SERVER_URL + path, null, params, "POST");
			request.execute((Void)null);
		}
		return isConnected;
	}
	
	/**
	 * Second quick-login step: sends the key together with the same phone, client and ip fields as
	 * createQuickLogin.
	 */
	public static boolean checkQuickLogin(Context context, HttpsRequest.RequestCallbackForHttps callback, PhoneInfo phoneInfo){
		boolean isConnected = checkNetwork(context);
		if(isConnected){
			String path = "/oauthapp/checkQuickLogin";
			HashMap<String,Object> params = new HashMap<String,Object>();
			if(!TextUtils.isEmpty(phoneInfo.getClient_id())){
				params.put("key", phoneInfo.getKey());
				params.put("mobile", phoneInfo.getMobile());
				params.put("client_id", phoneInfo.getClient_id());
				params.put("client_secret", phoneInfo.getClient_secret());
				params.put("ip", phoneInfo.getIp());
			}
			Log.d(TAG,"checkQuickLogin:"+SERVER_URL + path);
			HttpsRequest request = new HttpsRequest(callback, SERVER_URL + path, null, params, "POST");
			request.execute((Void)null);
		}
		return isConnected;
	}
}
