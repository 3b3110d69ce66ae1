package com.tormelin.bookread.text;

import android.view.View;

/**
 * Searches the keyword again from the page after the one found.
 */
class SearchNextClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	SearchNextClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.textDraw == null || activity.textDraw.isBusy() || activity.searchKeyword == null) {
			return;
		}
		activity.isPaused = true;
		activity.startLoadingTask();
	}
}
