package com.fenlevel.swreader_dmw.common;

import android.content.Context;

import com.tormelin.sensor.SkinManager;
import com.tormelin.setting.SettingManager;

/**
 * Gets the reading settings and the skin ready for a reader opened from outside the app, when
 * the app's own start has not run.
 */
public class SkinSettings {

	private static SkinSettings instance;

	private Context appContext;

	public static synchronized SkinSettings getInstance() {
		if (instance == null) {
			instance = new SkinSettings();
		}
		return instance;
	}

	private SkinSettings() {
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		SettingManager.getInstance();
		SkinManager.getInstance();
	}

	public Context getContext() {
		return appContext;
	}
}
