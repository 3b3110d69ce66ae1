package com.tormelin.bookread.ndb;

import android.view.View;

/** The back button of EffectActivity: returns its result code, as the back key does. */
class ConfirmResultClickListener implements View.OnClickListener {
	final EffectActivity activity;

	ConfirmResultClickListener(EffectActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(activity.resultCode);
		activity.finish();
	}
}
