package com.tormelin.bookread.ndb;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.tormelin.setting.power.PowerSettings;

import java.util.Timer;

/**
 * The comic reader: an NDB book of page pictures (type 2), read with the magazine reader's
 * page thumbs, flips, zoom and jump panel. The screen stays on while reading and is released
 * when the power setting's keep-on time passes without a touch (ComicLockTimerTask).
 */
public class ComicActivity extends MagazineActivity {
	/** Power setting mode that keeps the screen on for good. */
	private static final int MODE_ALWAYS_ON = 3;

	Handler timerHandler;
	private Timer lockTimer;

	@Override
	protected void onResume() {
		super.onResume();
		if (timerHandler == null) {
			timerHandler = new LockHandler();
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		restartLockTimer();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if (timerHandler != null) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			restartLockTimer();
		}
	}

	@Override
	protected void onPause() {
		cancelLockTimer();
		super.onPause();
	}

	private void restartLockTimer() {
		cancelLockTimer();
		int mode = PowerSettings.getMode();
		if (mode == MODE_ALWAYS_ON) {
			return;
		}
		int timeout = PowerSettings.resolveTimeout(mode, 0);
		lockTimer = new Timer("comic-lock", true);
		lockTimer.schedule(new ComicLockTimerTask(this), timeout);
	}

	private void cancelLockTimer() {
		if (lockTimer != null) {
			lockTimer.cancel();
			lockTimer = null;
		}
	}

	/** Message 0 from the timer: the keep-on time is over, the system may turn the screen off. */
	private class LockHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
}
