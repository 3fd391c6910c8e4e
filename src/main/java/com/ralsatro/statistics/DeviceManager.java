/*
 * Collects device, network, app and configuration facts from Android system services, package
 * meta-data and asset files. Each getter returns a String or int, falling back to "" or a fixed
 * default when a service, permission or value is missing. getAnalysisData calls most getters once
 * each and copies their results into a new AnalysisData. Apart from the Context given at
 * construction, the getters share no state, so their order does not matter. Several getters first
 * check a permission with checkPermissions and log through RalsaTroLog instead of throwing; calls
 * the platform may refuse catch SecurityException.
 */
package com.ralsatro.statistics;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

class DeviceManager {

	/**
	 * Every getter reads system services, resources or package data through this context; only
	 * getDeviceUuid checks it for null, and the others assume it is set.
	 */
	private Context context;

	protected DeviceManager(Context context) {
		this.context = context;
	}

	/**
	 * 获取uuid
	 * @return
	 */
	protected String getDeviceUuid() {
		if(context == null){
			return "";
		}
		String deviceId = "";
		// Without READ_PHONE_STATE the method logs an error and returns "", so no identifier is
		// derived from the Android id alone.
		if (checkPermissions(Manifest.permission.READ_PHONE_STATE)) {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice;
			try {
				// Appending through a StringBuilder turns a null device id into the text "null",
				// so the name input below is never null.
				tmDevice = new StringBuilder().append(tm.getDeviceId())
						.toString();
			} catch (SecurityException e) {
				// Android 10 and later refuse the device id to ordinary apps even with
				// READ_PHONE_STATE; the id is then "", as without the permission.
				return deviceId;
			}
			String androidId = new StringBuilder().append(Secure.getString(
					context.getContentResolver(), Secure.ANDROID_ID))
					.toString();
			// The device id and the Android id are concatenated with no separator; the order of
			// the two parts affects the resulting UUID.
			String byteString = new StringBuilder(tmDevice).append(androidId)
					.toString();
			UUID deviceUuid;
			try {
				// nameUUIDFromBytes builds a name-based (MD5) UUID, so the same two ids always
				// hash to the same 36-character string across calls and restarts.
				deviceUuid = UUID.nameUUIDFromBytes(byteString.getBytes("utf-8"));
				deviceId = deviceUuid.toString();
				Log.i("info", deviceId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			RalsaTroLog.e("required android.permission.READ_PHONE_STATE");
		}
		
		return deviceId;
	}

	/**
	 * 检查是否具有相应权限
	 * @param permName 权限名
	 * @return
	 */
	private boolean checkPermissions(String permName) {
		// The check runs against this app's own package, so the result reflects what the app
		// currently holds, whether granted at install or at runtime.
		PackageManager packageManager = context.getPackageManager();
		if (packageManager.checkPermission(permName,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * 获取IMEI
	 * @return
	 */
	protected String getImei() {
		// No permission check is made here: a refused call is caught and, like a null id, becomes
		// "" with a warning.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// The platform refuses the id to an app without the phone state permission.
		}
		if (imei == null) {
			RalsaTroLog.w("device ID is not available");
			imei = "";
		}
		return imei;
	}

	/**
	 * 获取机型
	 * @return
	 */
	protected String getModle() {
		return Build.MODEL;
	}

	/**
	 * 获取屏幕分辨率
	 * @return
	 */
	protected String getScreenResolution() {
		String sr = "";
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if(wm != null){
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// The value is formatted as width*height in pixels, for example "1080*1920", taken
			// from the default display's current metrics.
			sr = new StringBuilder().append(dm.widthPixels).append("*")
					.append(dm.heightPixels).toString();
		}
		return sr;
	}

	/**
	 * 获取屏幕密度
	 * @return
	 */
	protected String getScreenDensity() {
		String density = "";
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if(wm != null){
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// The density scale factor is formatted as a float string, for example 3.0 gives
			// "3.0".
			density = String.valueOf(dm.density);
		}
		return density;
	}

	/**
	 * 获取MAC地址
	 * @return
	 */
	protected String getMacAddress() {
		String maddress = "";
		// Without ACCESS_WIFI_STATE the result stays "" and an error is logged; the application
		// context is used to obtain the Wi-Fi service.
		if (checkPermissions(Manifest.permission.ACCESS_WIFI_STATE)) {
			WifiManager mgr = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = mgr.getConnectionInfo();
			if (info != null)
				maddress = info.getMacAddress();
		} else {
			RalsaTroLog.e("required android.permission.ACCESS_WIFI_STATE");
		}
		return maddress;

	}
	/**
	 * 获取运营商
	 * 这个函数会获取sim卡的国家和运营商
	 * @return
	 */
	protected String getProvidersName() {
		String ProvidersName = "";
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any SIM state other than READY, such as absent or locked, yields "" before the operator
		// code is read.
		if(telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY){
			return ProvidersName;
		}else{
			ProvidersName = telephonyManager.getSimOperator();
		}
		return ProvidersName;
	}
	/**
	 * 获取IP地址 
	 * @return
	 */
	protected String getHostIp() {  
		try {
			// Interfaces and their addresses are walked in enumeration order, and the first
			// non-loopback IPv4 address found is returned; IPv6 addresses are skipped, and any
			// exception during the walk yields "".
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> ipAddr = intf.getInetAddresses();
				while (ipAddr.hasMoreElements()) {
					InetAddress inetAddress = ipAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// 获取失败时返回空串
		}
		return "";  
	}

	/**
	 * 获取网络类型 Unknown  WIFI  2g  3g  lte
	 * @return
	 */
	protected String getNetWorkType() {
		String netWorkType = "";
		// Without ACCESS_NETWORK_STATE the result is "" and an error is logged; without internet
		// it is also "". Wi-Fi is checked before mobile, so a device on both reports "WIFI".
		if (checkPermissions(Manifest.permission.ACCESS_NETWORK_STATE)) {
			if(!Utils.hasInternet(context)){
				return netWorkType;
			}
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(info != null){
				NetworkInfo.State wifi = info.getState();
				if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
					netWorkType = "WIFI";
					return netWorkType;
				}
			}

			info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(info != null){
				NetworkInfo.State mobile = info.getState();
				if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
					TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					int type;
					try {
						type = tManager.getNetworkType();
					} catch (SecurityException e) {
						// Refused without the phone state permission: the type stays "".
						return netWorkType;
					}

					// Radio types map to generation labels; for example, NETWORK_TYPE_HSPAP gives
					// "3g" and NETWORK_TYPE_LTE gives "lte". A type not listed hits the default
					// branch and leaves the result "".
					switch (type) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						netWorkType = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						netWorkType = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						netWorkType = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						netWorkType = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						netWorkType = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						netWorkType = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						netWorkType = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						netWorkType = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						netWorkType = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						netWorkType = "lte";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						netWorkType = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						netWorkType = "Unknown";
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						netWorkType = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						netWorkType = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						netWorkType = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						netWorkType = "2g";
						break;
					default:
						break;
					}
				}else{
					// Internet is present here but neither Wi-Fi nor mobile is connected or
					// connecting, so the transport is reported as "Unknown".
					return "Unknown";
				}
			}else{
				return "Unknown";
			}
		} else {
			RalsaTroLog.e("required android.permission.ACCESS_NETWORK_STATE");
		}
		return netWorkType;
	}

	/**
	 * 获取网路连接状态    OFF = 0 ON = 1
	 * 
	 * @return
	 */
	protected int getNetStatus() {
		// 1 means Utils.hasInternet reported a connection and 0 means it did not; getNetWorkType
		// relies on the same check.
		if(Utils.hasInternet(context)){
			return 1;
		}else{
			return 0;
		}
	}


	/**
	 * 获取手机IMSI
	 * @return
	 */
	protected String getPhoneImsi() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// This reads the SIM serial number, not the subscriber id. It is null when unavailable or
		// refused (no phone state permission) and is mapped to "".
		String imsi = null;
		try {
			imsi = telephonyManager.getSimSerialNumber();
		} catch (SecurityException e) {
		}
		if(imsi == null){
			imsi = "";
		}
		return imsi;
	}

	/**
	 * 获取电话号码
	 * 作为预留字段设置为空
	 * @return
	 */
	protected String getPhoneNumber() {
		String tel = "";
		return tel;
	}

	/**
	 * 获取经纬度等地址信息
	 * @return
	 */
	protected Location getLocation() {
		Location location = null;
		// Without ACCESS_FINE_LOCATION the result is null, which getAnalysisData turns into empty
		// latitude and longitude.
		if (checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// GPS is preferred when enabled, otherwise the network provider is used; both return
			// only a cached last fix, which may be null.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} else {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		return location;

	}

	/**
	 * 获取操作系统版本
	 * @return
	 */
	protected String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}


	/**
	 * 检查是否有ROOT权限
	 * 1:有root权限 0:没有root权限
	 * @return
	 */
	protected synchronized int isRoot() {
		// Only two fixed paths are tested; a single existing su binary at either path gives 1.
		File su = new File("/system/bin/su");
		File su2 = new File("/system/xbin/su");

		if (su.exists() || su2.exists()) {
			return 1;
		}else{
			return 0;
		}
	}


	/**
	 * 获取语言配置
	 * @return
	 */
	protected String getSystemLanguage(){
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 获取时区
	 * @return
	 */
	protected String getSystemTimeZone(){
		return TimeZone.getDefault().getID();
	}

	
	/**
	 * 判断手机设备  0 其他  1 手机
	 * @return
	 */
	protected int isMobile(){

		//创建了一个windowManager的实例
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		//创建了一个Display的实例
		Display display = wm.getDefaultDisplay();
		//创建一个DisplayMetrics的实例
		DisplayMetrics dm = new DisplayMetrics();
		//得到显示的参数
		display.getMetrics(dm);
		//屏幕宽度（英寸）的平方
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		//屏幕高度（英寸）的平方
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		//勾股定理求出屏幕的尺寸
		double screenInches = Math.sqrt(x+y);
		// A diagonal of 6 inches or more counts as non-phone. For example, 1080x1920 at 441 dpi on
		// both axes gives 2.449 and 4.354 inches, so sqrt(5.998 + 18.956) ≈ 4.99, which returns 1.
		if(screenInches>=6.0){
			return 0;
		}else{
			return 1;
		}

	}

	/**
	 * 获取收集数据的类型
	 * @return
	 */
	protected int getCollectType(){
		// 0 is the default. A meta-data value other than 0 or 1, for example 2, is reset to 0.
		int collectType = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// If the key is absent, getInt returns 0. If the application has no meta-data at all,
			// metaData is null and the catch below keeps the default of 0.
			collectType = appInfo.metaData.getInt("letv_collect_type");
			if(collectType != 0 && collectType != 1)
				collectType = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return collectType;
	}
	/**
	 * 获取上传log的周期
	 * @return
	 */
	protected int getCollectCircle(){
		// The cycle must be between 1 and 30: 7 is kept, while 45 or a negative value becomes 1.
		int collectCircle = 1;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// An absent key gives 0, which the range check below turns into the default of 1; no
			// meta-data at all (null) keeps the default through the catch.
			collectCircle = appInfo.metaData.getInt("letv_collect_cycle");
			if(collectCircle <=0 || collectCircle >30)//数据范围是1-30
				collectCircle = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return collectCircle;
	}

	/**
	 * 获取APPID
	 * @return
	 */
	protected String getAppID(){
		String appid = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// get(...).toString() accepts a meta-data value stored as either number or string. A
			// missing key (or no meta-data) leaves the id "" through the catch.
			appid = appInfo.metaData.get("lepay_appid").toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return appid;
	}

	/**
	 * 获取包名
	 */
	protected String getPackageName(){
		return context.getPackageName();
	}
	
	/**
	 * 获取channelID
	 * @return 如果本地有此文件则从本地获取，如果没有则设置channel为20
	 */
	protected String getChannelID(){
		// A non-empty LPAgent.CHANNEL_ID takes precedence over the asset file. Otherwise an empty
		// or unreadable le_channel asset gives "20".
		if(!TextUtils.isEmpty(LPAgent.CHANNEL_ID)){
			return LPAgent.CHANNEL_ID;
		}
		String channelId = "";
		channelId = getFromAssets("le_channel");//assets中的channel
		if(TextUtils.isEmpty(channelId))
			channelId = "20";
		RalsaTroLog.d("getChannelID---channelId = " + channelId);
		return channelId;
	}

	/**
	 * 获取应用版本
	 * @return
	 */
	protected String getVersionName(){
		String versionName = "";
		try {
			PackageInfo pkgInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// An unknown package is caught and leaves versionName as "".
			versionName = pkgInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * 获取统计所需要的基础信息，直接从设备中获取
	 * @return
	 */
	protected AnalysisData getAnalysisData(){
		// Advertid, udid, userId and vendorid are always set to "" and platform to "android",
		// while every other field comes from a getter of this class or from LPAgent.
		AnalysisData data = new AnalysisData();
		data.setAdvertid("");
		data.setAppid(getAppID());
		data.setPackageName(getPackageName());
		data.setAppver(getVersionName());
		data.setChannel(getChannelID());
		data.setDensity(getScreenDensity());
		data.setGuid(getDeviceUuid());
		data.setImei(getImei());
		data.setIp(getHostIp());
		data.setIscrack(String.valueOf(isRoot()));
		data.setIsmobile(String.valueOf(isMobile()));
		data.setIsp(getProvidersName());
		Location location = getLocation();
		if(location != null){
			// Coordinates use Java's default double formatting, for example "39.9042"; when there
			// is no fix, both fields are "" rather than missing.
			data.setLatitude(new StringBuilder().append(location.getLatitude()).toString());
			data.setLongitude(new StringBuilder().append(location.getLongitude()).toString());
		}else{
			data.setLatitude("");
			data.setLongitude("");
		}
		data.setLn(getSystemLanguage());
		data.setMac(getMacAddress());
		data.setModule(getModle());
		data.setNetStatus(String.valueOf(getNetStatus()));
		data.setNetType(getNetWorkType());
		data.setOs(getSystemVersion());
		data.setPlatform("android");
		data.setSdkver(LPAgent.SDK_VERSION);
		data.setSim(getPhoneImsi());
		data.setSr(getScreenResolution());
		data.setTel(getPhoneNumber());
		data.setTimezone(getSystemTimeZone());
		data.setUdid("");
		data.setUserId("");
		data.setVendorid("");
		return data;
	}
	
	private String getFromAssets(String fileName) {
		String Result = "";
		try {
			// All lines are concatenated with their line breaks dropped, so "ab" and "cd" on two
			// lines give "abcd". A missing asset or a read error is printed, and whatever was read
			// before it (or "") is returned.
			InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);	
			String line = "";	
			while((line = bufReader.readLine()) != null)
				Result += line;
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return Result;
	}
	
}
