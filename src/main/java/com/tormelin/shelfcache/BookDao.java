package com.tormelin.shelfcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.changdulib.parser.ndb.layer.BookRecord;

/**
 * Books on the shelf (online magazines and books kept by key or path). bookId is the row id as
 * text. It is also the shelf's listener (BookshelfManager.setListener).
 */
public class BookDao {
	private static final String TABLE = BookDataHelper.TABLE_BOOK;
	private static final String[] COLUMNS = { "_id", "path", "name", "type", "state", "chapter_index", "chapter_name",
			"progress", "time", "read_location" };

	private final BookDataHelper helper;

	BookDao(BookDataHelper helper) {
		this.helper = helper;
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	public BookRecord findById(String bookId) {
		return findOne("_id=?", bookId);
	}

	public BookRecord findByPath(String path) {
		return findOne("path=?", path);
	}

	private BookRecord findOne(String where, String arg) {
		Cursor c = null;
		try {
			c = db().query(TABLE, COLUMNS, where, new String[] { text(arg) }, null, null, null, "1");
			if (!c.moveToFirst()) {
				return null;
			}
			BookRecord r = new BookRecord();
			r.setBookId(String.valueOf(c.getLong(0)));
			r.setPath(c.getString(1));
			r.setName(c.getString(2));
			r.setType(c.getInt(3));
			r.setState(c.getInt(4));
			r.setChapterIndex(c.getInt(5));
			r.setChapterName(c.getString(6));
			r.setProgress(c.getInt(7));
			r.setTime(c.getString(8));
			r.setReadLocation(c.getString(9));
			return r;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Adds a book and returns its id; a book already kept under the same path keeps its id. */
	public String insert(BookRecord record) {
		BookRecord old = findByPath(record.getPath());
		if (old != null) {
			return old.getBookId();
		}
		ContentValues v = new ContentValues();
		v.put("path", text(record.getPath()));
		v.put("name", text(record.getName()));
		v.put("type", record.getType());
		v.put("state", record.getState());
		v.put("chapter_index", record.getChapterIndex());
		v.put("chapter_name", text(record.getChapterName()));
		v.put("progress", record.getProgress());
		v.put("time", text(record.getTime()));
		v.put("read_location", text(record.getReadLocation()));
		long id = db().insert(TABLE, null, v);
		record.setBookId(String.valueOf(id));
		return record.getBookId();
	}

	/** Saves the read position ("``:location/offset") of a book. */
	public void updateReadPosition(String bookId, String position) {
		ContentValues v = new ContentValues();
		v.put("read_location", text(position));
		db().update(TABLE, v, "_id=?", new String[] { text(bookId) });
	}

	public void updateChapter(String bookId, int chapterIndex, String chapterName) {
		ContentValues v = new ContentValues();
		v.put("chapter_index", chapterIndex);
		v.put("chapter_name", text(chapterName));
		db().update(TABLE, v, "_id=?", new String[] { text(bookId) });
	}

	/** progress is a fraction (0..1), kept as a percent. */
	public void saveProgress(String path, float progress, String name) {
		ContentValues v = new ContentValues();
		v.put("progress", (int) (progress * 100));
		if (name != null) {
			v.put("name", name);
		}
		db().update(TABLE, v, "path=?", new String[] { text(path) });
	}

	public int deleteByPath(String path) {
		return db().delete(TABLE, "path=?", new String[] { text(path) });
	}

	/** Renames one book path. */
	public void updateBookPath(String oldPath, String newPath) {
		BookHistoryStore.renamePaths(db(), TABLE, "path", oldPath, newPath, false);
	}

	/** Renames the paths below a moved folder when isMove. */
	public void updateBookPath(String oldPath, String newPath, boolean isMove) {
		if (isMove) {
			BookHistoryStore.renamePaths(db(), TABLE, "path", oldPath, newPath, true);
		}
	}

	/** The last time an online book was read (history), 0 when never. */
	public long getTimestamp(String bookId) {
		Cursor c = null;
		try {
			c = db().rawQuery("select max(time) from " + BookDataHelper.TABLE_HISTORY + " where book_id=?",
					new String[] { text(bookId) });
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** A shelf item changed: its book must be synced again. */
	public void onItemChanged(String path) {
		ContentValues v = new ContentValues();
		v.put("synced", 0);
		db().update(TABLE, v, "path=?", new String[] { text(path) });
	}
}
