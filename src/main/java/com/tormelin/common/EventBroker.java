package com.tormelin.common;

import java.util.HashMap;
import java.util.Map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Named result callbacks inside the app: a screen registers a callback under a key (a comment
 * id, "replay_comment_callback", ...) and whoever has the result dispatches it under that key.
 * Callbacks run on the main thread.
 */
public final class EventBroker {

	/** Receives a dispatched result. */
	public interface BundleCallback {
		Object onResult(Bundle bundle);
	}

	private static EventBroker instance;

	private final Map<String, BundleCallback> callbacks = new HashMap<String, BundleCallback>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private EventBroker() {
	}

	public static synchronized EventBroker getInstance() {
		if (instance == null) {
			instance = new EventBroker();
		}
		return instance;
	}

	/** Registers callback under key, replacing an earlier one. */
	public synchronized void register(String key, BundleCallback callback) {
		if (key != null && callback != null) {
			callbacks.put(key, callback);
		}
	}

	public synchronized void unregister(String key) {
		if (key != null) {
			callbacks.remove(key);
		}
	}

	/** Hands bundle to the callback registered under key, if any. */
	public void dispatch(String key, final Bundle bundle) {
		final BundleCallback callback;
		synchronized (this) {
			callback = key == null ? null : callbacks.get(key);
		}
		if (callback == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callback.onResult(bundle);
		} else {
			handler.post(new Runnable() {
				public void run() {
					callback.onResult(bundle);
				}
			});
		}
	}
}
