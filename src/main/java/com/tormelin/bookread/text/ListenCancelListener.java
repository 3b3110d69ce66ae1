/*
 * A dialog button that only closes its dialog, so listen mode is left as it was.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Does not start listening.
 */
class ListenCancelListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	ListenCancelListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
