package com.tormelin.changdulib.util;

import java.net.URLEncoder;

/**
 * URL encoding of parameter values.
 */
public final class UrlEncodeUtil {

	private UrlEncodeUtil() {
	}

	/** value encoded in charset; the value is returned unchanged if the charset is unknown. */
	public static String encode(String value, String charset) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, charset);
		} catch (Exception e) {
			return value;
		}
	}
}
