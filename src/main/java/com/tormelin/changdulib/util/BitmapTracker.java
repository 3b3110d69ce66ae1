package com.tormelin.changdulib.util;

/**
 * Counts operations on shared bitmaps (recycling, reloading), so that a screen can tell on
 * resume whether the bitmaps it drew with changed while it was away.
 */
public final class BitmapTracker {
	private static final BitmapTracker instance = new BitmapTracker();

	private int operationCount;

	private BitmapTracker() {
	}

	public static BitmapTracker getInstance() {
		return instance;
	}

	public synchronized int getOperationCount() {
		return operationCount;
	}

	/** Called by code that recycles or replaces shared bitmaps. */
	public synchronized void recordOperation() {
		operationCount++;
	}
}
