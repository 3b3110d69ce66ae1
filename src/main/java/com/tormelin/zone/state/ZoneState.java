/*
 * Static check that asks for confirmation before leaving reading while any zone task runs.
 */
package com.tormelin.zone.state;

import com.tormelin.zone.task.ZoneTask;

/**
 * 书城任务的状态
 */
public final class ZoneState {

	private ZoneState() {
	}

	/**
	 * 离开阅读前是否需要确认：还有书城下载任务（如阅读中批量购买的章节）在进行时需要
	 */
	public static boolean shouldShowPrompt() {
		return ZoneTask.getRunningCount() > 0;
	}
}
