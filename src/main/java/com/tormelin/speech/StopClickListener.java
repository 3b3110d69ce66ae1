package com.tormelin.speech;

import android.content.DialogInterface;

class StopClickListener implements DialogInterface.OnClickListener {

	final SpeechPlayerListener controller;

	StopClickListener(SpeechPlayerListener controller) {
		this.controller = controller;
	}

	/**
	 * Cancel on the weak-network prompt. It clears the retry flag so a later network error can
	 * prompt again, then stops listening.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (controller.controller.timerCounter != null) {
			controller.controller.timerCounter.reset();
		}
		if (controller.controller.controller != null) {
			controller.controller.controller.reset();
		}
		controller.controller.stopPlayback(true, true);
		controller.controller.stopListening();
	}

}
