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
 * One page of the user's Le coin records: top-ups or consumption, by the URL asked.
 */
public class LeTransactionModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One record: a top-up names the app, a consumption the product bought.
	 */
	public class LeTransactionInfo {
		private String appName;
		private String productTitle;
		/**
		 * A missing price stays 0.
		 */
		private float price;
		private String createTime;

		public String getAppName() {
			return appName;
		}

		public String getProductTitle() {
			return productTitle;
		}

		public float getPrice() {
			return price;
		}

		public String getCreateTime() {
			return createTime;
		}
	}

	private ArrayList<LeTransactionInfo> dataList;
	/**
	 * These are public fields, yet Gson fills them from the response like the private ones.
	 */
	public int totalPage;
	/**
	 * 1 when there is a page after this one.
	 */
	public int hasNext;

	public ArrayList<LeTransactionInfo> getDataList() {
		return dataList;
	}

	/**
	 * POST request for one page of count records; page counts from 1.
	 */
	public static class Request extends LeRequestBase {

		private String userId;
		private int page;
		private int count;
		private String url;

		/**
		 * page counts from 1, and count is the number of records per page.
		 */
		public Request(String userId, int page, int count, String url) {
			this.userId = userId;
			this.page = page;
			this.count = count;
			this.url = url;
		}

		public static Request build(String userId, int page, int count, String url) {
			return new Request(userId, page, count, url);
		}

		@Override
		public Map<String, String> getParams() {
			Map<String, String> paramsMap = new HashMap<String, String>();
			// This endpoint takes userId, unlike the message requests' letvUserId. count goes out
			// as size.
			paramsMap.put("userId", userId);
			paramsMap.put("page", String.valueOf(page));
			paramsMap.put("size", String.valueOf(count));
			return paramsMap;
		}

		@Override
		public LeHttp.RequestMethod getRequestMethod() {
			// Unlike the other requests here, this is a POST; the params go as form fields.
			return LeHttp.RequestMethod.POST;
		}

		@Override
		public LeHttp.RequestParamsMethod getRequestParamsMethod() {
			return LeHttp.RequestParamsMethod.FORM;
		}

		@Override
		public Class getRequestClass() {
			return LeTransactionModel.class;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public boolean getNeedCache() {
			return false;
		}

		@Override
		public TypeToken getTypeToken() {
			// The subclass keeps LeResponse<LeTransactionModel> for Gson's parsing.
			return new TypeToken<LeResponse<LeTransactionModel>>() {
			};
		}
	}
}
