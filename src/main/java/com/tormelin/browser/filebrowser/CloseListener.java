/*
 * Dialog button listener that dismisses its dialog without cancelling it, so no cancel listener
 * runs.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

class CloseListener implements DialogInterface.OnClickListener {
	
	final FileBrowser browser;

	CloseListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
