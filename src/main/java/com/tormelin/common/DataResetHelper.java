package com.tormelin.common;

import android.app.Activity;
import android.content.Context;

import java.io.File;

/**
 * Part of the full reset in the settings: clears every SharedPreferences file of the app, so all
 * stored preferences go back to their defaults. Files and databases stay.
 */
public class DataResetHelper {

	private DataResetHelper() {
	}

	public static void reset(Activity activity) {
		if (activity == null) {
			return;
		}
		Context ctx = activity.getApplicationContext();
		File dir = new File(ctx.getApplicationInfo().dataDir, "shared_prefs");
		String[] names = dir.list();
		if (names == null) {
			return;
		}
		for (String name : names) {
			if (name.endsWith(".xml")) {
				String prefs = name.substring(0, name.length() - 4);
				ctx.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
			}
		}
	}
}
