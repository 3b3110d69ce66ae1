package com.tormelin.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the page thumbs and the whole-page view go to the reader's own touch handling
 * (page flips by fling, taps on the left, middle and right thirds).
 */
class MagazineTouchListener implements View.OnTouchListener {
	final MagazineActivity activity;

	MagazineTouchListener(MagazineActivity _activity) {
		activity = _activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// the reader finds a tapped mark from window coordinates, as an activity's own touch has them
		MotionEvent inWindow = MotionEvent.obtain(event);
		inWindow.setLocation(event.getRawX(), event.getRawY());
		boolean handled = activity.onTouchEvent(inWindow);
		inWindow.recycle();
		return handled;
	}
}
