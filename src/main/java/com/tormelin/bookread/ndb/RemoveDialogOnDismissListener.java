/*
 * On dismiss, removes the managed dialog with the stored id, so the activity rebuilds it next
 * time; cancelling a dialog also dismisses it, which runs this too.
 */
package com.tormelin.bookread.ndb;

import android.content.DialogInterface;

class RemoveDialogOnDismissListener implements DialogInterface.OnDismissListener {
	final EffectActivity activity;
	private final int dialogId;

	RemoveDialogOnDismissListener(EffectActivity _activity, int dialogId) {
		activity = _activity;
		this.dialogId = dialogId;
	}

	public void onDismiss(DialogInterface dialog) {
		activity.removeDialog(dialogId);
	}
}
