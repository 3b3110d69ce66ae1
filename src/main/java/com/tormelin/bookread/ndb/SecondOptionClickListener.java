package com.tormelin.bookread.ndb;

import android.content.DialogInterface;

/** A choice in the speed dialog: stores the speed and marks the result as changed (1). */
class SecondOptionClickListener implements DialogInterface.OnClickListener {
	final EffectActivity activity;

	SecondOptionClickListener(EffectActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != activity.speedIndex) {
			activity.effectSettings.setSpeed(which);
			activity.speedIndex = which;
			activity.speedLabel.setText(activity.speedOptions[which]);
			activity.resultCode = 1;
		}
		dialog.dismiss();
	}
}
