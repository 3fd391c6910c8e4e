/*
 * Holds one bound bank card decoded from the server. Its nested Request is a form-encoded POST
 * that sends the user id and decodes the reply as a LeResponse wrapping a list of these cards.
 * Build a Request with the user id; its overrides supply the method, parameters, URL and reply
 * type to the HTTP layer.
 */
package com.le.legamesdk.datamodel;

import com.google.gson.reflect.TypeToken;
import com.le.legamesdk.network.UrlSet;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeRequestBase;
import com.le.lehttp.LeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LeBankCardInfo
{
	private int card_typ;
	private String card_no;
	private String bank_code;
	private String logo_url;
	private String card_ty_name;
	
	// 储蓄卡(1)、信用卡(2)、一卡通(3)
	public int getCard_typ() {
		return card_typ;
	}

	public void setCard_typ(int card_typ) {
		this.card_typ = card_typ;
	}

	// 卡号
	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	// 银行类型
	public String getBank_code() {
		return bank_code;
	}

	public void setBank_code(String bank_code) {
		this.bank_code = bank_code;
	}

	// 银行 logo 下载地址
	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	// 卡片类型描述
	public String getCard_ty_name() {
		return card_ty_name;
	}

	public void setCard_ty_name(String card_ty_name) {
		this.card_ty_name = card_ty_name;
	}

	public static class Request extends LeRequestBase {

		private String userid;

		public Request(String userid) {
			this.userid = userid;
		}

		public static Request build(final String userid) {
			return new Request(userid);
		}

		@Override
		public Map<String, String> getParams() {
			Map<String, String> paramsMap = new HashMap<String, String>();
			// The server key is "userId" with a capital I, although the field is spelled userid; a
			// null id goes in as a null map value, which HashMap allows.
			paramsMap.put("userId", userid);
			return paramsMap;
		}

		@Override
		public LeHttp.RequestMethod getRequestMethod() {
			return LeHttp.RequestMethod.POST;
		}

		@Override
		public LeHttp.RequestParamsMethod getRequestParamsMethod() {
			return LeHttp.RequestParamsMethod.FORM;
		}

		@Override
		public Class getRequestClass() {
			return LeBankCardInfo.class;
		}

		@Override
		public String getUrl() {
			// The static field is read from UrlSet on each call, so the host follows the latest
			// UrlSet.setBuildConfigDebug switch between test and production.
			return UrlSet.URL_GET_BINDING_BANK_CARD_LIST;
		}

		@Override
		public boolean getNeedCache() {
			return false;
		}

		@Override
		public TypeToken getTypeToken() {
			// The anonymous subclass keeps the full generic type
			// LeResponse<ArrayList<LeBankCardInfo>> at runtime, which Gson needs to decode each
			// list element as this class.
			return new TypeToken<LeResponse<ArrayList<LeBankCardInfo>>>() {
			};
		}

	}

}
