package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Confirms leaving the reader from the exit prompt (dialog 460).
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	ExitConfirmListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.closeBook();
	}
}
