/*
 * Negative-button handler for the exit confirmation dialog; its click does nothing, so the server
 * and activity stay.
 */
package com.tormelin.miniserver;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final FileTransferActivity activity;

	ExitDialogListener(FileTransferActivity context) {
		this.activity = context;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
