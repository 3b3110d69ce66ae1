package com.tormelin.bookread.text;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on the jump panel from reaching the page below it.
 */
class JumpPanelTouchListener implements View.OnTouchListener {

	final TextViewerActivity activity;

	JumpPanelTouchListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}
}
