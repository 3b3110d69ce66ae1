package com.tormelin.common;

import java.net.URLDecoder;
import java.net.URLEncoder;

import com.tormelin.AppConstants;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * URL helpers: escaping, the resource token of a URL and the signing of server URLs.
 */
public final class UrlUtils {

	private UrlUtils() {
	}

	/** Undoes escape(): "%XX" and "%uXXXX" sequences become characters; "+" stays. */
	public static String unescape(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		int len = src.length();
		while (i < len) {
			char c = src.charAt(i);
			if (c == '%') {
				if (i + 5 < len && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
					sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				if (i + 2 < len && isHex(src, i + 1, 2)) {
					sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start, int count) {
		if (start + count > s.length()) {
			return false;
		}
		for (int i = start; i < start + count; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	public static String encode(String value) {
		return encode(value, "UTF-8");
	}

	public static String encode(String value, String charset) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, charset);
		} catch (Exception e) {
			return value;
		}
	}

	public static String decode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/** The key of the resource a URL names: the URL unescaped and trimmed. */
	public static String getToken(String url) {
		if (url == null) {
			return null;
		}
		return unescape(url).trim();
	}

	public static String extractToken(String url) {
		return getToken(url);
	}

	/** Signs a server URL with the session and common parameters. */
	public static String processUrl(String url) {
		return NetWriter.urlSign(url);
	}

	public static String formatUrl(String url) {
		return NetWriter.urlSign(url);
	}

	public static String appendCommonParams(String url) {
		return NetWriter.urlSign(url);
	}

	/** A signed URL of the reader API for path. */
	public static String buildUrl(String path) {
		return NetWriter.urlSign(AppConstants.apiBaseUrl + (path == null ? "" : path));
	}
}
