package com.tormelin.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Reading schemes (ReadSettings) of the SettingScheme folder and the built-in ones. A scheme file
 * is a UTF-8 properties file whose keys are the ReadSettings field names (themeName, modeType,
 * fontFamily = background image, textSize = background colour, lineSpacing = text colour, ...),
 * as FileListing.saveSchemes writes them. Also keeps the colours of the bundled background schemes by name.
 */
public class ColorSettingLoader {
	private static final String SCHEME_DIR = "/SettingScheme/";
	private static final String COLOR_PREFS = "scheme_color";

	/**
	 * Built-in schemes: name, text colour, background colour. Entries 10 and 11 are the default
	 * day and night schemes.
	 */
	private static final Object[][] BUILT_IN = {
			{ "羊皮纸", Color.rgb(51, 34, 17), Color.rgb(232, 220, 190) },
			{ "护眼绿", Color.rgb(30, 50, 30), Color.rgb(204, 232, 207) },
			{ "天空蓝", Color.rgb(20, 40, 70), Color.rgb(210, 228, 245) },
			{ "粉红", Color.rgb(80, 30, 50), Color.rgb(250, 225, 232) },
			{ "浅灰", Color.rgb(40, 40, 40), Color.rgb(225, 225, 225) },
			{ "米黄", Color.rgb(60, 50, 30), Color.rgb(250, 240, 205) },
			{ "深蓝", Color.rgb(170, 185, 205), Color.rgb(20, 35, 60) },
			{ "墨绿", Color.rgb(160, 190, 160), Color.rgb(20, 45, 30) },
			{ "咖啡", Color.rgb(215, 195, 170), Color.rgb(60, 40, 25) },
			{ "暗紫", Color.rgb(200, 185, 215), Color.rgb(45, 30, 60) },
			{ SettingManager.DEFAULT_DAY_THEME, Color.rgb(0, 0, 0), Color.rgb(245, 240, 225) },
			{ SettingManager.DEFAULT_NIGHT_THEME, Color.rgb(110, 110, 110), Color.rgb(17, 17, 17) },
	};

	private ColorSettingLoader() {
	}

	/** The built-in schemes other than the two defaults. */
	public static ReadSettings[] loadAll() {
		return loadDefault(0, BUILT_IN.length - 3);
	}

	/** The built-in schemes from index first to index last (both included). */
	public static ReadSettings[] loadDefault(int first, int last) {
		first = Math.max(0, first);
		last = Math.min(BUILT_IN.length - 1, last);
		if (last < first) {
			return new ReadSettings[0];
		}
		ReadSettings[] ret = new ReadSettings[last - first + 1];
		long now = System.currentTimeMillis();
		// Applying a scheme also sets the page settings it carries; built-in ones carry the
		// current ones.
		SettingManager settings = SettingManager.getInstance();
		for (int i = first; i <= last; i++) {
			ReadSettings rs = new ReadSettings();
			rs.setThemeName((String) BUILT_IN[i][0]);
			rs.setBackgroundMode(ReadSettings.BACKGROUND_COLOR);
			rs.setSchemeTextColor((Integer) BUILT_IN[i][1]);
			rs.setSchemeBackgroundColor((Integer) BUILT_IN[i][2]);
			rs.setTextColor((Integer) BUILT_IN[i][1]);
			rs.setBackgroundColor((Integer) BUILT_IN[i][2]);
			rs.setUpdateTime(now);
			rs.setReadMode(settings.getReadMode());
			rs.setPageTurnType(settings.getPageTurnType());
			rs.setPageAnimation(settings.getPageAnimation());
			rs.setAutoScrollSpeed(settings.getAutoScrollSpeed());
			ret[i - first] = rs;
		}
		return ret;
	}

	/** The scheme saved under name: a path, or a file name in the SettingScheme folder. */
	public static ReadSettings load(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		File f = new File(name);
		if (f.isAbsolute()) {
			return loadScheme(f);
		}
		// A theme name: the scheme file whose themeName matches.
		File[] files = new File(ChapterPathResolver.getFilePath(SCHEME_DIR, 0L)).listFiles();
		if (files != null) {
			for (File file : files) {
				ReadSettings rs = loadScheme(file);
				if (rs != null && name.equals(rs.getThemeName())) {
					return rs;
				}
			}
		}
		return null;
	}

	/** Reads a scheme file; null when it is missing or unreadable. */
	public static ReadSettings loadScheme(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		Properties p = new Properties();
		Reader in = null;
		try {
			in = new InputStreamReader(new FileInputStream(file), "UTF-8");
			p.load(in);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
		ReadSettings rs = new ReadSettings();
		// A file without a theme name is named after the file, without saveSchemes' ".ini".
		rs.setThemeName(p.getProperty("themeName", file.getName().replaceFirst("\\.ini$", "")));
		rs.setBackgroundMode(getInt(p, "modeType", ReadSettings.BACKGROUND_IMAGE));
		rs.setSchemeImage(p.getProperty("fontFamily"));
		rs.setFontPath(p.getProperty("fontPath"));
		rs.setSchemeBackgroundColor(getInt(p, "textSize", 0));
		rs.setSchemeTextColor(getInt(p, "lineSpacing", 0));
		rs.setPaddingTop(getInt(p, "paddingTop", 0));
		rs.setPaddingBottom(getInt(p, "paddingBottom", 0));
		rs.setMarginLeft(getInt(p, "marginLeft", 0));
		rs.setBrightness(getInt(p, "brightness", 0));
		String defaultName = p.getProperty("defaultName");
		if (defaultName != null) {
			rs.setDefaultName(defaultName);
		}
		rs.setBackgroundImage(p.getProperty("backgroundImage"));
		rs.setBackgroundColor(getInt(p, "backgroundColor", 0));
		rs.setTextColor(getInt(p, "textColor", 0));
		rs.setSkinName(p.getProperty("skinName"));
		rs.setUpdateTime(getLong(p, "updateTime", file.lastModified()));
		rs.setPageTurnType(getInt(p, "pageTurnType", 0));
		rs.setReadMode(getInt(p, "readMode", 0));
		rs.setPageAnimation(getInt(p, "pageAnimation", 0));
		rs.setAutoScrollSpeed(getInt(p, "autoScrollSpeed", 0));
		String coords = p.getProperty("touchCoords");
		if (coords != null) {
			String[] parts = coords.split(",");
			float[] c = new float[parts.length];
			try {
				for (int i = 0; i < parts.length; i++) {
					c[i] = Float.parseFloat(parts[i].trim());
				}
				rs.setTouchCoords(c);
			} catch (NumberFormatException ignored) {
				// Bad coordinates: the scheme keeps its default ones.
			}
		}
		String points = p.getProperty("touchPoints");
		if (points != null) {
			String[] parts = points.split(",");
			PointF[] pts = new PointF[parts.length / 2];
			try {
				for (int i = 0; i < pts.length; i++) {
					pts[i] = new PointF(Float.parseFloat(parts[i * 2].trim()), Float.parseFloat(parts[i * 2 + 1].trim()));
				}
				rs.setTouchPoints(pts);
			} catch (NumberFormatException ignored) {
				// Bad points: the scheme keeps its default ones.
			}
		}
		return rs;
	}

	/** Parses "#RRGGBB", "#AARRGGBB", "0xAARRGGBB" or a decimal int; -1 when it cannot. */
	public static int parseColor(String s) {
		if (s == null) {
			return -1;
		}
		s = s.trim();
		try {
			if (s.startsWith("#")) {
				return Color.parseColor(s);
			}
			if (s.startsWith("0x") || s.startsWith("0X")) {
				return (int) Long.parseLong(s.substring(2), 16);
			}
			return (int) Long.parseLong(s);
		} catch (Exception e) {
			return -1;
		}
	}

	/** Remembers the colour of a bundled scheme; save() writes what was put. */
	public static void putColor(String name, int color) {
		if (name != null) {
			colors().edit().putInt(name, color).apply();
		}
	}

	public static void save() {
		colors().edit().commit();
	}

	private static SharedPreferences colors() {
		return ApplicationInit.appContext.getSharedPreferences(COLOR_PREFS, Context.MODE_PRIVATE);
	}

	private static void put(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}

	private static int getInt(Properties p, String key, int def) {
		try {
			return Integer.parseInt(p.getProperty(key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static long getLong(Properties p, String key, long def) {
		try {
			return Long.parseLong(p.getProperty(key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
