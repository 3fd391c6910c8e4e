/*
 * Holds the counts the server reports for new coupons and new messages, together with a timestamp
 * string. The nested Request is a GET to UrlSet.URL_MESSAGE_NEW that sends seven values given by
 * the caller as parameters. It decodes the reply as a LeResponse holding one MessageNewModel.
 */
package com.le.legamesdk.datamodel;

import com.google.gson.reflect.TypeToken;
import com.le.legamesdk.network.UrlSet;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeRequestBase;
import com.le.lehttp.LeResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MessageNewModel implements Serializable {

	/**
	 * These counts are plain ints, so a count missing from the reply stays 0 after Gson decodes
	 * it.
	 */
	int coupon;
	int message;
	/**
	 * Kept as the string the server sent; no parsing is done here.
	 */
	String timeStamp;

	public int getCoupon() {
		return coupon;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public int getMessage() {
		return message;
	}

	public void setMessage(int message) {
		this.message = message;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public static class Request extends LeRequestBase{
		
		private String userid;
		private String appid;
		private String timeStamp;
		private String sdkvn;
		private String channelId;
		private String mac;
		private String imei;
		
		public Request(String userid, String appid, String timeStamp, String sdkvn,String channelId,String mac,String imei){
			this.userid = userid;
			this.appid = appid;
			this.timeStamp = timeStamp;
			this.sdkvn = sdkvn;
			this.channelId = channelId;
			this.mac = mac;
			this.imei = imei;
		}
		
		public static Request build(final String userid, final String appid, final String timeStamp,
				final String sdkvn,final String channelId,final String mac,final String imei){
			return new Request(userid,appid,timeStamp,sdkvn, channelId, mac, imei);
		}
		
		@Override
		public Map<String, String> getParams() {
			Map<String, String> paramsMap = new HashMap<String, String> ();
			// The user id goes out under the key "letvUserId", and the other keys are camel-cased
			// forms of the field names. Any null argument is put in as a null value.
			paramsMap.put("letvUserId", userid);
			paramsMap.put("appId", appid);
			paramsMap.put("timeStamp", timeStamp);
			paramsMap.put("sdkvn", sdkvn);
			paramsMap.put("channelId", channelId);
			paramsMap.put("mac", mac);
			paramsMap.put("imei", imei);

			return paramsMap;
		}

		@Override
		public LeHttp.RequestMethod getRequestMethod() {
			// Uses GET, unlike the POST used by the pay-user and bank card requests.
			return LeHttp.RequestMethod.GET;
		}

		@Override
		public LeHttp.RequestParamsMethod getRequestParamsMethod() {
			return LeHttp.RequestParamsMethod.FORM;
		}

		@Override
		public Class getRequestClass() {
			return MessageNewModel.class;
		}

		@Override
		public String getUrl() {
			// Read from UrlSet on each call, so the host follows UrlSet.setBuildConfigDebug.
			return UrlSet.URL_MESSAGE_NEW;
		}
		
		@Override
		public boolean getNeedCache() {
			return false;
		}

		@Override
		public TypeToken getTypeToken() {
			return new TypeToken<LeResponse<MessageNewModel>>(){};
		}
		
		
	}

}
