/*
 * Timer task that posts empty message 0 to the comic activity's timerHandler on each run, and
 * skips the post while that handler is null.
 */
package com.tormelin.bookread.ndb;

import java.util.TimerTask;

class ComicTickTask extends TimerTask {
	final ComicActivity activity;
	ComicTickTask(ComicActivity _activity) {
		activity = _activity;
	}

	@Override
	public void run() {
		if (null != activity.timerHandler) {
			activity.timerHandler.sendEmptyMessage(0);
		}
	}
}
