package com.tormelin.shelfcache;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.usergrade.SmsDetailActivity;
import com.tormelin.zone.personal.MessageMetaDBHelper;

/**
 * The hub of the local book data: hands out the stores of book_data.db (BookDataHelper), the
 * shelf item cache (BookShelfDbHelper) and the main message store. The stores are made on first
 * use with ApplicationInit.appContext.
 */
public final class BookDataManager {
	private static BookHistoryStore historyStore;
	private static BookDao bookDao;
	private static BookRecordDao bookRecordDao;
	private static CategoryDao categoryDao;
	private static HistoryDao historyDao;
	private static DownloadDao downloadDao;
	private static FavoriteDao favoriteDao;
	private static WebBookDao webBookDao;
	private static BookShelfDbHelper shelfDbHelper;
	private static MessageMetaDBHelper messageDb;

	private BookDataManager() {
	}

	private static BookDataHelper helper() {
		return BookDataHelper.getInstance(ApplicationInit.appContext);
	}

	/** The reading history store (the store most callers want). */
	public static BookHistoryStore getInstance() {
		return getHistoryStore();
	}

	public static synchronized BookHistoryStore getHistoryStore() {
		if (historyStore == null) {
			historyStore = new BookHistoryStore(helper());
		}
		return historyStore;
	}

	/** Books on the shelf (BookRecord rows). */
	public static BookDao getBookStore() {
		return getBookDao();
	}

	public static synchronized BookDao getBookDao() {
		if (bookDao == null) {
			bookDao = new BookDao(helper());
		}
		return bookDao;
	}

	public static synchronized BookRecordDao getBookRecordDao() {
		if (bookRecordDao == null) {
			bookRecordDao = new BookRecordDao(helper());
		}
		return bookRecordDao;
	}

	/** Chapter info, bookmarks and sync tags. */
	public static synchronized CategoryDao getCategoryDao() {
		if (categoryDao == null) {
			categoryDao = new CategoryDao(helper());
		}
		return categoryDao;
	}

	/** Bookmarks live in the category store. */
	public static CategoryDao getBookmarkDb() {
		return getCategoryDao();
	}

	/** Notes are bookmarks with a note, in the category store. */
	public static CategoryDao getNoteDb() {
		return getCategoryDao();
	}

	/** The chapter info of books, in the category store. */
	public static CategoryDao getChapterDb() {
		return getCategoryDao();
	}

	public static synchronized HistoryDao getHistoryDao() {
		if (historyDao == null) {
			historyDao = new HistoryDao(helper());
		}
		return historyDao;
	}

	public static HistoryDao getHistoryDb() {
		return getHistoryDao();
	}

	public static synchronized DownloadDao getDownloadDao() {
		if (downloadDao == null) {
			downloadDao = new DownloadDao(helper());
		}
		return downloadDao;
	}

	public static synchronized FavoriteDao getFavoriteDao() {
		if (favoriteDao == null) {
			favoriteDao = new FavoriteDao(helper());
		}
		return favoriteDao;
	}

	public static synchronized WebBookDao getWebBookDao() {
		if (webBookDao == null) {
			webBookDao = new WebBookDao(helper());
		}
		return webBookDao;
	}

	/** The shelf item cache (book_shelf_item.db). */
	public static synchronized BookShelfDbHelper getHelper() {
		if (shelfDbHelper == null) {
			shelfDbHelper = new BookShelfDbHelper();
		}
		return shelfDbHelper;
	}

	/** The main message store (messages to the current user). */
	public static synchronized MessageMetaDBHelper getMessageDb() {
		// the signed-in user's store (message_meta_<uid>.db), the one the chat screens read
		String uid = String.valueOf(SmsDetailActivity.getUid());
		if (messageDb == null || !messageDb.getDatabaseName().equals("message_meta_" + uid + ".db")) {
			if (messageDb != null) {
				messageDb.close();
			}
			messageDb = new MessageMetaDBHelper(uid);
		}
		return messageDb;
	}

	/** Reloads the shelf items from the shelf cache (after the sign-in sync changed the data). */
	public static void refresh() {
		BookshelfManager.loadAll();
	}

	/** Forgets the open stores and closes book_data.db (a new application context follows: tests). */
	static synchronized void reset() {
		historyStore = null;
		bookDao = null;
		bookRecordDao = null;
		categoryDao = null;
		historyDao = null;
		downloadDao = null;
		favoriteDao = null;
		webBookDao = null;
		BookDataHelper.reset();
	}
}
