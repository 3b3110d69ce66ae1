package com.tormelin.zone.data;

/**
 * 持有书城数据加载的回调；页面关闭时传 null 解除，以免加载完成时回调已关闭的页面
 */
public class ZoneDataHelper {

	private static ZoneDataLoader.Callback callback;

	/**
	 * Synchronized so that a closing page and a finishing load see the same value; pass null to
	 * detach.
	 */
	public static synchronized void setCallback(ZoneDataLoader.Callback cb) {
		callback = cb;
	}
}
