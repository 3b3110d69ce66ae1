package com.tormelin.changdulib.util;

import java.util.Locale;

/**
 * Small string helpers.
 */
public final class StringUtil2 {

	private StringUtil2() {
	}

	/** True for null, "" and blank strings. */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** The parts joined with '_'; a null part counts as "". */
	public static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('_');
			}
			if (parts[i] != null) {
				sb.append(parts[i]);
			}
		}
		return sb.toString();
	}

	/** True when value ends, ignoring case, with one of endings. */
	public static boolean endsWithAny(String value, String[] endings) {
		if (value == null || endings == null) {
			return false;
		}
		String lower = value.toLowerCase(Locale.getDefault());
		for (String ending : endings) {
			if (ending != null && lower.endsWith(ending.toLowerCase(Locale.getDefault()))) {
				return true;
			}
		}
		return false;
	}
}
