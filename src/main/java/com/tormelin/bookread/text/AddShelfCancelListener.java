/*
 * Handles the negative button of the add-to-shelf prompt: the dialog is dismissed, then the reader
 * closes without the online book joining the bookshelf.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Leaves without adding the book to the bookshelf.
 */
class AddShelfCancelListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	AddShelfCancelListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.closeBook();
	}
}
