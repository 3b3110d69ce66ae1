/*
 * Closes the jump panel on a touch while it is visible and consumes that touch; otherwise it
 * returns false so the touch passes on.
 */
package com.tormelin.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;

import com.fenlevel.swreader.R;

class JumpLayoutTouchListener implements View.OnTouchListener {
	final MagazineActivity activity;
	JumpLayoutTouchListener(MagazineActivity _activity) {
		activity = _activity;
	}
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE) {
			activity.findViewById(R.id.jumpLayout).setVisibility(View.GONE);

			// When the whole-mode view is on the view stack, its jump view reference is cleared as
			// well.
			if (activity.viewStack.contains(new View[] { activity.wholeModeView })) {
				if (null != activity.wholeModeView) {
					activity.wholeModeView.setJumpView(null);
				}
			}
			return true;
		}
		return false;
	}
}
