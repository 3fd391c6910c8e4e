/*
 * Serializable bean for one coupon, with a getter and setter per field and no logic of its own.
 * Times and the price are held as strings, and nothing here parses or checks them.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

public class CouponInfo implements Serializable {

    /**
     * Fixed at 1L so serialized copies stay readable while the field set stays compatible;
     * changing fields without revisiting this can break deserialization of copies already written.
     */
    private static final long serialVersionUID = 1L;
    private String coupon_endTime;// 过期时间
    private String coupon_startTime;// 优惠券可用开始时间
    /**
     * coupon_status, coupon_conditions, coupon_adaptType and coupon_type are raw integer codes,
     * and this class gives no meaning to their values.
     */
    private int coupon_status;
    private int coupon_Id;
    private int coupon_KeyId;
    private String coupon_Price;// 优惠券可抵现多少
    private String coupon_Remark;
    private int coupon_conditions;
    private int coupon_adaptType;// 优惠券活动类型
    private String coupon_appIdlist;// 应用IDlist
    /**
     * The only floating-point field; coupon_Price is a String, so any arithmetic combining the two
     * needs a parse first.
     */
    private double coupon_discountRate;
    private String coupon_appNamelist;
    private String coupon_name;
    private int coupon_type;
    public String getCoupon_endTime() {
        return coupon_endTime;
    }

    public void setCoupon_endTime(String coupon_endTime) {
        this.coupon_endTime = coupon_endTime;
    }

    public String getCoupon_startTime() {
        return coupon_startTime;
    }

    public void setCoupon_startTime(String coupon_startTime) {
        this.coupon_startTime = coupon_startTime;
    }

    public int getCoupon_status() {
        return coupon_status;
    }

    public void setCoupon_status(int coupon_status) {
        this.coupon_status = coupon_status;
    }

    public int getCoupon_Id() {
        return coupon_Id;
    }

    public void setCoupon_Id(int coupon_Id) {
        this.coupon_Id = coupon_Id;
    }

    public int getCoupon_KeyId() {
        return coupon_KeyId;
    }

    public void setCoupon_KeyId(int coupon_KeyId) {
        this.coupon_KeyId = coupon_KeyId;
    }

    public String getCoupon_Price() {
        return coupon_Price;
    }

    public void setCoupon_Price(String coupon_Price) {
        this.coupon_Price = coupon_Price;
    }

    public String getCoupon_Remark() {
        return coupon_Remark;
    }

    public void setCoupon_Remark(String coupon_Remark) {
        this.coupon_Remark = coupon_Remark;
    }

    public int getCoupon_conditions() {
        return coupon_conditions;
    }

    public void setCoupon_conditions(int coupon_conditions) {
        this.coupon_conditions = coupon_conditions;
    }

    public int getCoupon_adaptType() {
        return coupon_adaptType;
    }

    public void setCoupon_adaptType(int coupon_adaptType) {
        this.coupon_adaptType = coupon_adaptType;
    }

    public String getCoupon_appIdlist() {
        return coupon_appIdlist;
    }

    public void setCoupon_appIdlist(String coupon_appIdlist) {
        this.coupon_appIdlist = coupon_appIdlist;
    }

    public double getCoupon_discountRate() {
        return coupon_discountRate;
    }

    public void setCoupon_discountRate(double coupon_discountRate) {
        this.coupon_discountRate = coupon_discountRate;
    }

    public String getCoupon_appNamelist() {
        return coupon_appNamelist;
    }

    public void setCoupon_appNamelist(String coupon_appNamelist) {
        this.coupon_appNamelist = coupon_appNamelist;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public int getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

}
