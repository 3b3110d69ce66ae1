package com.tormelin.speech;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	final ListenModeController controller;

	DismissListener(ListenModeController listenModeLayout) {
		this.controller = listenModeLayout;
	}

	/**
	 * Only dismisses the dialog; nothing else changes.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
