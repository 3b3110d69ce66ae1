package com.tormelin.zone.novelzone;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the page loads of one book (registered under the book key): the text engine bumps it
 * each time a chapter's pages are ready. Threads waiting on the counter are woken when a count is
 * set with notify.
 */
public class LoadCounter {
	private static final Map<String, LoadCounter> counters = new HashMap<String, LoadCounter>();
	private static int nextId = 1;

	private final int id;
	private int count;

	private LoadCounter(int id) {
		this.id = id;
	}

	/** The counter of a book key, made on first use. */
	public static synchronized LoadCounter register(String key) {
		LoadCounter counter = counters.get(key);
		if (counter == null) {
			counter = new LoadCounter(nextId++);
			counters.put(key, counter);
		}
		return counter;
	}

	/** The counter registered under the key; null when none is. */
	public static synchronized LoadCounter find(String key) {
		return key == null ? null : counters.get(key);
	}

	public int getId() {
		return id;
	}

	public synchronized int getCount() {
		return count;
	}

	public synchronized void setCount(int count, boolean notify) {
		this.count = count;
		if (notify) {
			notifyAll();
		}
	}
}
