/*
 * Handles key presses on the weak-network retry dialog. On the back key it resets the retry
 * counter and controller.controller when present, stops playback and stops listening.
 */
package com.tormelin.speech;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

	final SpeechPlayerListener listener;

	BackKeyListener(SpeechPlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (listener.controller.netRetryCounter != null) {
				listener.controller.netRetryCounter.reset();
			}
			if (listener.controller.controller != null) {
				listener.controller.controller.reset();
			}
			listener.controller.stopPlayback(true, true);
			listener.controller.stopListening();
		}
		// Returning false leaves the key unconsumed, so the dialog still runs its own back-key
		// handling.
		return false;
	}

}
