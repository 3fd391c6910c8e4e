/*
 * Holds one payment request's data on top of the base trade info: user and order fields,
 * virtual-coin and coupon payment data, and the last price and order number. The user, order and
 * source setters pass values through StringUtil.trimStr, and SmartApiUtils.getLetvBuy reads them
 * as request parameters. Each instance's key is built from the process id in the same way as
 * LePayManager's default key, so LePayManager.addLePayInfo(info) stores it under a key that
 * getLePayKey returns, unless setLePayKey has changed it.
 */
package com.letv.lepaysdk.smart;

import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.utils.StringUtil;

/**
 * 储存信息类
 */

public class LePayInfo extends LePayTradeInfo {

    /**
     * Fixed at construction with no setter; with pid 1234 it is "1234_lepaykey". Every instance in
     * one process gets the same key, so storing a new one in LePayManager replaces the previous
     * one.
     */
    private String lePayKey;
    // access_token 字段
    private String letv_user_access_token;
    // leuid 字段
    private String letv_user_id = "";
    // 订单来源
    String extro_info = "";
    // order 字段
    String cooperator_order_no = "";
    // 订单来源版本
    String order_sdk_version = "";

    /**
     * When true, getLetvBuy sends the order to the coin endpoint and adds coin_type and appName;
     * the constructor sets it to false.
     */
    private boolean isVirtualCoinPay; // 是否是乐点支付

    //乐点支付中加密的只有消费相关信息
    private String consumeStr;
    /**
     * Stored and returned as given, without trimming.
     */
    private String usecoupon_vcMsg;
    //乐点使用优惠券支付中加密的支付数据信息
    private String useCoupon_consumeStr;


    /**
     * getLetvBuy overwrites this with the lepay_appid manifest value on every order call.
     */
    private String appId;
    /**
     * Defaults to 0 until setCouponId is called.
     */
    private int couponId;

    /**
     * Stored as given, with no trimming or format check.
     */
    private String last_price;
    private String last_order_no;


    public LePayInfo() {
        // Same formula as LePayManager's default key, which lets the two match without passing the
        // key around.
        this.lePayKey = android.os.Process.myPid() + "_lepaykey";
        this.isVirtualCoinPay = false;
    }

    /**
     * 获取
     *
     * @return letv_user_access_token
     */
    public String getLetv_user_access_token() {
        return letv_user_access_token;
    }

    /**
     * 设置值
     *
     * @param letv_user_access_token
     */
    public void setLetv_user_access_token(String letv_user_access_token) {
        // Trimmed before storage; getLetvBuy sends it as access_token, and it stays null until
        // this setter is called.
        this.letv_user_access_token = StringUtil
                .trimStr(letv_user_access_token);
    }

    /**
     * 获取
     *
     * @return letv_user_id
     */
    public String getLetv_user_id() {
        return letv_user_id;
    }

    /**
     * 设置值
     *
     * @param letv_user_id
     */
    public void setLetv_user_id(String letv_user_id) {
        // Sent as leuid; it starts as an empty string rather than null.
        this.letv_user_id = StringUtil.trimStr(letv_user_id);
    }

    /**
     * 获取
     *
     * @return order_sdk_version
     */
    public String getOrder_sdk_version() {
        return order_sdk_version;
    }

    /**
     * 设置值
     *
     * @param order_sdk_version
     */
    public void setOrder_sdk_version(String order_sdk_version) {
        // Sent unchanged as order_sdk_version.
        this.order_sdk_version = StringUtil.trimStr(order_sdk_version);
    }

    /**
     * 得到字段标识
     *
     * @return
     */
    public String getKey() {
        return lePayKey;
    }

    /**
     * 获取
     *
     * @return extro_info
     */
    public String getExtro_info() {
        return extro_info;
    }

    /**
     * 设置值
     *
     * @param extro_info
     */
    public void setExtro_info(String extro_info) {
        // Sent unchanged as extro_info.
        this.extro_info = StringUtil.trimStr(extro_info);
    }

    /**
     * 获取
     *
     * @return cooperator_order_no
     */

    public String getCooperator_order_no() {
        return cooperator_order_no;
    }

    /**
     * 设置值
     *
     * @param cooperator_order_no
     */
    public void setCooperator_order_no(String cooperator_order_no) {
        // getLetvBuy sends this as the order parameter and also saves it in default
        // SharedPreferences under cooperator_order_no.
        this.cooperator_order_no = StringUtil
                .trimStr(cooperator_order_no);
    }

    public boolean isVirtualCoinPay() {
        return isVirtualCoinPay;
    }

    public void setVirtualCoinPay(boolean virtualCoinPay) {
        // Read once per getLetvBuy call, so it must be set before the order is placed.
        isVirtualCoinPay = virtualCoinPay;
    }

    public String getConsumeStr() {
        return consumeStr;
    }

    public void setConsumeStr(String consumeStr) {
        this.consumeStr = consumeStr;
    }

    public String getUseCoupon_consumeStr() {
        return useCoupon_consumeStr;
    }

    public void setUseCoupon_consumeStr(String useCoupon_consumeStr) {
        this.useCoupon_consumeStr = useCoupon_consumeStr;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getLast_price() {
        return last_price;
    }

    public void setLast_price(String last_price) {
        this.last_price = last_price;
    }

    public String getLast_order_no() {
        return last_order_no;
    }

    public void setLast_order_no(String last_order_no) {
        this.last_order_no = last_order_no;
    }

    public String getUsecoupon_vcMsg() {
        return usecoupon_vcMsg;
    }

    public void setUsecoupon_vcMsg(String usecoupon_vcMsg) {
        this.usecoupon_vcMsg = usecoupon_vcMsg;
    }
}
