/*
 * Dialog button listener that cancels the dialog, then passes the same click on to an optional
 * next listener.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

class ChainedCancelListener implements DialogInterface.OnClickListener {
	private final DialogInterface.OnClickListener nextListener;

	ChainedCancelListener(DialogInterface.OnClickListener nextListener) {
		this.nextListener = nextListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

		// With no next listener this is a plain cancel.
		if (nextListener != null) {
			nextListener.onClick(dialog, which);
		}
	}
}
