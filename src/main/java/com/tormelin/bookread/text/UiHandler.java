package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Message 114 hides the toolbars after a while without use.
 */
class UiHandler extends Handler {

	final TextViewerActivity activity;

	UiHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 114 && activity.isPanelVisible()) {
			activity.hideMenu();
		}
	}
}
