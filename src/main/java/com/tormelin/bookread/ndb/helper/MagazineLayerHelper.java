package com.tormelin.bookread.ndb.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The magazine reader's own settings, kept in the preferences file "magazine": page mode
 * (double page, reversed), page-turn effect and speed, screen mode and the title and status
 * bars. Each instance reads the values when it is made, so a new one sees later changes.
 */
public class MagazineLayerHelper {
	private static final String PREFS_NAME = "magazine";
	private static final String KEY_DOUBLE_PAGE = "double_page";
	private static final String KEY_REVERSED = "reversed";
	private static final String KEY_EFFECT = "effect";
	private static final String KEY_SPEED = "speed";
	private static final String KEY_SCREEN_MODE = "screen_mode";
	private static final String KEY_TITLE = "title_visible";
	private static final String KEY_STATUS = "status_visible";

	private final SharedPreferences prefs;
	private boolean doublePage;
	private boolean reversed;
	private int effect;
	private int speed;
	private int screenMode;
	private boolean titleVisible;
	private boolean statusVisible;

	public MagazineLayerHelper(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		doublePage = prefs.getBoolean(KEY_DOUBLE_PAGE, true);
		reversed = prefs.getBoolean(KEY_REVERSED, false);
		effect = prefs.getInt(KEY_EFFECT, 1);
		speed = prefs.getInt(KEY_SPEED, 1);
		screenMode = prefs.getInt(KEY_SCREEN_MODE, 0);
		titleVisible = prefs.getBoolean(KEY_TITLE, true);
		statusVisible = prefs.getBoolean(KEY_STATUS, true);
	}

	public boolean isDoublePage() {
		return doublePage;
	}

	public boolean isReversed() {
		return reversed;
	}

	public void setPageMode(boolean doublePage, boolean reversed) {
		this.doublePage = doublePage;
		this.reversed = reversed;
		prefs.edit().putBoolean(KEY_DOUBLE_PAGE, doublePage).putBoolean(KEY_REVERSED, reversed).commit();
	}

	/** The effect id (EffectFactory.getEffectIds); 0 means no effect. */
	public int getEffect() {
		return effect;
	}

	public void setEffect(int effect) {
		this.effect = effect;
		prefs.edit().putInt(KEY_EFFECT, effect).commit();
	}

	/** The speed index: 0 quick, 1 medium, 2 slow. */
	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
		prefs.edit().putInt(KEY_SPEED, speed).commit();
	}

	/** The position of the effect in EffectFactory.getEffectNames; ids are their own index. */
	public int getEffectIndex() {
		return effect;
	}

	public int getSpeedIndex() {
		return speed;
	}

	public int getScreenMode() {
		return screenMode;
	}

	public boolean isTitleVisible() {
		return titleVisible;
	}

	public boolean isStatusVisible() {
		return statusVisible;
	}

	public void setScreenMode(int screenMode, boolean titleVisible, boolean statusVisible) {
		this.screenMode = screenMode;
		this.titleVisible = titleVisible;
		this.statusVisible = statusVisible;
		prefs.edit().putInt(KEY_SCREEN_MODE, screenMode).putBoolean(KEY_TITLE, titleVisible)
				.putBoolean(KEY_STATUS, statusVisible).commit();
	}

	/**
	 * What decides the reader's layout: screen mode and the two bars. A different value needs
	 * the reader rebuilt.
	 */
	public int getLayoutType() {
		return (screenMode << 2) | (titleVisible ? 1 : 0) | (statusVisible ? 2 : 0);
	}
}
