package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Remembers the auto-scroll style picked in the scroll style dialog.
 */
class ScrollStyleChoiceListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	ScrollStyleChoiceListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.scrollStyleChoice = which;
	}
}
