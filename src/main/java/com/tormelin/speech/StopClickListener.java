/*
 * Cancel button of the weak-network retry dialog. It performs the same steps as BackKeyListener's
 * back key: resets the counter and controller.controller when present, stops playback and stops
 * listening.
 */
package com.tormelin.speech;

import android.content.DialogInterface;

class StopClickListener implements DialogInterface.OnClickListener {

	final SpeechPlayerListener listener;

	StopClickListener(SpeechPlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener.controller.netRetryCounter != null) {
			listener.controller.netRetryCounter.reset();
		}
		if (listener.controller.controller != null) {
			listener.controller.controller.reset();
		}
		listener.controller.stopPlayback(true, true);
		listener.controller.stopListening();
	}

}
