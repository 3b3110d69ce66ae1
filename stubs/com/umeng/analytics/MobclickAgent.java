// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): only its online
// configuration is used. Values come from setConfigParams, or from the system property
// "online_config.<key>"; "api_url_host" (host=ip:port&host2=ip:port) redirects the app's
// server hosts, e.g. to a local stand-in server. "tingting" (the download address of the outside
// speech engine's app, listen engine 15) names that app's file on the book-server stand-in.
package com.umeng.analytics;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import com.tormelin.standin.BookServerData;

public class MobclickAgent {

	private static final Map<String, String> configParams = new HashMap<String, String>();
	static {
		configParams.put("tingting", BookServerData.HOST + "/files/speech/com.snda.tts.service.apk");
	}

	/** The online-config value for key, or "" when none is set. */
	public static String getConfigParams(Context context, String key) {
		synchronized (configParams) {
			String value = configParams.get(key);
			if (value == null) {
				value = System.getProperty("online_config." + key);
			}
			return value == null ? "" : value;
		}
	}

	/** Sets an online-config value (null removes it). */
	public static void setConfigParams(String key, String value) {
		synchronized (configParams) {
			if (value == null) {
				configParams.remove(key);
			} else {
				configParams.put(key, value);
			}
		}
	}
}
