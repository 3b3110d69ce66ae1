package com.tormelin.util;

/**
 * Index request URLs of the online magazines, comics and books: the nd-action URL with the
 * book id, the paging or series key, the server code and the device id appended as query
 * parameters.
 */
public final class UrlBuilder {
	private UrlBuilder() {
	}

	/** A magazine index. */
	public static String build(String url, long bookId, String serverCode, String imei) {
		return append(url, "bookid=" + bookId, "servercode=" + enc(serverCode), "imei=" + enc(imei));
	}

	/** A comic index of the series. */
	public static String build(String url, long bookId, String seriesKey, String serverCode, String imei) {
		return append(url, "bookid=" + bookId, "serieskey=" + enc(seriesKey), "servercode=" + enc(serverCode),
				"imei=" + enc(imei));
	}

	/** One page of a book's chapter index (pageIndex counts from 1). */
	public static String build(String url, long bookId, int pageSize, int pageIndex, String serverCode, String imei) {
		return append(url, "bookid=" + bookId, "pagesize=" + pageSize, "pageindex=" + pageIndex,
				"servercode=" + enc(serverCode), "imei=" + enc(imei));
	}

	private static String enc(String value) {
		try {
			return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	private static String append(String url, String... params) {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (String p : params) {
			sb.append(sep).append(p);
			sep = '&';
		}
		return sb.toString();
	}
}
