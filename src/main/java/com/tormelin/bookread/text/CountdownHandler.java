package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * The sleep timer: message 1100 comes every second from MessageTimerTask; when the time is up listening stops and the reader closes.
 */
class CountdownHandler extends Handler {

	final TextViewerActivity activity;

	CountdownHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1100) {
			return;
		}
		if (activity.countdownSeconds > 0) {
			activity.countdownSeconds--;
		}
		if (activity.countdownSeconds <= 0) {
			activity.stopCountdown();
			if (activity.listenController != null) {
				activity.listenController.stopListening();
			}
			activity.closeBook();
		}
	}
}
