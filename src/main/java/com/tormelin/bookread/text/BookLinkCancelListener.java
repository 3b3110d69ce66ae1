/*
 * Handles the cancel button of the book link prompt by only dismissing the dialog, so the reader
 * stays on the book it has open.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Closes the book link prompt.
 */
class BookLinkCancelListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	BookLinkCancelListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
