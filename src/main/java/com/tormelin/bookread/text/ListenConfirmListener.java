/*
 * The confirm button of a listen dialog closes the dialog, removes it by the id given at
 * construction, then switches listen mode.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Starts listening although other audio plays (dialogs 457 and 458).
 */
class ListenConfirmListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	ListenConfirmListener(TextViewerActivity activity, int id) {
		this.activity = activity;
		this.id = id;
	}

	private final int id;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Removing the dialog by id makes the activity build it afresh the next time it is shown.
		activity.removeDialog(id);
		activity.toggleListenMode();
	}
}
