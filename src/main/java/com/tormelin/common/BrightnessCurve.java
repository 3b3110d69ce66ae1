package com.tormelin.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;

/**
 * 亮度修正曲线：开启后低亮度区间被压得更暗（适合夜间阅读），并有自己的最低亮度
 */
public class BrightnessCurve {
	private static final String PREFS_NAME = "setting";
	private static final String KEY_ENABLED = "brightness_curve";

	/** 曲线指数，大于1时低段变暗 */
	private static final float GAMMA = 2.2f;
	/** 修正后允许的最低窗口亮度 */
	private static final float MIN_BRIGHTNESS = 0.01f;

	private static BrightnessCurve instance;

	private boolean enabled;

	private BrightnessCurve() {
		if (ApplicationInit.appContext != null) {
			SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			enabled = prefs.getBoolean(KEY_ENABLED, false);
		}
	}

	public static synchronized BrightnessCurve getInstance() {
		if (instance == null) {
			instance = new BrightnessCurve();
		}
		return instance;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public float getMinBrightness() {
		return MIN_BRIGHTNESS;
	}

	/**
	 * @param value 0-1之间的线性亮度
	 * @return 修正后的窗口亮度（不低于最低亮度）
	 */
	public float applyCurve(float value) {
		float curved = (float) Math.pow(Math.max(0f, Math.min(1f, value)), GAMMA);
		return curved < MIN_BRIGHTNESS ? MIN_BRIGHTNESS : curved;
	}
}
