/*
 * Dialog click handler that just dismisses the clicked dialog and does nothing with the controller
 * it keeps.
 */
package com.tormelin.speech;

import android.content.DialogInterface;

class DismissOnlyListener implements DialogInterface.OnClickListener {

	final ListenModeController controller;

	DismissOnlyListener(ListenModeController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
