/*
 * Reads book metadata for one shelf item's path and, when metadata is found, stores its name on
 * the item, in BookshelfManager.displayNames and through dbHelper.
 */
package com.tormelin.bookshelf;

import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.format.BookInfo;

class DisplayNameUpdater implements Runnable {

	private final BookshelfManager.BookItem file;

	DisplayNameUpdater(BookshelfManager.BookItem file) {
		this.file = file;
	}

	@Override
	public void run() {
		BookInfo book = BookFormatUtil.getBookInfo(file.path);
		if (book != null) {
			file.displayName = book.getName();
			BookshelfManager.displayNames.put(file.path, file.displayName);
			BookshelfManager.dbHelper.updateDisplayName(file.path, file.displayName);
		}
	}
}
