package com.tormelin.bookread.text;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on the search panel from reaching the page below it.
 */
class SearchPanelTouchListener implements View.OnTouchListener {

	final TextViewerActivity activity;

	SearchPanelTouchListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}
}
