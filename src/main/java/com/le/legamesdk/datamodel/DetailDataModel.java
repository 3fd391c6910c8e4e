/*
 * Holds one message's detail and describes the GET request that fetches it. A caller builds a
 * Request from the user, app, message and device values; its overrides give the parameters,
 * method, URL and parse type, and the reply is typed as LeResponse wrapping a DetailDataModel,
 * whose getters then expose the fields. The model has no setters, so its values arrive only by
 * direct field writes.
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

/**
 * One message or notice: title, content, an optional picture and an optional link with its
 * button name and open type ("inner" for the in-app page, "outer" for the browser).
 */
public class DetailDataModel implements Serializable {

	/**
	 * Fixed version for Java serialization; changing it makes instances serialized under the old
	 * value fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String title;
	private String content;
	private String pic;
	private String urlLink;
	private String buttonName;
	/**
	 * LeLinkUtil compares this with "outer" exactly; any other value, null included, opens the
	 * in-app page.
	 */
	private String openType;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPic() {
		return pic;
	}

	public String getUrlLink() {
		return urlLink;
	}

	public String getButtonName() {
		return buttonName;
	}

	public String getOpenType() {
		return openType;
	}

	/**
	 * GET request for the detail of one of the user's messages.
	 */
	public static class Request extends LeRequestBase {

		private String userid;
		private String appid;
		private String messageId;
		private String sdkvn;
		private String channelId;
		private String mac;
		private String imei;

		public Request(String userid, String appid, String messageId, String sdkvn, String channelId, String mac, String imei) {
			this.userid = userid;
			this.appid = appid;
			this.messageId = messageId;
			this.sdkvn = sdkvn;
			this.channelId = channelId;
			this.mac = mac;
			this.imei = imei;
		}

		/**
		 * Same as the constructor; each argument reaches getParams unchanged, and a null one
		 * becomes a null map value.
		 */
		public static Request build(String userid, String appid, String messageId, String sdkvn, String channelId, String mac, String imei) {
			return new Request(userid, appid, messageId, sdkvn, channelId, mac, imei);
		}

		@Override
		public Map<String, String> getParams() {
			// A new map on each call, so changing it never touches the request; note the renames,
			// such as userid sent as letvUserId.
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("letvUserId", userid);
			paramsMap.put("appId", appid);
			paramsMap.put("messageId", messageId);
			paramsMap.put("sdkvn", sdkvn);
			paramsMap.put("channelId", channelId);
			paramsMap.put("mac", mac);
			paramsMap.put("imei", imei);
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
			return DetailDataModel.class;
		}

		@Override
		public String getUrl() {
			return UrlSet.URL_MESSAGE_DETAIL;
		}

		@Override
		public boolean getNeedCache() {
			return false;
		}

		@Override
		public TypeToken getTypeToken() {
			// The anonymous subclass keeps the full generic type LeResponse<DetailDataModel> at
			// runtime, which erasure would otherwise lose; getRequestClass names only the inner
			// type.
			return new TypeToken<LeResponse<DetailDataModel>>() {
			};
		}
	}
}
