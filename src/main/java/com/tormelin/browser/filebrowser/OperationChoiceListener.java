/*
 * Sort choice listener that passes the picked position to the adapter's sortItems, skipped while
 * no adapter exists, then dismisses the dialog.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

class OperationChoiceListener implements DialogInterface.OnClickListener {
	
	final FileBrowser browser;

	OperationChoiceListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(browser.adapter != null)
			browser.adapter.sortItems(which);
		dialog.dismiss();
	}
}
