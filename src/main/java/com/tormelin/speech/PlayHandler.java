/*
 * Treats every message, whatever its contents, as end of speech by calling the controller's
 * synthListener.onEnd(null).
 */
package com.tormelin.speech;

import android.os.Handler;
import android.os.Message;

class PlayHandler extends Handler {
	final ListenModeController controller;
	PlayHandler(ListenModeController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		controller.synthListener.onEnd(null);
	}
}
