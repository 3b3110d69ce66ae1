/*
 * Static helpers for zone download tasks: reading the sid parameter from a link and resolving the
 * download directory.
 */
package com.tormelin.zone.task;

import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;

/**
 * 书城下载任务用到的地址与目录
 */
public final class ZoneHelper {

	private static final String DOWNLOAD_DIR = "/download/";

	private ZoneHelper() {
	}

	/**
	 * 链接中的 sid 参数（不区分大小写）；没有时为null
	 */
	public static String getSid(String url) {
		if (url == null) {
			return null;
		}
		// Without a question mark, the whole string is read as the query. Example: "a?x=1&SID=ab"
		// yields "ab". Pairs with no name before the = sign are skipped, and the value is returned
		// as written, up to the next &.
		int q = url.indexOf('?');
		String query = q >= 0 ? url.substring(q + 1) : url;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && "sid".equalsIgnoreCase(pair.substring(0, eq).trim())) {
				return pair.substring(eq + 1);
			}
		}
		return null;
	}

	/**
	 * 在线章节的下载目录（与章节加载相同的 /download/）
	 */
	public static String getDownloadRoot() {
		return ChapterPathResolver.resolveAbsolutePath(DOWNLOAD_DIR);
	}
}
