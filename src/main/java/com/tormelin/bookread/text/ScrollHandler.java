/*
 * Every message is handled the same way, whatever its what value: the page view is invalidated so
 * that it redraws.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 redraws the page while auto-scrolling.
 */
class ScrollHandler extends Handler {

	final TextViewerActivity activity;

	ScrollHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// When there is no page view, the message is simply dropped.
		if (activity.textDraw != null) {
			activity.textDraw.invalidate();
		}
	}
}
