/*
 * Closes the reward screen on click. It hides the keyboard from the clicked view, then posts
 * message 2 to the activity's finish handler with a 200 ms delay.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.util.ClickGuard;

class CloseClickListener implements View.OnClickListener {

	CloseClickListener(ReWardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ClickGuard.hideKeyboard(v);
		activity.finishHandler.sendEmptyMessageDelayed(2, 200L);
	}

	final ReWardActivity activity;
}
