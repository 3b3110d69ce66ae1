package com.tormelin.bookread.text;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the status row pass through to the page.
 */
class PanelTouchListener implements View.OnTouchListener {

	final TextViewerActivity activity;

	PanelTouchListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return activity.textDraw != null && activity.textDraw.onTouchEvent(event);
	}
}
