/*
 * Records app usage as events, saves each one to a local database through DBManager, and then
 * uploads them. Uploads happen at once through the shared WorkThread, or on a periodic timer when
 * the configured collect type is 1. launchApp must run first so that the static context and
 * collect settings are set. onResume and onPause bracket a session: the stop event waits in
 * preferences and is flushed only when a later resume finds a gap longer than the session timeout.
 * All state is static and shared by every caller, including the page timing kept between
 * onPageStart and onPageEnd.
 */
package com.ralsatro.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计sdk的核心类
 */
public class LPAgent {

	/**
	 * When false, every RalsaTroLog call is silent.
	 */
	public static boolean DEBUG = false;
	/**
	 * Copied into each upload as the user id by PostDataManager.
	 */
	public static String USER_ID = "" ;
	/**
	 * Null until onResume starts a session, so events recorded before that carry a null session
	 * id.
	 */
	protected static String SESSION_ID; // 代表一次session的唯一id
	/**
	 * Session start in seconds since the epoch, set by generateSeesion and used by onPause to
	 * compute the session duration.
	 */
	protected static long SESSION_START;
	/**
	 * A resume more than this many seconds after the cached stop time ends the old session and
	 * starts a new one; a stop at 1000 and a resume at 1031 give 31 > 30.
	 */
	protected static int SESSION_TIMEOUT = 30; // seconds 单位秒
	/**
	 * 1 on the first launch recorded in preferences and 0 afterwards; copied into each start
	 * event.
	 */
	protected static int isFirst;
	/**
	 * Batch size for uploads from the database in postNativeData.
	 */
	private final static int DEFAULT_COUNT = 50;
	/**
	 * 0 posts each event right after saving it; 1 leaves it in the database for the timer; any
	 * other value does neither.
	 */
	private static int LP_COLLECT_TYPE = 0; // 默认为及时发送
	/**
	 * Timer period in minutes, read from DeviceManager in loadConfig.
	 */
	private static int LP_COLLECT_CYCLE = 1; // 默认为1分钟
	/**
	 * Guards against scheduling a second timer; reset whenever the timer is cancelled.
	 */
	private static volatile boolean TIMER_STARTED = false;
	/**
	 * Last non-null context given to launchApp or any on* method; methods passed null fall back to
	 * it, and onPageEnd always uses it.
	 */
	static Context context;
	private static Timer timer = null;
	/**
	 * Current and previous page ids plus timing for page events; cleared on a mismatched onPageEnd
	 * or a session timeout.
	 */
	private static String PAGE_ID = "";
	private static String PRE_PAGE_ID = "";
	private static long PAGE_DURING = 0 ;
	private static long PAGE_START_TIME = 0 ;
	protected static String CHANNEL_ID = "";
	private static WorkThread workThread = WorkThread.getInstance();


	/**
	 * Set from launchApp; the code string is sent as the lesdkver field of each upload.
	 */
	public static String SDK_VERSION = "" ;
	public static String SDK_VERSION_CODE = "" ;

	private LPAgent() {
	}

	/**
	 * 该函数是调用sdk的入口，必须调用
	 * 
	 * @param context
	 *            android程序的上下文
	 */
	public static void launchApp(final Context context, final String version_code, final String version_name) {
		// Without a context nothing can be stored, so the call logs and returns, leaving the
		// config unloaded.
		if (context == null) {
			RalsaTroLog.e("launchApp:context is null");
			return;
		}
		LPAgent.context = context;
		SDK_VERSION = version_name;
		SDK_VERSION_CODE = version_code;

		// Collect type and cycle must be loaded here, before any event call decides whether to
		// post or to start the timer.
		loadConfig(context);
	}

	static void startTimer() {
		if (!TIMER_STARTED) {
			timer = new Timer(true);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					workThread.postNativeEvents();
				}
			};
			// Delay and period are both LP_COLLECT_CYCLE minutes, so a cycle of 1 gives 60000 ms
			// and the first upload comes one period after the start. Timer.schedule rejects a
			// non-positive period, so the cycle must be at least 1.
			timer.schedule(task, LP_COLLECT_CYCLE * 60 * 1000,
					LP_COLLECT_CYCLE * 60 * 1000);
			TIMER_STARTED = true;
			RalsaTroLog.d("timer started");
		}
	}

	/**
	 * Wraps one event in a list and inserts it; callers pass the returned list on to
	 * WorkThread.postEvents.
	 */
	static ArrayList<Event> saveCurrentEvent(Context context, Event event) {
		DBManager dbManager = new DBManager(context);
		ArrayList<Event> events = new ArrayList<Event>();
		events.add(event);
		return dbManager.insertEvent(events);
	}

	/**
	 * Uploads stored events; with no network it returns true and leaves them stored. Counts from 1
	 * to 50 go in one post. Above 50 they go in batches of 50, each deleted only after its post
	 * succeeds, and the first failure returns false with the rest kept. An empty database cancels
	 * the timer and returns false.
	 */
	static boolean postNativeData(Context context) {
		if (!Utils.hasInternet(context)) {
			return true;
		}
		DBManager dbManager = new DBManager(context);
		PostDataManager manager = new PostDataManager(context);
		int count = dbManager.getCount();
		if (count <= 0 || count > DEFAULT_COUNT) {
			int repCount = count / DEFAULT_COUNT;
			// repCount is zero only when count is zero or below, which leads to the timer-stop
			// branch.
			if (repCount == 0) {
				repCount = count / DEFAULT_COUNT;
			} else {
				// The extra round covers the remainder: 120 events give 2 + 1 = 3 rounds of 50, 50
				// and 20. For an exact multiple such as 100, the third query is empty and is
				// skipped by the size check.
				repCount = count / DEFAULT_COUNT + 1;
			}
			if (repCount > 0) {
				for (int i = 0; i < repCount; i++) {
					ArrayList<Event> tmpArray = dbManager.query(DEFAULT_COUNT);
					if (tmpArray != null && tmpArray.size() > 0) {
						boolean result = manager.post(tmpArray);
						if (result) {
							RalsaTroLog.d("post data success");
							dbManager.delete(tmpArray);
						} else {
							RalsaTroLog.d("post data failed");
							return false;
						}
					}
				}
				return true;
			} else {
				if(timer != null) {
					RalsaTroLog.d("stop timer");

					timer.cancel();
					TIMER_STARTED = false;
				}
				return false;
			}

		} else {
			ArrayList<Event> eventArray = dbManager.query(count);
			boolean result = manager.post(eventArray);
			if (result) {
				RalsaTroLog.d("post data success");
				dbManager.delete(eventArray);
			} else {
				RalsaTroLog.d("post data failed");
			}
		}

		return true;
	}

	/**
	 * Posts an already saved list and deletes it from the database on success; on failure, or with
	 * no network, the events stay stored for a later postNativeData.
	 */
	static void postCurrentEvent(Context context, ArrayList<Event> events) {
		if (!Utils.hasInternet(context)) {
			return;
		}
		DBManager dbManager = new DBManager(context);
		PostDataManager manager = new PostDataManager(context);
		boolean postResult = manager.post(events);
		if (postResult) {
			RalsaTroLog.d("post data success");
			dbManager.delete(events);
		} else {
			RalsaTroLog.d("post data failed");
		}
	}

	/**
	 * Reads collect cycle and type from DeviceManager, then calls DBManager.alter.
	 */
	static void loadConfig(Context context) {
		DeviceManager dm = new DeviceManager(context);
		LP_COLLECT_CYCLE = dm.getCollectCircle();
		LP_COLLECT_TYPE = dm.getCollectType();

		DBManager dbManager = new DBManager(context);
		if (dbManager != null) {
			dbManager.alter();
		}
	}

	/**
	 * 如果每个activity都调用了onResume，并在相应的地方调用onPause，此处可不使用
	 * 如果需要定制sessionid(必须使用md5加密后32位的字符串)以及session的概念，需在onResume及onPause函数里面调用，否则无需调用
	 * @param context
	 *            android程序的上下文
	 */
	public static void onResume(Context context) {
		// A null argument falls back to the last stored context; a non-null one replaces it for
		// later calls. Every public event method starts this way.
		if (context == null) {
			context = LPAgent.context;
		} else {
			LPAgent.context = context;
		}

		// Stop event cached by onPause, or null when none is stored.
		Event cacheEvent = PreferenceUtil.getCacheEvent(context);
		if (cacheEvent != null) {
			// The cached time is in seconds, as written by onPause, so it is compared with the
			// current time in seconds.
			long cacheStopTime = Long.parseLong(cacheEvent.getEventTime());
			long currentTime = System.currentTimeMillis() / 1000;
			// A shorter gap keeps the current session, and the cached stop event is overwritten by
			// the next onPause.
			if ((currentTime - cacheStopTime) > SESSION_TIMEOUT) {
				PAGE_ID = "";
				PRE_PAGE_ID = "";
				PAGE_DURING = 0 ;
				PAGE_START_TIME = 0 ;
				// The cached page event is saved, posted and cleared only when it has the same
				// session id as the stop event.
				Event pageEvent = PreferenceUtil.getPageEvent(context);
				if ((pageEvent != null)
						&& cacheEvent.getSessionId().equals(
								pageEvent.getSessionId())) {
					ArrayList<Event> events = saveCurrentEvent(context, pageEvent);
					workThread.postEvents(events);
					PreferenceUtil.clearPageEventCache(context);
				}
				// The old session's stop event is stored and posted before a new session id
				// replaces SESSION_ID.
				ArrayList<Event> events = saveCurrentEvent(context, cacheEvent);
				workThread.postEvents(events);
				PreferenceUtil.clearStopEventCache(context);
				// Read before setFirst, so the start event of the very first session carries 1.
				isFirst = PreferenceUtil.isFirst(context);
				if (isFirst == 1) {
					PreferenceUtil.setFirst(context);
				}
				SESSION_ID = generateSeesion(context);
				Event event = new Event();
				event.setCurrentEvent("start");
				event.setIsFirst(String.valueOf(isFirst));
				event.setEventTime(Utils.getTime());
				event.setDuration("");
				event.setDefineId("");
				event.setSessionId(SESSION_ID);
				ArrayList<Event> startEvents = saveCurrentEvent(context, event);
				// With collect type 1 the start event waits in the database for the timer; with 0
				// it is posted at once.
				if (LP_COLLECT_TYPE == 1) {
					startTimer();
				} else if (LP_COLLECT_TYPE == 0) {
					workThread.postEvents(startEvents);
				}
				// Also asks the worker to upload anything still stored from earlier.
				workThread.postNativeEvents();
			}

		}

		// Runs when no session exists yet in this process, such as the first resume after launch.
		// If the app id is missing, generateSeesion returns an empty id and this block runs after
		// a timeout as well.
		if (TextUtils.isEmpty(SESSION_ID)) {
			SESSION_ID = generateSeesion(context);
			isFirst = PreferenceUtil.isFirst(context);
			if (isFirst == 1) {
				PreferenceUtil.setFirst(context);
			}
			Event event = new Event();
			event.setCurrentEvent("start");
			event.setIsFirst(String.valueOf(isFirst));
			event.setEventTime(Utils.getTime());
			event.setDuration("");
			event.setDefineId("");
			event.setSessionId(SESSION_ID);
			ArrayList<Event> events = saveCurrentEvent(context, event);
			if (LP_COLLECT_TYPE == 1) {
				startTimer();
			} else if (LP_COLLECT_TYPE == 0) {
				workThread.postEvents(events);
			}
			workThread.postNativeEvents();
		}
	}

	/**
	 * 如果每个activity都调用了onResume，并在相应的地方调用onPause，此处可不使用
	 * 如果需要定制sessionid(必须使用md5加密后32位的字符串)以及session的概念，需在onResume及onPause函数里面调用，否则无需调用
	 * @param context
	 *            android程序的上下文
	 */
	public static void onPause(Context context) {
		if (context == null) {
			context = LPAgent.context;
		} else {
			LPAgent.context = context;
		}

		// Only caches a stop event; nothing is sent here. The duration is seconds since
		// SESSION_START, so a start at 1000 and a pause at 1300 give 300; a negative span, as when
		// the clock moves back, skips the cache.
		if (!TextUtils.isEmpty(SESSION_ID) && SESSION_START != 0) {
			long sessionClose = System.currentTimeMillis() / 1000;
			long sessionDuring = sessionClose - SESSION_START;
			if (sessionDuring < 0) {
				return;
			}
			Event exitEvent = new Event();
			exitEvent.setCurrentEvent("stop");
			exitEvent.setDefineId("");
			exitEvent.setEventTime(String.valueOf(sessionClose));
			exitEvent.setIsFirst("");
			exitEvent.setDuration(String.valueOf(sessionDuring));
			exitEvent.setSessionId(SESSION_ID);
			PreferenceUtil.setCacheEvent(context, exitEvent);
		}

	}

	/**
	 * 设置定义事件，无参数
	 *
	 * @param context
	 *            用户可以为空，为空时使用上次传入的context
	 * @param eventId
	 *            定义事件id
	 */
	public static void onEvent(Context context, String eventId) {
		if (context == null) {
			context = LPAgent.context;
		} else {
			LPAgent.context = context;
		}
		// Each event method saves first and then posts or starts the timer, so the event is
		// already in the database before any upload is tried.
		Event event = new Event();
		event.setCurrentEvent("define");
		event.setDefineId(eventId);
		event.setEventTime(Utils.getTime());
		event.setIsFirst("");
		event.setDuration("");
		event.setSessionId(SESSION_ID);
		ArrayList<Event> events = saveCurrentEvent(context, event);
		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(events);
		}
	}

	/**
	 * 设置定义事件，带参数
	 *
	 * @param context
	 *            用户可以为空，为空时使用上次传入的context
	 * @param eventId
	 *            定义事件id
	 */
	public static void onEvent(Context context, String eventId,
			Map<String, String> params) {
		if (context == null) {
			context = LPAgent.context;
		} else {
			LPAgent.context = context;
		}
		Event event = new Event();
		event.setCurrentEvent("define");
		event.setDefineId(eventId);
		event.setEventTime(Utils.getTime());
		event.setIsFirst("");
		event.setDuration("");
		event.setSessionId(SESSION_ID);
		// Params are stored as a JSON object string; a key whose put throws is printed and left
		// out.
		if (params != null && params.size() > 0) {
			JSONObject obj = new JSONObject();
			Iterator<String> keyIt = params.keySet().iterator();
			while (keyIt.hasNext()) {
				String key = keyIt.next();
				String value = params.get(key);
				try {
					obj.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			event.setParams(obj.toString());
		}

		ArrayList<Event> events = saveCurrentEvent(context, event);
		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(events);
		}
	}

	/**
	 * 设置模块事件，带参数
	 *
	 * @param context
	 *            用户可以为空，为空时使用上次传入的context
	 * @param moduleid
	 *            模块id
	 */
	public static void onMoudleEvent(Context context, String moduleid,String modulecnt) {
		if (context == null) {
			context = LPAgent.context;
		} else {
			LPAgent.context = context;
		}
		Event event = new Event();
		// modulecnt is stored as given; PostDataManager sends it as a JSON object when it parses
		// as one.
		event.setCurrentEvent("module");
		event.setEventTime(Utils.getTime());
		event.setIsFirst("");
		event.setDuration("");
		event.setSessionId(SESSION_ID);
		event.setModuleid(moduleid);
		event.setModulecnt(modulecnt);
		ArrayList<Event> events = saveCurrentEvent(context, event);
		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(events);
		}
	}

	/**
	 * 设置登录模块, 记录登录时间
	 * @param context
	 */
	public static void onLogin(Context context) {
		if (context == null) {
			context = LPAgent.context;
		} else {
			LPAgent.context = context;
		}

		// Stores the login time so onLogout can report the time since login as its duration.
		PreferenceUtil.setLoginTime(context);

		Event event = new Event();
		event.setCurrentEvent("login");
		event.setEventTime(Utils.getTime());
		event.setIsFirst("");
		event.setDuration("");
		event.setSessionId(SESSION_ID);
		ArrayList<Event> events = saveCurrentEvent(context, event);
		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(events);
		}
	}

	/**
	 *设置登出模块
	 */
	public static void onLogout(Context context) {
		if (context == null) {
			context = LPAgent.context;
		} else {
			LPAgent.context = context;
		}

		Event event = new Event();
		event.setCurrentEvent("logout");
		event.setEventTime(Utils.getTime());
		event.setIsFirst("");
		// With no stored login time, the duration is the current time minus 0. The login time
		// shares a preferences file with the stop event, so a session timeout in onResume clears
		// it too.
		event.setDuration(PreferenceUtil.getLoginTime(context));
		event.setSessionId(SESSION_ID);
		ArrayList<Event> events = saveCurrentEvent(context, event);
		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(events);
		}
	}

	public static void onPay(Context context) {
		if (context == null) {
			context = LPAgent.context;
		} else {
			LPAgent.context = context;
		}

		Event event = new Event();
		event.setCurrentEvent("pay");
		event.setEventTime(Utils.getTime());
		event.setIsFirst("");
		event.setDuration("");
		event.setSessionId(SESSION_ID);
		ArrayList<Event> events = saveCurrentEvent(context, event);
		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(events);
		}
	}

	public static void onPayment(Context context, String channel) {
		if (context == null) {
			context = LPAgent.context;
		} else {
			LPAgent.context = context;
		}

		Event event = new Event();
		event.setCurrentEvent("payment");
		event.setPay_channle(channel);
		event.setEventTime(Utils.getTime());
		event.setIsFirst("");
		event.setDuration("");
		event.setSessionId(SESSION_ID);
		ArrayList<Event> events = saveCurrentEvent(context, event);
		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(events);
		}
	}

	public static void onPaySuccess(Context context, String channel) {
		if (context == null) {
			context = LPAgent.context;
		} else {
			LPAgent.context = context;
		}

		Event event = new Event();
		event.setCurrentEvent("paySucc");
		event.setPay_channle(channel);
		event.setEventTime(Utils.getTime());
		event.setIsFirst("");
		event.setDuration("");
		event.setSessionId(SESSION_ID);
		ArrayList<Event> events = saveCurrentEvent(context, event);
		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(events);
		}
	}

	/**
	 * 统计页面时长
	 * @param pageId
	 *            页面id
	 */
	public static void onPageStart(String pageId) {
		// The previous page id is kept so that the page event can report where the user came from.
		PRE_PAGE_ID = PAGE_ID;
		PAGE_ID = pageId;
		PAGE_START_TIME = System.currentTimeMillis();
	}

	/**
	 * 统计页面时长
	 * @param pageId
	 *            页面id，需与onPageStart传入的一致
	 */
	public static void onPageEnd(String pageId) {
		// Any mismatch, including a null pageId, drops the page state without sending an event.
		if (!PAGE_ID.equals(pageId)) {
			RalsaTroLog.e("The start pageid is not same as end pageid.");
			PAGE_ID = "";
			PRE_PAGE_ID = "";
			PAGE_DURING = 0 ;
			PAGE_START_TIME = 0 ;
			return;
		}
		// Rounded up to whole seconds: 2500 ms gives 2.5 and then 3.
		PAGE_DURING = (long)Math.ceil ((System.currentTimeMillis() - PAGE_START_TIME) / 1000d);
		if (PAGE_DURING >= 0) {
			Event event = new Event();
			event.setCurrentEvent("page");
			event.setSessionId(SESSION_ID);
			event.setEventTime(Utils.getTime());
			event.setPageid(PAGE_ID);
			event.setPagedur(String.valueOf(PAGE_DURING));
			event.setPrepageid(PRE_PAGE_ID);
			// Uses the stored static context, since this method takes none; that context is null
			// before launchApp and after exit.
			ArrayList<Event> events = saveCurrentEvent(context, event);
			if (LP_COLLECT_TYPE == 1) {
				startTimer();
			} else if (LP_COLLECT_TYPE == 0) {
				workThread.postEvents(events);
			}
		}
		// 缓存一个pageid为0的页面事件，会话超时后在onResume中上报
		Event event = new Event();
		event.setSessionId(SESSION_ID);
		event.setEventTime(Utils.getTime());
		event.setPageid("0");
		event.setPrepageid(PAGE_ID);
		event.setPagedur("0");
		// Overwrites any page event cached earlier.
		PreferenceUtil.setPageEvent(context, event);

	}

	/**
	 * 获取设备唯一id
	 *
	 * @param context
	 * @return
	 */
	public static String getDeviceUUID(Context context) {
		DeviceManager dm = new DeviceManager(context);
		return dm.getDeviceUuid();
	}

	/**
	 * appid + 当前时间 + deviceuuid的32位md5数据
	 *
	 * @param context
	 * @return
	 */
	private static String generateSeesion(Context context) {
		// The session id is the MD5 of app id, current time and device id; with no app id it stays
		// empty.
		DeviceManager dm = new DeviceManager(context);
		String str = dm.getAppID();

		String sessionId = "";
		if (str != null) {
			String localDate = Utils.getTime();
			str = str + localDate + dm.getDeviceUuid();
			sessionId = Utils.md5(str);
		} else {
			RalsaTroLog.e("app id is not available");
		}

		// Set even when the id is empty, so onPause still has a start time.
		SESSION_START = System.currentTimeMillis() / 1000;

		return sessionId;
	}
	
	/**
	 * Stops periodic uploads and tells the worker to quit.
	 */
	public static void exit(){
		if(timer != null) {
			RalsaTroLog.d("stop timer");

			timer.cancel();
			TIMER_STARTED = false;
		}
		workThread.quit();
		// released here, not when the worker's looper ends later, which could clear the context
		// of an event logged after exit and crash the next worker
		context = null;
	}

	public static void setChannelId(String channel_id) {
		CHANNEL_ID = channel_id;
	}

}
