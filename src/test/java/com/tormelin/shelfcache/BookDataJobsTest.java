/*
 * Tests the jobs that broadcasts start, and that stored book data outlasts a
 * BookDataManager.reset(). The tests run under Robolectric against files in
 * FileBrowser.READER_ROOT_PATH and the app's external files folder. Each test starts from a reset
 * manager with the job marker files and history.xml deleted, so any marker seen afterwards was
 * written by that test's job. A job signals its end by a marker file (query.s or query.f for the
 * history backup, addhistory.s or addhistory.f for the restore) or, for the chapter import, by the
 * book's state reaching 2. The tests poll for that signal before asserting.
 */
package com.tormelin.shelfcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.favorite.BookMarkDetailActivity;
import com.tormelin.favorite.FavoritesActivity;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.favorite.data.FavoriteItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;

/** The jobs outside apps start by broadcast, and the stores surviving a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookDataJobsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The shared context is set before reset() and before any store is reached through
		// BookDataManager.
		ApplicationInit.appContext = app;
		BookDataManager.reset();
		// The root folder must exist for the jobs' output, and the delete loop clears leftovers
		// from earlier tests so that the polls below cannot stop on an old marker.
		new File(FileBrowser.READER_ROOT_PATH).mkdirs();
		for (String name : new String[] { "query.s", "query.f", "addhistory.s", "addhistory.f", "history.xml", "query.p", "addhistory.p" }) {
			new File(FileBrowser.READER_ROOT_PATH + name).delete();
		}
	}

	@After
	public void tearDown() {
		// Resetting again after each test keeps store state from reaching the next test.
		BookDataManager.reset();
	}

	/** Sends the broadcast as an outside app would and waits (bounded) until the job is done. */
	private void broadcastAndWait(Intent intent, File doneMarker) throws Exception {
		app.sendBroadcast(intent);
		// Polls for up to 500 rounds of main-looper idle plus a 10 ms sleep, about five seconds in
		// all, and the sleep gives the job time off the test thread. A timeout does not fail here;
		// the assertions that follow do.
		for (int i = 0; i < 500 && !doneMarker.exists(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs anything the job posted to the main thread after writing its marker.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String read(File file) throws Exception {
		// The \A delimiter matches only at the start of input, so next() returns the whole file as
		// one token; an empty file has no token and gives "".
		Scanner s = new Scanner(file, "UTF-8").useDelimiter("\\A");
		try {
			return s.hasNext() ? s.next() : "";
		} finally {
			s.close();
		}
	}

	@Test
	public void historyBackupThenRestoreBringsTheRecordsBack() throws Exception {
		BookmarkRecord r = new BookmarkRecord();
		// The & in the path and the <> in the name check that the backup escapes XML characters
		// and that the restore reads them back unchanged.
		r.setPath("/books/a & b.txt");
		r.setBookName("A<B>");
		r.setLocation(1234L);
		r.setSectOffset(5);
		r.setTime(99L);
		r.setReadTimes(3);
		r.setPercent(40);
		r.setChapterName("Chapter 3");
		BookHistoryStore store = BookDataManager.getHistoryStore();
		assertTrue(store.saveHistory(r));

		// query.s appearing marks a successful backup.
		broadcastAndWait(new Intent("com.tormelin.backupHistory"), new File(FileBrowser.READER_ROOT_PATH + "query.s"));
		File xml = new File(FileBrowser.READER_ROOT_PATH + "history.xml");
		assertTrue(xml.exists());
		String text = read(xml);
		// The bookname element carries the record's path, not its name, with & written as &amp;.
		assertTrue(text, text.contains("<bookname>/books/a &amp; b.txt</bookname>"));
		assertTrue(text, text.contains("<chaptername>Chapter 3</chaptername>"));

		// Deleting the record first makes the restore below the only way it can come back.
		store.deleteHistory("/books/a & b.txt");
		assertFalse(store.contains("/books/a & b.txt"));

		broadcastAndWait(new Intent("com.tormelin.restoreHistory"), new File(FileBrowser.READER_ROOT_PATH + "addhistory.s"));
		// addhistory.s ended the wait, and the failure marker addhistory.f must not exist
		// alongside it.
		assertFalse(new File(FileBrowser.READER_ROOT_PATH + "addhistory.f").exists());
		Cursor c = BookDataManager.getHistoryStore().queryHistory("/books/a & b.txt");
		assertTrue(c.moveToFirst());
		// Columns read: 1 name, 2 location, 3 section offset, 5 time, 6 read count, 7 percent, 8
		// chapter name; each must equal what was saved before the backup.
		assertEquals("A<B>", c.getString(1));
		assertEquals(1234L, c.getLong(2));
		assertEquals(5, c.getInt(3));
		assertEquals(99L, c.getLong(5));
		assertEquals(3, c.getInt(6));
		assertEquals(40, c.getInt(7));
		assertEquals("Chapter 3", c.getString(8));
		c.close();
	}

	@Test
	public void backupOfAnEmptyHistoryFailsAndKeepsTheLastBackup() throws Exception {
		File xml = new File(FileBrowser.READER_ROOT_PATH + "history.xml");
		// This file stands for an earlier backup with content, and a backup of an empty history
		// must leave it byte for byte.
		FileOutputStream out = new FileOutputStream(xml);
		out.write("<data><item/></data>".getBytes("UTF-8"));
		out.close();

		// Waits on query.f, the failure marker, and then checks that the success marker was not
		// written as well.
		broadcastAndWait(new Intent("com.tormelin.backupHistory"), new File(FileBrowser.READER_ROOT_PATH + "query.f"));
		assertTrue(new File(FileBrowser.READER_ROOT_PATH + "query.f").exists());
		assertFalse(new File(FileBrowser.READER_ROOT_PATH + "query.s").exists());
		assertEquals("<data><item/></data>", read(xml));
	}

	@Test
	public void chapterInfoFileIsImportedByBroadcast() throws Exception {
		File dir = new File(app.getExternalFilesDir(null), "chap");
		dir.mkdirs();
		// The book is an empty file on disk, and the info file names it by absolute path.
		File book = new File(dir, "b.txt");
		new FileOutputStream(book).close();
		File info = new File(dir, "info.xml");
		FileOutputStream out = new FileOutputStream(info);
		// Two chapters are listed, with percent written as text such as 60%, which is read back
		// below as the integer 60.
		out.write(("<data><ebook path=\"" + book.getAbsolutePath() + "\">"
				+ "<chapInfo><chaptername>One</chaptername><offset>0</offset><percent>0%</percent></chapInfo>"
				+ "<chapInfo><chaptername>Two</chaptername><offset>250</offset><percent>60%</percent></chapInfo>"
				+ "</ebook></data>").getBytes("UTF-8"));
		out.close();

		Intent intent = new Intent("com.tormelin.addchapterInfo");
		intent.putExtra("filepath", info.getAbsolutePath());
		CategoryDao dao = BookDataManager.getCategoryDao();
		app.sendBroadcast(intent);
		// This job writes no marker file, so the poll waits until getState reports 2 for the book,
		// with the same bound of 500 rounds as broadcastAndWait.
		for (int i = 0; i < 500 && dao.getState(book.getAbsolutePath(), null) != 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		// Asserting state 2 again is what fails the test if the poll ran out.
		assertEquals(2, dao.getState(book.getAbsolutePath(), null));
		Cursor c = dao.queryChapter(book.getAbsolutePath(), null);
		assertEquals(2, c.getCount());
		assertTrue(c.moveToFirst());
		// Column 1 holds the chapter name, column 3 the offset and column 6 the percent.
		assertEquals("One", c.getString(1));
		assertTrue(c.moveToNext());
		assertEquals("Two", c.getString(1));
		assertEquals(250L, c.getLong(3));
		assertEquals(60, c.getInt(6));
		c.close();
	}

	@Test
	public void favoritesAndBookmarksAreReadBackAfterARestart() {
		FavoriteItem f = new FavoriteItem();
		f.setFilePath("/c.txt");
		f.setBookName("C");
		f.setChapterName("ch");
		assertTrue(BookDataManager.getFavoriteDao().addFavorite(f));
		FavoriteItem mark = new FavoriteItem();
		mark.setPath("/c.txt");
		mark.setExcerpt("text here");
		mark.setLocation(10L);
		mark.setChapterName("ch");
		assertTrue(BookDataManager.getCategoryDao().addBookmark(mark));

		// The screens below are built only after reset(), so they can show the favorite and the
		// bookmark only if those were kept in storage.
		BookDataManager.reset();

		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		// right_view shows the count of favorites as text.
		assertEquals("1", ((TextView) favorites.findViewById(R.id.right_view)).getText().toString());
		Intent intent = new Intent(app, BookMarkDetailActivity.class).putExtra("absolutePath", "/c.txt");
		BookMarkDetailActivity marks = Robolectric.buildActivity(BookMarkDetailActivity.class, intent).setup().get();
		// The bookmark list is the first child of the content view.
		ListView list = (ListView) ((android.view.ViewGroup) marks.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().contains("text here"));
	}
}
