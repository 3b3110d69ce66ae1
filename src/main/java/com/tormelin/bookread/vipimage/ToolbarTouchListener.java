/*
 * Stops auto-scrolling on any touch. On finger lift (action 1, ACTION_UP) inside the screen's
 * middle third it toggles the toolbar: visibility 4 (View.INVISIBLE) shows it, and anything else
 * hides it.
 */
package com.tormelin.bookread.vipimage;

import android.view.MotionEvent;
import android.view.View;

class ToolbarTouchListener implements View.OnTouchListener {

	final VipImage activity;

	ToolbarTouchListener(VipImage activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		activity.autoScrolling = false;
		if (event.getAction() == 1) {
			int y = (int) event.getY();
			if ((y > activity.screenHeight / 3)
					&& (y < 2 * activity.screenHeight / 3)) {
				if (activity.menuLayout.getVisibility() == 4) {
					activity.showMenu();
				} else {
					activity.hideMenu();
				}
			}
			return false;
		}
		return false;
	}
}
