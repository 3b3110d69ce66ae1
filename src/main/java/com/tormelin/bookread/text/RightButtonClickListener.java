package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.changdulib.util.Logger;

/**
 * The right button of the title bar (shown for a book read online) opens the book's sidebar.
 */
class RightButtonClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	RightButtonClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			activity.openSidebar();
		} catch (Throwable e) {
			Logger.error(e);
		}
	}
}
