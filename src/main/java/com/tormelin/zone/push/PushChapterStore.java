package com.tormelin.zone.push;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.info.BookInfo2;
import com.tormelin.shelfcache.BookDataHelper;

/**
 * Online books followed for new chapters: the chapter count last seen and the last chapter read,
 * and the two push switches of a book (shelf push, on by default; chapter push, off by default).
 * A book the store has never seen is excluded from push. A local switch change stays pending
 * until the server confirms it.
 */
public final class PushChapterStore {
	private static final String TABLE = BookDataHelper.TABLE_PUSH;

	private PushChapterStore() {
	}

	private static SQLiteDatabase db() {
		return BookDataHelper.getInstance(ApplicationInit.appContext).getWritableDatabase();
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	private static void upsert(String bookId, ContentValues values) {
		SQLiteDatabase db = db();
		if (db.update(TABLE, values, "book_id=?", new String[] { text(bookId) }) <= 0) {
			values.put("book_id", text(bookId));
			db.insert(TABLE, null, values);
		}
	}

	/** Records the chapters of a book being read; a loaded chapter list counts as read up to its end. */
	public static void saveChapter(BookInfo2 info, boolean loaded) {
		if (info == null || info.bookId == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("book_name", text(info.bookName));
		values.put("type", info.type);
		values.put("chapter_count", info.chapterCount);
		if (loaded) {
			values.put("last_chapter", info.chapterCount - 1);
		}
		upsert(info.bookId, values);
	}

	public static void setLastChapterIndex(String bookId, int index) {
		ContentValues values = new ContentValues();
		values.put("last_chapter", index);
		upsert(bookId, values);
	}

	/** The saved book, its new chapters counted from the last chapter read; null when unknown. */
	public static BookInfo2 getBookInfo(String bookId) {
		return find(bookId, false);
	}

	/** The push switches of a book; null while none was ever set. */
	public static BookInfo2 getPushInfo(String bookId) {
		return find(bookId, true);
	}

	private static BookInfo2 find(String bookId, boolean pushSetOnly) {
		Cursor c = null;
		try {
			c = db().query(TABLE, new String[] { "book_name", "type", "url", "chapter_count", "last_chapter",
					"shelf_push", "chapter_push", "push_set" }, "book_id=?", new String[] { text(bookId) }, null, null,
					null);
			if (!c.moveToFirst() || (pushSetOnly && c.getInt(7) == 0)) {
				return null;
			}
			int count = c.getInt(3);
			int last = c.getInt(4);
			BookInfo2 info = new BookInfo2(null, bookId, c.getString(0), c.getInt(1), null, c.getString(2), false,
					count, last < 0 ? 0 : Math.max(0, count - 1 - last), "");
			info.shelfPush = c.getInt(5) != 0;
			info.chapterPush = c.getInt(6) != 0;
			info.pushState = c.getInt(7);
			return info;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Whether the user asked to be told of new chapters of the book (chapter push). */
	public static boolean isPushEnabled(String bookId) {
		Cursor c = null;
		try {
			c = db().query(TABLE, new String[] { "chapter_push" }, "book_id=?", new String[] { text(bookId) }, null,
					null, null);
			return c.moveToFirst() && c.getInt(0) != 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static boolean isExcluded(String bookId) {
		Cursor c = null;
		try {
			c = db().query(TABLE, new String[] { "book_id" }, "book_id=?", new String[] { text(bookId) }, null, null, null);
			return c.getCount() == 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** The shelf push switch, changed here first: pending until the server confirms. */
	public static void setPushEnabled(BookInfo2 book, boolean enabled) {
		ContentValues values = new ContentValues();
		values.put("shelf_push", enabled ? 1 : 0);
		values.put("push_set", 1);
		values.put("pending", 1);
		upsert(book.bookId, values);
	}

	/** The chapter push switch, as the server confirmed it. */
	public static void syncPushEnabled(BookInfo2 book, boolean enabled) {
		ContentValues values = new ContentValues();
		values.put("chapter_push", enabled ? 1 : 0);
		values.put("push_set", 1);
		values.put("pending", 0);
		upsert(book.bookId, values);
	}

	public static boolean hasPending() {
		Cursor c = null;
		try {
			c = db().query(TABLE, new String[] { "book_id" }, "pending=1", null, null, null, null, "1");
			return c.getCount() > 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Forgets the pending switch changes (the shelf reloaded its state from the server). */
	public static void clear() {
		ContentValues values = new ContentValues();
		values.put("pending", 0);
		db().update(TABLE, values, "pending=1", null);
	}
}
