package com.tormelin.browser.filebrowser;

import com.tormelin.util.DialogHelper;

/**
 * Opens a RAR entry from the reading history once DialogHelper.extractRarEntry has extracted it;
 * the reader restores the position from the history itself.
 */
class RarHistoryEntryCallback extends DialogHelper.DialogCallback {
	final FileBrowserHelper helper;
	private final String path;
	private final String title;

	RarHistoryEntryCallback(FileBrowserHelper helper, String path, String title) {
		this.helper = helper;
		this.path = path;
		this.title = title;
	}

	@Override
	public void onPrepare() {
	}

	@Override
	public void onExecute() {
		RarEntryCallback.openEntry(helper.activity, path, title, 0L, 0, 0);
	}
}
