/*
 * A dialog button that only closes the orientation dialog; applyOrientation is not called, so the
 * current orientation stays.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Closes the orientation dialog without a change.
 */
class OrientationCancelListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	OrientationCancelListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
