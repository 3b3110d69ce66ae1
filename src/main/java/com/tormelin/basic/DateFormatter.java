package com.tormelin.basic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for display.
 */
public class DateFormatter {

	private DateFormatter() {
	}

	/** time in ms since 1970, pattern as for SimpleDateFormat (e.g. "yyyy-MM-dd"). */
	public static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}
