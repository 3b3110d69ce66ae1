package com.tormelin.browser.filebrowser;

import android.database.Cursor;

import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.util.DialogHelper;

/**
 * Opens a RAR entry from the reading history once DialogHelper.extractRarEntry has extracted it,
 * at the place the history keeps for that entry.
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
		BookHistoryStore store = BookDataManager.getHistoryStore();
		Cursor cursor = store.queryChapterHistory(path, title);
		if (cursor != null && cursor.moveToFirst()) {
			RarEntryCallback.openEntry(helper.activity, path, title, cursor.getLong(2), cursor.getInt(3), cursor.getInt(15));
		} else {
			RarEntryCallback.openEntry(helper.activity, path, title, 0L, 0, 0);
		}
		store.closeCursor(cursor);
	}
}
