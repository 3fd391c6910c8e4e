/*
 * Serializable holder for one signed-in account's OAuth result: uid, access and refresh tokens,
 * display name, avatar URL, login time and a phone-account flag. Fields are public and also have
 * plain getters and setters, and build(uid) fills in only the uid.
 */
package com.le.accountoauth.utils;

import java.io.Serializable;
import java.util.Locale;

public class Record implements Serializable {

	/**
	 * Kept fixed so that stored serialized copies still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String             uid;
	public String             accessToken;
	public String             refreshToken;
	public String             nikeName;
	public String             avatarUrl;
	public long               loginTime;

	public boolean            isPhoneCount;

	public Record() {

	}

	private Record(String uid) {
		super();
		this.uid = uid;
	}

	/**
	 * Factory that sets only uid; the other strings stay null, loginTime stays 0 and isPhoneCount
	 * stays false.
	 */
	public static Record build(String uid) {
		return new Record(uid);

	}

	@Override
	public String toString() {
		// The output leaves out refreshToken and isPhoneCount, and a null field prints as "null".
		return String.format(Locale.getDefault(), "uid:%s---accessToken:%s---nikeName:%s---avatarUrl:%s---loginTime:%d", uid, accessToken, nikeName, avatarUrl, loginTime);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public boolean isPhoneCount() {
		return isPhoneCount;
	}

	public void setPhoneCount(boolean isPhoneCount) {
		this.isPhoneCount = isPhoneCount;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

}
