package com.tormelin.bookread.text;

import java.util.TimerTask;

/**
 * Runs 300 ms after a pinch ended: lets the page take touches again.
 */
class ScaleEndTask extends TimerTask {

	final TextViewerActivity activity;

	ScaleEndTask(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.textDraw != null) {
					activity.textDraw.setAction(true);
					activity.textDraw.invalidate();
				}
			}
		});
	}
}
