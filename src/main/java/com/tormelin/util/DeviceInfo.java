package com.tormelin.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.tormelin.ApplicationInit;
import com.tormelin.zone.sessionmanage.SessionManager;

/**
 * Device values sent to the server: model, system version and the ids of this installation.
 */
public final class DeviceInfo {

	private static String imei;

	private DeviceInfo() {
	}

	/** Reads the device id once. */
	public static synchronized void init() {
		if (imei == null && ApplicationInit.appContext != null) {
			imei = ClickGuard.getDeviceId(ApplicationInit.appContext);
		}
	}

	/** The device id (the platform id of this installation; the phone IMEI is not read). */
	public static String getImei() {
		init();
		return imei == null ? "" : imei;
	}

	public static String getPrimaryId() {
		return getImei();
	}

	public static String getSecondaryId() {
		return ClickGuard.getGuid();
	}

	/** "model|release|device id". */
	public static String getInfo() {
		return Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + getImei();
	}

	/** The signed-in user, or null when nobody is signed in. */
	public static Object getUserInfo() {
		return SessionManager.getCurrentUser();
	}

	/** True while a call or other communication audio holds the device. */
	public static boolean isAudioPlaying() {
		if (ApplicationInit.appContext == null) {
			return false;
		}
		AudioManager am = (AudioManager) ApplicationInit.appContext.getSystemService(Context.AUDIO_SERVICE);
		return am != null && am.getMode() != AudioManager.MODE_NORMAL;
	}
}
