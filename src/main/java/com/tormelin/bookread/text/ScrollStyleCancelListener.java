/*
 * Only the dialog is dismissed, and the activity is left as it is, so no auto-scroll starts.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Closes the scroll style dialog without starting auto-scroll.
 */
class ScrollStyleCancelListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	ScrollStyleCancelListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The scrollStyleChoice field keeps the last row picked, because cancelling does not reset
		// it.
		dialog.dismiss();
	}
}
