package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 refreshes the status rows above and below the text.
 */
class PanelHandler extends Handler {

	final TextViewerActivity activity;

	PanelHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.updateStatePanels();
	}
}
