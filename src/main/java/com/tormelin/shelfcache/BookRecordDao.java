package com.tormelin.shelfcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Online book records with their counts. queryAll: 0 _id, 1 key, 2 book_id, 3 name, 4 url,
 * 5 update_count, 6 time, 7 state, 8 read_count. queryUpdates: 0 key, 1 book_id, 2 name, 3 url,
 * 4 time, 5 update_count (books with new chapters).
 */
public class BookRecordDao {
	private static final String TABLE = BookDataHelper.TABLE_BOOK_RECORD;

	private final BookDataHelper helper;

	BookRecordDao(BookDataHelper helper) {
		this.helper = helper;
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	public Cursor queryAll() {
		return db().query(TABLE, BookDataHelper.BOOK_RECORD_COLUMNS, null, null, null, null, null);
	}

	public Cursor queryUpdates() {
		return db().query(TABLE, new String[] { "key", "book_id", "name", "url", "time", "update_count" },
				"update_count>0", null, null, null, null);
	}

	/** Clears the new-chapter count of a record; true when a record was changed. */
	public boolean clearUpdate(String key) {
		ContentValues v = new ContentValues();
		v.put("update_count", 0);
		return db().update(TABLE, v, "key=?", new String[] { key == null ? "" : key }) > 0;
	}

	public int removeBook(String bookId) {
		return db().delete(TABLE, "book_id=?", new String[] { bookId == null ? "" : bookId });
	}

	public void close(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
