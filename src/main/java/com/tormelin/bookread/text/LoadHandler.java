package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 shows the waiting indicator while a chapter loads, 1 hides it again.
 */
class LoadHandler extends Handler {

	final TextViewerActivity activity;

	LoadHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.showWaiting(false, 0);
		} else {
			activity.hideWaiting();
			if (activity.textDraw != null) {
				activity.textDraw.setWaiting(false);
			}
		}
	}
}
