/*
 * Turns a site id string into its site number.
 */
package com.tormelin.zone;

/**
 * 在线书籍来源站点的编号
 */
public final class SiteHelper {

	private SiteHelper() {
	}

	/**
	 * 站点id转为编号；不是数字时为0（书城自己的书）
	 */
	public static int resolve(String siteId) {
		try {
			// Spaces are trimmed, so " 12 " gives 12; null, "abc" or an out-of-range number gives
			// 0.
			return Integer.parseInt(siteId.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
