package com.tormelin.speech;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

	final SpeechPlayerListener controller;

	BackKeyListener(SpeechPlayerListener controller) {
		this.controller = controller;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back does the same teardown as Cancel. This runs for both the key-down and the key-up
		// event.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (controller.controller.timerCounter != null) {
				controller.controller.timerCounter.reset();
			}
			if (controller.controller.controller != null) {
				controller.controller.controller.reset();
			}
			controller.controller.stopPlayback(true, true);
			controller.controller.stopListening();
		}
		// False leaves the key unconsumed, so the dialog still handles Back itself.
		return false;
	}

}
