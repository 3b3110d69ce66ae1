/*
 * Defines the schema of the local book database and gives the process one shared open helper for
 * it. getInstance builds the helper lazily on the application context under the class lock, and
 * reset closes it and clears the field so the next getInstance opens the file again. The table
 * names and column arrays are shared with the stores in this package, which pass the arrays as
 * projections and then read cursors by index, so each array's order is what those readers depend
 * on. onCreate creates all fifteen tables with "if not exists", and onUpgrade simply runs it
 * again.
 */
package com.tormelin.shelfcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local book database (book_data.db) behind the stores that BookDataManager hands out.
 * Callers read several cursors by column position, so the column order of each table is part of
 * its contract: keep new columns at the end.
 */
public class BookDataHelper extends SQLiteOpenHelper {
	/**
	 * File name handed to SQLiteOpenHelper; package-visible so code in this package can refer to
	 * the same file.
	 */
	static final String DB_NAME = "book_data.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which only reruns the create statements:
	 * "if not exists" skips every table already present, so only wholly new tables would appear.
	 */
	private static final int DB_VERSION = 1;

	/** Reading history. 0 path, 1 name, 2 location, 3 sect_offset, 5 time, 7 percent, 8 chapter_name, 9 chapter_index, 10 site_id, 11 book_id, 12 site_flag, 14 primeval_url, 15 actual_offset. */
	static final String TABLE_HISTORY = "history";
	/**
	 * Projection order, not table order, fixes the cursor indices BookHistoryStore.toRecord reads;
	 * _id sits last at 27, so inserting a name anywhere before it shifts _id and every later
	 * index.
	 */
	static final String[] HISTORY_COLUMNS = { "path", "name", "location", "sect_offset",
			"mark_type", "time", "read_times", "percent", "chapter_name", "chapter_index",
			"site_id", "book_id", "site_flag", "site_name", "primeval_url", "actual_offset",
			"type", "read_type", "excerpt", "file_name", "status", "source", "sync_flag",
			"chapter_url", "extra", "line_index", "page_number", "_id" };

	/** Bookmarks. 0 _id, 1 path, 2 book_name, 3 location, 4 sect_offset, 6 time, 8 percent, 9 summary, 10 chapter_index, 12 chapter_name, 14 extra, 15 site_name, 17 start_offset, 18 end_offset, 19 chapter_size, 20 note. */
	static final String TABLE_BOOKMARK = "bookmark";
	/**
	 * Unlike history, _id is first here (index 0), so positions in this array are one higher than
	 * the same column would have in a layout without it.
	 */
	static final String[] BOOKMARK_COLUMNS = { "_id", "path", "book_name", "location",
			"sect_offset", "mark_type", "time", "read_type", "percent", "summary",
			"chapter_index", "book_id", "chapter_name", "site_id", "extra", "site_name",
			"actual_offset", "start_offset", "end_offset", "chapter_size", "note", "book_type",
			"sync_flag", "primeval_url" };

	/** Favourites. 0 path, 1 book_name, 2 location, 3 sect_offset, 4 time, 6 percent, 7 summary, 8 chapter_index, 10 chapter_name, 11 site_name, 12 extra, 13 text_length. */
	static final String TABLE_FAVORITE = "favorite";
	/**
	 * _id is last at index 22; the listed positions 0 to 13 stay valid only while new names go
	 * after them.
	 */
	static final String[] FAVORITE_COLUMNS = { "path", "book_name", "location", "sect_offset",
			"time", "mark_type", "percent", "summary", "chapter_index", "book_id",
			"chapter_name", "site_name", "extra", "text_length", "site_id", "site_flag",
			"primeval_url", "type", "source", "file_name", "title", "url", "_id" };

	/** Chapter info of local books (CategoryDao). 0 _id, 1 chapter_name, 2 path, 3 offset, 4 chapter_index, 5 extra, 6 percent, 7 type. */
	static final String TABLE_CHAPTER = "chapter_info";
	/**
	 * Same order as the chapter_info create statement, with _id at 0.
	 */
	static final String[] CHAPTER_COLUMNS = { "_id", "chapter_name", "path", "offset",
			"chapter_index", "extra", "percent", "type" };

	/** Per-book state of the chapter lists: 2 = chapter info complete. */
	static final String TABLE_BOOK_INFO = "book_info";
	/** Sync tags of online notifications. */
	static final String TABLE_SYNC_TAG = "sync_tag";
	/** Page-split cache of chapters (DownloadDao.queryChapter/saveChapter). */
	static final String TABLE_SPLIT = "chapter_split";
	/** Download records. */
	static final String TABLE_DOWNLOAD = "download";
	/** Shelf books (BookDao). */
	static final String TABLE_BOOK = "book";
	/** Online book records with update counts (BookRecordDao). 1 key, 5 update_count, 8 read_count. */
	static final String TABLE_BOOK_RECORD = "book_record";
	/**
	 * Positions noted above are key at 1, update_count at 5 and read_count at 8; _id is at 0.
	 */
	static final String[] BOOK_RECORD_COLUMNS = { "_id", "key", "book_id", "name", "url",
			"update_count", "time", "state", "read_count" };
	/** Chapters of web books. */
	static final String TABLE_WEB_CHAPTER = "web_chapter";
	/** Web books: chapter count and read state. */
	static final String TABLE_WEB_BOOK = "web_book";
	/** Paths imported to the shelf. */
	static final String TABLE_IMPORT = "import_path";
	/** Online books followed for new chapters (PushChapterStore). */
	public static final String TABLE_PUSH = "push_chapter";
	/** Links (url, title) kept per online book. */
	static final String TABLE_LINK = "book_link";

	/**
	 * Read and written only inside the two synchronized static methods, so the class lock guards
	 * it.
	 */
	private static BookDataHelper instance;

	/**
	 * Only the first caller's context is used; every later call returns the same helper whatever
	 * context it passes.
	 */
	public static synchronized BookDataHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's, so the helper does not hold
			// on to an Activity.
			instance = new BookDataHelper(context.getApplicationContext());
		}
		return instance;
	}

	/** Drops the shared helper, so that the next getInstance opens the database again (tests). */
	public static synchronized void reset() {
		// Nothing to do when no helper was made yet.
		if (instance != null) {
			// Closing before dropping the reference releases the open database rather than leaving
			// it to a helper no longer reachable through getInstance.
			instance.close();
			instance = null;
		}
	}

	/**
	 * Private, so getInstance is the only way to get a helper.
	 */
	private BookDataHelper(Context context) {
		// A null cursor factory makes SQLite use its default cursor.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns are declared in the same order as HISTORY_COLUMNS, with _id last as the
		// autoincrement key; text columns default to '' so readers get empty strings rather than
		// nulls for fields an insert leaves out.
		db.execSQL("create table if not exists " + TABLE_HISTORY + " (path text not null default '', name text not null default '', location integer default 0, sect_offset integer default 0, mark_type integer default 0, time integer default 0, read_times integer default 0, percent integer default 0, chapter_name text not null default '', chapter_index integer default 0, site_id text not null default '', book_id text not null default '', site_flag integer default 0, site_name text not null default '', primeval_url text not null default '', actual_offset integer default 0, type integer default 0, read_type integer default 0, excerpt text not null default '', file_name text not null default '', status integer default 0, source integer default 0, sync_flag integer default 0, chapter_url text not null default '', extra text not null default '', line_index integer default 0, page_number integer default 0, _id integer primary key autoincrement)");
		db.execSQL("create table if not exists " + TABLE_BOOKMARK + " (_id integer primary key autoincrement, path text not null default '', book_name text not null default '', location integer default 0, sect_offset integer default 0, mark_type integer default 0, time integer default 0, read_type integer default 0, percent integer default 0, summary text not null default '', chapter_index integer default 0, book_id text not null default '', chapter_name text not null default '', site_id text not null default '', extra text not null default '', site_name text not null default '', actual_offset integer default 0, start_offset integer default 0, end_offset integer default 0, chapter_size integer default 0, note text not null default '', book_type integer default 0, sync_flag integer default 0, primeval_url text not null default '')");
		db.execSQL("create table if not exists " + TABLE_FAVORITE + " (path text not null default '', book_name text not null default '', location integer default 0, sect_offset integer default 0, time integer default 0, mark_type integer default 0, percent integer default 0, summary text not null default '', chapter_index integer default 0, book_id text not null default '', chapter_name text not null default '', site_name text not null default '', extra text not null default '', text_length integer default 0, site_id text not null default '', site_flag integer default 0, primeval_url text not null default '', type integer default 0, source integer default 0, file_name text not null default '', title text not null default '', url text not null default '', _id integer primary key autoincrement)");
		// extra here has no default and may be null, unlike the text columns of the other tables.
		db.execSQL("create table if not exists " + TABLE_CHAPTER + " (_id integer primary key autoincrement, chapter_name text not null default '', path text not null default '', offset integer default 0, chapter_index integer default 0, extra text, percent integer default 0, type integer default 0)");
		// Keyed by path, so each path has at most one chapter-list state row.
		db.execSQL("create table if not exists " + TABLE_BOOK_INFO + " (path text primary key, book_id text, state integer default 0, split_state integer default 0)");
		// The composite key (name, book_id) allows one tag per name and book.
		db.execSQL("create table if not exists " + TABLE_SYNC_TAG + " (name text not null, book_id text not null, tag integer default 0, primary key (name, book_id))");
		db.execSQL("create table if not exists " + TABLE_SPLIT + " (_id integer primary key autoincrement, path text not null default '', book_id text not null default '', url text not null default '', chapter_index integer default 0, chapter_name text not null default '', start_location integer default 0, start_index integer default 0, end_location integer default 0, end_index integer default 0, page_width integer default 0, page_height integer default 0)");
		db.execSQL("create table if not exists " + TABLE_DOWNLOAD + " (_id integer primary key autoincrement, id text not null default '', type integer default 0, name text not null default '', title text not null default '', url text not null default '', path text not null default '', key text not null default '', state integer default 0, progress integer default 0)");
		// book_id and synced come after read_location, so BookDao's ten-column projection still
		// finds its fields at positions 0 to 9; synced is only written, by BookDao.onItemChanged.
		db.execSQL("create table if not exists " + TABLE_BOOK + " (_id integer primary key autoincrement, path text not null default '', name text not null default '', type integer default 0, state integer default 0, chapter_index integer default 0, chapter_name text not null default '', progress integer default 0, time text not null default '', read_location text not null default '', book_id text not null default '', synced integer default 0)");
		db.execSQL("create table if not exists " + TABLE_BOOK_RECORD + " (_id integer primary key autoincrement, key text not null default '', book_id text not null default '', name text not null default '', url text not null default '', update_count integer default 0, time integer default 0, state integer default 0, read_count integer default 0)");
		db.execSQL("create table if not exists " + TABLE_WEB_CHAPTER + " (_id integer primary key autoincrement, site_id text not null default '', book_id text not null default '', chapter_id text not null default '', main_chapter_id text not null default '', seri_number integer default 0, name text not null default '', file_path text not null default '', url text not null default '', source text not null default '')");
		// The composite key (site_id, book_id) keeps one row per web book, which
		// BookHistoryStore.touchWebBook's update-then-insert relies on.
		db.execSQL("create table if not exists " + TABLE_WEB_BOOK + " (site_id text not null, book_id text not null, chapter_count integer default 0, read_state integer default 0, update_count integer default 0, time integer default 0, primary key (site_id, book_id))");
		// path is the primary key, so BookHistoryStore.addPath's CONFLICT_IGNORE turns a repeated
		// path into a no-op.
		db.execSQL("create table if not exists " + TABLE_IMPORT + " (path text primary key)");
		// A new row starts with last_chapter -1 and shelf_push 1; the other counters start at 0.
		db.execSQL("create table if not exists " + TABLE_PUSH + " (book_id text primary key, book_name text not null default '', type integer default 0, url text not null default '', chapter_count integer default 0, last_chapter integer default -1, shelf_push integer default 1, chapter_push integer default 0, push_set integer default 0, pending integer default 0)");
		// book_id is the primary key, so BookHistoryStore.saveLink's CONFLICT_REPLACE keeps one
		// link per book, the latest saved.
		db.execSQL("create table if not exists " + TABLE_LINK + " (book_id text primary key, url text, title text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns the create statements; existing rows are not touched.
		onCreate(db);
	}
}
