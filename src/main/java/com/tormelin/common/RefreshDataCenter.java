package com.tormelin.common;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Keeps the state changes made on one store page (votes, rewards on a comment or chapter), by item
 * id, for the page below it to pick up when it refreshes.
 */
public class RefreshDataCenter {

	private static RefreshDataCenter instance;

	private final HashMap<String, Bundle> data = new HashMap<String, Bundle>();

	public static synchronized RefreshDataCenter getInstance() {
		if (instance == null) {
			instance = new RefreshDataCenter();
		}
		return instance;
	}

	public synchronized void put(String id, Bundle bundle) {
		if (id != null) {
			data.put(id, bundle);
		}
	}

	/** The state kept for id, removed on reading; null when there is none */
	public synchronized Bundle get(String id) {
		return id != null ? data.remove(id) : null;
	}
}
