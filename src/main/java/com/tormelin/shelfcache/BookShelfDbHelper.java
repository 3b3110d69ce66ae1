/*
 * Stores one row per shelf file path in a local SQLite table and converts rows to and from
 * BookshelfManager.BookItem objects. Public methods either open the helper's own database or work
 * on a SQLiteDatabase the caller passes in, so a caller can group several writes in its own
 * transaction. Most writers update the rows matching a path first and insert a new row only when
 * none matched. Most readers build items through cursorToItem, which depends on the fixed column
 * order in COLUMNS. Errors are caught, logged through Logger and turned into null, zero, false or
 * a no-op instead of being thrown.
 */
package com.tormelin.shelfcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class BookShelfDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "book_shelf_item.db";
	/**
	 * Version 2 is the schema that has the book_id column; onUpgrade adds that column to version 1
	 * files.
	 */
	private static final int DB_VERSION = 2;
	private static final String TABLE_NAME = "book_shelf_items";
	/**
	 * absolute_path has no unique constraint, so the plain insert methods can add several rows for
	 * one path; update and delete by path then act on all of them.
	 */
	private static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " (_id integer primary key autoincrement, absolute_path text, file_md5 text, create_time long, flag int, book_id text)";

	/**
	 * These indexes must follow the order of COLUMNS and of the created table, because
	 * cursorToItem reads by position. They only hold for cursors projected with the full COLUMNS
	 * array.
	 */
	private static final int COLUMN_ID_INDEX = 0;
	private static final int COLUMN_PATH_INDEX = 1;
	private static final int COLUMN_MD5_INDEX = 2;
	private static final int COLUMN_TIME_INDEX = 3;
	private static final int COLUMN_FLAG_INDEX = 4;
	private static final int COLUMN_BOOK_ID_INDEX = 5;
	private static final String[] COLUMNS = { "_id", "absolute_path", "file_md5",
			"create_time", "flag", "book_id" };

	/**
	 * Opens on ApplicationInit.appContext, so that context must be set before the first instance
	 * is built.
	 */
	public BookShelfDbHelper() {
		super(ApplicationInit.appContext, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_TABLE_SQL);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// 如果是之前没有表，则建表
			if (oldVersion <= 0) {
				db.execSQL(CREATE_TABLE_SQL);
			}

			// 增加book_id字段
			if (oldVersion < DB_VERSION) {
				db.execSQL("alter table " + TABLE_NAME + " add book_id text");
			}
		} catch (Exception e) {
			Logger.e(e);
		}

	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Always inserts, with no lookup by path, so calling it twice for the same item gives two
	 * rows.
	 */
	public synchronized void addItem(BookshelfManager.BookItem item) {
		if (item == null) {
			return;
		}

		// Runs before toContentValues so that the stored flag reflects any change this call makes
		// to item.state.
		BookshelfManager.clearStateIfDefault(item);

		try {
			SQLiteDatabase database = super.getWritableDatabase();
			ContentValues values = toContentValues(item);

			if (values != null) {
				database.insert(TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Writes to a database the caller owns and skips the insert if that handle is closed or
	 * read-only. Unlike addItem, it does not call clearStateIfDefault.
	 */
	public void insertItem(SQLiteDatabase db, BookshelfManager.BookItem item) throws Exception {
		try {
			ContentValues values = toContentValues(item);
			if (values != null && db != null && db.isOpen() && !db.isReadOnly()) {
				db.insert(TABLE_NAME, null, values);
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * Upserts by path on the caller's database. For example, if one row holds item.path, its time,
	 * flag and book_id are overwritten. If the update reports 0 rows, path is added to the same
	 * values and a new row is inserted.
	 */
	public void updateOrInsertItem(SQLiteDatabase db, BookshelfManager.BookItem item) throws Exception {
		try {
			if (item == null || db == null || !db.isOpen() || db.isReadOnly()) {
				return;
			}

			String whereClause = COLUMNS[COLUMN_PATH_INDEX] + "=?";
			String[] whereArgs = new String[] { item.path };

			ContentValues values = new ContentValues();
			values.put(COLUMNS[COLUMN_TIME_INDEX], item.time);
			// item.state must be non-null. A null state throws here, and the exception is logged
			// and nothing is written.
			values.put(COLUMNS[COLUMN_FLAG_INDEX], item.state.ordinal());
			values.put(COLUMNS[COLUMN_BOOK_ID_INDEX], item.displayName);

			if (db.update(TABLE_NAME, values, whereClause, whereArgs) <= 0) {
				values.put(COLUMNS[COLUMN_PATH_INDEX], item.path);
				db.insert(TABLE_NAME, null, values);
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * On existing rows only book_id is replaced and their time and flag are kept. time and flag
	 * are written only when no row matched and a new one is inserted.
	 */
	public void updateBookIdOrInsert(SQLiteDatabase db, BookshelfManager.BookItem item) throws Exception {
		BookshelfManager.clearStateIfDefault(item);

		if (item == null || db == null) {
			return;
		}

		try {
			if (db.isOpen() && !db.isReadOnly()) {
				String whereClause = COLUMNS[COLUMN_PATH_INDEX] + "=?";
				String[] whereArgs = new String[] { item.path };

				ContentValues values = new ContentValues();
				values.put(COLUMNS[COLUMN_BOOK_ID_INDEX], item.displayName);

				if (db.update(TABLE_NAME, values, whereClause, whereArgs) <= 0) {
					values.put(COLUMNS[COLUMN_PATH_INDEX], item.path);
					values.put(COLUMNS[COLUMN_TIME_INDEX], item.time);
					values.put(COLUMNS[COLUMN_FLAG_INDEX], item.state.ordinal());
					db.insert(TABLE_NAME, null, values);
				}
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}

	}

	/**
	 * Builds the four columns shared by the insert and update paths. _id is left to autoincrement
	 * and file_md5 is not set.
	 */
	private ContentValues toContentValues(BookshelfManager.BookItem item) {
		if (item == null) {
			return null;
		}

		ContentValues values = new ContentValues();
		values.put(COLUMNS[COLUMN_PATH_INDEX], item.path);
		values.put(COLUMNS[COLUMN_TIME_INDEX], item.time);
		values.put(COLUMNS[COLUMN_FLAG_INDEX], item.state.ordinal());
		values.put(COLUMNS[COLUMN_BOOK_ID_INDEX], item.displayName);

		return values;
	}

	/**
	 * Maps each non-null file's absolute path to BookshelfManager.getTimestamp for that path.
	 * Returns null for a null or empty argument, and an empty map if every element is null.
	 */
	public synchronized HashMap<String, Long> getFileStamps(File... files) {
		HashMap<String, Long> map = null;
		try {
			if (files == null || files.length <= 0) {
				return map;
			}

			map = new HashMap<String, Long>(files.length);
			super.getWritableDatabase();
			for (File file : files) {
				if (file == null || TextUtils.isEmpty(file.getAbsolutePath())) {
					continue;
				}

				long time = BookshelfManager.getTimestamp(file.getAbsolutePath());
				map.put(file.getAbsolutePath(), time);
			}
		} catch (Exception e) {
			Logger.e(e);
		}

		return map;
	}

	/**
	 * Same mapping as the varargs overload, taking a list. A thrown exception leaves the map
	 * holding only the entries added before it.
	 */
	public synchronized HashMap<String, Long> getFileStamps(ArrayList<File> fileList) {
		HashMap<String, Long> map = null;
		try {
			if (fileList == null || fileList.size() <= 0) {
				return map;
			}

			map = new HashMap<String, Long>(fileList.size());
			for (File file : fileList) {
				if (file == null || TextUtils.isEmpty(file.getAbsolutePath())) {
					continue;
				}

				long time = BookshelfManager.getTimestamp(file.getAbsolutePath());
				map.put(file.getAbsolutePath(), time);
			}
		} catch (Exception e) {
			Logger.e(e);
		}

		return map;
	}

	/**
	 * Returns 0 for an empty path, when no row matches, or on error. The lookup itself is done by
	 * queryCreateTimeLike on the helper's own database.
	 */
	public synchronized long getCreateTimeByPath(String absolutePath) {
		long result = 0;

		if (TextUtils.isEmpty(absolutePath)) {
			return result;
		}

		try {
			SQLiteDatabase db = super.getWritableDatabase();

			result = queryCreateTimeLike(db, absolutePath);
		} catch (Exception e) {
			Logger.e(e);
		}
		return result;
	}

	/**
	 * The same path is bound to both placeholders: the first gives length(?), and the second is
	 * compared with the leading substring of each stored path.
	 */
	private synchronized long queryCreateTimeLike(SQLiteDatabase db, String absolutePath) {
		long result = 0;

		if ((db == null) || !db.isOpen()) {
			return result;
		}

		if (TextUtils.isEmpty(absolutePath)) {
			return result;
		}

		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();

			sql.append("select max(t.").append(COLUMNS[COLUMN_TIME_INDEX]).append(") ");
			sql.append("from ").append(TABLE_NAME).append(" t ");
			// A prefix comparison matches the path itself and every longer path
			// starting with it. For example, "/books/a" also matches "/books/a.txt" and
			// "/books/a/b", and the largest create_time among them is returned.
			sql.append("where substr(t.").append(COLUMNS[COLUMN_PATH_INDEX]).append(", 1, length(?)) = ?");

			cursor = db.rawQuery(sql.toString(), new String[] { absolutePath, absolutePath });

			// Runs an exact-path lookup instead when the prefix query yields no cursor or no rows.
			if ((cursor == null) || (cursor.getCount() <= 0)) {
				StringBuilder builder = new StringBuilder();
				builder.append("select t.").append(COLUMNS[COLUMN_TIME_INDEX]);
				builder.append(" from ").append(TABLE_NAME).append(" t");
				builder.append(" where t.").append(COLUMNS[COLUMN_PATH_INDEX]).append("=?");
				cursor = db.rawQuery(builder.toString(), new String[] { absolutePath });
			}

			// Only the first row's single column is read, whichever of the two queries produced
			// the cursor.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				result = cursor.getLong(0);
			}
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			closeCursor(cursor);
		}

		return result;
	}


	/**
	 * Exact-path match only, on the caller's database. If several rows share the path, the first
	 * row returned is used, and 0 means no match or error.
	 */
	public synchronized long queryCreateTime(SQLiteDatabase db, String absolutePath) {
		long result = 0;

		if ((db == null) || !db.isOpen()) {
			return result;
		}

		if (TextUtils.isEmpty(absolutePath)) {
			return result;
		}

		Cursor cursor = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("select t.").append(COLUMNS[COLUMN_TIME_INDEX]);
			builder.append(" from ").append(TABLE_NAME).append(" t");
			builder.append(" where t.").append(COLUMNS[COLUMN_PATH_INDEX]).append("=?");

			cursor = db.rawQuery(builder.toString(), new String[] { absolutePath });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				result = cursor.getLong(0);
			}
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			closeCursor(cursor);
		}

		return result;
	}

	/**
	 * Reads the first row for the path from the caller's database. When that row has a non-empty
	 * displayName, the name is also recorded in BookshelfManager.getDisplayNames() under the path,
	 * after the cursor is closed.
	 */
	public synchronized BookshelfManager.BookItem queryItemByPath(String absolutePath, SQLiteDatabase db) {
		BookshelfManager.BookItem item = null;
		if (TextUtils.isEmpty(absolutePath)) {
			return item;
		}
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()) {
				String selection = COLUMNS[COLUMN_PATH_INDEX] + "=?";
				String[] selectionArgs = new String[] { absolutePath };

				cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					item = cursorToItem(cursor);
				}
			}
		} catch (Exception ex) {
			Logger.e(ex);
		} finally {
			closeCursor(cursor);
		}

		if (item != null && !TextUtils.isEmpty(item.displayName)) {
			BookshelfManager.getDisplayNames().put(item.path, item.displayName);
		}

		return item;
	}

	/**
	 * Same lookup and display-name side effect as queryItemByPath, but it opens the helper's own
	 * database.
	 */
	public synchronized BookshelfManager.BookItem getItemByPath(String absolutePath) {
		BookshelfManager.BookItem item = null;
		if (TextUtils.isEmpty(absolutePath)) {
			return item;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			if (db != null && db.isOpen()) {
				String selection = COLUMNS[COLUMN_PATH_INDEX] + "=?";
				String[] selectionArgs = new String[] { absolutePath };

				cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs,
						null, null, null);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					item = cursorToItem(cursor);
				}
			}
		} catch (Exception ex) {
			Logger.e(ex);
		} finally {
			closeCursor(cursor);
		}

		if (item != null && !TextUtils.isEmpty(item.displayName)) {
			BookshelfManager.getDisplayNames().put(item.path, item.displayName);
		}

		return item;
	}

	/**
	 * Filters on the book_id column, which holds displayName values. Returns null, not an empty
	 * list, for an empty name or no match.
	 */
	public synchronized ArrayList<BookshelfManager.BookItem> getItemsByDisplayName(String displayName) {
		ArrayList<BookshelfManager.BookItem> list = null;
		if (!TextUtils.isEmpty(displayName)) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen()) {
					String selection = COLUMNS[COLUMN_BOOK_ID_INDEX] + "=?";
					String[] selectionArgs = new String[] { displayName };
					cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs,
							null, null, null);
					if (cursor != null) {
						int count = cursor.getCount();
						if (count > 0) {
							// The cursor's row count presizes the list, which gets one item per
							// matching row.
							list = new ArrayList<BookshelfManager.BookItem>(
									count);
							for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
									.moveToNext()) {
								list.add(cursorToItem(cursor));
							}
						}
					}
				}
			} catch (Exception ex) {
				Logger.e(ex);
			} finally {
				closeCursor(cursor);
			}
		}

		return list;
	}

	/**
	 * Returns every row whose file_md5 equals the argument, or null for an empty argument, no
	 * match, or error.
	 */
	public synchronized ArrayList<BookshelfManager.BookItem> getItemsByMd5(String fileMd5) {
		ArrayList<BookshelfManager.BookItem> list = null;
		if (!TextUtils.isEmpty(fileMd5)) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen()) {
					String selection = COLUMNS[COLUMN_MD5_INDEX] + "=?";
					String[] selectionArgs = new String[] { fileMd5 };
					cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs,
							null, null, null);
					if (cursor != null) {
						int count = cursor.getCount();
						if (count > 0) {
							list = new ArrayList<BookshelfManager.BookItem>(
									count);
							for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
									.moveToNext()) {
								list.add(cursorToItem(cursor));
							}
						}
					}
				}
			} catch (Exception ex) {
				Logger.e(ex);
			} finally {
				closeCursor(cursor);
			}
		}

		return list;
	}

	/**
	 * Maps path to file_md5 for rows whose file_md5 is not null. If a path appears in several
	 * rows, the last row read wins.
	 */
	public synchronized HashMap<String, String> getAllPaths() {
		Cursor cursor = null;
		HashMap<String, String> map = null;
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			if (db != null && db.isOpen()) {
				String selection = COLUMNS[COLUMN_MD5_INDEX] + " is not null";
				String[] selectionArgs = null;
				cursor = db.query(TABLE_NAME, new String[] {
						COLUMNS[COLUMN_PATH_INDEX], COLUMNS[COLUMN_MD5_INDEX] },
						selection, selectionArgs, null, null, null);
				if (cursor != null) {
					int count = cursor.getCount();
					if (count > 0) {
						map = new HashMap<String, String>(count);
						for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
								.moveToNext()) {
							String path = cursor.getString(0);
							String fileMd5 = cursor.getString(1);
							map.put(path, fileMd5);
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.e(ex);
		} finally {
			closeCursor(cursor);
		}

		return map;
	}

	/**
	 * Returns the file_md5 of the first row for the path. It can be null either because nothing
	 * matched or because that column is null.
	 */
	public synchronized String getMd5ByPath(String absolutePath) {
		String fileMd5 = null;
		if (TextUtils.isEmpty(absolutePath)) {
			return fileMd5;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			if (db != null && db.isOpen()) {
				String selection = COLUMNS[COLUMN_PATH_INDEX] + "=?";
				String[] selectionArgs = new String[] { absolutePath };

				cursor = db.query(TABLE_NAME, new String[] {
						COLUMNS[COLUMN_MD5_INDEX] }, selection, selectionArgs,
						null, null, null);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					fileMd5 = cursor.getString(0);
				}
			}
		} catch (Exception ex) {
			Logger.e(ex);
		} finally {
			closeCursor(cursor);
		}

		return fileMd5;
	}

	/**
	 * Keys every row by path. Duplicate paths collapse to the last row read. Returns null, not an
	 * empty map, when the table is empty.
	 */
	public synchronized HashMap<String, BookshelfManager.BookItem> getAllItemMap() {
		Cursor cursor = null;
		HashMap<String, BookshelfManager.BookItem> map = null;
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			if (db != null && db.isOpen()) {
				cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null,
						null);
				if (cursor != null) {
					int count = cursor.getCount();
					if (count > 0) {
						map = new HashMap<String, BookshelfManager.BookItem>(
								count);
						for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
								.moveToNext()) {
							BookshelfManager.BookItem item = cursorToItem(cursor);
							if (item != null) {
								map.put(item.path, item);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.e(ex);
		} finally {
			closeCursor(cursor);
		}

		return map;
	}

	/**
	 * Prefix match on path, for example "/sd/books/" selects "/sd/books/x.txt" and
	 * "/sd/books/sub/y.txt". Results are keyed by path, and the method returns null for an empty
	 * prefix or no match.
	 */
	public synchronized HashMap<String, BookshelfManager.BookItem> getItemMapByPathPrefix(String pathPrefix) {
		Cursor cursor = null;
		HashMap<String, BookshelfManager.BookItem> map = null;
		if (!TextUtils.isEmpty(pathPrefix)) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen()) {
					String selection = "substr(" + COLUMNS[COLUMN_PATH_INDEX] + ", 1, length(?)) = ?";
					String[] selectionArgs = new String[] { pathPrefix, pathPrefix };
					cursor = db.query(TABLE_NAME, COLUMNS, selection,
							selectionArgs, null, null, null);
					if (cursor != null) {
						int count = cursor.getCount();
						if (count > 0) {
							map = new HashMap<String, BookshelfManager.BookItem>(
									count);
							for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
									.moveToNext()) {
								BookshelfManager.BookItem item = cursorToItem(cursor);
								if (item != null) {
									map.put(item.path, item);
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				Logger.e(ex);
			} finally {
				closeCursor(cursor);
			}
		}

		return map;
	}

	/**
	 * Returns every row, duplicates included, as a list. The result is null when the table is
	 * empty or the handle returned by getReadableDatabase is read-only.
	 */
	public synchronized ArrayList<BookshelfManager.BookItem> getAllItems() {
		Cursor cursor = null;
		ArrayList<BookshelfManager.BookItem> list = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null && db.isOpen() && !db.isReadOnly()) {
				cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null,
						null);
				if (cursor != null) {
					int count = cursor.getCount();
					if (count > 0) {
						list = new ArrayList<BookshelfManager.BookItem>(count);
						for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
								.moveToNext()) {
							BookshelfManager.BookItem item = cursorToItem(cursor);
							if (item != null) {
								list.add(item);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.e(ex);
		} finally {
			closeCursor(cursor);
		}

		return list;
	}

	/**
	 * Unlike the other readers, this never returns null. An empty table, a read-only handle or an
	 * error all yield an empty set, and null paths are skipped.
	 */
	public synchronized HashSet<String> getAllPathSet() {
		Cursor cursor = null;
		HashSet<String> set = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null && db.isOpen() && !db.isReadOnly()) {
				cursor = db.query(TABLE_NAME, new String[] { COLUMNS[COLUMN_PATH_INDEX] }, null, null, null, null,null);
				if (cursor != null) {
					int count = cursor.getCount();
					if (count > 0) {
						set = new HashSet<String>(count);
						for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
							String absolutePath = cursor.getString(0);
							if(absolutePath != null) {
								set.add(absolutePath);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.e(ex);
		} finally {
			closeCursor(cursor);
		}

		if(set == null) {
			set = new HashSet<String>(1);
		}
		return set;
	}

	/**
	 * List form of getItemMapByPathPrefix, with the same substr prefix test. It keeps duplicate
	 * paths and requires the handle from getReadableDatabase to be writable.
	 */
	public synchronized ArrayList<BookshelfManager.BookItem> getItemsByPathPrefix(String pathPrefix) {
		Cursor cursor = null;
		ArrayList<BookshelfManager.BookItem> list = null;
		if (!TextUtils.isEmpty(pathPrefix)) {
			try {
				SQLiteDatabase db = getReadableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					String selection = "substr(" + COLUMNS[COLUMN_PATH_INDEX] + ", 1, length(?)) = ?";
					String[] selectionArgs = new String[] { pathPrefix, pathPrefix };
					cursor = db.query(TABLE_NAME, COLUMNS, selection,
							selectionArgs, null, null, null);
					if (cursor != null) {
						int count = cursor.getCount();
						if (count > 0) {
							list = new ArrayList<BookshelfManager.BookItem>(
									count);
							for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
									.moveToNext()) {
								BookshelfManager.BookItem item = cursorToItem(cursor);
								if (item != null) {
									list.add(item);
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				Logger.e(ex);
			} finally {
				closeCursor(cursor);
			}
		}

		return list;
	}

	/**
	 * The cursor must sit on a row projected with the full COLUMNS array. The stored flag integer
	 * is turned back into a state through ItemState.fromInt, and book_id fills displayName.
	 */
	private BookshelfManager.BookItem cursorToItem(Cursor cursor) {
		BookshelfManager.BookItem item = null;
		if (cursor != null && !cursor.isClosed()) {
			item = new BookshelfManager.BookItem(
					cursor.getString(COLUMN_PATH_INDEX));
			item.time = cursor.getLong(COLUMN_TIME_INDEX);
			item.state = BookshelfManager.ItemState.fromInt(cursor
					.getInt(COLUMN_FLAG_INDEX));
			item.displayName = cursor.getString(COLUMN_BOOK_ID_INDEX);
		}
		return item;
	}

	/**
	 * Returns true only when the query ran and found no row with this path whose flag equals the
	 * string from NEW.toCode(). An empty path, an unusable database or an error all give false.
	 */
	public synchronized boolean isAbsentAsNew(String absolutePath) {
		if(TextUtils.isEmpty(absolutePath)) {
			return false;
		}

		boolean result = false;

		StringBuilder sql = new StringBuilder();
		sql.append("select t.").append(COLUMNS[COLUMN_ID_INDEX]);
		sql.append(" from ").append(TABLE_NAME).append(" t where ");
		sql.append("t.").append(COLUMNS[COLUMN_PATH_INDEX]).append("=? and ");
		sql.append("t.").append(COLUMNS[COLUMN_FLAG_INDEX]).append("=? ");

		Cursor cursor = null;
		try {
			// This goes through the synchronized override, which re-enters the lock this method
			// already holds.
			SQLiteDatabase db = getWritableDatabase();

			if(db == null || !db.isOpen() || db.isReadOnly()) {
				return result;
			}

			String[] selectionArgs = new String[] { absolutePath,
					BookshelfManager.ItemState.NEW.toCode() };
			cursor = db.rawQuery(sql.toString(), selectionArgs);
			//存在则为false
			result = cursor == null || cursor.getCount() <= 0;
		} catch(Exception ex) {
			Logger.e(ex);
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Maps each path to its raw flag integer, and the last row wins for duplicate paths. Returns
	 * null when the table is empty or the database is unusable.
	 */
	public synchronized HashMap<String, Integer> getPathFlagMap() {
		HashMap<String, Integer> result = null;

		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if(db == null || !db.isOpen() || db.isReadOnly()) {
				return result;
			}

			StringBuilder sql = new StringBuilder();
			sql.append("select ").append(COLUMNS[COLUMN_PATH_INDEX]).append(", ").append(COLUMNS[COLUMN_FLAG_INDEX]);
			sql.append(" from ").append(TABLE_NAME);

			cursor = db.rawQuery(sql.toString(), null);
			if (!(cursor == null || cursor.getCount() <= 0)) {
				result = new HashMap<String, Integer>(cursor.getCount());
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					String path = cursor.getString(0);
					int flag = cursor.getInt(1);
					result.put(path, flag);
				}
			}
		} catch(Exception ex) {
			Logger.e(ex);
		} finally {
			closeCursor(cursor);
		}

		return result;
	}

	/**
	 * Same update-then-insert by path as updateOrInsertItem, but on the helper's own database. It
	 * also calls clearStateIfDefault before the state is read.
	 */
	public synchronized void saveItem(BookshelfManager.BookItem item) {
		if (item == null) {
			return;
		}

		BookshelfManager.clearStateIfDefault(item);

		try {
			SQLiteDatabase db = super.getWritableDatabase();
			String selection = COLUMNS[COLUMN_PATH_INDEX] + "=?";
			String[] selectionArgs = new String[] { item.path };

			ContentValues values = new ContentValues();
			values.put(COLUMNS[COLUMN_FLAG_INDEX], item.state.ordinal());
			values.put(COLUMNS[COLUMN_TIME_INDEX], item.time);
			values.put(COLUMNS[COLUMN_BOOK_ID_INDEX], item.displayName);
			if (db.update(TABLE_NAME, values, selection, selectionArgs) <= 0) {
				values.put(COLUMNS[COLUMN_PATH_INDEX], item.path);
				db.insert(TABLE_NAME, null, values);
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}

	}

	/**
	 * Opens the helper's database and delegates to updateItem. The nested synchronized call
	 * re-enters the same instance lock.
	 */
	public synchronized void updateItemByPath(String absolutePath, BookshelfManager.BookItem item) {
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			updateItem(db, absolutePath, item);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Matches rows by absolutePath but writes toContentValues(item), path included. Matched rows
	 * therefore take item.path, and an inserted row gets item.path rather than absolutePath.
	 */
	public synchronized void updateItem(SQLiteDatabase db, String absolutePath, BookshelfManager.BookItem item) {
		if (db == null || TextUtils.isEmpty(absolutePath) || item == null) {
			return;
		}

		BookshelfManager.clearStateIfDefault(item);

		try {
			String selection = COLUMNS[COLUMN_PATH_INDEX] + "=?";
			String[] selectionArgs = new String[] { absolutePath };

			ContentValues values = toContentValues(item);

			if (values != null) {
				if (db.update(TABLE_NAME, values, selection, selectionArgs) <= 0) {
					db.insert(TABLE_NAME, null, values);
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Changes only the flag of rows with this path. If none exist, it inserts a row with the path,
	 * the flag and the current time, leaving book_id null.
	 */
	public synchronized void updateFlag(String absolutePath, BookshelfManager.ItemState state) {
		if (TextUtils.isEmpty(absolutePath)) {
			return;
		}
		if (state == null) {
			return;
		}
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			if (db == null || !db.isOpen() || db.isReadOnly()) {
				return;
			}
			String selection = COLUMNS[COLUMN_PATH_INDEX] + "=?";
			String[] selectionArgs = new String[] { absolutePath };

			ContentValues values = new ContentValues();
			values.put(COLUMNS[COLUMN_FLAG_INDEX], state.ordinal());
			if (db.update(TABLE_NAME, values, selection, selectionArgs) <= 0) {
				values.put(COLUMNS[COLUMN_PATH_INDEX], absolutePath);
				values.put(COLUMNS[COLUMN_TIME_INDEX],
						System.currentTimeMillis());
				db.insert(TABLE_NAME, null, values);
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * Matches by display name, not by path, so every row sharing the name gets the new flag. absolutePath
	 * is used only for the row inserted when none matches, and that row also gets the current
	 * time.
	 */
	public synchronized void updateFlagByDisplayName(String absolutePath, String displayName, BookshelfManager.ItemState state) {
		if (TextUtils.isEmpty(displayName)) {
			return;
		}
		if (TextUtils.isEmpty(absolutePath)) {
			return;
		}
		if (state == null) {
			return;
		}
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			if (db == null || !db.isOpen() || db.isReadOnly()) {
				return;
			}
			String selection = COLUMNS[COLUMN_BOOK_ID_INDEX] + "=?";
			String[] selectionArgs = new String[] { displayName };

			ContentValues values = new ContentValues();
			values.put(COLUMNS[COLUMN_FLAG_INDEX], state.ordinal());
			// For example, if two rows have book_id "X", both get the new flag and nothing is
			// inserted. Only when no row has that name is a new row added for absolutePath.
			if (db.update(TABLE_NAME, values, selection, selectionArgs) <= 0) {
				values.put(COLUMNS[COLUMN_PATH_INDEX], absolutePath);
				values.put(COLUMNS[COLUMN_TIME_INDEX],
						System.currentTimeMillis());
				values.put(COLUMNS[COLUMN_BOOK_ID_INDEX], displayName);
				db.insert(TABLE_NAME, null, values);
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * Update only: when no row has this path, nothing is written and no row is created.
	 */
	public synchronized void updateDisplayName(String absolutePath, String displayName) {
		if (TextUtils.isEmpty(displayName)) {
			return;
		}
		if (TextUtils.isEmpty(absolutePath)) {
			return;
		}
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			if (db == null || !db.isOpen() || db.isReadOnly()) {
				return;
			}
			String selection = COLUMNS[COLUMN_PATH_INDEX] + "=?";
			String[] selectionArgs = new String[] { absolutePath };

			ContentValues values = new ContentValues();
			values.put(COLUMNS[COLUMN_BOOK_ID_INDEX], displayName);
			db.update(TABLE_NAME, values, selection, selectionArgs);
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * Removes every row with this path, using the helper's own database.
	 */
	public synchronized void deleteItem(String absolutePath) {
		if(TextUtils.isEmpty(absolutePath)) {
			return;
		}

		try {
			SQLiteDatabase db = super.getWritableDatabase();
			if (db == null || !db.isOpen() || db.isReadOnly()) {
				return;
			}
			String selection = COLUMNS[COLUMN_PATH_INDEX] + "=?";
			String[] selectionArgs = new String[] { absolutePath };

			db.delete(TABLE_NAME, selection, selectionArgs);
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * Same delete as deleteItem but on the caller's database, skipped when that handle is closed
	 * or read-only.
	 */
	public synchronized void deleteByPath(SQLiteDatabase db, String absolutePath) {
		if (TextUtils.isEmpty(absolutePath)) {
			return;
		}

		if (db == null) {
			return;
		}

		try {
			if (db.isOpen() && !db.isReadOnly()) {
				String selection = COLUMNS[COLUMN_PATH_INDEX] + "=?";
				String[] selectionArgs = new String[] { absolutePath };

				db.delete(TABLE_NAME, selection, selectionArgs);
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * Close failures are logged through Logger.log, so the callers' finally blocks never throw.
	 */
	public void closeCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * Inserts one row per entry inside a single transaction, binding only absolute_path, so the
	 * other columns stay null. A null or empty list counts as success.
	 */
	public boolean insertItems(ArrayList<BookshelfManager.BookItem.ScanEntry> list) {
		if (list == null || list.size() <= 0) {
			return true;
		}

		SQLiteDatabase db = null;
		try {
			db = super.getWritableDatabase();
			SQLiteStatement stmt = db
					.compileStatement(" insert into book_shelf_items(absolute_path) values(?)");
			db.beginTransaction();
			for (BookshelfManager.BookItem.ScanEntry entry : list) {
				// Binding a null path throws, which is caught, returns false and rolls back the
				// batch.
				stmt.bindString(1, entry.path);

				// executeInsert returns -1 on failure. Returning here skips
				// setTransactionSuccessful, so endTransaction in finally rolls back every row
				// inserted by this call.
				if (stmt.executeInsert() < 0) {
					return false;
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(e);
			return false;
		} finally {
			if (db != null)
				db.endTransaction();
		}

		return true;
	}

	/**
	 * Same path-only transactional insert as insertItems, but with no result value. The return of
	 * executeInsert is ignored, and only a thrown exception rolls the whole batch back.
	 */
	public void insertPaths(ArrayList<String> list) {
		if (list == null || list.size() <= 0) {
			return;
		}

		SQLiteDatabase db = null;
		try {
			db = super.getWritableDatabase();
			SQLiteStatement stmt = db
					.compileStatement(" insert into book_shelf_items(absolute_path)  values(?)");
			db.beginTransaction();
			for (String path : list) {
				stmt.bindString(1, path);
				stmt.executeInsert();
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Deletes all rows for each path in one transaction. A thrown exception rolls back every
	 * delete made by this call.
	 */
	public void deletePaths(ArrayList<String> list) {
		if (list == null || list.size() <= 0) {
			return;
		}

		SQLiteDatabase db = null;
		try {
			db = super.getWritableDatabase();
			SQLiteStatement stmt = db.compileStatement(" delete from " + TABLE_NAME + " " +
					"where " + COLUMNS[COLUMN_PATH_INDEX] + " = ?");
			db.beginTransaction();
			for (String path : list) {
				stmt.bindString(1, path);
				stmt.execute();
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}
}
