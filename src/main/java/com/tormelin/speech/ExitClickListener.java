package com.tormelin.speech;

import android.view.View;

/**
 * The exit button of the listen panel: leaves listen mode at once.
 */
class ExitClickListener implements View.OnClickListener {

	final ListenModeController controller;

	ExitClickListener(ListenModeController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		controller.stopListening();
	}
}
