/*
 * Saves records through each store reached via BookDataManager and reads them back, mostly through
 * cursors at fixed column positions, so a change in a store's column order shows up here. Covers
 * reading history, web chapter lists, chapter info with bookmarks and sync tags, book records,
 * favorites, downloads with chapter splits, moving books to a new folder, and online bookmarks.
 * Every test starts and ends with BookDataManager.reset(), so no test sees another's rows.
 */
package com.tormelin.shelfcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.parser.ndb.layer.BookRecord;
import com.tormelin.download.DownloadData;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.favorite.data.FavoriteItem;
import com.tormelin.webbook.pojo.DbWebChapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What each store saves is found again, at the cursor positions its callers read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookDataStoresTest {

	@Before
	public void setUp() {
		// The context is set before reset() and before any store is reached.
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		BookDataManager.reset();
	}

	@After
	public void tearDown() {
		BookDataManager.reset();
	}

	@Test
	public void historyCursorKeepsTheColumnPositionsCallersRead() {
		BookmarkRecord r = new BookmarkRecord();
		r.setPath("/books/a.txt");
		r.setBookName("A");
		r.setLocation(1234L);
		r.setSectOffset(5);
		r.setTime(99L);
		r.setPercent(40);
		r.setChapterName("Chapter 3");
		r.setChapterIndex(3);
		r.setSiteId("s1");
		r.setBookId("b1");
		r.setSiteFlag(1);
		r.setActualOffset(77);
		BookHistoryStore store = BookDataManager.getHistoryStore();
		assertTrue(store.saveHistory(r));

		Cursor c = store.queryHistory("/books/a.txt");
		assertTrue(c.moveToFirst());
		// History cursor positions as callers read them: 0 path, 1 name, 2 location, 3 section
		// offset, 5 time, 7 percent, 8 chapter name, 9 chapter index, 10 site id, 11 book id, 12
		// site flag, 15 actual offset.
		assertEquals("/books/a.txt", c.getString(0));
		assertEquals("A", c.getString(1));
		assertEquals(1234L, c.getLong(2));
		assertEquals(5, c.getInt(3));
		assertEquals(99L, c.getLong(5));
		assertEquals(40, c.getInt(7));
		assertEquals("Chapter 3", c.getString(8));
		assertEquals(3, c.getInt(9));
		assertEquals("s1", c.getString(10));
		assertEquals("b1", c.getString(11));
		assertEquals(1, c.getInt(12));
		assertEquals(77, c.getInt(15));
		c.close();

		// Here findBookmark finds the record by its book id, while the folder-move test below
		// finds one by path.
		assertEquals("Chapter 3", store.findBookmark("b1").getChapterName());
		// With one saved record, queryRecent(5) returns one entry.
		assertEquals(1, store.queryRecent(5).size());
		store.deleteHistory("/books/a.txt");
		assertFalse(store.contains("/books/a.txt"));
	}

	@Test
	public void webChaptersAreSavedAndFoundByNumberAndFile() {
		BookHistoryStore store = BookDataManager.getHistoryStore();
		List<StringBuffer> records = new ArrayList<StringBuffer>();
		// Chapter ids 11 and 12 carry chapter numbers 1 and 2, both for site s and book b.
		records.add(store.buildChapterRecord("s", "b", 11L, "m", 1, "One", "", "http://x/1", "src"));
		records.add(store.buildChapterRecord("s", "b", 12L, "m", 2, "Two", "", "http://x/2", "src"));
		store.saveChapters(records, false);
		// Links chapter 12 to a downloaded file, which the lookup by path below relies on.
		store.updateChapterFile("s", "b", 12L, "/dl/12.txt");

		assertEquals(2, store.countChapters("s", "b"));
		// getWebChapter takes the book before the site, the reverse of countChapters. Chapter
		// number 2 returns the chapter saved with id 12, with its id given back as the string
		// "12".
		DbWebChapter two = store.getWebChapter("b", "s", 2);
		assertEquals("Two", two.getChapterName());
		assertEquals("12", two.getChapterId());
		assertEquals("Two", store.getWebChapter("/dl/12.txt").webChp.getName());
	}

	@Test
	public void chapterInfoAndBookmarksAreFoundAgain() {
		CategoryDao dao = BookDataManager.getCategoryDao();
		dao.beginChapterInfo("/b.txt");
		// The rows are added with the larger offset first.
		dao.addChapterInfo("/b.txt", "second", 200L, 0, null, 50);
		dao.addChapterInfo("/b.txt", "first", 0L, 0, null, 0);
		dao.endChapterInfo("/b.txt");
		dao.updateBookInfo("/b.txt", null, 2);

		Cursor c = dao.queryChapter("/b.txt", null);
		// Rows come back in offset order, first before second, and column 4 reads 0 then 1 even
		// though both calls passed 0 as their fourth argument.
		assertTrue(c.moveToFirst());
		assertEquals("first", c.getString(1));
		assertEquals(0, c.getInt(4));
		assertTrue(c.moveToNext());
		assertEquals("second", c.getString(1));
		assertEquals(1, c.getInt(4));
		c.close();
		// The last argument of updateBookInfo is the state that getState returns.
		assertEquals(2, dao.getState("/b.txt", null));

		FavoriteItem mark = new FavoriteItem();
		mark.setPath("/b.txt");
		mark.setExcerpt("text here");
		mark.setLocation(10L);
		mark.setChapterName("first");
		assertTrue(dao.addBookmark(mark));
		// existsBookmark finds the bookmark from the same path, excerpt, chapter name and location
		// 10.
		assertTrue(dao.existsBookmark("/b.txt", "text here", "first", 0, 10L, 0, 0));
		c = dao.queryBookmarks("/b.txt");
		assertTrue(c.moveToFirst());
		// Bookmark cursor: 1 excerpt, 2 location.
		assertEquals("text here", c.getString(1));
		assertEquals(10L, c.getLong(2));
		c.close();

		// -1 means no sync tag is stored for that url and book; after the insert, the stored value
		// 1 comes back.
		assertEquals(-1, dao.getSyncTag("url", "b1"));
		dao.insertSyncTag("url", "b1", 1);
		assertEquals(1, dao.getSyncTag("url", "b1"));
	}

	@Test
	public void bookRecordsAreFoundByIdAndPath() {
		BookDao dao = BookDataManager.getBookStore();
		BookRecord r = new BookRecord();
		r.setName("Mag");
		r.setPath("ndb:201:7");
		r.setType(2);
		// insert returns the new record's id as a string, which the lookups below use.
		String id = dao.insert(r);
		dao.updateReadPosition(id, "``:12/3");

		assertEquals("Mag", dao.findById(id).getName());
		assertEquals(id, dao.findByPath("ndb:201:7").getBookId());
		// The read location comes back exactly as it was written.
		assertEquals("``:12/3", dao.findById(id).getReadLocation());
	}

	@Test
	public void favoritesAreFoundAtTheirCursorPositions() {
		FavoriteDao dao = BookDataManager.getFavoriteDao();
		FavoriteItem f = new FavoriteItem();
		f.setFilePath("/c.txt");
		f.setBookName("C");
		f.setOffset(300L);
		f.setPageIndex(4);
		f.setPercent(30);
		f.setChapterName("ch");
		assertTrue(dao.addFavorite(f));
		// hasFavorite matches the path together with page index 4.
		assertTrue(dao.hasFavorite("/c.txt", 4));
		// The update for page 4 sets the offset to 400 and column 13 to 9, and leaves the percent
		// at 30, as read below.
		assertTrue(dao.updateFavorite("/c.txt", "C", -1, "", 400L, 4, 9));

		Cursor c = dao.queryFavorites("C");
		assertTrue(c.moveToFirst());
		// Favorite cursor: 0 path, 2 offset, 6 percent, 10 chapter name, 13 the value from the
		// update's last argument.
		assertEquals("/c.txt", c.getString(0));
		assertEquals(400L, c.getLong(2));
		assertEquals(30, c.getInt(6));
		assertEquals("ch", c.getString(10));
		assertEquals(9, c.getInt(13));
		c.close();
	}

	@Test
	public void historyDaoReadsTheListenLayout() {
		BookmarkRecord r = new BookmarkRecord();
		r.setPath("/d.txt");
		r.setBookId("b9");
		r.setSiteId("s9");
		r.setChapterIndex(6);
		r.setPercent(20);
		BookDataManager.getHistoryStore().saveHistory(r);

		// The history DAO finds the same saved record by book id but reads it in another layout: 4
		// percent, 8 site id, 9 chapter index.
		Cursor c = BookDataManager.getHistoryDao().query("b9", null, 0);
		assertTrue(c.moveToFirst());
		assertEquals(20, c.getInt(4));
		assertEquals("s9", c.getString(8));
		assertEquals(6, c.getInt(9));
		c.close();
	}

	@Test
	public void downloadsAndChapterSplitsAreFoundAgain() {
		DownloadDao dao = BookDataManager.getDownloadDao();
		DownloadData d = new DownloadData();
		d.setId(5);
		d.setType(2);
		d.setName("N");
		d.setFilePath("/dl/n.txt");
		d.setState(0);
		// No row exists for id 5 yet, and update() still stores one, as hasDownloading and
		// getDownloads show.
		dao.update(d);
		// State 0 counts as downloading; state 1 does not.
		assertTrue(dao.hasDownloading());
		d.setState(1);
		dao.update(d);
		assertFalse(dao.hasDownloading());
		assertEquals("/dl/n.txt", dao.getDownloads().get(0).getFilePath());

		// queryChapter with the same eleven values finds exactly the one saved row.
		assertTrue(dao.saveChapter("/e.txt", "b", "u", 1, "c", 0L, 0, 100L, 2, 480, 800));
		Cursor c = dao.queryChapter("/e.txt", "b", "u", 1, "c", 0L, 0, 100L, 2, 480, 800);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void shelfMoveRewritesPathsBelowAFolder() {
		BookDataManager.getHistoryStore().saveHistory("/old/dir/x.txt");
		// With true, paths under /old/dir are rewritten, so /old/dir/x.txt becomes /new/dir/x.txt.
		BookDataManager.getHistoryStore().updateHistoryPath("/old/dir", "/new/dir", true);
		assertTrue(BookDataManager.getHistoryStore().contains("/new/dir/x.txt"));
		assertNotNull(BookDataManager.getHistoryStore().findBookmark("/new/dir/x.txt"));
		// No imported paths are listed after the move.
		assertEquals(Collections.emptyList(), BookDataManager.getHistoryStore().getImportedPaths());
	}

	@Test
	public void onlineBookmarksLeaveLocalFileBookmarksOut() {
		// One bookmark has only a local path and the other only a book id.
		com.tormelin.favorite.data.BookmarkItem local = new com.tormelin.favorite.data.BookmarkItem();
		local.setAbsolutePath("/local.txt");
		com.tormelin.favorite.data.BookmarkItem online = new com.tormelin.favorite.data.BookmarkItem();
		online.setBookId("b1");
		BookHistoryStore store = BookDataManager.getHistoryStore();
		assertTrue(store.addBookmark(local));
		assertTrue(store.addBookmark(online));
		// Querying by book id b1 returns only the online bookmark, not the local one.
		Cursor c = store.queryBookmarks(null, "b1", null);
		assertEquals(1, c.getCount());
		c.close();
	}
}
