/*
 * Routes every click on its view to the activity's showDialog with SPEED_DIALOG_ID.
 */
package com.tormelin.bookread.ndb;

import android.view.View;

/** Opens the page-turn speed dialog of EffectActivity. */
class OpenSecondDialogClickListener implements View.OnClickListener {
	final EffectActivity activity;

	OpenSecondDialogClickListener(EffectActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored, so any view sharing this listener opens the same dialog.
		activity.showDialog(EffectActivity.SPEED_DIALOG_ID);
	}
}
