/*
 * Retry button of the weak-network dialog; it restarts the player through the controller's checked
 * start, passing false and true.
 */
package com.tormelin.speech;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

	final SpeechPlayerListener listener;

	RetryClickListener(SpeechPlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.controller.startPlayerWithChecks(false, true);
	}

}
