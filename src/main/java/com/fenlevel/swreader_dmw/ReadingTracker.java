package com.fenlevel.swreader_dmw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reading time of books opened from outside the app: start() when such a reader opens, stop()
 * when it closes; the time in between is added to the total kept in the preferences
 * "setting" under outside_read_time (milliseconds) and outside_read_count.
 */
public class ReadingTracker {

	private static final String PREFS = "setting";
	private static final String KEY_TIME = "outside_read_time";
	private static final String KEY_COUNT = "outside_read_count";

	private static Context appContext;
	private static long startTime = 0;

	private ReadingTracker() {
	}

	public static synchronized void start(Activity activity) {
		appContext = activity.getApplicationContext();
		startTime = System.currentTimeMillis();
	}

	public static synchronized void stop() {
		if (appContext == null || startTime == 0) {
			return;
		}
		long elapsed = System.currentTimeMillis() - startTime;
		startTime = 0;
		SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putLong(KEY_TIME, prefs.getLong(KEY_TIME, 0) + Math.max(0, elapsed))
				.putInt(KEY_COUNT, prefs.getInt(KEY_COUNT, 0) + 1).commit();
	}
}
