package com.tormelin.speech;

import android.content.DialogInterface;

class StopAndResetListener implements DialogInterface.OnClickListener {

	final ListenModeController controller;

	StopAndResetListener(ListenModeController listenModeLayout) {
		this.controller = listenModeLayout;
	}

	/**
	 * The timer is cleared and playback stopped before the player state is set to 3 and the
	 * controller is released.
	 */
	@Override
	public void onClick(DialogInterface dg, int which) {
		controller.clearTimer();
		controller.stopPlayback(true, true);
		controller.controller.reset();
		dg.dismiss();
		controller.player.setState(3);
		controller.controller.release();
	}
}
