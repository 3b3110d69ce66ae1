package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Closes the end-of-book recommendations 2 s after an entry was opened from them.
 */
class DelayHandler extends Handler {

	final TextViewerActivity activity;

	DelayHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.hideEndRecommend();
		}
	}
}
