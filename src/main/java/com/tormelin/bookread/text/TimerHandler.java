package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 updates the clock of the status row.
 */
class TimerHandler extends Handler {

	final TextViewerActivity activity;

	TimerHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.stateBanner != null) {
			activity.stateBanner.setToNow();
		}
	}
}
