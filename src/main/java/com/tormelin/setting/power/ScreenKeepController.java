/*
 * Adds or clears window flag 128 on an activity's window, based on
 * PowerSettings.shouldKeepScreenOn with a local keep-on flag as the override. setKeepOn and
 * refreshFromMode reapply the flag only when their input actually changed.
 */
package com.tormelin.setting.power;

import android.app.Activity;
import android.view.Window;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenKeepController {
	private int lastMode;
	private AtomicBoolean keepOn;
	private Activity activity;

	public ScreenKeepController(Activity activity) {
		this.activity = activity;
		initialize();
	}

	private void initialize() {
		this.lastMode = PowerSettings.getMode();
		this.keepOn = new AtomicBoolean(false);
		applyWindowFlags();
	}

	public void setKeepOn(boolean on) {
		if (keepOn != null) {
			// compareAndSet succeeds only on a real flip, so repeated calls with the same value
			// skip the window work.
			if (keepOn.compareAndSet(!on, on)) {
				applyWindowFlags();
			}
		}
	}

	public void refreshFromMode() {
		if (lastMode != PowerSettings.getMode()) {
			lastMode = PowerSettings.getMode();
			applyWindowFlags();
		}
	}

	private synchronized void applyWindowFlags() {
		if (activity == null) {
			return;
		}
		if (PowerSettings.shouldKeepScreenOn(this.keepOn != null
				&& keepOn.get())) {
			Window window = activity.getWindow();
			if (window != null) {
				window.addFlags(128);
			}
		} else {
			Window window = activity.getWindow();
			if (window != null) {
				window.clearFlags(128);
			}
		}
	}
}
