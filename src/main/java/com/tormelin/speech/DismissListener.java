/*
 * Dialog click handler whose only action is dismissing the clicked dialog; the controller it holds
 * is not touched.
 */
package com.tormelin.speech;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	final ListenModeController controller;

	DismissListener(ListenModeController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
