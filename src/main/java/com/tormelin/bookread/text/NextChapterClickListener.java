/*
 * A menu button that closes the menu, then moves to the next chapter with every flag of
 * goToNextChapter false and its number zero.
 */
package com.tormelin.bookread.text;

import android.view.View;

/**
 * Opens the next chapter from the menu.
 */
class NextChapterClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	NextChapterClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.hideMenu();
		activity.goToNextChapter(false, false, 0, false, false);
	}
}
