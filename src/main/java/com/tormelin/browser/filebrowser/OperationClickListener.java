/*
 * Handles a pick from a file operation list: it closes the operation dialog, then opens the
 * create-folder dialog or runs an operation.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

import com.fenlevel.swreader.R;

/**文件操作的点击*/
class OperationClickListener implements DialogInterface.OnClickListener {
	
	final FileBrowser browser;
	
	private final int arrayId;

	OperationClickListener(FileBrowser browser , int arrayId) {
		this.browser = browser;
		this.arrayId = arrayId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		browser.searchCancelled = false;
		if (browser.operationDialog != null)
			browser.operationDialog.dismiss();

		// For fileoperations_2 every choice creates a folder; other arrays map which through
		// computeOffset before performOperation.
		if (arrayId == R.array.fileoperations_2)
			browser.createFolderDialog().show();
		else
			browser.performOperation(browser.computeOffset(arrayId, which));
	}
}
