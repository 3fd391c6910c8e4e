/*
 * Gathers network helpers. openHttpURLConnection detects whether the active network is mobile and,
 * if so, looks up the system HTTP proxy host and port before opening a connection. Which proxy API
 * is used depends on the API level, with reflection used at level 16 only. Other helpers sort
 * name/value lists into query strings, split query strings back into maps, check digit-only codes
 * and format a Wi-Fi IPv4 address. A ConnectivityManager is cached in a static field and shared by
 * later calls.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.letv.lepaysdk.Constants;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class NetworkUtils {

  private static final String TAG = "NetworkUtils";
  private static final boolean DEBUG = Constants.DEBUG;
  private static Map<String, String> sUrlSuffixParams;
  /**
   * Filled from whichever context first reaches getConnectivityManager and reused for every later
   * call.
   */
  private static ConnectivityManager sCM;
  private static Method sGetProxyMethod;

  static {
    // Proxy.getProxy(Context, String) is looked up by reflection
    try {
      Class[] parameterTypes = new Class[] { Context.class, String.class };
      sGetProxyMethod = Proxy.class.getMethod("getProxy", parameterTypes);
    } catch (NoSuchMethodException e) {
      // When the method is absent, the level-16 branches of getHost and getPort are skipped, so
      // those return null and -1 and no proxy is used.
      sGetProxyMethod = null;
    }

  }

  private static ConnectivityManager getConnectivityManager(Context cxt) {
    if (null == sCM) {
      sCM = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    return sCM;
  }

  /**
   * Returns true only if an active network exists and reports itself connected; no active network
   * gives false.
   */
  public static boolean isNetworkAvaialble(Context ctx) {
    ConnectivityManager connMgr = getConnectivityManager(ctx);
    NetworkInfo network = connMgr.getActiveNetworkInfo();
    if (network != null && network.isConnected()) {
      return true;
    }
    return false;
  }

  /**
   * A proxy is tried only on a mobile network. On Wi-Fi or with no network, proxyAddr stays null,
   * and the code falls through to a plain connection that uses the default system proxy selection.
   */
  public static HttpURLConnection openHttpURLConnection(Context ctx, String url) throws IOException {
    String proxyAddr = null;
    int proxyPort = -1;
    if (NetworkUtils.isNetworkMobile(ctx)) {
      proxyAddr = getHost(ctx, url);
      proxyPort = getPort(ctx, url);
    }

    // The proxy is used only when both host and port were found. An IllegalArgumentException, such
    // as a port outside 0–65535, is logged, and the code falls back to the direct connection
    // below.
    if (null != proxyAddr && -1 != proxyPort) {
      try {
        java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyAddr, proxyPort));
        return (HttpURLConnection) (new URL(url)).openConnection(proxy);
      } catch (IllegalArgumentException e) {
        LibLogger.w(TAG, "Unexpected exception: ", e);
      }
    }

    return (HttpURLConnection) (new URL(url)).openConnection();
  }

  /**
   * Chooses by API level: below 16 (JELLY_BEAN) it calls Proxy.getHost(context), at 17
   * (JELLY_BEAN_MR1) or higher it calls getDefaultHost, and at exactly 16 it uses the reflected
   * getProxy for this url.
   */
  private static String getHost(Context context, String url) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      return Proxy.getHost(context);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return Proxy.getDefaultHost();
    } else if (null != sGetProxyMethod) {
      try {
        Object[] args = new Object[] { context, url };
        java.net.Proxy proxy = (java.net.Proxy) sGetProxyMethod.invoke(null, args);
        // NO_PROXY or null means a direct route, so null is returned and no proxy is applied.
        if (null != proxy && proxy != java.net.Proxy.NO_PROXY) {
          InetSocketAddress address = (InetSocketAddress) proxy.address();
          return address.getHostName();
        }

      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      }
    }

    return null;
  }

  /**
   * Mirrors getHost branch for branch, returning -1 whenever no proxy port is known, which
   * openHttpURLConnection treats as "no proxy".
   */
  private static int getPort(Context context, String url) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      return Proxy.getPort(context);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return Proxy.getDefaultPort();
    } else if (null != sGetProxyMethod) {
      Object[] args = new Object[] { context, url };

      try {
        java.net.Proxy proxy = (java.net.Proxy) sGetProxyMethod.invoke(null, args);
        if (null != proxy && proxy != java.net.Proxy.NO_PROXY) {
          InetSocketAddress address = (InetSocketAddress) proxy.address();
          return address.getPort();
        }

      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      }
    }

    return -1;
  }

  /**
   * Only TYPE_MOBILE counts. Wi-Fi, Ethernet or no active network all return false.
   */
  private static boolean isNetworkMobile(Context ctx) {
    ConnectivityManager cm = getConnectivityManager(ctx);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    if (null != networkInfo) {
      if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        return true;
      } else {
        return false;
      }
    }

    return false;
  }

  /**
   * Orders pairs by name, ignoring case, so "b", "A", "c" sort to "A", "b", "c". Names that differ
   * only in case compare as 0 and keep their relative order, because Collections.sort is stable.
   */
  private static final Comparator<NameValuePair> DICCOMPARATOR = new Comparator<NameValuePair>() {
    @Override
    public int compare(NameValuePair lhs, NameValuePair rhs) {
      if (lhs.getName().equals(rhs.getName()))
        return 0;
      return lhs.getName().compareToIgnoreCase(rhs.getName());
    }
  };

  /**
   * Sorts the caller's list in place, then form-encodes it in UTF-8; for example, [b=2, a=1]
   * becomes "a=1&b=2". A null or empty list gives "".
   */
  public static String getUrlParams(List<NameValuePair> paramslist) {
    if (paramslist == null || paramslist.size() == 0)
      return "";

    Collections.sort(paramslist, DICCOMPARATOR);

    return URLEncodedUtils.format(paramslist, "UTF-8");
  }

  /**
   * Sorts the caller's list in place and joins name=value pairs with "&". Pairs whose value is
   * null or empty are dropped, and names and values are written without URL encoding. For example,
   * [b=, a=1, c=x y] gives "a=1&c=x y".
   */
  public static String getAppendUrlParams(List<NameValuePair> paramslist) {
    if (paramslist == null || paramslist.size() == 0)
      return "";

    URLEncodedUtils.format(paramslist, "UTF-8");
    Collections.sort(paramslist, DICCOMPARATOR);
    StringBuffer sb = new StringBuffer();
    int count = paramslist.size();
    for (int i = 0; i < count; i++) {
      String value = paramslist.get(i).getValue();
      if (!TextUtils.isEmpty(value)) {
        if (sb.length() != 0) {
          sb.append("&");
        }
        sb.append(paramslist.get(i).getName());
        sb.append("=");
        sb.append(paramslist.get(i).getValue());
      }
    }

    LOG.logI("encodingStr===" + sb.toString());
    return sb.toString();
  }

  public static String signParams(List<NameValuePair> orderedParamslist) {
    return "sign";
  }

  /**
   * Matches only strings of exactly eleven ASCII-digit characters, such as "12345678901"; a null
   * argument throws NullPointerException.
   */
  public static boolean isMobileNum(String mobiles) {
	  Pattern p = Pattern.compile("^\\d{11}$");
	  Matcher m = p.matcher(mobiles);
      return m.matches();
  }
  
  /**
   * matches() requires the whole string to be six digits, so "123456" is true and both "12345" and
   * "1234567" are false.
   */
  public static boolean isSmsNum(String smsnum) {
	  Pattern pattern = Pattern.compile("[0-9]{6}");
      Matcher matcher = pattern.matcher(smsnum);
      return matcher.matches();
  }
  
  public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

  public static String getLocalIpAddress(Context context) {
      try {
          WifiManager wifiManager = (WifiManager) context
                  .getSystemService(Context.WIFI_SERVICE);
          WifiInfo wifiInfo = wifiManager.getConnectionInfo();
          return int2ip(wifiInfo.getIpAddress());
      } catch (Exception ex) {
          return "undefind";
      }
  }

  /**
   * Logs the lookup and returns the mapped value, or null when the key is absent; a null map
   * throws.
   */
  public static String keysToValues(Map<String, String> maplist, String key) {
      LOG.logI(key + "=" + maplist.get(key));
      return maplist.get(key);
  }

  /**
   * Splits on "&" and then "=" without decoding. Only the first two parts of each piece are used,
   * and later duplicate keys overwrite earlier ones. For example, "a=1&b&c=2=3&d=" gives {a=1,
   * c=2}: "b" has no value, and "d=" splits to one part because String.split drops trailing empty
   * strings.
   */
  public static Map<String, String> extractUrlMaps(String url) {
      Map<String, String> maplist = new HashMap<String, String>();
      String[] array = url.split("&");
      for (String s : array) {
          String[] param = s.split("=");
          if (null == param || param.length == 0) {
              continue;
          }

          if (param.length < 2) {
              continue;
          }

          maplist.put(param[0], param[1]);
      }

      return maplist;
  }

}
