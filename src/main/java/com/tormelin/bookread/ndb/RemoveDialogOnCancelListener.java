/*
 * On cancel, removes the stored dialog id from the activity's managed dialogs, so the next show
 * creates the dialog afresh instead of reusing it.
 */
package com.tormelin.bookread.ndb;

import android.content.DialogInterface;

class RemoveDialogOnCancelListener implements DialogInterface.OnCancelListener {
	final EffectActivity activity;
	private final int dialogId;

	RemoveDialogOnCancelListener(EffectActivity _activity, int dialogId) {
		activity = _activity;
		this.dialogId = dialogId;
	}

	public void onCancel(DialogInterface dialog) {
		activity.removeDialog(dialogId);
	}
}
