/*
 * Dialog callback that, when executed, saves the given title and URL as a favorite through
 * BookDataManager's favorite DAO; its prepare step does nothing.
 */
package com.tormelin.browser.filebrowser;

import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.DialogHelper;

class BookmarkCallback extends DialogHelper.DialogCallback {
	
	final FileBrowserHelper helper;

	private final String title;
	private final String url;

	BookmarkCallback(FileBrowserHelper helper, String title , String url) {
		this.helper = helper;
		this.title = title;
		this.url = url;
	}

	@Override
	public void onPrepare() {}

	@Override
	public void onExecute() {
		BookDataManager.getFavoriteDao().addItem(title, url);
	}

}
