package com.tormelin.shelfcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.favorite.data.BookmarkRecord;

/**
 * Chapter info ("category") of local books, their bookmarks and the sync tags of online
 * notifications. Chapter cursors: 0 _id, 1 chapter_name, 2 path, 3 offset, 4 chapter_index,
 * 5 extra, 6 percent, 7 type. Bookmark cursors of queryBookmarks: 0 path, 1 excerpt, 2 location,
 * 3 sect_offset, 4 chapter_name, 5 percent, 6 chapter_index, 7 actual_offset, 8 book_type, 9 time.
 */
public class CategoryDao {
	/** book_info state: the chapter list of the book is complete. */
	public static final int STATE_COMPLETE = 2;

	private static final String[] BOOKMARK_PROJECTION = { "path", "summary", "location", "sect_offset",
			"chapter_name", "percent", "chapter_index", "actual_offset", "book_type", "time" };

	protected final BookDataHelper helper;

	CategoryDao(BookDataHelper helper) {
		this.helper = helper;
	}

	protected SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	protected static String text(String value) {
		return value == null ? "" : value;
	}

	// ---- chapter info ----

	/** Starts a new chapter list for a book: the old one is dropped. */
	public void beginChapterInfo(String path) {
		db().delete(BookDataHelper.TABLE_CHAPTER, "path=?", new String[] { text(path) });
	}

	public long addChapterInfo(String path, String chapterName, long offset, int chapterIndex, String extra,
			int percent) {
		ContentValues v = new ContentValues();
		v.put("path", text(path));
		v.put("chapter_name", text(chapterName));
		v.put("offset", offset);
		v.put("chapter_index", chapterIndex);
		v.put("extra", extra);
		v.put("percent", percent);
		return db().insert(BookDataHelper.TABLE_CHAPTER, null, v);
	}

	/** Ends the chapter list: chapters get their order (chapter_index) by offset. */
	public void endChapterInfo(String path) {
		Cursor c = null;
		try {
			c = db().query(BookDataHelper.TABLE_CHAPTER, new String[] { "_id" }, "path=?", new String[] { text(path) },
					null, null, "offset, _id");
			int index = 0;
			while (c.moveToNext()) {
				ContentValues v = new ContentValues();
				v.put("chapter_index", index++);
				db().update(BookDataHelper.TABLE_CHAPTER, v, "_id=?", new String[] { String.valueOf(c.getLong(0)) });
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Sets the state of a book (and its online id when given). */
	public void updateBookInfo(String path, String bookId, int state) {
		ContentValues v = new ContentValues();
		v.put("state", state);
		if (bookId != null) {
			v.put("book_id", bookId);
		}
		SQLiteDatabase db = db();
		if (db.update(BookDataHelper.TABLE_BOOK_INFO, v, "path=?", new String[] { text(path) }) <= 0) {
			v.put("path", text(path));
			db.insert(BookDataHelper.TABLE_BOOK_INFO, null, v);
		}
	}

	/** The state of a book by path or online id; 0 when unknown. */
	public int getState(String path, String bookId) {
		Cursor c = null;
		try {
			c = db().query(BookDataHelper.TABLE_BOOK_INFO, new String[] { "state" }, "path=? or book_id=?",
					new String[] { text(path), text(bookId) }, null, null, null);
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** The type of a saved chapter, or the state of its book when the chapter has none; 0 when unknown. */
	public int getChapterType(String path, String chapterName) {
		Cursor c = null;
		try {
			c = db().query(BookDataHelper.TABLE_CHAPTER, new String[] { "type" }, "path=? and chapter_name=?",
					new String[] { text(path), text(chapterName) }, null, null, null);
			if (c.moveToFirst() && c.getInt(0) != 0) {
				return c.getInt(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return getState(path, null);
	}

	/** 2 when the book has been split into chapters (its chapter info is stored), else 0. */
	public int getSplitState(String path, String chapterName) {
		Cursor c = null;
		try {
			c = db().query(BookDataHelper.TABLE_CHAPTER, new String[] { "_id" }, "path=?",
					new String[] { text(path) }, null, null, null, "1");
			return c.getCount() > 0 ? 2 : 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** The chapters of a book; a null chapter name gives all of them, in order. */
	public Cursor queryChapter(String path, String chapterName) {
		if (chapterName == null) {
			return db().query(BookDataHelper.TABLE_CHAPTER, BookDataHelper.CHAPTER_COLUMNS, "path=?",
					new String[] { text(path) }, null, null, "chapter_index");
		}
		return db().query(BookDataHelper.TABLE_CHAPTER, BookDataHelper.CHAPTER_COLUMNS, "path=? and chapter_name=?",
				new String[] { text(path), chapterName }, null, null, "chapter_index");
	}

	/** Moves the chapter info and bookmarks of a path; isDir also moves every path below it. */
	public void updateCategoryPath(String oldPath, String newPath, boolean isDir) {
		SQLiteDatabase db = db();
		BookHistoryStore.renamePaths(db, BookDataHelper.TABLE_CHAPTER, "path", oldPath, newPath, isDir);
		BookHistoryStore.renamePaths(db, BookDataHelper.TABLE_BOOKMARK, "path", oldPath, newPath, isDir);
		BookHistoryStore.renamePaths(db, BookDataHelper.TABLE_BOOK_INFO, "path", oldPath, newPath, isDir);
	}

	/** Drops the chapter info and bookmarks of a path. */
	public void deleteByPath(String path) {
		SQLiteDatabase db = db();
		db.delete(BookDataHelper.TABLE_CHAPTER, "path=?", new String[] { text(path) });
		db.delete(BookDataHelper.TABLE_BOOKMARK, "path=?", new String[] { text(path) });
		db.delete(BookDataHelper.TABLE_BOOK_INFO, "path=?", new String[] { text(path) });
	}

	// ---- bookmarks ----

	public Cursor queryBookmarks(String path) {
		return db().query(BookDataHelper.TABLE_BOOKMARK, BOOKMARK_PROJECTION, "path=?", new String[] { text(path) },
				null, null, "time desc");
	}

	/** The bookmarks of an online book, in all its chapters' files. */
	public Cursor queryBookmarksOfBook(String bookId) {
		return db().query(BookDataHelper.TABLE_BOOKMARK, BOOKMARK_PROJECTION, "book_id=?", new String[] { bookId },
				null, null, "time desc");
	}

	private static final String PAGE_MARK_WHERE = "path=? and chapter_index=? and (chapter_name=? or ?3='')"
			+ " and (location>? or (location=? and sect_offset>=?)) and (location<? or (location=? and sect_offset<?))";

	private static String[] pageMarkArgs(String path, int chapterIndex, String chapterName, long startLocation, int startIndex,
			long endLocation, int endIndex) {
		return new String[] { text(path), String.valueOf(chapterIndex), text(chapterName), String.valueOf(startLocation),
				String.valueOf(startLocation), String.valueOf(startIndex), String.valueOf(endLocation),
				String.valueOf(endLocation), String.valueOf(endLocation == startLocation && endIndex == startIndex ? endIndex + 1 : endIndex) };
	}

	/**
	 * The bookmarks of a path's chapter (of any chapter when chapterName is empty) on the page from (startLocation,
	 * startIndex) up to (endLocation, endIndex), where the next page starts; an empty page holds its start.
	 */
	public Cursor queryPageBookmarks(String path, int chapterIndex, String chapterName, long startLocation, int startIndex,
			long endLocation, int endIndex) {
		return db().query(BookDataHelper.TABLE_BOOKMARK, BOOKMARK_PROJECTION, PAGE_MARK_WHERE,
				pageMarkArgs(path, chapterIndex, chapterName, startLocation, startIndex, endLocation, endIndex), null, null, null);
	}

	/** Deletes the bookmarks on that page; true when any was deleted. */
	public boolean deletePageBookmarks(String path, int chapterIndex, String chapterName, long startLocation, int startIndex,
			long endLocation, int endIndex) {
		return db().delete(BookDataHelper.TABLE_BOOKMARK, PAGE_MARK_WHERE,
				pageMarkArgs(path, chapterIndex, chapterName, startLocation, startIndex, endLocation, endIndex)) > 0;
	}

	public boolean addBookmark(BookmarkRecord item) {
		if (item == null) {
			return false;
		}
		ContentValues v = new ContentValues();
		v.put("path", text(item.getAbsolutePath()));
		v.put("book_name", text(item.getBookName()));
		v.put("location", item.getLocation());
		v.put("sect_offset", item.getSectOffset());
		v.put("time", item.getTime() > 0 ? item.getTime() : System.currentTimeMillis());
		v.put("read_type", item.getReadType());
		v.put("percent", item.getPercent());
		v.put("summary", text(item.getExcerpt()));
		v.put("chapter_index", item.getChapterIndex());
		v.put("book_id", text(item.getBookId()));
		v.put("chapter_name", text(item.getChapterName()));
		v.put("site_id", text(item.getSiteId()));
		v.put("actual_offset", item.getActualOffset());
		v.put("book_type", item.getBookType());
		v.put("sync_flag", item.getSyncFlag());
		v.put("primeval_url", text(item.getPrimevalUrl()));
		return db().insert(BookDataHelper.TABLE_BOOKMARK, null, v) != -1;
	}

	public boolean existsBookmark(String path, String excerpt, String chapterName, int chapterIndex, long location,
			int sectOffset, int bookType) {
		return exists("path=? and summary=? and chapter_name=? and chapter_index=? and location=? and sect_offset=? and book_type=?",
				new String[] { text(path), text(excerpt), text(chapterName), String.valueOf(chapterIndex),
						String.valueOf(location), String.valueOf(sectOffset), String.valueOf(bookType) });
	}

	public boolean existsWebBookmark(String bookId, String chapterName, String excerpt, long location,
			int sectOffset, int bookType) {
		return exists("book_id=? and chapter_name=? and summary=? and location=? and sect_offset=? and book_type=?",
				new String[] { text(bookId), text(chapterName), text(excerpt), String.valueOf(location),
						String.valueOf(sectOffset), String.valueOf(bookType) });
	}

	private boolean exists(String where, String[] args) {
		Cursor c = null;
		try {
			c = db().query(BookDataHelper.TABLE_BOOKMARK, new String[] { "_id" }, where, args, null, null, null, "1");
			return c.getCount() > 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	// ---- sync tags ----

	/** -1 when no tag was saved. */
	public int getSyncTag(String name, String bookId) {
		Cursor c = null;
		try {
			c = db().query(BookDataHelper.TABLE_SYNC_TAG, new String[] { "tag" }, "name=? and book_id=?",
					new String[] { text(name), text(bookId) }, null, null, null);
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public void insertSyncTag(String name, String bookId, int tag) {
		ContentValues v = new ContentValues();
		v.put("name", text(name));
		v.put("book_id", text(bookId));
		v.put("tag", tag);
		db().insertWithOnConflict(BookDataHelper.TABLE_SYNC_TAG, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateSyncTag(String name, String bookId, int tag) {
		ContentValues v = new ContentValues();
		v.put("tag", tag);
		db().update(BookDataHelper.TABLE_SYNC_TAG, v, "name=? and book_id=?", new String[] { text(name), text(bookId) });
	}
}
