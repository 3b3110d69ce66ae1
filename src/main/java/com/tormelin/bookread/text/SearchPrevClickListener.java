/*
 * A click starts a backward keyword search in the activity, but only when a search can run.
 */
package com.tormelin.bookread.text;

import android.view.View;

/**
 * Searches the keyword backwards from the shown page.
 */
class SearchPrevClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	SearchPrevClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Nothing happens when there is no page view, when the page is busy, or when no keyword
		// has been set.
		if (activity.textDraw == null || activity.textDraw.isBusy() || activity.searchKeyword == null) {
			return;
		}
		// The reader is marked as paused before the search starts.
		activity.isPaused = true;
		activity.startBackwardSearch();
	}
}
