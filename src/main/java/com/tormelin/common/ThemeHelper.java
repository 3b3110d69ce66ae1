package com.tormelin.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import com.tormelin.ApplicationInit;

/**
 * Day and night variants of resources. A themed resource "name" is looked up as "dn_day_name"
 * in day mode and "dn_night_name" in night mode, then as plain "name", then (at night, where no
 * night variant exists) as "dn_day_name", then the given default.
 * The getResId, getThemedResId, getColor, getDrawable and applySeekBarStyle forms take
 * isDayMode; the getResourceId, getResourceIdOrDefault, getDrawableOrDefault and
 * applySeekBarTheme forms take isNight.
 */
public final class ThemeHelper {

	private static final String DAY_PREFIX = "dn_day_";
	private static final String NIGHT_PREFIX = "dn_night_";

	private ThemeHelper() {
	}

	private static Resources res() {
		return ApplicationInit.appContext.getResources();
	}

	private static int lookup(String type, String name, int defaultId, boolean night) {
		Resources res = res();
		String pkg = ApplicationInit.appContext.getPackageName();
		int id = res.getIdentifier((night ? NIGHT_PREFIX : DAY_PREFIX) + name, type, pkg);
		if (id == 0) {
			id = res.getIdentifier(name, type, pkg);
		}
		if (id == 0 && night) {
			id = res.getIdentifier(DAY_PREFIX + name, type, pkg);
		}
		return id != 0 ? id : defaultId;
	}

	// ---------------------------------------------------------------- isDayMode forms

	/** The themed resource id, or 0 when there is none. */
	public static int getResId(String type, String name, boolean isDayMode) {
		return lookup(type, name, 0, !isDayMode);
	}

	public static int getResId(String type, String name, int defaultId, boolean isDayMode) {
		return lookup(type, name, defaultId, !isDayMode);
	}

	public static int getThemedResId(String type, String name, int defaultId, boolean isDayMode) {
		return lookup(type, name, defaultId, !isDayMode);
	}

	/** The themed colour, or 0 (transparent) when there is none. */
	public static int getColor(String name, boolean isDayMode) {
		int id = lookup("color", name, 0, !isDayMode);
		return id == 0 ? 0 : res().getColor(id);
	}

	public static Drawable getDrawable(String name, boolean isDayMode) {
		return getDrawable(name, 0, isDayMode);
	}

	public static Drawable getDrawable(String name, int defaultId, boolean isDayMode) {
		int id = lookup("drawable", name, defaultId, !isDayMode);
		return id == 0 ? null : res().getDrawable(id);
	}

	/** Gives the seek bar the themed track ("seek_style"). */
	public static void applySeekBarStyle(SeekBar seekBar, boolean isDayMode) {
		if (seekBar == null) {
			return;
		}
		int id = lookup("drawable", "seek_style", 0, !isDayMode);
		if (id != 0) {
			android.graphics.Rect bounds = seekBar.getProgressDrawable() == null ? null
					: seekBar.getProgressDrawable().getBounds();
			Drawable track = res().getDrawable(id);
			if (bounds != null) {
				track.setBounds(bounds);
			}
			seekBar.setProgressDrawable(track);
		}
	}

	// ---------------------------------------------------------------- isNight forms

	public static int getResourceId(String type, String name, boolean isNight) {
		return lookup(type, name, 0, isNight);
	}

	/** themeId: 0 day, 1 night. */
	public static int getResourceId(String type, String name, int themeId) {
		return lookup(type, name, 0, themeId != 0);
	}

	public static int getResourceId(String type, String name, int defaultId, boolean isNight) {
		return lookup(type, name, defaultId, isNight);
	}

	public static int getResourceIdOrDefault(String type, String name, int defaultId, boolean isNight) {
		return lookup(type, name, defaultId, isNight);
	}

	public static Drawable getDrawableOrDefault(String name, int defaultId, boolean isNight) {
		return getDrawable(name, defaultId, !isNight);
	}

	public static void applySeekBarTheme(SeekBar seekBar, boolean isNight) {
		applySeekBarStyle(seekBar, !isNight);
	}
}
