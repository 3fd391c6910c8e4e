/*
 * Holds the fields of a trade as plain strings with getters and setters. toString turns thirteen
 * of them into name=value pairs and hands them to NetworkUtils.getAppendUrlParams, which builds
 * the parameter string. app_key is stored here but is not one of those pairs.
 */
package com.letv.lepaysdk.model;

import com.letv.lepaysdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The trade a game pays for. toString gives the parameter string the cashier is opened with.
 */
public class LePayTradeInfo {
    /**
     * Kept as text and passed on as given; the cashier shows it unchanged.
     */
    private String price;
    private String out_trade_no;
    private String product_name;
    private String product_desc;
    private String product_id;
    private String currency;
    private String pay_expire;
    private String notify_url;
    private String product_urls;
    private String user_id;
    private String user_name;
    private String ip;
    private String service;
    /**
     * Not added in toString, so it does not appear in the parameter string.
     */
    private String app_key;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPay_expire() {
        return pay_expire;
    }

    public void setPay_expire(String pay_expire) {
        this.pay_expire = pay_expire;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getProduct_urls() {
        return product_urls;
    }

    public void setProduct_urls(String product_urls) {
        this.product_urls = product_urls;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    /**
     * The non-empty fields as name=value pairs joined by '&', sorted by name; app_key is the sign
     * and is left out.
     */
    @Override
    public String toString() {
        // A pair is added for every field, even one whose value is null; getAppendUrlParams
        // decides how such values and the order are written.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // These names must match the keys the cashier reads back from the parsed string:
        // product_name, out_trade_no and price.
        params.add(new BasicNameValuePair("price", price));
        params.add(new BasicNameValuePair("out_trade_no", out_trade_no));
        params.add(new BasicNameValuePair("product_name", product_name));
        params.add(new BasicNameValuePair("product_desc", product_desc));
        params.add(new BasicNameValuePair("product_id", product_id));
        params.add(new BasicNameValuePair("currency", currency));
        params.add(new BasicNameValuePair("pay_expire", pay_expire));
        params.add(new BasicNameValuePair("notify_url", notify_url));
        params.add(new BasicNameValuePair("product_urls", product_urls));
        params.add(new BasicNameValuePair("user_id", user_id));
        params.add(new BasicNameValuePair("user_name", user_name));
        params.add(new BasicNameValuePair("ip", ip));
        params.add(new BasicNameValuePair("service", service));
        // The cashier parses a string of this form with NetworkUtils.extractUrlMaps.
        return NetworkUtils.getAppendUrlParams(params);
    }
}
