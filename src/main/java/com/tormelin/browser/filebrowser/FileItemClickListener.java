/*
 * List click listener that opens the tapped entry unless the click must be ignored.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

/**选择文件*/
class FileItemClickListener implements AdapterView.OnItemClickListener {
	
	final FileBrowser browser;

	FileItemClickListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A pending searchCancelled swallows exactly one click and is then reset.
		if (browser.searchCancelled) {
			browser.searchCancelled = false;
			return;
		}

		// While a listing or scan sets isOpening, clicks are ignored.
		if (browser.isOpening)
			return;
		browser.selectedIndex = -1;
		browser.openItem(position);
	}
}
