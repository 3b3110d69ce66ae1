/*
 * A menu button that closes the menu, then moves to the previous chapter; its second flag is true
 * and the other three are false.
 */
package com.tormelin.bookread.text;

import android.view.View;

/**
 * Opens the previous chapter from the menu.
 */
class PrevChapterClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	PrevChapterClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.hideMenu();
		activity.goToPreviousChapter(false, true, false, false);
	}
}
