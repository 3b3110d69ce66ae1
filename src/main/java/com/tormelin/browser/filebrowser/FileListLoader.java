/*
 * Runnable that lists a directory through the file helper, stores the array in searchResults and
 * posts MSG_LIST_LOADED for the handler to display.
 */
package com.tormelin.browser.filebrowser;

import java.io.File;

/**加载目录的文件列表并通知界面*/
class FileListLoader implements Runnable {
	
	final FileBrowser browser;
	
	private final File file;

	FileListLoader(FileBrowser browser , File file) {
		this.browser = browser;
		this.file = file;
	}

	@Override
	public void run() {
		browser.isOpening = true;
		browser.searchResults = browser.fileHelper.listFilesByFilter(file, 0, browser.isSearchMode);
		// A null listing becomes an empty array before the handler sees it.
		if (browser.searchResults == null)
			browser.searchResults = new File[0];
		browser.handler.sendEmptyMessage(FileBrowser.MSG_LIST_LOADED);
	}
}
