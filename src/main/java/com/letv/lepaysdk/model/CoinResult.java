/*
 * Holds one coin-service reply and builds it from JSON text in parseCoinJson. Top-level keys fill
 * status, code, msg, userCurrency, pay_trade_no and payResultUrl, while the "entity" value is
 * parsed as a second JSON object that fills the user, balance, phone, flag, trade_result and
 * entity_msg fields. Any key that is missing or empty keeps the field's Java default, so code
 * stays 0 unless the reply sets it.
 */
package com.letv.lepaysdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinResult {

    private String status;
    private int code;// 2000成功
    private String msg;
    private String entity;
    /**
     * userId, mobileCoin, tvCoin, telphone and the three flags below come from the nested entity
     * object, not the top level.
     */
    private int userId;
    private float mobileCoin;
    private float tvCoin;
    private String telphone;
    /**
     * Each flag is true only when the entity holds 1 for it; any other integer gives false.
     */
    private boolean isSetPass;
    private boolean isSmsAlert;
    private boolean isLockAlert;
    private String userCurrency;
    private String pay_trade_no;
    private String payResultUrl;
    private String trade_result;
    /**
     * Filled from the entity's own "msg", kept apart from the top-level msg.
     */
    private String entity_msg;


    public String getStatus() {
        return status;
    }


    public void setStatus(String status) {
        this.status = status;
    }


    public int getCode() {
        return code;
    }


    public void setCode(int code) {
        this.code = code;
    }


    public String getMsg() {
        return msg;
    }


    public void setMsg(String msg) {
        this.msg = msg;
    }


    public String getEntity() {
        return entity;
    }


    public void setEntity(String entity) {
        this.entity = entity;
    }


    public int getUserId() {
        return userId;
    }


    public void setUserId(int userId) {
        this.userId = userId;
    }


    public float getMobileCoin() {
        return mobileCoin;
    }


    public void setMobileCoin(float mobileCoin) {
        this.mobileCoin = mobileCoin;
    }


    public float getTvCoin() {
        return tvCoin;
    }


    public void setTvCoin(float tvCoin) {
        this.tvCoin = tvCoin;
    }


    public String getTelphone() {
        return telphone;
    }


    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }


    public boolean isSetPass() {
        return isSetPass;
    }


    public void setSetPass(boolean isSetPass) {
        this.isSetPass = isSetPass;
    }

    public boolean isSmsAlert() {
        return isSmsAlert;
    }

    public void setSmsAlert(boolean isSmsAlert) {
        this.isSmsAlert = isSmsAlert;
    }


    public boolean isLockAlert() {
        return isLockAlert;
    }


    public void setLockAlert(boolean isLockAlert) {
        this.isLockAlert = isLockAlert;
    }

    public String getUserCurrency() {
        return userCurrency;
    }


    public void setUserCurrency(String userCurrency) {
        this.userCurrency = userCurrency;
    }


    public String getPay_trade_no() {
        return pay_trade_no;
    }


    public void setPay_trade_no(String pay_trade_no) {
        this.pay_trade_no = pay_trade_no;
    }


    public String getPayResultUrl() {
        return payResultUrl;
    }


    public void setPayResultUrl(String payResultUrl) {
        this.payResultUrl = payResultUrl;
    }


    public String getTrade_result() {
        return trade_result;
    }


    public void setTrade_result(String trade_result) {
        this.trade_result = trade_result;
    }

    public String getEntity_msg() {
        return entity_msg;
    }

    public void setEntity_msg(String entity_msg) {
        this.entity_msg = entity_msg;
    }

    /**
     * Parses a reply such as {"code":2000,"entity":"{\"isSetPass\":1,\"mobileCoin\":\"12.5\"}"}:
     * code becomes 2000, isSetPass true, mobileCoin 12.5f, and every other field keeps its
     * default. Malformed top-level or entity text, or a value getInt cannot convert, throws
     * JSONException; a non-numeric coin string throws NumberFormatException.
     */
    public static CoinResult parseCoinJson(String jsonstr) throws JSONException {
        CoinResult data = new CoinResult();
        JSONObject obj = new JSONObject(jsonstr);
        // optString returns "" for an absent key, so this test skips both missing and empty values
        // before the stricter getter runs.
        if (!"".equals(obj.optString("status")))
            data.setStatus(obj.getString("status"));
        if (!"".equals(obj.optString("code")))
            data.setCode(obj.getInt("code"));
        if (!"".equals(obj.optString("msg")))
            data.setMsg(obj.getString("msg"));
        if (!"".equals(obj.optString("entity"))) {
            // The entity is read as text and parsed again as its own JSON object.
            String entityStr = obj.getString("entity");
            JSONObject entityobj = new JSONObject(entityStr);
            if (!"".equals(entityobj.optString("userId")))
                data.setUserId(entityobj.getInt("userId"));
            if (!"".equals(entityobj.optString("mobileCoin")))
                data.setMobileCoin(Float.valueOf(entityobj.getString("mobileCoin")));
            if (!"".equals(entityobj.optString("tvCoin")))
                data.setTvCoin(Float.valueOf(entityobj.getString("tvCoin")));
            if (!"".equals(entityobj.optString("telephone")))
                data.setTelphone(entityobj.getString("telephone"));

            if (!"".equals(entityobj.optString("isSetPass"))) {
                int isSetPass = entityobj.getInt("isSetPass");
                if (isSetPass == 1) {
                    data.setSetPass(true);
                } else {
                    data.setSetPass(false);
                }
            }
            if (!"".equals(entityobj.optString("isSmsAlert"))) {
                int isSmsAlert = entityobj.getInt("isSmsAlert");
                if (isSmsAlert == 1) {
                    data.setSmsAlert(true);
                } else {
                    data.setSmsAlert(false);
                }
            }

            if (!"".equals(entityobj.optString("isLockAlert"))) {
                int isLockAlert = entityobj.getInt("isLockAlert");
                if (isLockAlert == 1) {
                    data.setLockAlert(true);
                } else {
                    data.setLockAlert(false);
                }
            }

            if (!"".equals(entityobj.optString("trade_result")))
                data.setTrade_result(entityobj.getString("trade_result"));

            if (!"".equals(entityobj.optString("msg")))
                data.setEntity_msg(entityobj.getString("msg"));

        }
        // These three keys are read from the top level, not from the entity.
        if (!"".equals(obj.optString("userCurrency")))
            data.setUserCurrency(obj.getString("userCurrency"));
        if (!"".equals(obj.optString("pay_trade_no")))
            data.setPay_trade_no(obj.getString("pay_trade_no"));
        if (!"".equals(obj.optString("payResultUrl")))
            data.setPayResultUrl(obj.getString("payResultUrl"));

        return data;
    }

}
