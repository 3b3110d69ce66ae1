/*
 * Touch listener that returns true for every event, so the view keeps each touch and its own
 * onTouchEvent is never called.
 */
package com.tormelin.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
	final MagazineActivity activity;
	ConsumeTouchListener(MagazineActivity _activity) {
		activity = _activity;
	}
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
