package com.tormelin.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tormelin.ApplicationInit;

import java.io.File;

/**
 * Reading and display settings of the whole app, kept in the SharedPreferences file "read_setting"
 * so they survive restarts. Colours, text size, spacing, brightness, theme and background have a
 * day and a night value; the plain getters read the value of the current mode.
 * Several names are kept for one stored value (see the comments at each group).
 */
public class SettingManager {

	private static final String PREFS_NAME = "read_setting";

	/** Night mode values (getNightMode / getSettingMode). */
	public static final int MODE_DAY = 0;
	public static final int MODE_NIGHT = 1;

	/** Page modes (getPageMode and its synonyms): 0 scrolls up and down, 1 turns pages left and right. */
	public static final int PAGE_MODE_SCROLL = 0;
	public static final int PAGE_MODE_PAGE = 1;

	/** Background modes (getBackgroundMode): 1 image, 2 plain colour. */
	public static final int BACKGROUND_IMAGE = 1;
	public static final int BACKGROUND_COLOR = 2;

	public static final int DEFAULT_TEXT_SIZE_LEVEL = 6;
	public static final int DEFAULT_LINE_SPACING = 4;
	public static final int DEFAULT_CHAR_SPACING = 0;
	public static final int DEFAULT_BRIGHTNESS = 128;

	/** Names of the default day and night schemes (the last two built-in ones of ColorSettingLoader). */
	public static final String DEFAULT_DAY_THEME = "白天";
	public static final String DEFAULT_NIGHT_THEME = "夜间";

	private static final int DAY_TEXT_COLOR = Color.rgb(0, 0, 0);
	private static final int DAY_BACKGROUND_COLOR = Color.rgb(245, 240, 225);
	private static final int NIGHT_TEXT_COLOR = Color.rgb(110, 110, 110);
	private static final int NIGHT_BACKGROUND_COLOR = Color.rgb(17, 17, 17);
	private static final int ALT_TEXT_COLOR = Color.rgb(51, 0, 0);
	private static final int ALT_BACKGROUND_COLOR = Color.rgb(204, 232, 207);

	/** Keys of the reading settings that restoreDefaultSetting puts back to their defaults. */
	private static final String[] READING_KEYS = { "text_size_level", "line_spacing", "char_spacing",
			"text_color", "text_color_index", "background_color", "background_mode", "background_image",
			"theme_name", "bold", "italic", "underline", "custom_color", "custom_line_spacing",
			"font_name", "font_id", "font_path" };

	private static SettingManager instance;

	public static SettingManager getInstance() {
		if (instance == null) {
			synchronized (SettingManager.class) {
				if (instance == null) {
					instance = new SettingManager();
				}
			}
		}
		return instance;
	}

	/** Status bar and chapter name are drawn without the side padding when true. */
	public boolean fullPaddingMode;

	private final SharedPreferences prefs;

	// Values that live only while the app runs.
	private int nightMode;
	private int orientation;
	private int eyeStrainMode;
	private boolean settingChanged;
	private boolean colorChanged;
	private boolean themeDirty;
	private boolean cacheValid = true;
	private boolean resetState;
	private boolean scaling;
	private int changeFlag;

	private SettingManager() {
		prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		nightMode = prefs.getInt("night_mode", MODE_DAY);
		orientation = prefs.getInt("orientation", 0);
		eyeStrainMode = prefs.getInt("eye_strain_mode", 0);
		fullPaddingMode = prefs.getBoolean("full_padding_mode", false);
	}

	// ------------------------------------------------------------------ storage helpers

	private int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	private void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	private boolean getBool(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	private void putBool(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	private String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	private void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	/** The key of the current mode's variant of a day/night value. */
	private String modeKey(String name) {
		return (isDayMode() ? "day_" : "night_") + name;
	}

	private static String dayKey(String name) {
		return "day_" + name;
	}

	private static String nightKey(String name) {
		return "night_" + name;
	}

	// ------------------------------------------------------------------ day and night

	public boolean isDayMode() {
		return nightMode == MODE_DAY;
	}

	public boolean isNightMode() {
		return nightMode != MODE_DAY;
	}

	/** 0 day, 1 night: the mode in use, which the settings screen may preview without saving. */
	public int getNightMode() {
		return nightMode;
	}

	/** Same value as getNightMode; callers compare it to see whether the mode changed. */
	public int getSettingMode() {
		return nightMode;
	}

	/** The mode last saved. */
	public int getSavedNightMode() {
		return getInt("night_mode", MODE_DAY);
	}

	/** Sets and saves the mode. */
	public void setNightMode(int mode) {
		nightMode = mode;
		putInt("night_mode", mode);
	}

	public void setNightMode(boolean night) {
		setNightMode(night ? MODE_NIGHT : MODE_DAY);
	}

	/** Switches the mode in use without saving it; saveNightMode or setNightMode keeps it. */
	public void setDayMode(boolean day) {
		nightMode = day ? MODE_DAY : MODE_NIGHT;
	}

	public void saveNightMode() {
		putInt("night_mode", nightMode);
	}

	/** Applies the current mode's brightness to the window of the activity. */
	public void applyNightMode(Activity activity) {
		if (activity == null) {
			return;
		}
		android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		if (isSystemBrightness()) {
			lp.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		} else {
			lp.screenBrightness = Math.max(1, getBrightness()) / 255f;
		}
		activity.getWindow().setAttributes(lp);
		settingChanged = true;
		colorChanged = true;
	}

	// ------------------------------------------------------------------ colours

	/** Text colour of the current mode. */
	public int getTextColor() {
		return getInt(modeKey("text_color"), isDayMode() ? DAY_TEXT_COLOR : NIGHT_TEXT_COLOR);
	}

	/** Sets the text colour of the current mode; index is its place in the palette, -1 for a custom colour. */
	public void setTextColor(int color, int index) {
		prefs.edit().putInt(modeKey("text_color"), color).putInt(modeKey("text_color_index"), index).apply();
		colorChanged = true;
		settingChanged = true;
	}

	public void setTextColor(int color) {
		setTextColor(color, -1);
	}

	public int getBackgroundColor() {
		return getInt(modeKey("background_color"), isDayMode() ? DAY_BACKGROUND_COLOR : NIGHT_BACKGROUND_COLOR);
	}

	/** Sets the background colour of the current mode and switches the background to plain colour. */
	public void setBackgroundColor(int color) {
		prefs.edit().putInt(modeKey("background_color"), color)
				.putInt(modeKey("background_mode"), BACKGROUND_COLOR).apply();
		colorChanged = true;
		settingChanged = true;
	}

	public int getDayBackgroundColor() {
		return getInt(dayKey("background_color"), DAY_BACKGROUND_COLOR);
	}

	public int getNightBackgroundColor() {
		return getInt(nightKey("background_color"), NIGHT_BACKGROUND_COLOR);
	}

	/** Same as getBackgroundColor (handed to the image reader). */
	public int getColorMode() {
		return getBackgroundColor();
	}

	/** Colour of the status texts (time, battery, progress): the text colour. */
	public int getStatusColor() {
		return getTextColor();
	}

	/** Same as getStatusColor. */
	public int getStateColor() {
		return getStatusColor();
	}

	/** Colour of underlines and separator lines: the text colour at half opacity. */
	public int getLineColor() {
		int c = getTextColor();
		return Color.argb(0x80, Color.red(c), Color.green(c), Color.blue(c));
	}

	public int getLinkColor() {
		return isDayMode() ? Color.rgb(22, 92, 180) : Color.rgb(70, 110, 160);
	}

	public void setCustomColor(boolean custom) {
		putBool(modeKey("custom_color"), custom);
	}

	public void setColorChanged(boolean changed) {
		colorChanged = changed;
	}

	/** {text colour, background colour} of the built-in day scheme. */
	public static int[] getDefaultColors() {
		return new int[] { DAY_TEXT_COLOR, DAY_BACKGROUND_COLOR };
	}

	/** {text colour, background colour} of the alternate built-in scheme. */
	public static int[] getAlternateColors() {
		return new int[] { ALT_TEXT_COLOR, ALT_BACKGROUND_COLOR };
	}

	/** {text colour, background colour} stored for day mode. */
	public static int[] getDayColors() {
		SettingManager s = getInstance();
		return new int[] { s.getInt(dayKey("text_color"), DAY_TEXT_COLOR), s.getDayBackgroundColor() };
	}

	/** {text colour, background colour} stored for night mode. */
	public static int[] getNightColors() {
		SettingManager s = getInstance();
		return new int[] { s.getInt(nightKey("text_color"), NIGHT_TEXT_COLOR), s.getNightBackgroundColor() };
	}

	/** Points picked on the colour picker for text and background; (-99999, -99999) means none. */
	public static PointF[] getDefaultTouchPoints() {
		return new PointF[] { new PointF(-99999.0f, -99999.0f), new PointF(-99999.0f, -99999.0f) };
	}

	public static PointF[] getAlternateTouchPoints() {
		return getDefaultTouchPoints();
	}

	/** Positions of the two brightness sliders of the colour picker. */
	public static float[] getDefaultTouchCoords() {
		return new float[] { 0.0f, 0.0f };
	}

	public static float[] getAlternateTouchCoords() {
		return getDefaultTouchCoords();
	}

	/** True when the alternate built-in scheme was chosen instead of the default one. */
	public boolean useAlternateDefaults() {
		return getBool("use_alternate_defaults", false);
	}

	public PointF[] getTouchPoints() {
		String s = getString(modeKey("touch_points"), null);
		if (TextUtils.isEmpty(s)) {
			return getDefaultTouchPoints();
		}
		String[] parts = s.split(",");
		PointF[] points = new PointF[parts.length / 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = new PointF(Float.parseFloat(parts[i * 2]), Float.parseFloat(parts[i * 2 + 1]));
		}
		return points;
	}

	public void setTouchPoints(PointF[] points) {
		if (points == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (PointF p : points) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(p == null ? -99999.0f : p.x).append(',').append(p == null ? -99999.0f : p.y);
		}
		putString(modeKey("touch_points"), sb.toString());
	}

	public float[] getTouchCoords() {
		String s = getString(modeKey("touch_coords"), null);
		if (TextUtils.isEmpty(s)) {
			return getDefaultTouchCoords();
		}
		String[] parts = s.split(",");
		float[] coords = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			coords[i] = Float.parseFloat(parts[i]);
		}
		return coords;
	}

	public void setTouchCoords(float[] coords) {
		if (coords == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (float f : coords) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(f);
		}
		putString(modeKey("touch_coords"), sb.toString());
	}

	// ------------------------------------------------------------------ themes and schemes

	/** Name of the colour scheme of the current mode. */
	public String getCurrentTheme() {
		return isDayMode() ? getDayTheme() : getNightTheme();
	}

	/** Until one is chosen, the default day scheme (ColorSettingLoader's built-in "白天"). */
	public String getDayTheme() {
		return getString(dayKey("theme_name"), DEFAULT_DAY_THEME);
	}

	/** Until one is chosen, the default night scheme (ColorSettingLoader's built-in "夜间"). */
	public String getNightTheme() {
		return getString(nightKey("theme_name"), DEFAULT_NIGHT_THEME);
	}

	public void setThemeName(String name) {
		putString(modeKey("theme_name"), name == null ? "" : name);
		settingChanged = true;
	}

	/** Index of the day or night look of the reader's panels: 0 day, 1 night. */
	public int getSkinIndex() {
		return nightMode;
	}

	/** Same as getSkinIndex. */
	public int getThemeId() {
		return getSkinIndex();
	}

	public void setThemeMode(int mode) {
		putInt(modeKey("theme_mode"), mode);
	}

	/** Marks the theme lists of the settings screen for a redraw. */
	public void setThemeDirty(boolean dirty) {
		themeDirty = dirty;
	}

	/**
	 * Makes the scheme saved under path the current one: it becomes the theme name of the current
	 * mode and the reader redraws.
	 */
	public void applyScheme(String path) {
		if (path != null) {
			setThemeName(path);
		}
		settingChanged = true;
		colorChanged = true;
	}

	public int getSchemeVersion() {
		return getInt("scheme_version", 0);
	}

	public void setSchemeVersion(int version) {
		putInt("scheme_version", version);
	}

	public boolean isSchemeLoaded() {
		return getBool("scheme_loaded", false);
	}

	public void setSchemeLoaded(boolean loaded) {
		putBool("scheme_loaded", loaded);
	}

	public boolean isReloadScheme() {
		return getBool("reload_scheme", false);
	}

	public void setReloadScheme(boolean reload) {
		putBool("reload_scheme", reload);
	}

	public boolean isDefaultSaved() {
		return getBool("default_saved", false);
	}

	public void setDefaultSaved(boolean saved) {
		putBool("default_saved", saved);
	}

	/** 1 image background, 2 plain colour. */
	public int getBackgroundMode() {
		return getInt(modeKey("background_mode"), BACKGROUND_COLOR);
	}

	public void setBackgroundMode(int mode) {
		putInt(modeKey("background_mode"), mode);
		settingChanged = true;
	}

	/** Path of the background image of the current mode, relative to the assets or absolute. */
	public String getBackgroundImagePath() {
		return getString(modeKey("background_image"), "");
	}

	/** Same as getBackgroundImagePath. */
	public String getBackgroundImage() {
		return getBackgroundImagePath();
	}

	/** Same as getBackgroundImagePath. */
	public String getBackgroundPath() {
		return getBackgroundImagePath();
	}

	/** Sets the background image of the current mode and switches the background to the image. */
	public void setBackgroundImage(String path) {
		prefs.edit().putString(modeKey("background_image"), path == null ? "" : path)
				.putInt(modeKey("background_mode"), TextUtils.isEmpty(path) ? BACKGROUND_COLOR : BACKGROUND_IMAGE)
				.apply();
		settingChanged = true;
	}

	public Drawable getDayBgImage() {
		return loadImage(getString(dayKey("background_image"), ""));
	}

	public Drawable getNightBgImage() {
		return loadImage(getString(nightKey("background_image"), ""));
	}

	public Drawable getDayTextBorder() {
		return loadImage(getString(dayKey("text_border"), ""));
	}

	public Drawable getNightTextBorder() {
		return loadImage(getString(nightKey("text_border"), ""));
	}

	public Drawable getDayTextShadow() {
		return loadImage(getString(dayKey("text_shadow"), ""));
	}

	public Drawable getNightTextShadow() {
		return loadImage(getString(nightKey("text_shadow"), ""));
	}

	/** Background of the reading page for previews: the image of the current mode or its colour. */
	public Drawable loadSkinDrawable(Activity activity) {
		if (getBackgroundMode() == BACKGROUND_IMAGE) {
			Drawable d = loadImage(getBackgroundImagePath());
			if (d != null) {
				return d;
			}
		}
		return new ColorDrawable(getBackgroundColor());
	}

	/** Loads an image from a file path or, failing that, from the assets; null when there is none. */
	private static Drawable loadImage(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Context ctx = ApplicationInit.appContext;
		if (new File(path).isFile()) {
			return Drawable.createFromPath(path);
		}
		java.io.InputStream in = null;
		try {
			in = ctx.getAssets().open(path);
			android.graphics.Bitmap bmp = android.graphics.BitmapFactory.decodeStream(in);
			return bmp == null ? null : new BitmapDrawable(ctx.getResources(), bmp);
		} catch (java.io.IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (java.io.IOException ignored) {
				}
			}
		}
	}

	// ------------------------------------------------------------------ fonts and text size

	/** Name of the chosen font; the default font's localized name when none was chosen. */
	public String getFontName() {
		String name = getString("font_name", null);
		if (name == null) {
			name = ApplicationInit.appContext.getString(com.fenlevel.swreader.R.string.string_defaule);
		}
		return name;
	}

	/** Same as getFontName. */
	public String getTypefaceName() {
		return getFontName();
	}

	public void setFontName(String name) {
		putString("font_name", name);
		settingChanged = true;
	}

	/** Sets the font by name and its id in the font list. */
	public void setFontName(String name, int id) {
		prefs.edit().putString("font_name", name).putInt("font_id", id).apply();
		settingChanged = true;
	}

	public int getFontId() {
		return getInt("font_id", 0);
	}

	public void setHasFont(boolean hasFont) {
		putBool("has_font", hasFont);
	}

	public boolean hasFont() {
		return getBool("has_font", false);
	}

	public String getFontPath() {
		return getString("font_path", "");
	}

	public void setFontPath(String path) {
		putString("font_path", path == null ? "" : path);
	}

	/** Name shown for the default font and scheme. */
	public String getDefaultName() {
		return getString("default_name",
				ApplicationInit.appContext.getString(com.fenlevel.swreader.R.string.string_defaule));
	}

	public void setDefaultName(String name) {
		putString("default_name", name);
	}

	/**
	 * Text size level of the current mode; the size in sp is 12 + level. getTextSize and
	 * getFontSize are the same value.
	 */
	public int getTextSizeLevel() {
		return getInt(modeKey("text_size_level"), DEFAULT_TEXT_SIZE_LEVEL);
	}

	public int getTextSize() {
		return getTextSizeLevel();
	}

	public int getFontSize() {
		return getTextSizeLevel();
	}


	public int getDayTextSize() {
		return getInt(dayKey("text_size_level"), DEFAULT_TEXT_SIZE_LEVEL);
	}

	public int getNightTextSize() {
		return getInt(nightKey("text_size_level"), DEFAULT_TEXT_SIZE_LEVEL);
	}

	/**
	 * Sets the text size level of the current mode; with bothModes true the other mode takes the
	 * same level.
	 */
	public void setTextSizeLevel(int level, boolean bothModes) {
		SharedPreferences.Editor e = prefs.edit().putInt(modeKey("text_size_level"), level);
		if (bothModes) {
			e.putInt(dayKey("text_size_level"), level).putInt(nightKey("text_size_level"), level);
		}
		e.apply();
		settingChanged = true;
	}

	/** Line spacing of the current mode; getRowSpacing is the same value. */
	public int getLineSpacing() {
		return getInt(modeKey("line_spacing"), DEFAULT_LINE_SPACING);
	}

	public int getRowSpacing() {
		return getLineSpacing();
	}

	public int getDayLineSpacing() {
		return getInt(dayKey("line_spacing"), DEFAULT_LINE_SPACING);
	}

	public int getNightLineSpacing() {
		return getInt(nightKey("line_spacing"), DEFAULT_LINE_SPACING);
	}

	public void setLineSpacing(int spacing) {
		putInt(modeKey("line_spacing"), spacing);
		settingChanged = true;
	}

	public void setCustomLineSpacing(boolean custom) {
		putBool(modeKey("custom_line_spacing"), custom);
	}

	/** Spacing between characters of the current mode; getFontSpacing is the same value. */
	public int getCharSpacing() {
		return getInt(modeKey("char_spacing"), DEFAULT_CHAR_SPACING);
	}

	public int getFontSpacing() {
		return getCharSpacing();
	}

	public int getDayCharSpacing() {
		return getInt(dayKey("char_spacing"), DEFAULT_CHAR_SPACING);
	}

	public int getNightCharSpacing() {
		return getInt(nightKey("char_spacing"), DEFAULT_CHAR_SPACING);
	}

	public void setCharSpacing(int spacing) {
		putInt(modeKey("char_spacing"), spacing);
		settingChanged = true;
	}

	/** "1" when bold text is on, null when off; getBoldStyle is the same value. */
	public String getBold() {
		return getBool("bold", false) ? "1" : null;
	}

	public String getBoldStyle() {
		return getBold();
	}

	public void setBold(boolean bold) {
		putBool("bold", bold);
		settingChanged = true;
	}

	/** "1" when italic text is on, null when off; getItalicStyle is the same value. */
	public String getItalic() {
		return getBool("italic", false) ? "1" : null;
	}

	public String getItalicStyle() {
		return getItalic();
	}

	public void setItalic(boolean italic) {
		putBool("italic", italic);
		settingChanged = true;
	}

	/** "1" when underlined text is on, null when off. */
	public String getUnderline() {
		return getBool("underline", false) ? "1" : null;
	}

	public void setUnderline(boolean underline) {
		putBool("underline", underline);
		settingChanged = true;
	}

	/** Marks that size and spacing no longer follow the chosen scheme. */
	public void setDefaultLayout(boolean defaultLayout) {
		putBool("default_layout", defaultLayout);
		settingChanged = true;
	}

	// ------------------------------------------------------------------ page layout

	public int getPaddingTop() {
		return getInt("padding_top", 0);
	}

	public void setPaddingTop(int padding) {
		putInt("padding_top", padding);
	}

	public int getPaddingBottom() {
		return getInt("padding_bottom", 0);
	}

	public void setPaddingBottom(int padding) {
		putInt("padding_bottom", padding);
	}

	public int getMarginLeft() {
		return getInt("margin_left", 0);
	}

	public void setMarginLeft(int margin) {
		putInt("margin_left", margin);
	}

	public boolean isReserveRightPadding() {
		return getBool("reserve_right_padding", false);
	}

	public long getUpdateTime() {
		return prefs.getLong("update_time", 0L);
	}

	public void setUpdateTime(long time) {
		prefs.edit().putLong("update_time", time).apply();
	}

	/** Screen density in dpi. */
	public int getDensityDpi() {
		return ApplicationInit.appContext.getResources().getDisplayMetrics().densityDpi;
	}

	/** Screen density scale (1.0 at 160 dpi). */
	public float getDensity() {
		DisplayMetrics dm = ApplicationInit.appContext.getResources().getDisplayMetrics();
		return dm.density;
	}

	// ------------------------------------------------------------------ reader bars

	/** Full screen reading (system status bar hidden); getFullScreenMode is the same value. */
	public boolean isFullScreen() {
		return getBool("full_screen", true);
	}

	public boolean getFullScreenMode() {
		return isFullScreen();
	}

	public void setFullScreen(boolean fullScreen) {
		putBool("full_screen", fullScreen);
		settingChanged = true;
	}

	/** Full screen, which shows the reader's own state bar; isShowStatusBar and isShowStateBanner are the same. */
	public boolean isStateBarShown() {
		return isFullScreen();
	}

	public boolean isShowStatusBar() {
		return isStateBarShown();
	}

	public boolean isShowStateBanner() {
		return isStateBarShown();
	}

	public void setStateBarShown(boolean shown) {
		setFullScreen(shown);
	}

	/** Chapter name line. */
	public boolean isChapterNameShown() {
		return getBool("chapter_name_shown", true);
	}


	public void setChapterNameShown(boolean shown) {
		putBool("chapter_name_shown", shown);
		settingChanged = true;
	}


	/** Reading detail line (time, battery, progress); isShowDetailBar is the same value. */
	public boolean isReadDetailShown() {
		return getBool("read_detail_shown", true);
	}


	public boolean isShowDetailBar() {
		return isReadDetailShown();
	}

	public void setReadDetailShown(boolean shown) {
		putBool("read_detail_shown", shown);
		settingChanged = true;
	}


	/** Side slide button. */
	public boolean isRightSideShown() {
		return getBool("right_side_shown", true);
	}


	public void setRightSideShown(boolean shown) {
		putBool("right_side_shown", shown);
		settingChanged = true;
	}


	/** 0 draws the detail line in text colour, 1 in its own style. */
	public int getDetailBarStyle() {
		return getInt("detail_bar_style", 0);
	}

	/** 1 shows the progress as a percentage in the status info. */
	public int getStatusInfoMode() {
		return getInt("status_info_mode", 1);
	}

	// ------------------------------------------------------------------ brightness and power

	/** Brightness 0..255 of the current mode. */
	public int getBrightness() {
		return getInt(modeKey("brightness"), DEFAULT_BRIGHTNESS);
	}

	public void setBrightness(int brightness) {
		putInt(modeKey("brightness"), brightness);
	}

	public int getDayBrightness() {
		return getInt(dayKey("brightness"), DEFAULT_BRIGHTNESS);
	}

	public int getNightBrightness() {
		return getInt(nightKey("brightness"), DEFAULT_BRIGHTNESS);
	}

	/** Follow the system brightness. */
	public boolean isSystemBrightness() {
		return getBool("system_brightness", true);
	}

	public void setSystemBrightness(boolean system) {
		putBool("system_brightness", system);
	}

	/** Sliding on the page's edge changes the brightness. */
	public boolean isTouchChangeBrightness() {
		return getBool("touch_change_brightness", false);
	}

	public void setTouchChangeBrightness(boolean touch) {
		putBool("touch_change_brightness", touch);
	}

	/** SavePower.SETTING_ON (1) or SETTING_OFF (0). */
	public int getSavePowerMode() {
		return getInt("save_power_mode", 0);
	}


	public void setSavePowerMode(int mode) {
		putInt("save_power_mode", mode);
	}

	/** Index into options_cumulate_time: how long to read before the eye strain reminder. */
	public int getEyeStrainMode() {
		return eyeStrainMode;
	}

	public void setEyeStrainMode(int mode) {
		eyeStrainMode = mode;
	}

	public void saveEyeStrain() {
		putInt("eye_strain_mode", eyeStrainMode);
	}

	// ------------------------------------------------------------------ screen

	/** 0 portrait, 1 landscape, -1 follows the sensor; getScreenOrientation is the same value. */
	public int getOrientation() {
		return orientation;
	}

	public int getScreenOrientation() {
		return orientation;
	}

	public void setOrientation(int value) {
		orientation = value;
	}

	public void saveOrientation() {
		putInt("orientation", orientation);
	}

	/** Sets and saves the orientation. */
	public void setScreenOrientation(int value) {
		setOrientation(value);
		saveOrientation();
	}

	/** Screen mode of the readers, the orientation above; getScreenSet is the same value. */
	public int getScreenMode() {
		return orientation;
	}

	public int getScreenSet() {
		return getScreenMode();
	}

	/** Index into options_space_setting. */
	public int getSpaceMode() {
		return getInt("space_mode", 0);
	}

	public void setSpaceMode(int mode) {
		putInt("space_mode", mode);
		settingChanged = true;
	}

	public boolean isSensorEnabled() {
		return getBool("sensor_enabled", false);
	}

	public boolean isSoftwareLayer() {
		return getBool("software_layer", false);
	}

	public boolean isPanelCacheEnabled() {
		return getBool("panel_cache", true);
	}

	/** Zoom setting of the image reader: the text size level, which its pages are drawn with. */
	public int getScaleSetting() {
		return getTextSizeLevel();
	}

	public int getRotateSetting() {
		return getInt("rotate_setting", 0);
	}

	// ------------------------------------------------------------------ page turning

	/**
	 * 0 scrolls up and down, 1 turns pages left and right. getTurnPageMode and getTurnMode are the
	 * same value; getPageTurnMode is the read mode (0 pages, 1 scrolls), as the reader reads it.
	 */
	public int getPageMode() {
		return getInt("page_mode", PAGE_MODE_PAGE);
	}

	public int getTurnPageMode() {
		return getPageMode();
	}

	public int getPageTurnMode() {
		return getReadMode();
	}

	public int getTurnMode() {
		return getPageMode();
	}

	public void setTurnPageMode(int mode) {
		putInt("page_mode", mode);
		settingChanged = true;
	}

	/** The page mode seen from the reader: 0 reads by pages, 1 scrolls. */
	public int getReadMode() {
		return getPageMode() == PAGE_MODE_SCROLL ? 1 : 0;
	}

	public void setReadMode(int readMode) {
		setTurnPageMode(readMode == 1 ? PAGE_MODE_SCROLL : PAGE_MODE_PAGE);
	}

	/** Auto-scroll style: 0 by pixels, 1 by lines, 2 by pages. */
	public int getScrollStyle() {
		return getInt("scroll_style", 0);
	}

	public void setScrollStyle(int style) {
		putInt("scroll_style", style);
	}

	/** Type of page turn in page mode. */
	public int getPageTurnType() {
		return getInt("page_turn_type", 0);
	}

	public void setPageTurnType(int type) {
		putInt("page_turn_type", type);
	}

	/** Page turn animation style. */
	public int getPageAnimation() {
		return getInt("page_animation", 0);
	}

	public void setPageAnimation(int animation) {
		putInt("page_animation", animation);
	}

	/** Flip state of auto reading: 0 off. */
	public int getPageFlipMode() {
		return getInt("page_flip_mode", 0);
	}

	public void setPageFlipMode(int mode) {
		putInt("page_flip_mode", mode);
	}

	public int getAutoScrollSpeed() {
		return getInt("auto_scroll_speed", 5);
	}

	public void setAutoScrollSpeed(int speed) {
		putInt("auto_scroll_speed", speed);
	}

	/** 0 keeps the reading position, 1 restarts chapters at their beginning. */
	public int getPositionMode() {
		return getInt("position_mode", 0);
	}

	public boolean isTurnPageEffect() {
		return getBool("turn_page_effect", true);
	}

	public void setTurnPageEffect(boolean effect) {
		putBool("turn_page_effect", effect);
	}

	/** Keep the last line of a page on the next one. */
	public boolean isSaveOneLine() {
		return getBool("save_one_line", false);
	}

	public void setSaveOneLine(boolean save) {
		putBool("save_one_line", save);
	}

	/** Taps on either side turn to the next page; isTapLeftForNext is the same value. */
	public boolean isAlwaysTurnNext() {
		return getBool("always_turn_next", false);
	}

	public boolean isTapLeftForNext() {
		return isAlwaysTurnNext();
	}

	public void setAlwaysTurnNext(boolean always) {
		putBool("always_turn_next", always);
	}

	/** Volume keys turn pages; isVolumeKeyTurnPage is the same value. */
	public boolean isTurnBySoundKey() {
		return getBool("turn_by_sound_key", true);
	}

	public boolean isVolumeKeyTurnPage() {
		return isTurnBySoundKey();
	}

	public void setSoundKeyFlipEnable(boolean enable) {
		putBool("turn_by_sound_key", enable);
	}

	/** Lines are spread so each page ends flush with the bottom. */
	public boolean isLineAdjust() {
		return getBool("line_adjust", true);
	}

	/** Binding line drawn in scroll mode. */
	public boolean isBookBoxEnabled() {
		return getBool("book_box", false);
	}

	public void setScaling(boolean scaling) {
		this.scaling = scaling;
	}

	// ------------------------------------------------------------------ change flags

	/** Set when a reading setting changed; the reader relayouts on resume and clears it. */
	public boolean isSettingChanged() {
		return settingChanged;
	}

	public void setSettingChanged(boolean changed) {
		settingChanged = changed;
	}


	/** What changed last: 2 colours. */
	public void setChangeFlag(int flag) {
		changeFlag = flag;
	}

	/** The bookshelf's cached list is still valid. */
	public void setCacheValid(boolean valid) {
		cacheValid = valid;
	}

	/** Set after a full reset until the shelf reloads. */
	public void setResetState(boolean reset) {
		resetState = reset;
	}

	// ------------------------------------------------------------------ shelf and files

	/** Sort of books and files: 0 name, 1 import time, 2 read time; getSortBy and getSortMode are the same value. */
	public int getSortType() {
		return getInt("sort_type", 1);
	}

	public int getSortBy() {
		return getSortType();
	}

	public int getSortMode() {
		return getSortType();
	}



	public void setSortType(int type) {
		putInt("sort_type", type);
	}

	/** 0 folders before books, 1 after; getFolderSortType and getSortOrder are the same value. */
	public int getFolderSite() {
		return getInt("folder_site", 0);
	}

	public int getFolderSortType() {
		return getFolderSite();
	}

	public int getSortOrder() {
		return getFolderSite();
	}

	public void setFolderSite(int site) {
		putInt("folder_site", site);
	}

	/** Shelf layout: 0 grid, 1 list. */
	public int getShelfMode() {
		return getInt("shelf_mode", 0);
	}

	public boolean isDownloadAnimation() {
		return getBool("download_animation", true);
	}

	public void setDownloadAnimation(boolean on) {
		putBool("download_animation", on);
	}

	public boolean isDownloadSound() {
		return getBool("download_sound", true);
	}

	public void setDownloadSound(boolean on) {
		putBool("download_sound", on);
	}

	/** 1 when a reading password is set. */
	public int getPasswordState() {
		return getInt("password_state", 0);
	}

	/** Hint of the reading password. */
	public String getPassword() {
		return getString("password", "");
	}

	/** 0 not given, 1 male, 2 female (index of the choice). */
	public void setGender(int gender) {
		putInt("gender", gender);
	}

	public int getGender() {
		return getInt("gender", 0);
	}

	// ------------------------------------------------------------------ defaults

	/** Puts the reading settings (size, spacing, colours, fonts, theme) of both modes back to their defaults. */
	public void restoreDefaultSetting() {
		SharedPreferences.Editor e = prefs.edit();
		for (String key : READING_KEYS) {
			e.remove(key).remove(dayKey(key)).remove(nightKey(key));
		}
		e.apply();
		settingChanged = true;
		colorChanged = true;
	}

	/** Clears every stored setting. */
	public void resetDefaults() {
		prefs.edit().clear().commit();
		nightMode = MODE_DAY;
		orientation = 0;
		eyeStrainMode = 0;
		fullPaddingMode = false;
		settingChanged = true;
		colorChanged = true;
	}
}
