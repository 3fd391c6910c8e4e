/*
 * Describes a self-update check and the reply to it. The nested Request posts the app package,
 * version and channel to the auto-update URL, and the reply is parsed as a LeResponse wrapping
 * this class. The reply's string fields carry the download url, update type, size, content and
 * upgrade value. Callers create a Request through build, and its overrides supply the request
 * layer with the method, parameter style, URL, cache flag and type token.
 */
package com.le.legamesdk.datamodel;

import com.google.gson.reflect.TypeToken;
import com.le.legamesdk.network.UrlSet;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeRequestBase;
import com.le.lehttp.LeResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 自升级
 */
public class AutoUpdateModel implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String downloadurl;
	private String updateType;
	private String channelno;
	private String platform;
	private String appPackage;
	private String appVersion;
	private String size;
	private String content;
	private String upgrade;

	public String getUpgrade()
	{
		return upgrade;
	}

	public void setUpgrade(String upgrade)
	{
		this.upgrade = upgrade;
	}

	public String getDownloadurl()
	{
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl)
	{
		this.downloadurl = downloadurl;
	}

	public String getUpdateType()
	{
		return updateType;
	}

	public void setUpdateType(String updateType)
	{
		this.updateType = updateType;
	}

	public String getChannelno()
	{
		return channelno;
	}

	public void setChannelno(String channelno)
	{
		this.channelno = channelno;
	}

	public String getPlatform()
	{
		return platform;
	}

	public void setPlatform(String platform)
	{
		this.platform = platform;
	}

	public String getAppPackage()
	{
		return appPackage;
	}

	public void setAppPackage(String appPackage)
	{
		this.appPackage = appPackage;
	}

	public String getAppVersion()
	{
		return appVersion;
	}

	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}

	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 * Holds the three values given to build, which getParams sends under the server's field names.
	 */
	public static class Request extends LeRequestBase
	{

		private String packageName;
		private String versionCode;
		private String channelId;

		public Request(String packageName, String versionCode, String channelId)
		{
			this.packageName = packageName;
			this.versionCode = versionCode;
			this.channelId = channelId;
		}

		public static Request build(String packageName, String versionCode, String channelId)
		{
			return new Request(packageName, versionCode, channelId);
		}

		/**
		 * Maps the constructor arguments to the server's names: packageName to appPackage,
		 * versionCode to appVersion and channelId to channelno, the same names the reply uses for
		 * its fields.
		 */
		@Override
		public Map<String, String> getParams()
		{
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("appPackage", packageName);
			paramsMap.put("appVersion", versionCode);
			paramsMap.put("channelno", channelId);
			return paramsMap;
		}

		@Override
		public LeHttp.RequestMethod getRequestMethod()
		{
			return LeHttp.RequestMethod.POST;
		}

		@Override
		public LeHttp.RequestParamsMethod getRequestParamsMethod()
		{
			return LeHttp.RequestParamsMethod.FORM;
		}

		@Override
		public Class getRequestClass()
		{
			return AutoUpdateModel.class;
		}

		@Override
		public String getUrl()
		{
			return UrlSet.URL_AUTO_UPDATE_INFO;
		}

		/**
		 * Reports that this request is not to be cached.
		 */
		@Override
		public boolean getNeedCache()
		{
			return false;
		}

		/**
		 * The anonymous subclass keeps the generic type LeResponse<AutoUpdateModel> at run time so
		 * the response body can be parsed into this class.
		 */
		@SuppressWarnings("serial")
		@Override
		public TypeToken getTypeToken()
		{
			return new TypeToken<LeResponse<AutoUpdateModel>>()
			{
			};
		}
	}
}
