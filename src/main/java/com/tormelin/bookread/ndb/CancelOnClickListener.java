/*
 * Dialog button handler that cancels its dialog for any button, which also runs that dialog's
 * cancel listener.
 */
package com.tormelin.bookread.ndb;

import android.content.DialogInterface;

class CancelOnClickListener implements DialogInterface.OnClickListener {
	final EffectActivity activity;
	CancelOnClickListener(EffectActivity _activity) {
		activity = _activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
