/*
 * Carries the names of coupons to notify the user about, fetched by the nested Request. Unlike the
 * coupon query, the request URL is passed in by the caller and returned by getUrl. The parameters
 * are the user, app, sdk version, channel, mac and imei, sent as a GET, and the reply is parsed as
 * a LeResponse wrapping this class.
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
 * 优惠券通知
 */
public class CouponNotifyDataModel implements Serializable {

    /**
     * 优惠券
     */
    public class CouponName{
        /**
         * Each entry carries only the coupon's name.
         */
        public String couponName;
    }
    private ArrayList<CouponName> keyList;   // 优惠券名称

    /**
     * Returns keyList itself, which is null until it is set or parsed.
     */
    public ArrayList<CouponName> getCouponlist() {
        return keyList;
    }

    public void setCouponlist(ArrayList<CouponName> keyList) {
        this.keyList = keyList;
    }

    public static class Request extends LeRequestBase {

        private String userid;
        private String appid;
        private String sdkvn;
        private String channelId;
        private String mac;
        private String imei;
        private String url;

        public Request(String userid, String appid, String sdkvn, String channelId, String mac, String imei, String url) {
            this.userid = userid;
            this.appid = appid;
            this.sdkvn = sdkvn;
            this.channelId = channelId;
            this.mac = mac;
            this.imei = imei;
            this.url = url;
        }

        public static Request build(String userid, String appid, String sdkvn, String channelId, String mac, String imei, String url) {
            return new Request(userid, appid, sdkvn, channelId, mac, imei, url);
        }

        /**
         * Same identity fields as the coupon query, but without the status filter or paging.
         */
        @Override
        public Map<String, String> getParams() {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("letvUserId", userid);
            paramsMap.put("appId", appid);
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
            return CouponNotifyDataModel.class;
        }

        /**
         * Returns the url given to build, so this request targets whichever endpoint the caller
         * chooses.
         */
        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public boolean getNeedCache() {
            return false;
        }

        /**
         * The anonymous subclass keeps LeResponse<CouponNotifyDataModel> as a run-time type so the
         * reply can be parsed into this class.
         */
        @SuppressWarnings("serial")
        @Override
        public TypeToken getTypeToken() {
            return new TypeToken<LeResponse<CouponNotifyDataModel>>() {
            };
        }
    }
}
