package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Applies the screen orientation picked in dialog 456: item 0 follows the sensor, 1 portrait, 2 landscape.
 */
class OrientationListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	OrientationListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.applyOrientation(which - 1);
	}
}
