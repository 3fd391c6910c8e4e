/*
 * Runs the OAuth login chain on top of RequestUtil. A code is exchanged for tokens, the tokens
 * fetch the user profile, and an access token expired with error 1006 triggers a refresh that
 * repeats the profile fetch with the new tokens. Each step's callback starts the next step. The
 * outcome reaches the AccountOauthListener either as a Record to cache plus a LeUserInfo, or as an
 * error code. The code is -1 for no network, -2 for a missing, unexpected or unparsable response,
 * or otherwise the server's error_code.
 */
package com.le.accountoauth.utils;

import android.app.Activity;
import android.util.Log;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.request.HttpsRequest;
import com.le.accountoauth.request.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountOauthUtil {

	/**
	 * Entry point once a login returns a code; onAccountOauthStart fires before the request, and
	 * listener must be non-null because it is called here without checks.
	 */
	public static  void getAccessToken(final Activity activity,
			String code, final AccountOauthListener listener) {
		HttpsRequest.RequestCallbackForHttps callback = new HttpsRequest.RequestCallbackForHttps() {
			@Override
			public void onFinishRequest(int respondCode,
					JSONObject mResponse) {
				try {
					// Only a status of 1 continues; a non-numeric status counts as 0 and a missing
					// one throws, and both end as -2.
					if (mResponse!=null && RequestUtil.safeInteger(mResponse.getString("status"))==1) {
						JSONObject result = mResponse.getJSONObject("result");
						// letv_uid, access_token and refresh_token from result go straight into
						// the profile request.
						getUserBasicInfo(activity, result.getString("letv_uid"), 
								result.getString("access_token"),  result.getString("refresh_token"), listener);	}else{
								listener.onAccountOauthFailure(-2);
					}
				} catch (JSONException e) {
					listener.onAccountOauthFailure(-2);
				}
			}

		};
		listener.onAccountOauthStart();
		// false means no network and is reported as -1; otherwise the result arrives later through
		// callback.
		if(!RequestUtil.getAccessTokenFromServer(callback, activity.getApplicationContext(), LeAccountOauthSDK.getInstance().getAppId(), LeAccountOauthSDK.getInstance().getAppSecret(), code, "https://sso.oauth.example/oauth_default.html")){
			listener.onAccountOauthFailure(-1);
		}
	}

	/**
	 * Fetches the profile for uid with accessToken; refresh_token is carried along so a 1006 error
	 * can start a refresh.
	 */
	public static void getUserBasicInfo(final Activity activity,
			final String uid, final String accessToken, final String refresh_token,
			final AccountOauthListener listener) {
		Log.d("getUserBasicInfo", "====ENTER  getUserBasicInfo" + uid);
		HttpsRequest.RequestCallbackForHttps callback = new HttpsRequest.RequestCallbackForHttps() {
			@Override
			public void onFinishRequest(int respondCode,
					JSONObject mResponse) {
				try {
					if(mResponse!=null){
						// optInt gives 0 for a missing status, which takes the status 0 branch
						// with error_code read the same way.
						int status = mResponse.optInt("status");
						if (status == 1) {
							JSONObject result = mResponse.optJSONObject("result");
							// This local uid hides the parameter, so the record gets the server's
							// letv_uid; the 1006 branch still uses the parameter.
							String uid = result.optString("letv_uid");
							String nikeName = result.optString("nickname");
							String avatarUrl_300 = result.optString("file_300*300");
							String avatarUrl_200 = result.optString("file_200*200");
							String avatarUrl_70 = result.optString("file_70*70");
							String avatarUrl_50 = result.optString("file_50*50");
							//创建一个uid和accesstoken的实体类
							Record record = new Record();
							record.uid = uid;
							record.accessToken = accessToken;
							record.refreshToken = refresh_token;
							record.nikeName = nikeName;
							// loginTime is what AccountManagerUtil sorts by, newest first.
							record.loginTime = System.currentTimeMillis();
							record.avatarUrl = result.getString("file_200*200");
							if (listener != null) {
								// The record is delivered before the user info, so a listener can
								// cache it before finishing.
								listener.onAccountOauthRecord(record);
								listener.onAccountOauthFinished(LeUserInfo.build(
										nikeName, uid, accessToken,
										avatarUrl_300, avatarUrl_200,avatarUrl_70,
										avatarUrl_50));
							}
						} else if (status == 0) {
							int errorCode = mResponse.optInt("error_code");
							// access token expired: try the refresh token
							if (errorCode == 1006) {
								refreshAccessToken(activity, refresh_token, uid, listener);
							} else {
								if (listener != null) {
									listener.onAccountOauthFailure(errorCode);
								}
							}
						} else {
							if (listener != null) {
								listener.onAccountOauthFailure(-2);
							}
						}
					}else{
						if(listener !=null){
							listener.onAccountOauthFailure(-2);
						}
					}
				
				} catch (JSONException e) {
					if (listener != null) {
						listener.onAccountOauthFailure(-2);
					}
				}
			}
		};
		// Unlike getAccessToken, a null listener is tolerated here, and -1 is reported only when
		// one exists.
		if(!RequestUtil.getUserBasicInfoFromServer(callback, 
				activity.getApplicationContext(),  LeAccountOauthSDK.getInstance().getAppId(), 
				uid, accessToken)&&listener != null){
			listener.onAccountOauthFailure(-1);
		}
	}

	/**
	 * Trades refreshToken for new tokens and, on success, reruns getUserBasicInfo for the same uid
	 * with them.
	 */
	private static void refreshAccessToken(final Activity activity,
            String refreshToken, final String uid, final AccountOauthListener listener) {
        HttpsRequest.RequestCallbackForHttps callback = new HttpsRequest.RequestCallbackForHttps() {
            @Override
            public void onFinishRequest(int respondCode, JSONObject mResponse) {
                try {
                    if (mResponse != null) {
                        int status = mResponse.optInt("status");
                        if (status == 1) {
                            // The new access and refresh tokens replace the old ones; optString
                            // gives an empty string for a missing key.
                            getUserBasicInfo(activity, uid, mResponse.getJSONObject("result").optString("access_token"), mResponse.getJSONObject("result").optString("refresh_token"), listener);
                        } else if(status == 0){
                            int errorCode = mResponse.optInt("error_code");
                            // On 1006 the cached account for uid is removed before the failure is
                            // reported; other codes are reported without touching the cache.
                            if(errorCode == 1006){
                                AccountManagerUtil.getInstance().removeAccount(
                                        activity.getApplicationContext(),
                                        Record.build(uid));
                                if(listener!=null){
                                    listener.onAccountOauthFailure(errorCode);
                                }
                            }
                            else{
                                if(listener!=null){
                                    listener.onAccountOauthFailure(errorCode);
                                }
                            }
                        } else{
                            if (listener != null) {
                                listener.onAccountOauthFailure(-2);
								}
							}
                    }else{
                        if (listener != null) {
                            listener.onAccountOauthFailure(-2);
							}
						}
						
				}catch(JSONException e){
					if (listener != null) {
						listener.onAccountOauthFailure(-2);
                    }
                }
            }
        };
        if(!RequestUtil.refreshAccessToken(callback,activity.getApplicationContext(), LeAccountOauthSDK.getInstance().getAppId(), uid,refreshToken) && listener!=null){
			listener.onAccountOauthFailure(-1);
        }
    }

     /**
      * Callbacks for one login attempt: start before the request, then either record followed by
      * finished, or failure with a code.
      */
     public interface AccountOauthListener{
     	/**
     	 * onAccountOauthStart表示网络请求刚开始，此时可以更新UI显示登录状态。
     	 */
		void onAccountOauthStart();
		
		void onAccountOauthFinished(LeUserInfo leUserInfo);
		
		void onAccountOauthFailure(int errorCode);
		
		void onAccountOauthRecord(Record record);
	}
    

}
