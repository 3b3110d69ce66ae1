package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Adds the online book to the bookshelf before leaving (dialog 462).
 */
class AddShelfClickListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	AddShelfClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.addToShelfAndClose();
	}
}
