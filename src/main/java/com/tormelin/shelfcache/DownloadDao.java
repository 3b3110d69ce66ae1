/*
 * Stores download records and a cache of chapter page splits in the SQLite database that
 * BookDataHelper provides, fetching the writable database afresh on each call. Download rows are
 * keyed by type and id: update writes or adds them, while path-based methods move or remove them.
 * Split rows are matched on eleven columns whose values splitArgs builds in the order of
 * SPLIT_WHERE, and saveChapter reuses that array as its column values. Cursors from queryChapter
 * and query are returned open, so callers must close them, for example with closeCursor.
 */
package com.tormelin.shelfcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.download.DownloadData;

import java.util.ArrayList;

/**
 * Download records (state 0 downloading, 1 paused, 3 waiting, 5 error) and the page-split cache
 * of chapters (queryChapter/saveChapter).
 */
public class DownloadDao {
	/** Download states that count as busy: downloading and waiting. */
	private static final String BUSY_STATES = "state in (0, 3)";

	protected final BookDataHelper helper;

	DownloadDao(BookDataHelper helper) {
		this.helper = helper;
	}

	protected SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	protected static String text(String value) {
		return value == null ? "" : value;
	}

	public boolean isOpen() {
		try {
			// Getting the database can throw. The error is logged and reported as not open rather
			// than passed on.
			return db().isOpen();
		} catch (Exception e) {
			Logger.e(e);
			return false;
		}
	}

	public void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	// ---- downloads ----

	public ArrayList<DownloadData> getDownloads() {
		ArrayList<DownloadData> list = new ArrayList<DownloadData>();
		Cursor c = null;
		try {
			// The column order here fixes the indexes 0 to 8 read below. Sorting by _id returns
			// downloads in the order their rows were added.
			c = db().query(BookDataHelper.TABLE_DOWNLOAD, new String[] { "id", "type", "name", "title", "url", "path",
					"key", "state", "progress" }, null, null, null, null, "_id");
			while (c.moveToNext()) {
				DownloadData data = new DownloadData();
				data.setId(c.getInt(0));
				data.setType(c.getInt(1));
				data.setName(c.getString(2));
				data.setTitle(c.getString(3));
				data.setUrl(c.getString(4));
				data.setFilePath(c.getString(5));
				data.setKey(c.getString(6));
				data.setState(c.getInt(7));
				data.setProgress(c.getInt(8));
				list.add(data);
			}
		} finally {
			closeCursor(c);
		}
		return list;
	}

	/** True while a download runs or waits. */
	public boolean hasDownloading() {
		Cursor c = null;
		try {
			// A limit of one row is enough, since only whether any busy row exists matters.
			c = db().query(BookDataHelper.TABLE_DOWNLOAD, new String[] { "_id" }, BUSY_STATES, null, null, null, null, "1");
			return c.getCount() > 0;
		} finally {
			closeCursor(c);
		}
	}

	/** Saves a download (by type and id), adding it when it is new. */
	public void update(DownloadData data) {
		ContentValues v = new ContentValues();
		v.put("name", text(data.getName()));
		v.put("title", text(data.getTitle()));
		v.put("url", text(data.getUrl()));
		v.put("path", text(data.getFilePath()));
		v.put("key", text(data.getKey()));
		v.put("state", data.getState());
		v.put("progress", data.getProgress());
		String[] args = { String.valueOf(data.getType()), String.valueOf(data.getId()) };
		// Type and id form the key, so they are added to the values only when no row matched and a
		// new one is inserted. For example, type 1 and id 7 with no row yet: update returns 0, and
		// a row with type "1" and id "7" is inserted.
		if (db().update(BookDataHelper.TABLE_DOWNLOAD, v, "type=? and id=?", args) <= 0) {
			v.put("type", data.getType());
			// The id is stored as text, which matches the string arguments used by the type-and-id
			// lookups.
			v.put("id", String.valueOf(data.getId()));
			db().insert(BookDataHelper.TABLE_DOWNLOAD, null, v);
		}
	}

	public void updateFilePath(int type, Object id, String path) {
		ContentValues v = new ContentValues();
		v.put("path", text(path));
		// String.valueOf turns any id object into its text form so that it can match the stored
		// id.
		db().update(BookDataHelper.TABLE_DOWNLOAD, v, "type=? and id=?", new String[] { String.valueOf(type), String.valueOf(id) });
	}

	/** Moves download paths; isDir also moves the paths below a folder. */
	public void updateDownloadPath(String oldPath, String newPath, boolean isDir) {
		BookHistoryStore.renamePaths(db(), BookDataHelper.TABLE_DOWNLOAD, "path", oldPath, newPath, isDir);
	}

	public int deleteByPath(String path) {
		// Returns how many rows were removed. A null path matches rows whose path is empty.
		return db().delete(BookDataHelper.TABLE_DOWNLOAD, "path=?", new String[] { text(path) });
	}

	// ---- page split of chapters ----

	private static final String SPLIT_WHERE = "path=? and book_id=? and url=? and chapter_index=? and chapter_name=?"
			+ " and start_location=? and start_index=? and end_location=? and end_index=? and page_width=? and page_height=?";

	private static String[] splitArgs(String path, String bookId, String url, int chapterIndex, String chapterName,
			long startLocation, int startIndex, long endLocation, int endIndex, int pageWidth, int pageHeight) {
		// The order of these values must match the placeholders in SPLIT_WHERE and the columns
		// array in saveChapter. Null texts become empty so that they still compare equal.
		return new String[] { text(path), text(bookId), text(url), String.valueOf(chapterIndex), text(chapterName),
				String.valueOf(startLocation), String.valueOf(startIndex), String.valueOf(endLocation),
				String.valueOf(endIndex), String.valueOf(pageWidth), String.valueOf(pageHeight) };
	}

	/** The saved page split of a chapter for one page size. */
	public Cursor queryChapter(String path, String bookId, String url, int chapterIndex, String chapterName,
			long startLocation, int startIndex, long endLocation, int endIndex, int pageWidth, int pageHeight) {
		return db().query(BookDataHelper.TABLE_SPLIT, null, SPLIT_WHERE, splitArgs(path, bookId, url, chapterIndex,
				chapterName, startLocation, startIndex, endLocation, endIndex, pageWidth, pageHeight), null, null, null);
	}

	public boolean saveChapter(String path, String bookId, String url, int chapterIndex, String chapterName,
			long startLocation, int startIndex, long endLocation, int endIndex, int pageWidth, int pageHeight) {
		String[] args = splitArgs(path, bookId, url, chapterIndex, chapterName, startLocation, startIndex, endLocation,
				endIndex, pageWidth, pageHeight);
		String[] columns = { "path", "book_id", "url", "chapter_index", "chapter_name", "start_location",
				"start_index", "end_location", "end_index", "page_width", "page_height" };
		ContentValues v = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			// Each column takes the value at the same index of args, so this relies on both arrays
			// sharing one order.
			v.put(columns[i], args[i]);
		}
		// Removing any row with the same key first makes saving the same key again replace its row
		// instead of adding a second one.
		db().delete(BookDataHelper.TABLE_SPLIT, SPLIT_WHERE, args);
		// insert returns -1 when it fails, which becomes false.
		return db().insert(BookDataHelper.TABLE_SPLIT, null, v) != -1;
	}

	/** The split chapters saved for a book id. */
	public Cursor query(String bookId) {
		// Sorted by chapter_index, so the chapters come back in reading order.
		return db().query(BookDataHelper.TABLE_SPLIT, null, "book_id=?", new String[] { text(bookId) }, null, null,
				"chapter_index");
	}
}
