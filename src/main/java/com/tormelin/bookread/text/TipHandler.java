package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 hides the tip shown over the page.
 */
class TipHandler extends Handler {

	final TextViewerActivity activity;

	TipHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideTip();
	}
}
