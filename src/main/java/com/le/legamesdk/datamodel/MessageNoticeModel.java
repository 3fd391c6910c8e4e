/*
 * Holds a list of DetailDataModel entries returned by the server; its nested Request describes the
 * GET that fetches them. Unlike the other requests in this package, the endpoint is not read from
 * UrlSet but passed to the constructor along with nine values sent as parameters. The build method
 * and the constructor take the same ten strings in the same order, with url last.
 */
package com.le.legamesdk.datamodel;

import com.google.gson.reflect.TypeToken;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeRequestBase;
import com.le.lehttp.LeResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：想用户发出请求,请求用户是否接收消息 
 */
public class MessageNoticeModel implements Serializable{

	/**
	 * This list stays null if the reply carries no dataList, so callers should check it before
	 * iterating.
	 */
	private ArrayList<DetailDataModel> dataList;

	public ArrayList<DetailDataModel> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<DetailDataModel> dataList) {
		this.dataList = dataList;
	}
	public static class Request extends LeRequestBase {
		private String packagename;
		private String appid;
		private String versioncode;
		private String leuserid;
		private String sdkvn;
		private String channelid;
		private String mac;
		private String imei;
		private String uuid;
		/**
		 * Endpoint chosen by the caller: getUrl returns it, and getParams leaves it out, so it is
		 * never sent as a parameter.
		 */
		private String url;

		public Request(final String packagename,
				final String appid,
				final String versioncode,
				final String leuserid,
				final String sdkvn,
				final String channelid,
				final String mac,
				final String imei,
				final String uuid,
				final String url){
			this.packagename = packagename;
			this.appid = appid;
			this.versioncode = versioncode;
			this.leuserid = leuserid;
			this.sdkvn = sdkvn;
			this.channelid = channelid;
			this.mac = mac;
			this.imei = imei;
			this.uuid = uuid;
			this.url = url;
		}
	   public static Request build(final String packagename,
			   						final String appid,
			   						final String versioncode,
			   						final String leuserid,
			   						final String sdkvn,
			   						final String channelid,
			   						final String mac,
			   						final String imei,
			   						final String uuid,
			   						final String url){
		   return new Request(packagename, appid, versioncode,leuserid, sdkvn, channelid, mac, imei, uuid, url);
	   }

		@Override
		public Map<String, String> getParams() {
			Map<String, String> paramsMap = new HashMap<String, String>();
			// Only "appId", "leUserId" and "channelId" are camel-cased; the other keys keep the
			// field's lower case. There are nine entries, one per field except url.
			paramsMap.put("appId", appid);
			paramsMap.put("packagename", packagename);
			paramsMap.put("versioncode", versioncode);
			paramsMap.put("leUserId", leuserid);
			paramsMap.put("sdkvn", sdkvn);
			paramsMap.put("channelId", channelid);
			paramsMap.put("mac", mac);
			paramsMap.put("imei", imei);
			paramsMap.put("uuid", uuid);
			return paramsMap;
		}

		@Override
		public LeHttp.RequestMethod getRequestMethod() {
			return LeHttp.RequestMethod.GET;
		}

		@Override
		public LeHttp.RequestParamsMethod getRequestParamsMethod() {
			return LeHttp.RequestParamsMethod.FORM;
		}

		@Override
		public Class getRequestClass() {
			return MessageNoticeModel.class;
		}

		@Override
		public String getUrl() {
			// Returned exactly as given, so the host is whatever the caller passed; a later
			// UrlSet.setBuildConfigDebug call does not change a request that has already been
			// built.
			return url;
		}

		@Override
		public boolean getNeedCache() {
			return false;
		}

		@Override
		public TypeToken getTypeToken() {
			return new TypeToken<LeResponse<MessageNoticeModel>>() {
			};
		}
	}
}
