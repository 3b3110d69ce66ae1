package com.tormelin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.content.Context;

import com.tormelin.changdulib.util.Logger;

/**
 * Usage statistics. No analytics service is reached: events, page resumes and pauses are kept
 * in memory (the newest MAX_RECORDS) and logged.
 */
public final class StatAgent {

	private static final int MAX_RECORDS = 500;

	private static StatAgent instance;

	private final List<String> records = new ArrayList<String>();
	private Context context;

	private StatAgent() {
	}

	public static synchronized StatAgent getInstance() {
		if (instance == null) {
			instance = new StatAgent();
		}
		return instance;
	}

	public void init(Context ctx) {
		context = ctx == null ? null : ctx.getApplicationContext();
	}

	private synchronized void record(String text) {
		if (records.size() >= MAX_RECORDS) {
			records.remove(0);
		}
		records.add(text);
		Logger.debug("stat: " + text);
	}

	/** Nothing is sent anywhere, so the records stay. */
	public void flush() {
		Logger.debug("stat: " + records.size() + " records");
	}

	public void onResume(Context c) {
		record("resume " + (c == null ? "" : c.getClass().getSimpleName()));
	}

	public void onPause(Context c) {
		record("pause " + (c == null ? "" : c.getClass().getSimpleName()));
	}

	public void onEvent(Context c, String eventId) {
		record("event " + eventId);
	}

	public void onEventWithLabel(Context c, String eventId, String label) {
		record("event " + eventId + " " + label);
	}

	public void onEventWithParams(Context c, String eventId, Map<String, String> params) {
		record("event " + eventId + " " + params);
	}

	/** The recorded lines, oldest first. */
	public synchronized List<String> getRecords() {
		return Collections.unmodifiableList(new ArrayList<String>(records));
	}
}
