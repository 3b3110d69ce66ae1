/*
 * Handles two message codes: 0 redraws the listen notification, and 1 stops the speech controller
 * and removes the notification.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 refreshes the listen notification; 1 ends listening.
 */
class ListenHandler extends Handler {

	final TextViewerActivity activity;

	ListenHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.showListenNotification();
		} else if (msg.what == 1 && activity.listenController != null) {
			activity.listenController.stopListening();
			activity.cancelListenNotification();
		}
	}
}
