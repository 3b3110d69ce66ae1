/*
 * Dialog button handler that asks the controller to resume with the given player if that player is
 * not ready, then dismisses the dialog.
 */
package com.tormelin.speech;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

	final ListenModeController controller;

	private final BasePlayer player;

	ConfirmClickListener(ListenModeController controller, BasePlayer player) {
		this.controller = controller;
		this.player = player;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		controller.resumeIfNotReady(player);
		dialog.dismiss();
	}

}
