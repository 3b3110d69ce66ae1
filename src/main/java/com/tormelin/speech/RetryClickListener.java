package com.tormelin.speech;

import android.content.DialogInterface;

/**
 * Retry button of the weak-network prompt. The retry flag stays set.
 */
class RetryClickListener implements DialogInterface.OnClickListener {

	final SpeechPlayerListener controller;

	RetryClickListener(SpeechPlayerListener controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		controller.controller.startPlayerWithChecks(false, true);
	}

}
