/*
 * Size choice listener: the picked index goes to sizeFilterIndex, which FileScanTask passes to the
 * scan, and its name is shown before the dialog closes.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

/**选择搜索文件大小后的回调*/
class ModeChoiceListener implements DialogInterface.OnClickListener {
	
	final FileBrowser browser;

	ModeChoiceListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		browser.sizeFilterIndex = which;
		browser.fileSizeText.setText(browser.sizeNames[which]);
		dialog.dismiss();
	}
}
