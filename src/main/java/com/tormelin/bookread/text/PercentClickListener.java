package com.tormelin.bookread.text;

import android.view.View;

/**
 * A click on the percent of the progress panel asks for a percent to jump to.
 */
class PercentClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	PercentClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showJumpDialog();
	}
}
