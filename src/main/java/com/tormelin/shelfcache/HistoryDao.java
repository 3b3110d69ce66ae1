package com.tormelin.shelfcache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reading history of online chapters, read in two layouts. queryByPath gives the history layout
 * of BookHistoryStore; query gives the listen layout: 0 path, 1 name, 2 location, 3 sect_offset,
 * 4 percent, 5 time, 6 read_times, 7 mark_type, 8 site_id, 9 chapter_index, 10 book_id,
 * 11 site_flag, 12 site_name, 13 chapter_url, 14 primeval_url, 15 actual_offset.
 * It is a CategoryDao so that a shelf move (ShelfMoveTask) also moves the history paths.
 */
public class HistoryDao extends CategoryDao {
	private static final String[] LISTEN_COLUMNS = { "path", "name", "location", "sect_offset", "percent", "time",
			"read_times", "mark_type", "site_id", "chapter_index", "book_id", "site_flag", "site_name", "chapter_url",
			"primeval_url", "actual_offset" };

	HistoryDao(BookDataHelper helper) {
		super(helper);
	}

	public Cursor queryByPath(String path) {
		return db().query(BookDataHelper.TABLE_HISTORY, BookDataHelper.HISTORY_COLUMNS, "path=?",
				new String[] { text(path) }, null, null, "time desc");
	}

	/** The latest history of an online book, by its id or its url, with the given site flag. */
	public Cursor query(String bookId, String bookUrl, int siteFlag) {
		return db().query(BookDataHelper.TABLE_HISTORY, LISTEN_COLUMNS, "(book_id=? or primeval_url=?) and site_flag=?",
				new String[] { text(bookId), text(bookUrl), String.valueOf(siteFlag) }, null, null, "time desc");
	}

	@Override
	public void updateCategoryPath(String oldPath, String newPath, boolean isDir) {
		SQLiteDatabase db = db();
		BookHistoryStore.renamePaths(db, BookDataHelper.TABLE_HISTORY, "path", oldPath, newPath, isDir);
	}

	/** Drops the history of a path. */
	@Override
	public void deleteByPath(String path) {
		db().delete(BookDataHelper.TABLE_HISTORY, "path=?", new String[] { text(path) });
	}
}
