package com.tormelin.speech;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

	final ListenModeController controller;

	private final BasePlayer dialog;

	ConfirmClickListener(ListenModeController listenModeLayout, BasePlayer dialog) {
		this.controller = listenModeLayout;
		this.dialog = dialog;
	}

	/**
	 * The player is passed to resumeIfNotReady first, and the dialog is dismissed afterwards.
	 */
	@Override
	public void onClick(DialogInterface dialog1, int which) {
		controller.resumeIfNotReady(dialog);
		dialog1.dismiss();
	}

}
