package com.tormelin.shelfcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.favorite.data.FavoriteItem;

/**
 * Favourites (books and pages kept by the user, and the browser's favourite links). Cursors of
 * queryFavorites: 0 path, 1 book_name, 2 location, 3 sect_offset, 4 time, 6 percent, 7 summary,
 * 8 chapter_index, 10 chapter_name, 11 site_name, 12 extra, 13 text_length. It is a DownloadDao
 * so that a shelf move (ShelfMoveTask) also moves favourite paths.
 */
public class FavoriteDao extends DownloadDao {
	private static final String TABLE = BookDataHelper.TABLE_FAVORITE;

	FavoriteDao(BookDataHelper helper) {
		super(helper);
	}

	/** Favourites of a book, by path, name or online id. */
	public Cursor queryFavorites(String key) {
		return db().query(TABLE, BookDataHelper.FAVORITE_COLUMNS, "path=? or book_name=? or book_id=?",
				new String[] { text(key), text(key), text(key) }, null, null, "time desc");
	}

	/** All favourites, latest first. */
	public Cursor queryAll() {
		return db().query(TABLE, BookDataHelper.FAVORITE_COLUMNS, null, null, null, null, "time desc");
	}

	public boolean addFavorite(BookmarkRecord item) {
		if (item == null) {
			return false;
		}
		ContentValues v = new ContentValues();
		v.put("path", text(item.getAbsolutePath()));
		v.put("book_name", text(item.getBookName()));
		v.put("location", item.getLocation());
		v.put("sect_offset", item.getSectOffset());
		v.put("time", item.getTime() > 0 ? item.getTime() : System.currentTimeMillis());
		v.put("mark_type", item.getMarkType());
		v.put("percent", item.getPercent());
		v.put("summary", text(item.getExcerpt()));
		v.put("chapter_index", item.getChapterIndex());
		v.put("book_id", text(item.getBookId()));
		v.put("chapter_name", text(item.getChapterName()));
		v.put("site_name", text(item.getSiteName()));
		v.put("extra", text(item.getExtra()));
		v.put("text_length", item.getTextLength());
		v.put("site_id", text(item.getSiteId()));
		v.put("site_flag", item.getSiteFlag());
		v.put("primeval_url", text(item.getPrimevalUrl()));
		v.put("type", item.getType());
		v.put("source", item.getSource());
		v.put("file_name", text(item.getFileName()));
		if (item instanceof FavoriteItem) {
			v.put("title", text(((FavoriteItem) item).getTitle()));
			v.put("url", text(((FavoriteItem) item).getUrl()));
		}
		return db().insert(TABLE, null, v) != -1;
	}

	/** A browser favourite: a titled link. */
	public boolean addItem(String title, String url) {
		FavoriteItem item = new FavoriteItem();
		item.setTitle(title);
		item.setUrl(url);
		item.setPath(url);
		item.setBookName(title);
		return addFavorite(item);
	}

	public boolean hasFavorite(String path, int sectOffset) {
		Cursor c = null;
		try {
			c = db().query(TABLE, new String[] { "_id" }, "path=? and sect_offset=?",
					new String[] { text(path), String.valueOf(sectOffset) }, null, null, null, "1");
			return c.getCount() > 0;
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * Updates the favourites of a path; a chapter index below 0 or an empty chapter name leaves
	 * the chapter as it is. True when a favourite was changed.
	 */
	public boolean updateFavorite(String path, String bookName, int chapterIndex, String chapterName, long location,
			int sectOffset, int textLength) {
		ContentValues v = new ContentValues();
		v.put("book_name", text(bookName));
		v.put("location", location);
		v.put("sect_offset", sectOffset);
		v.put("text_length", textLength);
		if (chapterIndex >= 0) {
			v.put("chapter_index", chapterIndex);
		}
		if (chapterName != null && chapterName.length() > 0) {
			v.put("chapter_name", chapterName);
		}
		return db().update(TABLE, v, "path=?", new String[] { text(path) }) > 0;
	}

	public boolean deleteFavorite(String path, String bookName, int chapterIndex, String chapterName, long location,
			int sectOffset, int textLength) {
		return db().delete(TABLE, "path=? and book_name=? and chapter_index=? and chapter_name=? and location=?"
				+ " and sect_offset=? and text_length=?", new String[] { text(path), text(bookName),
				String.valueOf(chapterIndex), text(chapterName), String.valueOf(location), String.valueOf(sectOffset),
				String.valueOf(textLength) }) > 0;
	}

	/** Deletes the favourites of a book, chosen as queryFavorites(key) chooses them. */
	public int deleteFavorites(String key) {
		return db().delete(TABLE, "path=? or book_name=? or book_id=?", new String[] { text(key), text(key), text(key) });
	}

	@Override
	public int deleteByPath(String path) {
		return db().delete(TABLE, "path=?", new String[] { text(path) });
	}

	@Override
	public void updateDownloadPath(String oldPath, String newPath, boolean isDir) {
		SQLiteDatabase db = db();
		BookHistoryStore.renamePaths(db, TABLE, "path", oldPath, newPath, isDir);
	}
}
