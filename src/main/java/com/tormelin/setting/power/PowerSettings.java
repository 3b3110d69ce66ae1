/*
 * Static helpers for a keep-screen-on mode and the system screen-off timeout. The mode is an int
 * in the "setting" preferences and defaults to the 5-minute mode. resolveTimeout turns a mode into
 * milliseconds, and applyTimeoutForMode writes the result into the system setting.
 * shouldKeepScreenOn reports whether the always-on mode or a caller flag is active.
 */
package com.tormelin.setting.power;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.tormelin.ApplicationInit;

public final class PowerSettings {
	private static final String PREFS_NAME = "setting";
	private static final String KEY_KEEP_SCREEN_ON = "keep_screen_on";
	private static final int MODE_NONE = 0;
	private static final int MODE_5_MIN = 1;
	private static final int MODE_15_MIN = 2;
	private static final int MODE_ALWAYS_ON = 3;

	private PowerSettings() {
	}

	public static int getDefaultMode() {
		return MODE_5_MIN;
	}

	public static void resetToDefault() {
		saveMode(getDefaultMode());
	}

	public static int getMode() {
		SharedPreferences prefs = ApplicationInit.appContext
				.getSharedPreferences(PREFS_NAME, 0);
		// Falls back to the 5-minute mode when nothing has been saved yet.
		return prefs.getInt(KEY_KEEP_SCREEN_ON, getDefaultMode());
	}

	public static void saveMode(int mode) {
		SharedPreferences prefs = ApplicationInit.appContext
				.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_KEEP_SCREEN_ON, mode);
		// commit writes synchronously, so a getMode call right after this sees the new value.
		editor.commit();
	}

	/**
	 * Modes 1 and 2 give 300000 and 900000 ms, which are 5 and 15 minutes. The none, always-on and
	 * any unknown mode return currentTimeout unchanged, e.g. mode 3 with 60000 gives 60000.
	 */
	public static int resolveTimeout(int mode, int currentTimeout) {
		int result = currentTimeout;
		switch (mode) {
		case MODE_5_MIN:
			result = 300000;
			break;
		case MODE_15_MIN:
			result = 900000;
			break;
		case MODE_NONE:
		case MODE_ALWAYS_ON:
		default:
			break;
		}
		return result;
	}

	public static void applyTimeoutForMode(Context context,
			int mode, int currentTimeout) {
		if (context == null) {
			return;
		}
		int resolved = resolveTimeout(mode, currentTimeout);
		setScreenOffTimeout(context, resolved);
	}

	public static boolean shouldKeepScreenOn(boolean keepOn) {
		return getMode() == MODE_ALWAYS_ON || keepOn;
	}

	public static int getScreenOffTimeout(Context context)
			throws Settings.SettingNotFoundException {
		return Settings.System.getInt(context.getContentResolver(),
				"screen_off_timeout");
	}

	public static void setScreenOffTimeout(Context context, int timeout) {
		Settings.System.putInt(context.getContentResolver(),
				"screen_off_timeout", timeout);
	}
}
