/*
 * Handles the confirm button of the book link prompt: the dialog is dismissed, then the activity
 * opens the book the link offers.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Opens the book the link panel offers (dialog 461).
 */
class BookLinkConfirmListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	BookLinkConfirmListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openBookLink();
	}
}
