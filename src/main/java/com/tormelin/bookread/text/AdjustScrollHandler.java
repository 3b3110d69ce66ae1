package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * A touch on the page (message 0 carrying the MotionEvent) stops a running auto-scroll.
 */
class AdjustScrollHandler extends Handler {

	final TextViewerActivity activity;

	AdjustScrollHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && activity.textDraw != null && activity.textDraw.isAutoScrolling()) {
			activity.stopAutoScroll();
		}
	}
}
