package com.tormelin.bookread.text;

import android.view.View;

/**
 * The back button of the top menu bar leaves the reader.
 */
class TopBackClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	TopBackClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.hideMenu();
		activity.exitReader();
	}
}
