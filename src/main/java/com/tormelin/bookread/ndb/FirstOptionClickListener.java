package com.tormelin.bookread.ndb;

import android.content.DialogInterface;

import com.tormelin.bookread.ndb.effect.EffectFactory;

/**
 * A choice in the effect dialog: stores the effect and marks the result as changed (1), so
 * the reader applies the new settings when EffectActivity returns.
 */
class FirstOptionClickListener implements DialogInterface.OnClickListener {
	final EffectActivity activity;

	FirstOptionClickListener(EffectActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != activity.turnIndex) {
			activity.effectSettings.setEffect(EffectFactory.getEffectIds()[which]);
			activity.turnIndex = which;
			activity.turnLabel.setText(activity.turnOptions[which]);
			activity.resultCode = 1;
		}
		dialog.dismiss();
	}
}
