/*
 * Serializable value object holding one statistics event: its type, timing, session and custom
 * parameters, plus page, module and payment fields. Every String field starts as "", so a getter
 * returns null only after a setter has been given null. The nested Type class holds the event type
 * names as string constants. toString lists every field except pay_channle.
 */
package com.ralsatro.statistics;

import java.io.Serializable;

/** 
 * 描述： 事件实体类
 */
class Event implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized events readable after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = 998512387220863813L;
	/**
	 * Unlike the String fields, the id is an int and defaults to 0 until set.
	 */
	private int eventId;//事件类型ID
	/**
	 * Holds one of the Type names, such as "start" or "define"; the setter accepts any string
	 * without checking it.
	 */
	private String currentEvent = ""; //事件类型
	private String isFirst = "";//是否第一次启动
	private String eventTime = "";// 时间
	private String duration = "";// 持续时长

	private String defineId = ""; // 自定义事件id
	private String sessionId = ""; // 会话id
	private String params = ""; //自定义事件上传的参数
	
	//页面、模块、支付
	private String pageid = "";
	/**
	 * Stored as text like the other page fields; no parsing or unit check is done here.
	 */
	private String pagedur = "";
	private String prepageid = "";
	private String moduleid = "";
	private String modulecnt = "";
	/**
	 * This is the only field not included in toString output.
	 */
	private String pay_channle = "";
	
	
	/**
	 * The constants are compile-time String values, so other code can read them as
	 * Event.Type.START without an Event instance.
	 */
	protected class Type{
		/** 启动 */
		final static String START = "start";
		/** 退出 */
		final static String STOP = "stop";
		/** 登陆 */
		final static String LOGIN = "login";
		/** 注销 */
		final static String LOGINOUT = "logout";
		/** 支付流程 */
		final static String PAY = "pay";
		/** 自定义事件 */
		final static String DEFINE = "define";
		/** 页面流程 */
		final static String PAGE = "page";
		/** 模块事件 */
		final static String MODULE = "module";
		/** 付款模块 */
		final static String TRADE = "payment";
		/** 支付成功 */
		final static String PAY_SUCCESS = "paySucc";
	}

	public String getPay_channle() {
		return pay_channle;
	}

	public void setPay_channle(String pay_channle) {
		this.pay_channle = pay_channle;
	}

	int getEventId() {
		return eventId;
	}

	void setEventId(int eventId) {
		this.eventId = eventId;
	}

	String getCurrentEvent() {
		return currentEvent;
	}

	void setCurrentEvent(String currentEvent) {
		this.currentEvent = currentEvent;
	}

	String getIsFirst() {
		return isFirst;
	}

	void setIsFirst(String isFirst) {
		this.isFirst = isFirst;
	}

	String getEventTime() {
		return eventTime;
	}

	void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	String getDuration() {
		return duration;
	}

	void setDuration(String duration) {
		this.duration = duration;
	}

	String getDefineId() {
		return defineId;
	}

	void setDefineId(String defineId) {
		this.defineId = defineId;
	}

	String getSessionId() {
		return sessionId;
	}

	void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	String getParams() {
		return params;
	}

	void setParams(String params) {
		this.params = params;
	}

	String getPageid() {
		return pageid;
	}

	void setPageid(String pageid) {
		this.pageid = pageid;
	}

	String getPagedur() {
		return pagedur;
	}

	void setPagedur(String pagedur) {
		this.pagedur = pagedur;
	}

	String getPrepageid() {
		return prepageid;
	}

	void setPrepageid(String prepageid) {
		this.prepageid = prepageid;
	}
	
	public String getModuleid() {
		return moduleid;
	}

	public void setModuleid(String moduleid) {
		this.moduleid = moduleid;
	}

	public String getModulecnt() {
		return modulecnt;
	}

	public void setModulecnt(String modulecnt) {
		this.modulecnt = modulecnt;
	}

	@Override
	public String toString() {
		return "Event [" +
				"currentEvent=" + currentEvent +
				", isFirst=" + isFirst +
				", eventTime=" + eventTime +
				", duration=" + duration +
				", defineId=" + defineId +
				", sessionId=" + sessionId +
				", eventId=" + eventId +
				", params=" + params +
				", pageid=" + pageid +
				", pagedur=" + pagedur +
				", prepageid=" + prepageid +
				", moduleid=" + moduleid +
				", modulecnt=" + modulecnt +
				"]";
	}
}
