/*
 * Holds one upload's worth of descriptive strings and the list of Event objects collected for it.
 * Every field is a plain String or the event list, stored and returned unchanged, with no parsing,
 * validation or defaults. Fields are filled through setters and read back through getters; all
 * accessors are protected except the appCode pair. Every field stays null until it is set, and
 * toString joins all of them into one bracketed name=value line.
 */
package com.ralsatro.statistics;

import java.util.ArrayList;

class AnalysisData {
	/**
	 * The fields fall into three blocks separated by blank lines: userId to ip, netType to
	 * timezone, and channel to sdkver. The grouping is only in the layout, and no method treats
	 * one block differently from another.
	 */
	private String userId;
	private String guid;
	private String imei;
	private String module;
	private String sr;
	private String density;
	private String mac;
	private String udid;
	private String advertid;
	private String vendorid;
	private String ismobile;
	private String isp;
	private String ip;

	private String netType;
	private String netStatus;
	private String sim;
	private String tel;
	/**
	 * longitude and latitude are held as strings, so no range or number format is checked here.
	 */
	private String longitude;
	private String latitude;
	private String platform;
	private String os;
	private String iscrack;
	private String ln;
	private String timezone;

	private String channel;
	private String appid;
	private String packageName;
	private String appver;
	private String appCode;
	private String sdkver;

	/**
	 * Null until setEvent is called, since nothing in this class creates the list.
	 */
	private ArrayList<Event> events;

	/**
	 * Unlike every other accessor here, this pair is public. Callers still need package access to
	 * hold an AnalysisData, because the class itself is package-private.
	 */
	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	protected String getUserId() {
		return userId;
	}

	protected void setUserId(String userId) {
		this.userId = userId;
	}

	protected String getGuid() {
		return guid;
	}

	protected void setGuid(String guid) {
		this.guid = guid;
	}

	protected String getImei() {
		return imei;
	}

	protected void setImei(String imei) {
		this.imei = imei;
	}

	protected String getModule() {
		return module;
	}

	protected void setModule(String module) {
		this.module = module;
	}

	protected String getSr() {
		return sr;
	}

	protected void setSr(String sr) {
		this.sr = sr;
	}

	protected String getDensity() {
		return density;
	}

	protected void setDensity(String density) {
		this.density = density;
	}

	protected String getMac() {
		return mac;
	}

	protected void setMac(String mac) {
		this.mac = mac;
	}

	protected String getUdid() {
		return udid;
	}

	protected void setUdid(String udid) {
		this.udid = udid;
	}

	protected String getAdvertid() {
		return advertid;
	}

	protected void setAdvertid(String advertid) {
		this.advertid = advertid;
	}

	protected String getVendorid() {
		return vendorid;
	}

	protected void setVendorid(String vendorid) {
		this.vendorid = vendorid;

	}

	protected String getIsmobile() {
		return ismobile;
	}

	protected void setIsmobile(String ismobile) {
		this.ismobile = ismobile;
	}

	protected String getIsp() {
		return isp;
	}

	protected void setIsp(String isp) {
		this.isp = isp;
	}

	protected String getIp() {
		return ip;
	}

	protected void setIp(String ip) {
		this.ip = ip;
	}

	protected String getNetType() {
		return netType;
	}

	protected void setNetType(String netType) {
		this.netType = netType;
	}

	protected String getNetStatus() {
		return netStatus;
	}

	protected void setNetStatus(String netStatus) {
		this.netStatus = netStatus;
	}

	protected String getSim() {
		return sim;
	}

	protected void setSim(String sim) {
		this.sim = sim;
	}

	protected String getTel() {
		return tel;
	}

	protected void setTel(String tel) {
		this.tel = tel;
	}

	protected String getLongitude() {
		return longitude;
	}

	protected void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	protected String getLatitude() {
		return latitude;
	}

	protected void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	protected String getPlatform() {
		return platform;
	}

	protected void setPlatform(String platform) {
		this.platform = platform;
	}

	protected String getOs() {
		return os;
	}

	protected void setOs(String os) {
		this.os = os;
	}

	protected String getIscrack() {
		return iscrack;
	}

	protected void setIscrack(String iscrack) {
		this.iscrack = iscrack;
	}

	protected String getLn() {
		return ln;
	}

	protected void setLn(String ln) {
		this.ln = ln;
	}

	protected String getTimezone() {
		return timezone;
	}

	protected void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	protected String getChannel() {
		return channel;
	}

	protected void setChannel(String channel) {
		this.channel = channel;
	}

	protected String getAppid() {
		return appid;
	}

	protected void setAppid(String appid) {
		this.appid = appid;
	}

	protected String getPackageName() {
		return packageName;
	}

	protected void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	protected String getAppver() {
		return appver;
	}

	protected void setAppver(String appver) {
		this.appver = appver;
	}

	protected String getSdkver() {
		return sdkver;
	}

	protected void setSdkver(String sdkver) {
		this.sdkver = sdkver;
	}

	/**
	 * Returns the stored list itself, so adding or removing events through it changes this
	 * object's contents.
	 */
	protected ArrayList<Event> getEvents() {
		return events;
	}

	/**
	 * Named in the singular, but it replaces the whole list. The reference is kept as given, so
	 * later changes the caller makes to that list show up here, and passing null clears it.
	 */
	protected void setEvent(ArrayList<Event> events) {
		this.events = events;
	}

	/**
	 * Builds the line by string concatenation, so unset fields print as null. The events part uses
	 * ArrayList.toString, which puts each Event's own toString inside square brackets, separated
	 * by commas. packageName is not part of the output, and appCode sits between appid and appver.
	 */
	@Override
	public String toString() {
		return "AnalysisData [userId=" + userId + ", guid=" + guid + ", imei="
				+ imei + ", module=" + module + ", sr=" + sr + ", density="
				+ density + ", mac=" + mac + ", udid=" + udid + ", advertid="
				+ advertid + ", vendorid=" + vendorid + ", ismobile="
				+ ismobile + ", isp=" + isp + ", ip=" + ip + ", netType="
				+ netType + ", netStatus=" + netStatus + ", sim=" + sim
				+ ", tel=" + tel + ", longitude=" + longitude + ", latitude="
				+ latitude + ", platform=" + platform + ", os=" + os
				+ ", iscrack=" + iscrack + ", ln=" + ln + ", timezone="
				+ timezone + ", channel=" + channel + ", appid=" + appid + ", appCode=" +
				appCode + ", appver=" + appver + ", sdkver=" + sdkver + ", events="
				+ events + "]";
	}

}
