/*
 * Type choice listener: it stores the picked index in typeFilterIndex, which FileScanTask reads,
 * shows its name and dismisses the dialog.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

class ListChoiceListener implements DialogInterface.OnClickListener {
	
	final FileBrowser browser;

	ListChoiceListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		browser.typeFilterIndex = which;
		browser.fileTypeText.setText(browser.typeNames[which]);
		dialog.dismiss();
	}
}
