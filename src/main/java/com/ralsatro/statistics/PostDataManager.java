/*
 * Turns a list of events into one JSON upload, pairing it with device and app details from
 * DeviceManager, and sends it through NetworkUitlity. LPAgent creates one per upload and acts on
 * the boolean result, deleting events from the database only when it is true.
 */
package com.ralsatro.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PostDataManager {
	private Context context;

	PostDataManager(Context context) {
		this.context = context;
	}

	/**
	 * 上报分析数据
	 * 
	 * @return 上报成功返回true，否则返回false
	 */
	boolean post(ArrayList<Event> events) {
		DeviceManager dm = new DeviceManager(context);
		AnalysisData data = dm.getAnalysisData();
		// The user id is read from LPAgent at send time, not when the event was recorded.
		data.setUserId(LPAgent.USER_ID);
		data.setEvent(events);
		JSONObject json = parseData2Json(data);
		boolean postResult = false;
		// Several events go through multPost and a single one through Post, both to the same URL;
		// a null or empty list sends nothing and returns false.
		if(events != null && events.size() > 1) {
			postResult = NetworkUitlity.multPost(LpConstants.URL_EVENT,
					json.toString());
		} else if(events != null && events.size() == 1) {
			postResult = NetworkUitlity.Post(LpConstants.URL_EVENT, json.toString());
		}
		
		if (postResult) {
			return true;
		}

		return false;
	}

	/**
	 * 将分析数据转换为上报用的json
	 * 
	 * @param data
	 * @return 包含client和events的json对象
	 */
	private JSONObject parseData2Json(AnalysisData data) {
		JSONObject jsonObject = new JSONObject();

		JSONObject client = new JSONObject();

		// A JSONException anywhere in this block ends the build, and the partly filled object is
		// returned.
		try {
			client.put("appid", data.getAppid());
			client.put("packagename", data.getPackageName());
			client.put("appver", data.getAppver());
			client.put("channel", data.getChannel());
			client.put("appCode", data.getAppCode());
			client.put("sdkver", data.getSdkver());
			// lesdkver carries the version code passed to launchApp.
			client.put("lesdkver", LPAgent.SDK_VERSION_CODE);
			client.put("userid", data.getUserId());
			client.put("guid", data.getGuid());
			client.put("imei", data.getImei());
			client.put("module", data.getModule());
			client.put("sr", data.getSr());
			client.put("density", data.getDensity());
			client.put("mac", data.getMac());
			client.put("udid", data.getUdid());
			client.put("advertid", data.getAdvertid());
			client.put("vendorid", data.getVendorid());
			client.put("ismobile", data.getIsmobile());
			client.put("isp", data.getIsp());
			client.put("ip", data.getIp());
			client.put("nettype", data.getNetType());
			client.put("netstatus", data.getNetStatus());
			client.put("sim", data.getSim());
			client.put("tel", data.getTel());
			client.put("longitude", data.getLongitude());
			client.put("latitude", data.getLatitude());
			client.put("platform", data.getPlatform());
			client.put("os", data.getOs());
			client.put("iscrack", data.getIscrack());
			client.put("ln", data.getLn());
			client.put("timezone", data.getTimezone());
			// Request time in seconds, taken when the JSON is built rather than when the events
			// occurred.
			client.put("requesttime", String.valueOf(System.currentTimeMillis() / 1000));

			jsonObject.put("client", client);

			JSONArray events = new JSONArray();

			ArrayList<Event> eventArray = data.getEvents();
			if (eventArray != null && eventArray.size() > 0) {
				for (Event event : eventArray) {
					JSONObject eventObj = new JSONObject();
					eventObj.put("currevent", event.getCurrentEvent());
					eventObj.put("isfirst", event.getIsFirst());
					eventObj.put("eventtime", event.getEventTime());
					eventObj.put("duration", event.getDuration());
					eventObj.put("defineid", event.getDefineId());
					eventObj.put("pageid", event.getPageid());
					eventObj.put("sessionid", event.getSessionId());
					String params = event.getParams();
					// Params hold the JSON text written by onEvent and go out as a nested object,
					// while absent params are sent as an empty string. Text that is not a JSON
					// object throws and ends the build at the outer catch.
					if (TextUtils.isEmpty(params)) {
						eventObj.put("params", "");
					} else {
						eventObj.put("params", new JSONObject(params));
					}
					eventObj.put("pagedur", event.getPagedur());
					eventObj.put("prepageid", event.getPrepageid());
					eventObj.put("moduleid", event.getModuleid());

					String modulecnt = event.getModulecnt();
					// modulecnt goes out as an object when it parses, as with {"a":1}, and
					// otherwise as the raw string, as with 3.
					try {
						JSONObject cntJson = new JSONObject(modulecnt);
						eventObj.put("modulecnt", cntJson);
					} catch (Exception e) {
						eventObj.put("modulecnt", modulecnt);
					}

					events.put(eventObj);
				}

			}

			jsonObject.put("events", events);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

}
