/*
 * Dismiss listener that clears the browser's searchCancelled flag, so the next list click is
 * handled instead of being swallowed by FileItemClickListener.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

class FileBrowserDismissListener implements DialogInterface.OnDismissListener {
	
	final FileBrowser browser;

	FileBrowserDismissListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		browser.searchCancelled = false;
	}
}
