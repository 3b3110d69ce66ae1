/*
 * Routes every click on its view to the activity's showDialog with TURN_DIALOG_ID.
 */
package com.tormelin.bookread.ndb;

import android.view.View;

/** Opens the page-turn effect dialog of EffectActivity. */
class OpenFirstDialogClickListener implements View.OnClickListener {
	final EffectActivity activity;

	OpenFirstDialogClickListener(EffectActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored, so any view sharing this listener opens the same dialog.
		activity.showDialog(EffectActivity.TURN_DIALOG_ID);
	}
}
