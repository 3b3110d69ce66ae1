/*
 * Dialog button listener whose click calls the adapter's deleteSelected, then dismisses the
 * dialog, so no cancel listener fires.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	
	final FileBrowser browser;

	DialogDismissListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// The confirm button deletes the selected files.
		browser.adapter.deleteSelected();
		dialog.dismiss();
	}
}
