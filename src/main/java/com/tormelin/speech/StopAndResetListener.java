/*
 * Dialog button that ends the session: it clears the timer, stops playback and resets
 * controller.controller. After dismissing the dialog it sets the player idle and releases
 * controller.controller.
 */
package com.tormelin.speech;

import android.content.DialogInterface;

class StopAndResetListener implements DialogInterface.OnClickListener {

	final ListenModeController controller;

	StopAndResetListener(ListenModeController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		controller.clearTimer();
		controller.stopPlayback(true, true);
		controller.controller.reset();
		dialog.dismiss();
		controller.player.setState(BasePlayer.STATE_IDLE);
		controller.controller.release();
	}
}
