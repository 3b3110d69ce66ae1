/*
 * Handles the negative button of the exit prompt: it only dismisses the dialog, so reading goes on
 * and the reader stays open.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Keeps reading: closes the exit prompt.
 */
class ExitCancelListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	ExitCancelListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
