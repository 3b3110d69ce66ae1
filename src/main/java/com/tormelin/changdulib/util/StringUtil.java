package com.tormelin.changdulib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the app version that last ran, and the shelf update level to use after an upgrade.
 */
public final class StringUtil {

	private static final String PREFS_NAME = "version_info";
	private static final String KEY_VERSION = "version";

	private static Context context;
	private static int updateLevel;

	private StringUtil() {
	}

	/** level: the shelf rescan level for the first run after an upgrade (0 = none). */
	public static void init(Context ctx, int level) {
		context = ctx;
		updateLevel = level;
	}

	public static int getUpdateLevel() {
		return updateLevel;
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** True when version is the one recorded by saveVersion. */
	public static boolean isCurrentVersion(String version) {
		if (context == null || version == null) {
			return false;
		}
		return version.equals(prefs(context).getString(KEY_VERSION, null));
	}

	public static void saveVersion(Context ctx, String version) {
		prefs(ctx).edit().putString(KEY_VERSION, version).commit();
	}
}
