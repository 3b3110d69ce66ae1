package com.tormelin.zone;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;
import com.tormelin.download.DownloadHelper;

/**
 * 在线阅读时预先下载后续章节的设置
 */
public final class PrefetchConfig {

	private static final String PREFS = "setting";
	private static final String KEY_COUNT = "prefetch_chapter_count";
	/** 默认预读3章，WIFI下5章 */
	private static final int DEFAULT_COUNT = 3;
	private static final int WIFI_COUNT = 5;

	private PrefetchConfig() {
	}

	public static int getPrefetchCount() {
		int def = DownloadHelper.isWifiAvailable() ? WIFI_COUNT : DEFAULT_COUNT;
		Context context = ApplicationInit.appContext;
		if (context == null) {
			return def;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return sp.getInt(KEY_COUNT, def);
	}

	/**
	 * 未购买的收费章节是否也预读：不预读，购买由阅读时的提示完成
	 */
	public static boolean shouldPrefetch(int position) {
		return false;
	}
}
