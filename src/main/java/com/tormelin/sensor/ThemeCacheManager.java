package com.tormelin.sensor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.setting.SettingManager;

import java.util.HashMap;

/**
 * The current skin: its name, level and version, and the colours and drawables it gives by key.
 * A key is looked up as an app resource of that name; in night mode "key_night" is tried first.
 * Lookups are cached until the skin changes. The skin name and level are kept in the
 * SharedPreferences file "skin".
 */
public class ThemeCacheManager {
	public static final String DEFAULT_SKIN = "default";
	private static final String PREFS_NAME = "skin";
	private static final String NIGHT_SUFFIX = "_night";
	private static final int NIGHT_DIM = 0xFFB0B0B0;

	private static String skinName;
	private static int level;
	private static int version;
	private static final HashMap<String, Integer> resourceCache = new HashMap<String, Integer>();

	private ThemeCacheManager() {
	}

	/** Loads the skin saved last; calling it again does nothing. */
	public static synchronized void init() {
		if (skinName != null) {
			return;
		}
		SharedPreferences prefs = prefs();
		skinName = prefs.getString("skin_name", DEFAULT_SKIN);
		level = prefs.getInt("skin_level", 0);
		version = prefs.getInt("skin_version", 0);
	}

	private static SharedPreferences prefs() {
		return ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getSkinName() {
		init();
		return skinName;
	}

	/** 0 plain skin; skins above level 1 react to the accelerometer. */
	public static int getLevel() {
		init();
		return level;
	}

	/** Changes whenever the skin or the day/night mode changes. */
	public static String getSkinVersion() {
		init();
		return skinName + "#" + version + "#" + SettingManager.getInstance().getNightMode();
	}

	/** Key for caches of skinned drawables; changes with the version. */
	public static String getSkinKey() {
		return getSkinVersion();
	}

	/** Starts a new version so every screen restyles on its next resume. */
	public static synchronized void refresh() {
		init();
		version++;
		resourceCache.clear();
		prefs().edit().putInt("skin_version", version).apply();
	}

	/** Goes back to the default skin. */
	public static synchronized void clear() {
		init();
		skinName = DEFAULT_SKIN;
		level = 0;
		version++;
		resourceCache.clear();
		prefs().edit().putString("skin_name", skinName).putInt("skin_level", level)
				.putInt("skin_version", version).apply();
	}

	/** Resource id of the key for the current mode, 0 if the skin has none. */
	public static synchronized int getResourceId(String key, String type) {
		if (key == null) {
			return 0;
		}
		boolean night = SettingManager.getInstance().isNightMode();
		String cacheKey = type + "/" + key + (night ? NIGHT_SUFFIX : "");
		Integer cached = resourceCache.get(cacheKey);
		if (cached != null) {
			return cached;
		}
		Context ctx = ApplicationInit.appContext;
		Resources res = ctx.getResources();
		int id = 0;
		if (night) {
			id = res.getIdentifier(key + NIGHT_SUFFIX, type, ctx.getPackageName());
		}
		if (id == 0) {
			id = res.getIdentifier(key, type, ctx.getPackageName());
		}
		resourceCache.put(cacheKey, id);
		return id;
	}

	public static boolean hasColor(String key) {
		return getResourceId(key, "color") != 0;
	}

	/** Colour of the key; black by day and light grey by night when the skin has none. */
	public static int getColor(String key) {
		int id = getResourceId(key, "color");
		if (id != 0) {
			return ApplicationInit.appContext.getResources().getColor(id);
		}
		return SettingManager.getInstance().isNightMode() ? Color.rgb(0x99, 0x99, 0x99) : Color.BLACK;
	}

	/** Drawable of the key (a drawable or a colour), or null. */
	public static Drawable getDrawable(String key) {
		Resources res = ApplicationInit.appContext.getResources();
		int id = getResourceId(key, "drawable");
		if (id != 0) {
			return res.getDrawable(id);
		}
		id = getResourceId(key, "color");
		if (id != 0) {
			return new android.graphics.drawable.ColorDrawable(res.getColor(id));
		}
		return null;
	}

	/**
	 * Sets the key's drawable as the background of the view. When the skin has none the view keeps
	 * its own background, dimmed by night (as getColor falls back to a night colour).
	 */
	public static void applyBackground(View view, String key) {
		if (view == null) {
			return;
		}
		Drawable d = getDrawable(key);
		if (d != null) {
			view.setBackgroundDrawable(d);
		} else if (view.getBackground() != null) {
			if (SettingManager.getInstance().isNightMode()) {
				view.getBackground().mutate().setColorFilter(NIGHT_DIM, PorterDuff.Mode.MULTIPLY);
			} else {
				view.getBackground().clearColorFilter();
			}
		}
	}
}
