/*
 * Timer task that logs, then posts empty message 0 to the comic activity's timerHandler, so the
 * work is handled on that handler's thread and not on the Timer thread.
 */
package com.tormelin.bookread.ndb;

import com.tormelin.changdulib.util.Logger;

import java.util.TimerTask;

class ComicLockTimerTask extends TimerTask {
	final ComicActivity activity;
	ComicLockTimerTask(ComicActivity _activity) {
		activity = _activity;
	}
	@Override
	public void run() {
		Logger.info("lock_timer new TimerTask");
		// A null handler skips the post; the run then only logs.
		if (null != activity.timerHandler) {
			activity.timerHandler.sendEmptyMessage(0);
		}
	}
}
