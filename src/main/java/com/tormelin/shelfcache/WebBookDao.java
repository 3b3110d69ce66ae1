package com.tormelin.shelfcache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Web books: chapter count, read state and count of new chapters.
 */
public class WebBookDao {
	private final BookDataHelper helper;

	WebBookDao(BookDataHelper helper) {
		this.helper = helper;
	}

	private void upsert(String siteId, String bookId, ContentValues v) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = { siteId == null ? "" : siteId, bookId == null ? "" : bookId };
		if (db.update(BookDataHelper.TABLE_WEB_BOOK, v, "site_id=? and book_id=?", args) <= 0) {
			v.put("site_id", args[0]);
			v.put("book_id", args[1]);
			db.insert(BookDataHelper.TABLE_WEB_BOOK, null, v);
		}
	}

	public void updateChapterCount(String siteId, String bookId, int count) {
		ContentValues v = new ContentValues();
		v.put("chapter_count", count);
		upsert(siteId, bookId, v);
	}

	public void updateReadState(String siteId, String bookId, int readState, int updateCount) {
		ContentValues v = new ContentValues();
		v.put("read_state", readState);
		v.put("update_count", updateCount);
		upsert(siteId, bookId, v);
	}
}
