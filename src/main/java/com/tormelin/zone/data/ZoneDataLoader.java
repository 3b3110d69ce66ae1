package com.tormelin.zone.data;

/**
 * 书城数据的后台加载；页面通过 ZoneDataHelper 挂上回调
 */
public class ZoneDataLoader {

	/** 数据加载结果的接收者 */
	public interface Callback {
	}
}
