/*
 * Builds signed GET URLs for the API: a query starts as Sid and St from static state, callers
 * append key=value pairs, and signUrl adds device and app defaults that are not already present,
 * then appends an MD5 of the query plus a static key as sign. The session id is static and shared
 * by all writers; NetReader.check sets it, and resetData falls back to ClickGuard when it is
 * empty. urlSign and finalSign re-sign an existing URL by splitting its query into a map and
 * replaying the pairs into a new writer. A host redirect map parsed from a MobclickAgent config
 * parameter drives replaceUrlHost.
 */
package com.tormelin.netprotocol.netreader;

import android.os.Build;
import android.text.TextUtils;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.AppConstants;
import com.tormelin.changdulib.util.UrlEncodeUtil;
import com.tormelin.changdulib.util.security.Md5Util;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.DeviceInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NetWriter
{

	public final static String DEFAULT_ENCODE = "UTF-8";
	/**
	 * Base URL for the no-argument constructor and for urlSign when complete is true;
	 * SeDefaulttUrl changes it for writers created afterwards.
	 */
	private static String default_strUrl = initDefaultURL();

	private static String s_strSessionID = "";
	private static String s_strSt = "";

	private static String s_md5Key = "YOUR_SIGN_KEY";

	private String mFullUrl = "";// 完整的发送地址
	private String mStrUserData = "";// 用户提供的数据
	
	private String mBaseUrl;
	/**
	 * Parsed host redirect map; stays null until a non-empty config string has been parsed.
	 */
	private static Map<String, String> mUmengHost = null;
	private static String sUmengHost = "";

	public static String initDefaultURL() {
		return "http://api.bookapp.example/api.aspx";
	}


	public NetWriter()
	{
		mBaseUrl = default_strUrl;
		resetData();
		// While the config parameter is empty the map stays null, so each new writer asks for the
		// config again.
		if (mUmengHost == null) {
			sUmengHost = MobclickAgent.getConfigParams(ApplicationInit.appContext, "api_url_host");
			seHostMap();
		}
		
	}
	
	public NetWriter(String url)
	{
		resetData();
		if (mUmengHost == null) {
			sUmengHost = MobclickAgent.getConfigParams(ApplicationInit.appContext, "api_url_host");
			seHostMap();
		}
		this.mBaseUrl = url;

	}

	public void resetData()
	{
		// A null or empty shared session id is refilled from ClickGuard, and null is then turned
		// into "" so the query never holds the text null.
		if (s_strSessionID == null
				|| s_strSessionID != null && s_strSessionID.length() == 0)
		{
			s_strSessionID = ClickGuard.getSessionId();
		}
		if (s_strSessionID == null)
		{
			s_strSessionID = "";
		}
		mFullUrl = "";
		// Every query starts with Sid and St, so each later key is preceded by '&', which the
		// "&key=" checks in signUrl depend on.
		mStrUserData = "Sid=" + s_strSessionID + "&St=" + s_strSt;
	}

	public void append(String key, int value)
	{
		mStrUserData += String.format("&%s=%s", key, String.valueOf(value));

	}

	public void append(String key, float value)
	{
		mStrUserData += String.format("&%s=%s", key, String.valueOf(value));
	}

	public void append(String key, String value)
	{
		try
		{
			if (value == null) {
				value = "";
			}
			// Only this overload URL-encodes its value; the numeric and boolean overloads write
			// String.valueOf directly. A null value becomes an empty parameter.
			value = UrlEncodeUtil.encode(value,"utf-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (value == null) {
			value = "";
		}
		mStrUserData+="&"+key+"=";
		mStrUserData+=value;
	}

	private void appendString(String key, String value)
	{
		// Appends the value without encoding, for values taken from an existing URL; a null value
		// drops the key entirely.
		if (value != null) {
			mStrUserData+="&"+key+"=";
			mStrUserData +=value;
		}
		
	}

	public void append(String key, long value)
	{
		mStrUserData += String.format("&%s=%s", key, String.valueOf(value));
	}

	public void append(String key, boolean value)
	{
		mStrUserData += String.format("&%s=%s", key, String.valueOf(value));
	}

	public void appendActID(int value)
	{
		mStrUserData += String.format("&%s=%s", "ActionID", String.valueOf(value));
	}

	public void writeBuf(String name, byte[] buer, int length)
	{
	}

	public static void SeDefaulttUrl(String url)
	{
		default_strUrl = url;
	}

	public static String GeDefaultUrl()
	{
		return default_strUrl;
	}

	/**
     * 获取友盟那边配置的host域名
     */
    public static Map<String, String> GeUmengHost() {
		// Reloads from config whenever the map is missing or empty; when the config string is
		// empty, AppConstants.hostRedirectMap is returned instead.
		if (mUmengHost == null || mUmengHost.size() == 0) {
			sUmengHost = MobclickAgent.getConfigParams(ApplicationInit.appContext, "api_url_host");
			seHostMap();
			
			if (sUmengHost == null || sUmengHost.length() == 0) {
				return AppConstants.hostRedirectMap;
			}
		}
    	return mUmengHost;
    }
	
	public static String getMd5String(byte[] bytes)
	{
		Md5Util md5 = new Md5Util();
		ByteArrayInputStream inputstream = new ByteArrayInputStream(bytes);
		String result = md5.getMd5(inputstream);
		try
		{
			inputstream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static String getMd5String(String text) {
		// getBytes() uses the platform default charset, so non-ASCII text hashes according to that
		// charset.
		return getMd5String(text.getBytes());
	}


	public String url(int ActionID)
	{
		appendActID(ActionID);
		return signUrl();
	}

	public String url()
	{
		return signUrl();
	}

	private String signUrl()
	{
		if (mBaseUrl.contains("?"))
			mFullUrl = mBaseUrl;
		else
			mFullUrl = mBaseUrl + "?";

		// Each default is skipped when "&key=" is already in the query, so values set by the
		// caller win.
		if (!mStrUserData.contains("&ver=")){
			append("ver", 40);
		}
		
		if (!mStrUserData.contains("&mt=")){
			append("mt", "4");
		}

		// These two depend only on AppConfig flags, not on what the query already holds.
		if (AppConfig.getInstance().isMobileStorageVersion()){
			append("mobilestorever", 40);
		}
		
		if (!AppConfig.getInstance().isAppAdEnabled()) {
			append("appad", false);
		}

		if (!mStrUserData.contains("&device="))
			append("device", Build.MODEL);

		if (!mStrUserData.contains("&sysreleasever="))
			append("sysreleasever", Build.VERSION.RELEASE);

		// sw and sh are added together, keyed on sw alone.
		if (!mStrUserData.contains("&sw="))
		{
			int[] size = ClickGuard.getScreenSize();
			append("sw", size[0]);
			append("sh", size[1]);
		}

		if (!mStrUserData.contains("&imei="))
			append("imei", DeviceInfo.getImei());

		if (!mStrUserData.contains("&guid="))
			append("guid", ClickGuard.getGuid());
		
		if (!mStrUserData.contains("&chl="))
			append("chl", ApplicationInit.deviceId);
		
		// The sign is the MD5 of the whole query as it stands here followed by the static key, so
		// a parameter appended after this point would not be covered.
		String sign = mStrUserData + s_md5Key;
		sign = mStrUserData + "&sign=" + getMd5String(sign);
		mFullUrl += sign;
		return mFullUrl;
	}

	private static void seHostMap() {
		if (sUmengHost == null || sUmengHost.length()<=0) {
			return;
		}
		if (mUmengHost == null) {
			mUmengHost = new HashMap<String, String>();
		}else {
			mUmengHost.clear();
		}
		
		try {
			// Entries have the form key=value joined by '&'; an entry without '=' is skipped, and
			// for a=b=c only b is kept as the value.
			String[] hosts = sUmengHost.split("&");
			for (int i = 0,j = hosts.length; i < j;i++) {
				String[] host = hosts[i].split("=");
				if (host.length > 1) {
					mUmengHost.put(host[0], host[1]);
				}
			}
		} catch (Exception e) {
		}
	}
	
	public static String urlSign(String strUrl) {
		return urlSign(strUrl,false);
	}
	
	public static String finalSign(String strUrl){
		if (!TextUtils.isEmpty(strUrl)) {
			Map<String,String> params = splitParameters(strUrl);
			// A URL with '?' after its first character keeps its own base; otherwise the default
			// base is used.
			NetWriter writer = strUrl.indexOf("?") > 0?new NetWriter(strUrl.split("\\?")[0]):new NetWriter();
			for(String key : params.keySet()){
				// sign, st and sid are dropped because the new writer re-adds Sid and St from
				// shared state and computes a fresh sign; act and qt are sent as actionID.
				if(key.equalsIgnoreCase("sign") || key.equalsIgnoreCase("st") || key.equalsIgnoreCase("sid")){
					continue;
				}else if (key.equalsIgnoreCase("act") || key.equalsIgnoreCase("qt")) {
					writer.append("actionID",params.get(key));
				}else {
					writer.appendString(key, params.get(key));
				}
			}
			return writer.signUrl();
		}
		return "";
	}
	
	/**
     * 给网络请求地址加上签名
     * @param strUrl
     * @param complete 为true时忽略原地址，使用默认地址进行签名
     * @return
     */
	public static String urlSign(String strUrl,boolean complete){
		if (TextUtils.isEmpty(strUrl)) {
			return "";
		}
		
		// A URL already containing St= or Sid is returned untouched, without re-signing.
		if (strUrl.contains("St=") || strUrl.contains("Sid")) {
			return strUrl;
		}
		
		Map<String,String> params = splitParameters(strUrl);
		// complete forces the default base URL even when the given URL has its own.
		NetWriter writer = (strUrl.indexOf("?") > 0)&& !complete?new NetWriter(strUrl.split("\\?")[0]):new NetWriter();
		// Keys come from a HashMap, so their order in the re-signed query can differ from the
		// input.
		for(String key : params.keySet()){
			if(key.equalsIgnoreCase("sign")){
				continue;
			}else if (key.equalsIgnoreCase("act") || key.equalsIgnoreCase("qt")) {
				writer.append("actionID",params.get(key));
			}else {
				writer.appendString(key, params.get(key));
			}
		}
		
		return writer.signUrl();
	}
	
	public static HashMap<String, String> splitParameters(String url){
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		int beginIndex = url.indexOf("?");
		int endIndex = url.length()-1;
		
		// No '?', '?' as first character or '?' as last character gives an empty map.
		if(beginIndex <=0 || beginIndex >= endIndex) return parameters;
		
		String paramString = url.substring(beginIndex+1);
		String params[] = paramString.split("&");
		
		if(params != null && params.length > 0){
			for (String p : params){
				if (!TextUtils.isEmpty(p)) {
					String para[] = p.split("=");
					// A pair that does not split into exactly two parts, such as flag, a= or
					// a=b=c, maps its key to ""; a repeated key keeps its last value, and values
					// stay URL-encoded.
					if (para.length == 2) {
						parameters.put(para[0], para[1]);
					} else {
						parameters.put(para[0], "");
					}
				}
				
			}
		}
		return parameters;
	}
	
	public static void setSessionID(String sessionID)
	{
		// null is ignored, so the previous session id stays.
		if (sessionID != null) {
			s_strSessionID = sessionID;
		}
	}

	public static void setStime(String stime)
	{
		if (stime != null) {
			s_strSt = stime;
		}
	}

	/**
	 * 设置域名跳转
	 */
	public static String replaceUrlHost(String url) {
		// Only the first matching key is replaced, so when several keys match, the iteration order
		// of the returned map decides which one wins.
		if (GeUmengHost() != null && GeUmengHost().size() > 0) {
			for (Map.Entry<String, String> entry :GeUmengHost().entrySet()) {
				if (url.contains(entry.getKey())) {
					url = url.replace(entry.getKey(), entry.getValue());
					break;
				}
			}
		}
		return url;
	}
}
