/*
 * Holds one page of inbox rows and the GET request that fetches it. A caller builds a Request with
 * the user, app, page number, page size and device values; the reply is typed as LeResponse
 * wrapping this model. getDataList gives the rows, and getTotalPage and getHasNext let the caller
 * decide whether to ask for the next page.
 */
package com.le.legamesdk.datamodel;

import com.google.gson.reflect.TypeToken;
import com.le.legamesdk.network.UrlSet;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeRequestBase;
import com.le.lehttp.LeResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One page of the user's inbox.
 */
public class MessageListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One inbox row; orderTime is the sending time in epoch milliseconds, as text.
	 */
	public class MessageData {
		private String id;
		private String title;
		private String orderTime;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getOrderTime() {
			return orderTime;
		}
	}

	/**
	 * Null until something writes it, since there is no initializer.
	 */
	private ArrayList<MessageData> dataList;
	private int totalPage;
	/**
	 * 1 when there is a page after this one.
	 */
	private int hasNext;

	public ArrayList<MessageData> getDataList() {
		return dataList;
	}

	/**
	 * 0 until written, like hasNext.
	 */
	public int getTotalPage() {
		return totalPage;
	}

	public int getHasNext() {
		return hasNext;
	}

	/**
	 * GET request for one page of count messages; page counts from 1.
	 */
	public static class Request extends LeRequestBase {

		private String userid;
		private String appid;
		private int page;
		private int count;
		private String sdkvn;
		private String channelId;
		private String mac;
		private String imei;

		public Request(String userid, String appid, int page, int count, String sdkvn, String channelId, String mac, String imei) {
			this.userid = userid;
			this.appid = appid;
			this.page = page;
			this.count = count;
			this.sdkvn = sdkvn;
			this.channelId = channelId;
			this.mac = mac;
			this.imei = imei;
		}

		/**
		 * Same as the constructor; string arguments reach getParams unchanged, null included.
		 */
		public static Request build(String userid, String appid, int page, int count, String sdkvn, String channelId, String mac, String imei) {
			return new Request(userid, appid, page, count, sdkvn, channelId, mac, imei);
		}

		@Override
		public Map<String, String> getParams() {
			// count goes out under the key size, and both numbers as decimal text: page 2 with
			// count 20 send "2" and "20".
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("letvUserId", userid);
			paramsMap.put("appId", appid);
			paramsMap.put("page", String.valueOf(page));
			paramsMap.put("size", String.valueOf(count));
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
			return MessageListModel.class;
		}

		@Override
		public String getUrl() {
			// A fixed endpoint, unlike the bulletin and transaction requests, whose URL the caller
			// gives.
			return UrlSet.URL_MESSAGE_LIST;
		}

		@Override
		public boolean getNeedCache() {
			return false;
		}

		@Override
		public TypeToken getTypeToken() {
			// The anonymous subclass keeps LeResponse<MessageListModel> at runtime despite
			// erasure.
			return new TypeToken<LeResponse<MessageListModel>>() {
			};
		}
	}
}
