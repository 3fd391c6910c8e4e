/*
 * Carries a user's account data for paying: the numeric id, two coin balances, a phone number and
 * three int flags. The nested Request is a form-encoded POST that sends only the user id to
 * UrlSet.URL_USER_INFO. Its type token decodes the reply as a LeResponse holding one object of
 * this class.
 */
package com.le.legamesdk.datamodel;

import com.google.gson.reflect.TypeToken;
import com.le.legamesdk.network.UrlSet;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeRequestBase;
import com.le.lehttp.LeResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LePayUserInfo implements Serializable{

	/**
	 * This is a fixed id for Java serialization; changing it makes instances serialized before the
	 * change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String msg;
	private int userId;
	private float mobileCoin;
	private float tvCoin;
	private String telephone;//手机号
	private int isSetPass;//是否设置支付密码
	private int isSmsAlert;//消费短信提醒
	private int isLockAlert;//设备锁提醒

	@Override
	public String toString(){
		// Shows only the id, the password flag and the phone; the coins and other flags are left
		// out. For example, userId 42 and isSetPass 1 give
		// "userId:42----isSetPass:1-----telephone:" followed by the phone, with digits formatted
		// for Locale.getDefault().
		return String.format(Locale.getDefault(), "userId:%s----isSetPass:%d-----telephone:%s",userId,isSetPass,telephone);
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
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

	public void setMobileCoid(float mobileCoin) {
		this.mobileCoin = mobileCoin;
	}

	public float getTvCoin() {
		return tvCoin;
	}

	public void setTvCoin(float tvCoin) {
		this.tvCoin = tvCoin;
	}
	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getIsSetPass() {
		return isSetPass;
	}

	public void setIsSetPass(int isSetPass) {
		this.isSetPass = isSetPass;
	}

	public int getIsSmsAlert() {
		return isSmsAlert;
	}

	public void setIsSmsAlert(int isSmsAlert) {
		this.isSmsAlert = isSmsAlert;
	}

	public int getIsLockAlert() {
		return isLockAlert;
	}

	public void setIsLockAlert(int isLockAlert) {
		this.isLockAlert = isLockAlert;
	}

	public static class Request extends LeRequestBase{

	    /**
	     * Kept as a String here while the model's userId is an int; it is sent exactly as passed
	     * in.
	     */
	    private String userId;

	    public Request(String userId){
	         this.userId = userId;
	    }

	    public static Request build(final String userId){
	         return new Request(userId);
	    }

	    @Override
	    public Map<String, String> getParams() {
	         Map<String, String> paramsMap = new HashMap<String, String>();
	         paramsMap.put("userId", userId);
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
			return LePayUserInfo.class;
		}

	    @Override
	    public String getUrl() {
	         // Read at call time, so it follows the latest UrlSet.setBuildConfigDebug switch.
	         return UrlSet.URL_USER_INFO;
	    }

	    @Override
	    public boolean getNeedCache() {
	         return false;
	    }

	    @Override
	   	public TypeToken getTypeToken() {
			// Decodes the reply as a single object, unlike the bank card request, which expects a
			// list.
			return new TypeToken<LeResponse<LePayUserInfo>>() {
			};
		}
	  
	}
}
