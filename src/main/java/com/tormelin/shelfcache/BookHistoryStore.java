package com.tormelin.shelfcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.favorite.data.BookmarkItem;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.webbook.pojo.WebChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading history (one row per path), plus what the readers keep beside it: the chapters of web
 * books, the paths imported to the shelf, the links of online books and the bookmarks read in
 * the BookmarkItem layout. History cursors are read by position (see
 * BookDataHelper.HISTORY_COLUMNS): 0 path, 1 name, 2 location, 3 sectOffset, 5 time, 7 percent,
 * 8 chapterName, 9 chapterIndex, 10 siteId, 11 bookId, 12 siteFlag, 14 primevalUrl,
 * 15 actualOffset.
 */
public class BookHistoryStore {
	/** Separates the fields of a chapter record made by buildChapterRecord. */
	private static final String FIELD_SEPARATOR = "\u0001";
	private static final String HISTORY = BookDataHelper.TABLE_HISTORY;

	private final BookDataHelper helper;

	BookHistoryStore(BookDataHelper helper) {
		this.helper = helper;
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	public boolean isOpen() {
		try {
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

	// ---- history queries ----

	/** All history, latest first. */
	public Cursor queryHistory() {
		return db().query(HISTORY, BookDataHelper.HISTORY_COLUMNS, null, null, null, null, "time desc");
	}

	public Cursor queryHistory(String path) {
		return db().query(HISTORY, BookDataHelper.HISTORY_COLUMNS, "path=?", new String[] { text(path) },
				null, null, "time desc");
	}

	/**
	 * History of an online book: type 1 matches the name, type 2 the book id, any other type the
	 * path.
	 */
	public Cursor queryHistory(String key, int type) {
		String column = type == 1 ? "name" : (type == 2 ? "book_id" : "path");
		return db().query(HISTORY, BookDataHelper.HISTORY_COLUMNS, column + "=?", new String[] { text(key) },
				null, null, "time desc");
	}

	public Cursor queryChapterHistory(String path, String chapterName) {
		return db().query(HISTORY, BookDataHelper.HISTORY_COLUMNS, "path=? and chapter_name=?",
				new String[] { text(path), text(chapterName) }, null, null, "time desc");
	}

	/** The record of one chapter of a book, the book given by its id or its path. */
	public Cursor queryChapter(String bookKey, int chapterIndex) {
		return db().query(HISTORY, BookDataHelper.HISTORY_COLUMNS, "(book_id=? or path=?) and chapter_index=?",
				new String[] { text(bookKey), text(bookKey), String.valueOf(chapterIndex) }, null, null, "time desc");
	}

	public Cursor queryOnlineHistory(String bookId, String siteId, int siteFlag) {
		return db().query(HISTORY, BookDataHelper.HISTORY_COLUMNS, "book_id=? and site_id=? and site_flag=?",
				new String[] { text(bookId), text(siteId), String.valueOf(siteFlag) }, null, null, "time desc");
	}

	/** History of a web book (its rows carry a primeval url starting with "db_web_book_"). */
	public Cursor queryWebBookHistory(String bookId, String siteId) {
		return db().query(HISTORY, BookDataHelper.HISTORY_COLUMNS,
				"book_id=? and site_id=? and primeval_url like 'db_web_book_%'",
				new String[] { text(bookId), text(siteId) }, null, null, "time desc");
	}

	public ArrayList<BookmarkRecord> queryRecent(int count) {
		ArrayList<BookmarkRecord> list = new ArrayList<BookmarkRecord>();
		Cursor cursor = null;
		try {
			cursor = db().query(HISTORY, BookDataHelper.HISTORY_COLUMNS, null, null, null, null, "time desc",
					String.valueOf(count));
			while (cursor.moveToNext()) {
				list.add(toRecord(cursor));
			}
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	/** The history record of a path or, failing that, of a book id; null when none. */
	public BookmarkRecord findBookmark(String key) {
		return findOne("path=? or book_id=?", new String[] { text(key), text(key) });
	}

	public BookmarkRecord findByName(String name) {
		return findOne("name=?", new String[] { text(name) });
	}

	private BookmarkRecord findOne(String where, String[] args) {
		Cursor cursor = null;
		try {
			cursor = db().query(HISTORY, BookDataHelper.HISTORY_COLUMNS, where, args, null, null, "time desc", "1");
			return cursor.moveToFirst() ? toRecord(cursor) : null;
		} finally {
			closeCursor(cursor);
		}
	}

	public boolean contains(String path) {
		return findOne("path=?", new String[] { text(path) }) != null;
	}

	/** The saved section offset of a path, 0 when it has no history. */
	public int getPosition(String path) {
		BookmarkRecord record = findOne("path=?", new String[] { text(path) });
		return record == null ? 0 : record.getSectOffset();
	}

	/** Image pages are saved with location -1. */
	public boolean isImageMode(String path) {
		BookmarkRecord record = findOne("path=?", new String[] { text(path) });
		return record != null && record.getLocation() == -1L;
	}

	/** Reads the history row under the cursor (HISTORY_COLUMNS layout). */
	public static BookmarkRecord toRecord(Cursor c) {
		BookmarkRecord r = new BookmarkRecord();
		r.setPath(c.getString(0));
		r.setBookName(c.getString(1));
		r.setLocation(c.getLong(2));
		r.setSectOffset(c.getInt(3));
		r.setMarkType(c.getInt(4));
		r.setTime(c.getLong(5));
		r.setReadTimes(c.getInt(6));
		r.setPercent(c.getInt(7));
		r.setChapterName(c.getString(8));
		r.setChapterIndex(c.getInt(9));
		r.setSiteId(c.getString(10));
		r.setBookId(c.getString(11));
		r.setSiteFlag(c.getInt(12));
		r.setSiteName(c.getString(13));
		r.setPrimevalUrl(c.getString(14));
		r.setActualOffset(c.getInt(15));
		r.setType(c.getInt(16));
		r.setReadType(c.getInt(17));
		r.setExcerpt(c.getString(18));
		r.setFileName(c.getString(19));
		r.setStatus(c.getInt(20));
		r.setSource(c.getInt(21));
		r.setSyncFlag(c.getInt(22));
		r.setChapterUrl(c.getString(23));
		r.setExtra(c.getString(24));
		r.setLineIndex(c.getInt(25));
		r.setPageNumber(c.getInt(26));
		r.setId(c.getLong(27));
		return r;
	}

	private static ContentValues toValues(BookmarkRecord r) {
		ContentValues v = new ContentValues();
		v.put("path", text(r.getAbsolutePath()));
		v.put("name", text(r.getBookName()));
		v.put("location", r.getLocation());
		v.put("sect_offset", r.getSectOffset());
		v.put("mark_type", r.getMarkType());
		v.put("time", r.getTime() > 0 ? r.getTime() : System.currentTimeMillis());
		v.put("read_times", r.getReadTimes());
		v.put("percent", r.getPercent());
		v.put("chapter_name", text(r.getChapterName()));
		v.put("chapter_index", r.getChapterIndex());
		v.put("site_id", text(r.getSiteId()));
		v.put("book_id", text(r.getBookId()));
		v.put("site_flag", r.getSiteFlag());
		v.put("site_name", text(r.getSiteName()));
		v.put("primeval_url", text(r.getPrimevalUrl()));
		v.put("actual_offset", r.getActualOffset());
		v.put("type", r.getType());
		v.put("read_type", r.getReadType());
		v.put("excerpt", text(r.getExcerpt()));
		v.put("file_name", text(r.getFileName()));
		v.put("status", r.getStatus());
		v.put("source", r.getSource());
		v.put("sync_flag", r.getSyncFlag());
		v.put("chapter_url", text(r.getChapterUrl()));
		v.put("extra", text(r.getExtra()));
		v.put("line_index", r.getLineIndex());
		v.put("page_number", r.getPageNumber());
		return v;
	}

	// ---- history writes ----

	/** Saves a record as the one history row of its path. */
	public synchronized boolean saveHistory(BookmarkRecord record) {
		if (record == null) {
			return false;
		}
		try {
			ContentValues values = toValues(record);
			SQLiteDatabase db = db();
			if (db.update(HISTORY, values, "path=?", new String[] { text(record.getAbsolutePath()) }) <= 0) {
				return db.insert(HISTORY, null, values) != -1;
			}
			return true;
		} catch (Exception e) {
			Logger.e(e);
			return false;
		}
	}

	/** Marks a path as read now, adding it to the history when it is not there yet. */
	public void saveHistory(String path) {
		ContentValues values = new ContentValues();
		values.put("time", System.currentTimeMillis());
		SQLiteDatabase db = db();
		if (db.update(HISTORY, values, "path=?", new String[] { text(path) }) <= 0) {
			values.put("path", text(path));
			db.insert(HISTORY, null, values);
		}
	}

	/** The chapter reached in an archive or a chapter folder of images. */
	public void saveHistory(String path, String chapterName, int chapterIndex, int percent) {
		ContentValues values = new ContentValues();
		values.put("chapter_name", text(chapterName));
		values.put("chapter_index", chapterIndex);
		values.put("percent", percent);
		values.put("time", System.currentTimeMillis());
		upsert(path, values);
	}

	public void saveHistory(String path, String name, long location, int sectOffset, long time,
			int readTimes, int percent, String chapterName) {
		ContentValues values = new ContentValues();
		values.put("name", text(name));
		values.put("location", location);
		values.put("sect_offset", sectOffset);
		values.put("time", time > 0 ? time : System.currentTimeMillis());
		values.put("read_times", readTimes);
		values.put("percent", percent);
		values.put("chapter_name", text(chapterName));
		upsert(path, values);
	}

	public void saveChapterHistory(String path, String chapterName) {
		ContentValues values = new ContentValues();
		values.put("chapter_name", text(chapterName));
		values.put("time", System.currentTimeMillis());
		upsert(path, values);
	}

	public void saveChapterHistory(String path, String chapterName, long location, int sectOffset,
			long time, int readTimes, int percent, int chapterIndex, String fileName) {
		ContentValues values = new ContentValues();
		values.put("chapter_name", text(chapterName));
		values.put("location", location);
		values.put("sect_offset", sectOffset);
		values.put("time", time > 0 ? time : System.currentTimeMillis());
		values.put("read_times", readTimes);
		values.put("percent", percent);
		values.put("chapter_index", chapterIndex);
		values.put("file_name", text(fileName));
		upsert(path, values);
	}

	/** An image inside an archive: only the entry is kept, with location -1 like other image pages. */
	public void saveArchivePosition(String path, String chapterName, int chapterIndex, int percent) {
		ContentValues values = new ContentValues();
		values.put("chapter_name", text(chapterName));
		values.put("chapter_index", chapterIndex);
		values.put("percent", percent);
		values.put("location", -1L);
		values.put("time", System.currentTimeMillis());
		upsert(path, values);
	}

	private void upsert(String path, ContentValues values) {
		SQLiteDatabase db = db();
		if (db.update(HISTORY, values, "path=?", new String[] { text(path) }) <= 0) {
			values.put("path", text(path));
			db.insert(HISTORY, null, values);
		}
	}

	/** Sets the site and read type on the history of an online book. */
	public void updateOnlineBook(int readType, String siteId, String bookId) {
		ContentValues values = new ContentValues();
		values.put("read_type", readType);
		values.put("site_id", text(siteId));
		db().update(HISTORY, values, "book_id=?", new String[] { text(bookId) });
	}

	/** Moves an existing history row to the top (time now). */
	public void refreshHistory(String path) {
		ContentValues values = new ContentValues();
		values.put("time", System.currentTimeMillis());
		db().update(HISTORY, values, "path=?", new String[] { text(path) });
	}

	public void updateHistory(String path, String chapterName) {
		ContentValues values = new ContentValues();
		values.put("chapter_name", text(chapterName));
		db().update(HISTORY, values, "path=?", new String[] { text(path) });
	}

	public void saveSite(int siteFlag, String siteId, String bookId) {
		ContentValues values = new ContentValues();
		values.put("site_flag", siteFlag);
		values.put("site_id", text(siteId));
		db().update(HISTORY, values, "book_id=?", new String[] { text(bookId) });
	}

	/** Marks the history of a path as read through (percent 100). */
	public void markRead(String path) {
		ContentValues values = new ContentValues();
		values.put("percent", 100);
		db().update(HISTORY, values, "path=?", new String[] { text(path) });
	}

	public int deleteHistory(String path) {
		return db().delete(HISTORY, "path=?", new String[] { text(path) });
	}

	/** Deletes the history of an online book, chosen as queryHistory(key, type) chooses it. */
	public int deleteHistory(String key, int type) {
		String column = type == 1 ? "name" : (type == 2 ? "book_id" : "path");
		return db().delete(HISTORY, column + "=?", new String[] { text(key) });
	}

	/** Rewrites the paths of history rows after a move; a folder move (isDir) rewrites every path below it. */
	public void updateHistoryPath(String oldPath, String newPath, boolean isDir) {
		renamePaths(HISTORY, "path", oldPath, newPath, isDir);
	}

	/** The same for the paths kept beside the history: imports and web chapter files. */
	public void updateHistoryEntry(String oldPath, String newPath, boolean isDir) {
		renamePaths(BookDataHelper.TABLE_IMPORT, "path", oldPath, newPath, isDir);
		renamePaths(BookDataHelper.TABLE_WEB_CHAPTER, "file_path", oldPath, newPath, isDir);
	}

	/** Renames one path (or prefix) in the history and the bookmarks. */
	public void renameEntry(String oldPath, String newPath) {
		renamePaths(HISTORY, "path", oldPath, newPath, oldPath != null && oldPath.endsWith("/"));
		renamePaths(BookDataHelper.TABLE_BOOKMARK, "path", oldPath, newPath, oldPath != null && oldPath.endsWith("/"));
	}

	void renamePaths(String table, String column, String oldPath, String newPath, boolean prefix) {
		renamePaths(db(), table, column, oldPath, newPath, prefix);
	}

	static void renamePaths(SQLiteDatabase db, String table, String column, String oldPath, String newPath, boolean prefix) {
		if (TextUtils.isEmpty(oldPath) || newPath == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(column, newPath);
		db.update(table, values, column + "=?", new String[] { oldPath });
		if (prefix) {
			String base = oldPath.endsWith("/") ? oldPath : oldPath + "/";
			String target = newPath.endsWith("/") ? newPath : newPath + "/";
			db.execSQL("update " + table + " set " + column + "=? || substr(" + column + ", ?) where substr("
					+ column + ", 1, ?)=?", new Object[] { target, base.length() + 1, base.length(), base });
		}
	}

	// ---- shelf sync after sign-in ----

	/** The online books of the history not yet synced to the account, one per book id. */
	public ArrayList<ProtocolData.Favorite> getFavorites() {
		ArrayList<ProtocolData.Favorite> list = new ArrayList<ProtocolData.Favorite>();
		Cursor c = null;
		try {
			c = db().rawQuery("select book_id, name, chapter_index from " + HISTORY
					+ " where book_id<>'' and sync_flag=0 group by book_id", null);
			while (c.moveToNext()) {
				ProtocolData.Favorite favorite = ProtocolData.getInstance().new Favorite();
				favorite.bookID = c.getString(0);
				favorite.bookName = c.getString(1);
				favorite.chapterID = String.valueOf(c.getInt(2));
				list.add(favorite);
			}
		} finally {
			closeCursor(c);
		}
		return list;
	}

	/** Marks the books of a comma-separated id list as synced. */
	public void markSynced(String bookIds) {
		if (TextUtils.isEmpty(bookIds)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("sync_flag", 1);
		for (String id : bookIds.split(",")) {
			if (id.trim().length() > 0) {
				db().update(HISTORY, values, "book_id=?", new String[] { id.trim() });
			}
		}
	}

	// ---- bookmarks in the BookmarkItem layout ----

	/** Bookmarks of a path, or of an online book by id or name (null arguments are left out). */
	public Cursor queryBookmarks(String path, String bookId, String bookName) {
		if (!TextUtils.isEmpty(path)) {
			return db().query(BookDataHelper.TABLE_BOOKMARK, BookDataHelper.BOOKMARK_COLUMNS, "path=?",
					new String[] { path }, null, null, "time desc");
		}
		ArrayList<String> args = new ArrayList<String>();
		String where = "";
		if (bookId != null) {
			where = "book_id=?";
			args.add(bookId);
		}
		if (bookName != null) {
			where += (where.length() > 0 ? " or " : "") + "book_name=?";
			args.add(bookName);
		}
		if (args.isEmpty()) {
			where = "0";
		}
		return db().query(BookDataHelper.TABLE_BOOKMARK, BookDataHelper.BOOKMARK_COLUMNS, where,
				args.toArray(new String[args.size()]), null, null, "time desc");
	}

	public boolean addBookmark(BookmarkItem item) {
		if (item == null) {
			return false;
		}
		ContentValues v = new ContentValues();
		v.put("path", text(item.getAbsolutePath()));
		v.put("book_name", text(item.getBookName()));
		v.put("location", item.getLocation());
		v.put("sect_offset", item.getSectOffset());
		v.put("mark_type", item.getMarkType());
		v.put("time", item.getTime());
		v.put("read_type", item.getReadType());
		v.put("percent", item.getPercent());
		v.put("summary", text(item.getExcerpt()));
		v.put("chapter_index", item.getChapterIndex());
		v.put("book_id", text(item.getBookId()));
		v.put("chapter_name", text(item.getChapterName()));
		v.put("site_id", text(item.getSiteId()));
		v.put("extra", text(item.getExtra()));
		v.put("site_name", text(item.getSiteName()));
		v.put("actual_offset", item.getActualOffset());
		v.put("start_offset", item.getStartOffset());
		v.put("end_offset", item.getEndOffset());
		v.put("chapter_size", item.getChapterSize());
		v.put("note", text(item.getNote()));
		v.put("book_type", item.getBookType());
		v.put("sync_flag", item.getSyncFlag());
		v.put("primeval_url", text(item.getPrimevalUrl()));
		return db().insert(BookDataHelper.TABLE_BOOKMARK, null, v) != -1;
	}

	public int deleteBookmark(long id) {
		return db().delete(BookDataHelper.TABLE_BOOKMARK, "_id=?", new String[] { String.valueOf(id) });
	}

	// ---- paths imported to the shelf ----

	public void addPath(String path) {
		ContentValues values = new ContentValues();
		values.put("path", text(path));
		db().insertWithOnConflict(BookDataHelper.TABLE_IMPORT, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void addPaths(List<String> paths) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (String path : paths) {
				addPath(path);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deletePaths(List<String> paths) {
		for (String path : paths) {
			db().delete(BookDataHelper.TABLE_IMPORT, "path=?", new String[] { text(path) });
		}
	}

	public boolean containsBook(String path) {
		Cursor cursor = null;
		try {
			cursor = db().query(BookDataHelper.TABLE_IMPORT, new String[] { "path" }, "path=?",
					new String[] { text(path) }, null, null, null);
			return cursor.getCount() > 0;
		} finally {
			closeCursor(cursor);
		}
	}

	public ArrayList<String> getImportedPaths() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db().query(BookDataHelper.TABLE_IMPORT, new String[] { "path" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	// ---- links of online books ----

	/** 0 book_id, 1 url, 2 title. */
	public Cursor queryLink(String bookId) {
		return db().query(BookDataHelper.TABLE_LINK, new String[] { "book_id", "url", "title" }, "book_id=?",
				new String[] { text(bookId) }, null, null, null);
	}

	public void saveLink(String bookId, String url, String title) {
		ContentValues values = new ContentValues();
		values.put("book_id", text(bookId));
		values.put("url", url);
		values.put("title", title);
		db().insertWithOnConflict(BookDataHelper.TABLE_LINK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---- web books ----

	/** Marks a web book as read now. */
	public void touchWebBook(String siteId, String bookId) {
		ContentValues values = new ContentValues();
		values.put("time", System.currentTimeMillis());
		SQLiteDatabase db = db();
		if (db.update(BookDataHelper.TABLE_WEB_BOOK, values, "site_id=? and book_id=?",
				new String[] { text(siteId), text(bookId) }) <= 0) {
			values.put("site_id", text(siteId));
			values.put("book_id", text(bookId));
			db.insert(BookDataHelper.TABLE_WEB_BOOK, null, values);
		}
	}

	/**
	 * One chapter of a web book as a record for saveChapters. The fields are kept apart, not
	 * joined into SQL, so saveChapters can bind them.
	 */
	public StringBuffer buildChapterRecord(String siteId, String bookId, Object chapterId, Object mainChapterId,
			Object seriNumber, String name, String filePath, String url, Object source) {
		StringBuffer record = new StringBuffer();
		Object[] fields = { siteId, bookId, chapterId, mainChapterId, seriNumber, name, filePath, url, source };
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				record.append(FIELD_SEPARATOR);
			}
			record.append(fields[i] == null ? "" : String.valueOf(fields[i]).replace(FIELD_SEPARATOR, ""));
		}
		return record;
	}

	/**
	 * Saves chapter records made by buildChapterRecord in one transaction. A chapter already saved
	 * (same site, book and chapter id) is updated, keeping its file path when the record has none.
	 */
	public void saveChapters(List<StringBuffer> records, boolean replace) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (StringBuffer record : records) {
				String[] f = record.toString().split(FIELD_SEPARATOR, -1);
				if (f.length < 9) {
					continue;
				}
				ContentValues v = new ContentValues();
				v.put("site_id", f[0]);
				v.put("book_id", f[1]);
				v.put("chapter_id", f[2]);
				v.put("main_chapter_id", f[3]);
				v.put("seri_number", toInt(f[4]));
				v.put("name", f[5]);
				if (f[6].length() > 0) {
					v.put("file_path", f[6]);
				}
				v.put("url", f[7]);
				v.put("source", f[8]);
				if (db.update(BookDataHelper.TABLE_WEB_CHAPTER, v, "site_id=? and book_id=? and chapter_id=?",
						new String[] { f[0], f[1], f[2] }) <= 0) {
					db.insert(BookDataHelper.TABLE_WEB_CHAPTER, null, v);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public int countChapters(String siteId, String bookId) {
		Cursor cursor = null;
		try {
			cursor = db().rawQuery("select count(*) from " + BookDataHelper.TABLE_WEB_CHAPTER
					+ " where site_id=? and book_id=?", new String[] { text(siteId), text(bookId) });
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			closeCursor(cursor);
		}
	}

	public void updateChapterFile(String siteId, String bookId, Object chapterId, String filePath) {
		ContentValues values = new ContentValues();
		values.put("file_path", text(filePath));
		db().update(BookDataHelper.TABLE_WEB_CHAPTER, values, "site_id=? and book_id=? and chapter_id=?",
				new String[] { text(siteId), text(bookId), String.valueOf(chapterId) });
	}

	public List<DbWebChapter> getWebChapters(String bookId, String siteId) {
		return queryWebChapters("book_id=? and site_id=?", new String[] { text(bookId), text(siteId) }, null);
	}

	/** count chapters from the one numbered start. */
	public List<DbWebChapter> getWebChapters(String bookId, String siteId, int start, int count) {
		return queryWebChapters("book_id=? and site_id=? and seri_number>=?",
				new String[] { text(bookId), text(siteId), String.valueOf(start) }, String.valueOf(count));
	}

	public DbWebChapter getWebChapter(String bookId, String siteId, int seriNumber) {
		List<DbWebChapter> list = queryWebChapters("book_id=? and site_id=? and seri_number=?",
				new String[] { text(bookId), text(siteId), String.valueOf(seriNumber) }, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public DbWebChapter getWebChapterById(String bookId, String siteId, Object chapterId) {
		List<DbWebChapter> list = queryWebChapters("book_id=? and site_id=? and chapter_id=?",
				new String[] { text(bookId), text(siteId), String.valueOf(chapterId) }, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** The web chapter saved in a file. */
	public DbWebChapter getWebChapter(String filePath) {
		List<DbWebChapter> list = queryWebChapters("file_path=?", new String[] { text(filePath) }, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	private List<DbWebChapter> queryWebChapters(String where, String[] args, String limit) {
		List<DbWebChapter> list = new ArrayList<DbWebChapter>();
		Cursor c = null;
		try {
			c = db().query(BookDataHelper.TABLE_WEB_CHAPTER, new String[] { "site_id", "book_id", "chapter_id",
					"main_chapter_id", "seri_number", "name", "file_path", "url", "source" }, where, args, null, null,
					"seri_number", limit);
			while (c.moveToNext()) {
				WebChapter chapter = new WebChapter();
				chapter.setId(toLong(c.getString(2)));
				chapter.setMainchapterid(c.getString(3));
				chapter.setSeri_number(c.getInt(4));
				chapter.setName(c.getString(5));
				chapter.setUrl(c.getString(7));
				chapter.setSource(c.getString(8));
				DbWebChapter item = new DbWebChapter();
				item.siteId = c.getString(0);
				item.bookId = c.getString(1);
				item.filePath = c.getString(6);
				item.webChp = chapter;
				list.add(item);
			}
		} finally {
			closeCursor(c);
		}
		return list;
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
