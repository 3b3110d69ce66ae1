/*
 * Static holder for three values, each set by its setter and read by its getter; a getter returns
 * null until its setter has run.
 */
package com.tormelin.changdulib.config;

import android.content.Context;

/**
 * Settings the application hands to the library layer at start.
 */
public final class LibConfig {

	private static String packageName;
	private static String libSetting;
	/**
	 * The Context is held in a static field, so whatever is passed in stays referenced until it is
	 * replaced.
	 */
	private static Context context;

	private LibConfig() {
	}

	public static void setPackageName(String name) {
		packageName = name;
	}

	public static String getPackageName() {
		return packageName;
	}

	public static void setLibSetting(String setting) {
		libSetting = setting;
	}

	public static String getLibSetting() {
		return libSetting;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static Context getContext() {
		return context;
	}
}
