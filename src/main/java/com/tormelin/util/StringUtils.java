package com.tormelin.util;

/**
 * Number checks and parsing of text.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/** True for a non-empty string of digits only. */
	public static boolean isNumeric(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** True for a whole number, optionally with a leading '-'. */
	public static boolean isNumber(String text) {
		if (text == null) {
			return false;
		}
		return isNumeric(text.startsWith("-") ? text.substring(1) : text);
	}

	public static int parseInt(String text, int defaultValue) {
		return ClickGuard.parseInt(text, defaultValue);
	}
}
