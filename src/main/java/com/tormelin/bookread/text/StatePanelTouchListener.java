package com.tormelin.bookread.text;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the chapter row pass through to the page.
 */
class StatePanelTouchListener implements View.OnTouchListener {

	final TextViewerActivity activity;

	StatePanelTouchListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return activity.textDraw != null && activity.textDraw.onTouchEvent(event);
	}
}
