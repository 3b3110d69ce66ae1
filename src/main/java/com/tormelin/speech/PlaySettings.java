/*
 * Keeps the read-aloud settings as static accessors over the "setting" shared preferences: play
 * mode, player index, speed, local mode value, select type, role names, a first-set marker, an
 * activation flag and a convert date. Reads reopen the preferences and fall back to a built-in
 * default when the key is absent, and every setter commits at once. Play mode and local value each
 * pack two small fields into one int, which getLowPlayMode and getHighByte read.
 * migratePlaySettings fills in the local value for stores that lack it.
 */
package com.tormelin.speech;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.StoragePath;
import com.fenlevel.swreader.R;

/** 朗读设置封装类 */
public class PlaySettings {
	private PlaySettings() {
		
	}

	/**
	 * These are the mask and shift for the two-field int values: the low byte holds one field and
	 * bits 8 to 15 hold the other.
	 */
	public final static int MASK_LOW_BYTE = 0xff;
	public final static int MASK_HIGH_BYTE = 0xff00;
	public final static int BYTE_SHIFT = 8;
	public final static int LOCAL_DEFAULT = 0x0100;
	public final static int MODE_SYSTEM = 0;
	public final static int MODE_ONLINE = 1;
	public final static int SELECT_SYSTEM = MODE_SYSTEM;
	public final static int SELECT_CLOUD = MODE_ONLINE;
	public final static int SELECT_LOCAL = MODE_ONLINE;
	
	/**
	 * 257 is 0x0101, so both its low byte and its high byte are 1.
	 */
	public final static int DEFAULT_LOCAL_MODE = 257;
	public final static String DEFAULT_VOICE_NAME = "xiaoyan";
	
	/**
	 * getPlayMode and resetPlaySettings use this as the play mode default, and
	 * markFirstSetSelected stores it as its marker.
	 */
	private final static int DEFAULT_PLAY_MODE = 1;
	
	private final static int DEFAULT_PLAYER_INDEX = 0;

	private final static int DEFAULT_SPEED = 50;

	private final static int DEFAULT_SELECT = 257;

	private static final String PREFS_NAME = "setting";
	private static final String KEY_PLAY_MODE = "bookPlayMode";
	private static final String KEY_PLAYER_INDEX = "bookPlayerIndex";
	private static final String KEY_PLAY_SPEED = "bookPlaySpeed";
	private static final String KEY_PLAY_LOCAL = "bookPlayLocal";
	private static final String KEY_SELECT_TYPE = "bookPlaySelectType";
	private static final String KEY_FIRST_SET = "bookPlaySelectFirstSet";
	private static final String KEY_SNDA_ACTIVATE = "sndaPlayActivate";
	private static final String KEY_CONVERT_DATE = "convert_date";

	private static final String KEY_LOCAL_ROLE_NAME = "bookPlayLocalRoleName";
	private static final String KEY_ONLINE_ROLE_NAME = "bookPlayOnlineRoleName";
	
	/**
	 * A stored play mode of 1 with no local value stores local value 1, and the second check then
	 * finds the key and leaves it. Any store still without a local value gets 257. Once the key
	 * exists, repeat calls change nothing.
	 */
	public synchronized static void migratePlaySettings(Context context)
	{
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		if (prefs.contains(KEY_PLAY_MODE) 
				&&!prefs.contains(KEY_PLAY_LOCAL) 
				&& getPlayMode() == 1) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(KEY_PLAY_LOCAL, 1);
			editor.commit();
		}
		
		if (!prefs.contains(KEY_PLAY_LOCAL)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(KEY_PLAY_LOCAL, DEFAULT_LOCAL_MODE);
			editor.commit();
		}
	}
	
	/**
	 * Example: the default mode 1 gives 1 & 0xff = 1, and 257 also gives 1.
	 */
	public static int getLowPlayMode() {
		return getPlayMode() & MASK_LOW_BYTE;
	}
	
	/**
	 * Example: (257 & 0xff00) >> 8 = 256 >> 8 = 1. Bits above 15 are dropped.
	 */
	public static int getHighByte(int value) {
		return (value & MASK_HIGH_BYTE) >> BYTE_SHIFT;
	}
	
	public static int getOnlinePlayMode() {
		return getHighByte(getPlayMode());
	}
	
	/**
	 * With select type SELECT_SYSTEM this is always MODE_SYSTEM. Otherwise it is the high byte of
	 * the local value, which is 1 for the default 257. getSelectType defaults to SELECT_CLOUD, so
	 * a fresh store takes the high-byte path.
	 */
	public static int getLocalPlayMode() {
		if (getSelectType() == SELECT_SYSTEM) {
			return MODE_SYSTEM;
		} else {
			return getHighByte(getLocalPlayValue());
		}
	}
	
	public static int getLocalPlayValue() {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		// An unset key gives 257, the same value migratePlaySettings writes.
		return prefs.getInt(KEY_PLAY_LOCAL, DEFAULT_LOCAL_MODE);
	}

	/**
	 * 获取朗读播放方式
	 * 
	 * @return 播放方式的值
	 */
	public static int getPlayMode() {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt(KEY_PLAY_MODE, DEFAULT_PLAY_MODE);
	}

	/**
	 * 设置朗读播放方式
	 * 
	 * @param playMode
	 *            播放方式的值
	 */
	public static void setPlayMode(int playMode) {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		// commit writes synchronously on the calling thread; this setter and every other one
		// ignore its boolean result.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_PLAY_MODE, playMode);
		editor.commit();
	}

	/**
	 * 获取朗读器索引
	 * 
	 * @return 朗读器索引
	 */
	public static int getPlayerIndex() {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt(KEY_PLAYER_INDEX, DEFAULT_PLAYER_INDEX);
	}

	/**
	 * 设置朗读器索引
	 * 
	 * @param playerIndex
	 *            朗读器索引
	 */
	public static void setPlayerIndex(int playerIndex) {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_PLAYER_INDEX, playerIndex);
		editor.commit();
	}

	/**
	 * 获取朗读速度
	 * 
	 * @return 朗读速度
	 */
	public static int getPlaySpeed() {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt(KEY_PLAY_SPEED, DEFAULT_SPEED);
	}

	/**
	 * 设置朗读速度
	 * 
	 * @param playSpeed
	 *            朗读速度
	 */
	public static void setPlaySpeed(int playSpeed) {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_PLAY_SPEED, playSpeed);
		editor.commit();
	}

	/**
	 * 重置朗读设置
	 */
	public static void resetPlaySettings() {
		// Resets only mode, player index and speed; the local value, select type, role names and
		// other keys are kept.
		setPlayMode(DEFAULT_PLAY_MODE);
		setPlayerIndex(DEFAULT_PLAYER_INDEX);
		setPlaySpeed(DEFAULT_SPEED);
	}

	public static String getIflytekApkPath() {
		// Builds "/" + third-software label + "/" + engine name + ".apk" from string resources,
		// then returns what StoragePath.getAbsolutePath makes of it.
		String path = ApplicationInit.appContext.getString(R.string.label_third_software) 
				+ "/" + ApplicationInit.appContext.getString(R.string.iflytek) + ".apk";
		path = "/" + path;
		path = StoragePath.getAbsolutePath(path);
		return path;
	}

	public static String getSndttApkPath() {
		// Uses the same layout as getIflytekApkPath with a different apk name resource.
		String path = ApplicationInit.appContext.getString(R.string.label_third_software)
				+  "/" + ApplicationInit.appContext.getString(R.string.sndtt_ttzx) + ".apk";
		path = "/" + path;
		path = StoragePath.getAbsolutePath(path);
		return path;
	}

	public static String getConvertDate() {
		SharedPreferences prefs = ApplicationInit.appContext
				.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getString(KEY_CONVERT_DATE, "");
	}
	
	public static void setConvertDate(String date) {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_CONVERT_DATE, date);
		editor.commit();
	}

	public static boolean hasFirstSetSelected() {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		// Only the key's presence matters; the int stored by markFirstSetSelected is never read
		// back.
		return prefs.contains(KEY_FIRST_SET);
	}
	
	public static void markFirstSetSelected() {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_FIRST_SET, DEFAULT_PLAY_MODE);
		editor.commit();
	}
	
	public static int getSelectType() {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		// Defaults to SELECT_CLOUD, which has the same value as MODE_ONLINE.
		return prefs.getInt(KEY_SELECT_TYPE, SELECT_CLOUD);
	}
	
	public static void setSelectType(int type)
	{
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_SELECT_TYPE, type);
		editor.commit();		
	}
	
	public static boolean isSndaActivated() {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getBoolean(KEY_SNDA_ACTIVATE, false);
	}
	
	public static void setSndaActivated(boolean value) {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_SNDA_ACTIVATE, value);
		editor.commit();
	}
	
	public static String getOnlineRoleName() {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		// Both role name getters fall back to DEFAULT_VOICE_NAME when nothing is saved.
		return prefs.getString(KEY_ONLINE_ROLE_NAME, DEFAULT_VOICE_NAME);
	}

	public static void setOnlineRoleName(String name) {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_ONLINE_ROLE_NAME, name);
		editor.commit();
	}
	
	public static String getLocalRoleName() {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getString(KEY_LOCAL_ROLE_NAME, DEFAULT_VOICE_NAME);
	}

	public static void setLocalRoleName(String name) {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_LOCAL_ROLE_NAME, name);
		editor.commit();
	}
}
