/*
 * Holds the parsed result of coupon service replies, filled by one of two static parsers:
 * parseCouponJson for a paged coupon list and parseCouponOtherJson for count, order number, error
 * and price replies. Both read an envelope whose head gives a status code and description and
 * whose body gives the payload. Both set a field only when its key yields non-empty text, so
 * absent keys leave the Java defaults of 0 or null. Each call returns a fresh instance that
 * callers read through the getters.
 */
package com.letv.lepaysdk.model;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponResult {
	
	/**
	 * Status code from the response head; stays 0 when the head or its code is absent, so a 0 here
	 * cannot be told apart from a missing code.
	 */
	private int code;
	private String result_desc;
	/**
	 * Set only by parseCouponOtherJson, from top-level keys that sit outside head and body.
	 */
	private String errorCode,errorMessage;
	
	
	
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	/**
	 * parseCouponOtherJson fills this from the body first and then from the top level, so a
	 * top-level outTradeNo replaces the body one.
	 */
	private String outTradeNo;
	/**
	 * Holds price text already formatted to two decimals by parseCouponOtherJson, not the raw
	 * value.
	 */
	private String lastprice;
	
	public String getLastprice() {
		return lastprice;
	}

	public void setLastprice(String lastprice) {
		this.lastprice = lastprice;
	}

	/**
	 * Paging values read from the list body; hasnext is kept as the integer received rather than
	 * converted to a boolean.
	 */
	private int totalcount;
	private int totalpage;
	
	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public int getHasnext() {
		return hasnext;
	}

	public void setHasnext(int hasnext) {
		this.hasnext = hasnext;
	}

	private int hasnext;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getResult_desc() {
		return result_desc;
	}

	public void setResult_desc(String result_desc) {
		this.result_desc = result_desc;
	}
	
	//两种在同一个model 不同的接口类型
    private ArrayList<CouponInfo> couponList;
	
	
	/**
	 * Returns null, not an empty list, when the parsed body had no dataList array.
	 */
	public ArrayList<CouponInfo> getCouponList() {
		return couponList;
	}

	public void setCouponList(ArrayList<CouponInfo> couponList) {
		this.couponList = couponList;
	}

	/**
	 * Coupon count taken from the body of a parseCouponOtherJson reply.
	 */
	private int coupon_count;
	public int getCoupon_count() {
		return coupon_count;
	}

	public void setCoupon_count(int coupon_count) {
		this.coupon_count = coupon_count;
	}
	
	private String vcMsg;
	
	public String getVcMsg() {
		return vcMsg;
	}

	public void setVcMsg(String vcMsg) {
		this.vcMsg = vcMsg;
	}

	
	/*
	 * 优惠卷列表
	 */
	public static CouponResult parseCouponJson(String json) throws JSONException
	{
	    // Malformed JSON, or a non-numeric value under a key read with getInt, throws
	    // JSONException to the caller.
	    CouponResult data = new CouponResult();
		JSONObject obj = new JSONObject(json);
		// optString yields an empty string for a missing key, so an absent head is skipped; a
		// present head is read as text and parsed again as its own object.
		if (!"".equals(obj.optString("head"))) 
		{
			String headstr = obj.getString("head");
			JSONObject head_obj = new JSONObject(headstr);
			if (!"".equals(head_obj.optString("code"))) 
			{
				data.setCode(head_obj.getInt("code"));
			}
			if (!"".equals(head_obj.optString("desc"))) 
			{
				data.setResult_desc(head_obj.getString("desc"));
			}
		}
		if (!"".equals(obj.optString("body"))) 
		{
			String bodystr = obj.getString("body");
			JSONObject body_obj = new JSONObject(bodystr);
			// optJSONArray returns null when dataList is missing or not an array, which leaves
			// couponList null.
			if (body_obj.optJSONArray("dataList") != null) 
			{
				JSONArray body_array = body_obj.getJSONArray("dataList");
				ArrayList<CouponInfo> couponlist = new ArrayList<CouponInfo>();
				for (int i = 0; i < body_array.length(); i++) 
				{
					// Each element must be an object or getJSONObject throws; every element adds
					// one CouponInfo even when none of its keys are present.
					JSONObject objinfo = body_array.getJSONObject(i);
					CouponInfo couponinfo = new CouponInfo();
					
					// Each key below is copied only when present with non-empty text; a key whose
					// value is an empty string is skipped the same as a missing one.
					if (!"".equals(objinfo.optString("endTime"))) 
					{
						couponinfo.setCoupon_endTime(objinfo.getString("endTime"));
					}
					if (!"".equals(objinfo.optString("startTime"))) 
					{
						couponinfo.setCoupon_startTime(objinfo.getString("startTime"));
					}
					if (!"".equals(objinfo.optString("status"))) 
					{
						couponinfo.setCoupon_status(objinfo.getInt("status"));
					}
					if (!"".equals(objinfo.optString("couponKeyId"))) 
					{
						couponinfo.setCoupon_KeyId(objinfo.getInt("couponKeyId"));
					}
					if (!"".equals(objinfo.optString("couponId"))) 
					{
						couponinfo.setCoupon_Id(objinfo.getInt("couponId"));
					}
					if (!"".equals(objinfo.optString("price"))) 
					{
						couponinfo.setCoupon_Price(objinfo.getString("price"));
					}
					if (!"".equals(objinfo.optString("remark"))) 
					{
						couponinfo.setCoupon_Remark(objinfo.getString("remark"));
					}
				
					if (!"".equals(objinfo.optString("conditions"))) 
					{
						couponinfo.setCoupon_conditions(objinfo.getInt("conditions"));
					}
					if (!"".equals(objinfo.optString("adaptType"))) 
					{
						couponinfo.setCoupon_adaptType(objinfo.getInt("adaptType"));
					}
					if (!"".equals(objinfo.optString("appIdList"))) 
					{
						couponinfo.setCoupon_appIdlist(objinfo.getString("appIdList"));
					}
					if (!"".equals(objinfo.optString("discountRate"))) 
					{
						// The rate is converted from its text form, so "0.85" becomes 0.85.
						couponinfo.setCoupon_discountRate(Double.valueOf(objinfo.optString("discountRate")));
					}
					if (!"".equals(objinfo.optString("appNameList"))) 
					{
						couponinfo.setCoupon_appNamelist(objinfo.getString("appNameList"));
					}
					if (!"".equals(objinfo.optString("couponName"))) 
					{
						couponinfo.setCoupon_name(objinfo.getString("couponName"));
					}
					if (!"".equals(objinfo.optString("couponType"))) 
					{
						couponinfo.setCoupon_type(objinfo.getInt("couponType"));
					}
					couponlist.add(couponinfo);
				}
				data.setCouponList(couponlist);
			}

			// Paging keys are read whether or not a dataList array was present.
			if (!"".equals(body_obj.optString("totalCount"))) 
			{
				data.setTotalcount(body_obj.getInt("totalCount"));
			}
			if (!"".equals(body_obj.optString("totalPage"))) 
			{
				data.setTotalpage(body_obj.getInt("totalPage"));
			}
			if (!"".equals(body_obj.optString("hasNext"))) 
			{
				data.setHasnext(body_obj.getInt("hasNext"));
			}
		}
		return data;
	}
	/*
	 * 优惠卷其他相关
	 */
	public static CouponResult parseCouponOtherJson(String json) throws JSONException
	{
		// Reads head and body as parseCouponJson does, then error, message, order number and price
		// keys from the top level of the same object.
		CouponResult data = new CouponResult();
		JSONObject obj = new JSONObject(json);
		if (!"".equals(obj.optString("head"))) 
		{
			String headstr = obj.getString("head");
			JSONObject head_obj = new JSONObject(headstr);
			if (!"".equals(head_obj.optString("code"))) 
			{
				data.setCode(head_obj.getInt("code"));
			}
			if (!"".equals(head_obj.optString("desc"))) 
			{
				data.setResult_desc(head_obj.getString("desc"));
			}
		}
		if (!"".equals(obj.optString("body"))) 
		{
			String bodystr = obj.getString("body");
			JSONObject body_obj = new JSONObject(bodystr);

			if (!"".equals(body_obj.optString("count"))) 
			{
				data.setCoupon_count(body_obj.getInt("count"));
			}
			if (!"".equals(body_obj.optString("outTradeNo"))) 
			{
				data.setOutTradeNo(body_obj.getString("outTradeNo"));
			}
		}
		//error
		if (!"".equals(obj.optString("errorCode"))) 
		{
			// These keys are read even when head and body are absent, so an error-only reply still
			// fills them.
			data.setErrorCode(obj.getString("errorCode"));
		}
		if (!"".equals(obj.optString("errorMessage"))) 
		{
			data.setErrorMessage(obj.getString("errorMessage"));
		}
		if (!"".equals(obj.optString("vcMsg"))) 
		{
			data.setVcMsg(obj.getString("vcMsg"));
		}	
		// Runs after the body value was set, so a top-level outTradeNo overrides the one read from
		// body.
		if (!"".equals(obj.optString("outTradeNo"))) 
		{
			data.setOutTradeNo(obj.getString("outTradeNo"));
		}
		if (!"".equals(obj.optString("price"))) 
		{
			// The pattern keeps at least one integer digit and exactly two decimals: "12.5"
			// becomes "12.50", "3" becomes "3.00" and "0.456" becomes "0.46".
			DecimalFormat   df= new DecimalFormat("#0.00");//设置保留位数
			data.setLastprice(df.format(Double.valueOf(obj.getString("price")))) ;
		}
		return data;
	}

}
