/*
 * Holds one page of coupons and the paging counters returned by the coupon query. CouponData
 * describes each coupon's price, discount rate, type, validity times, status and the apps it
 * applies to. The nested Request sends a GET with the user, app, status filter, page size and page
 * number, plus sdk version, channel, mac and imei. The reply is parsed as a LeResponse wrapping
 * this class. The coupon list is reached through getCouponlist and setCouponlist even though the
 * field is named dataList.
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
 * 优惠券相关
 */
public class CouponDataModel implements Serializable {

    /**
     * 优惠券
     */
    public class CouponData {

        private float price;
        private int couponKeyId;
        private int adaptType;
        private int couponId;
        private int conditions;
        private float discountRate;
        /**
         * String fields start as empty strings, so a coupon constructed directly returns "" rather
         * than null until they are set.
         */
        private String couponName = "";
        private String remark = "";
        /**
         * App ids and names are kept as single strings, not lists; this class does not split them.
         */
        private String appIdList = "";
        private String appNameList = "";
        private int couponType;
        private String endTime = "";
        private String startTime = "";
        private int status;

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public int getCouponKeyId() {
            return couponKeyId;
        }

        public void setCouponKeyId(int couponKeyId) {
            this.couponKeyId = couponKeyId;
        }

        public int getAdaptType() {
            return adaptType;
        }

        public void setAdaptType(int adaptType) {
            this.adaptType = adaptType;
        }

        public int getCouponId() {
            return couponId;
        }

        public void setCouponId(int couponId) {
            this.couponId = couponId;
        }

        public int getConditions() {
            return conditions;
        }

        public void setConditions(int conditions) {
            this.conditions = conditions;
        }

        public float getDiscountRate() {
            return discountRate;
        }

        public void setDiscountRate(float discountRate) {
            this.discountRate = discountRate;
        }

        public String getCouponName() {
            return couponName;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getAppIdList() {
            return appIdList;
        }

        public void setAppIdList(String appIdList) {
            this.appIdList = appIdList;
        }

        public String getAppNameList() {
            return appNameList;
        }

        public void setAppNameList(String appNameList) {
            this.appNameList = appNameList;
        }

        public int getCouponType() {
            return couponType;
        }

        public void setCouponType(int couponType) {
            this.couponType = couponType;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Fixed version id, so serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until set or filled from the reply; getCouponlist returns this same list object.
     */
    private ArrayList<CouponData> dataList;
    /**
     * Paging counters taken as sent by the server; hasNext is an int, not a boolean.
     */
    public int totalPage;
    public int totalCount;
    public int hasNext;

    public ArrayList<CouponData> getCouponlist() {
        return dataList;
    }

    public void setCouponlist(ArrayList<CouponData> couponList) {
        this.dataList = couponList;
    }

    /**
     * Collects the query arguments; build is a plain shortcut for the constructor.
     */
    public static class Request extends LeRequestBase {

        private String userid;
        private String appid;
        private String status;
        private int count;
        private int lastPage;
        private String sdkvn;
        private String channelId;
        private String mac;
        private String imei;

        public Request(String userid, String appid, String status, int count, int lastPage, String sdkvn,
                       String channelId, String mac, String imei) {
            this.userid = userid;
            this.appid = appid;
            this.status = status;
            this.count = count;
            this.lastPage = lastPage;
            this.sdkvn = sdkvn;
            this.channelId = channelId;
            this.mac = mac;
            this.imei = imei;
        }

        public static Request build(String userid, String appid, String status, int count, int lastPage, String sdkvn, String channelId, String mac, String imei) {
            return new Request(userid, appid, status, count, lastPage, sdkvn, channelId, mac, imei);
        }

        /**
         * Renames the fields for the server: userid to letvUserId, appid to appId, count to size
         * and lastPage to page. The two ints are turned into decimal text, e.g. count 20 and
         * lastPage 2 give size "20" and page "2".
         */
        @Override
        public Map<String, String> getParams() {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("letvUserId", userid);
            paramsMap.put("appId", appid);
            paramsMap.put("status", status);
            paramsMap.put("size", String.valueOf(count));
            paramsMap.put("page", String.valueOf(lastPage));
            paramsMap.put("sdkvn", sdkvn);
            paramsMap.put("channelId", channelId);
            paramsMap.put("mac", mac);
            paramsMap.put("imei", imei);
            return paramsMap;
        }

        @Override
        public LeHttp.RequestMethod getRequestMethod() {
            // Sent as GET, with the parameter map above as its parameters.
            return LeHttp.RequestMethod.GET;
        }

        @Override
        public LeHttp.RequestParamsMethod getRequestParamsMethod() {
            return LeHttp.RequestParamsMethod.FORM;
        }

        @Override
        public Class getRequestClass() {
            return CouponDataModel.class;
        }

        @Override
        public String getUrl() {
            return UrlSet.URL_COUPON_QUERY;
        }

        @Override
        public boolean getNeedCache() {
            return false;
        }

        /**
         * The anonymous subclass keeps LeResponse<CouponDataModel> as a run-time type so the reply
         * can be parsed into this class.
         */
        @SuppressWarnings("serial")
        @Override
        public TypeToken getTypeToken() {
            return new TypeToken<LeResponse<CouponDataModel>>() {
            };
        }
    }

}
