package com.tormelin.common.stat;

import com.tormelin.StatAgent;

/**
 * Numbered usage counters (menu entries, buttons); each count is recorded with StatAgent under
 * the number as event id and the value as label.
 */
public final class StatCounter {

	private StatCounter() {
	}

	public static void add(int id, int value) {
		StatAgent.getInstance().onEventWithLabel(null, String.valueOf(id), String.valueOf(value));
	}
}
