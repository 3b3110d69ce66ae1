package com.tormelin.common.guidance;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;

/**
 * What a new user has done already, by step number (a menu item tried, a chapter turned ...):
 * record() keeps the last state of a step and how often it was reached, in the preferences
 * "newer_guide", so that guides for steps already done need not show again.
 */
public final class NewerGuide {
	private static final String PREFS = "newer_guide";

	private NewerGuide() {
	}

	public static void record(int step, int state) {
		if (ApplicationInit.appContext == null) {
			return;
		}
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String key = String.valueOf(step);
		prefs.edit().putInt("state_" + key, state).putInt("count_" + key, prefs.getInt("count_" + key, 0) + 1)
				.commit();
	}
}
