package com.tormelin.webbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.standin.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The web-book page screen saves the book's chapter list from the web-book API; its chapter list
 * screen pages the chapters, and a chapter opens in the reader with its text scraped and saved; the
 * source dialog moves the page to another site carrying the chapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebBookScreensTest {

	private BookServer server;

	@Before
	public void setUp() throws Exception {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.call()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pageScreenSavesChaptersAndChapterOpensInReader() throws Exception {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewBookActivity.class);
		page.putExtra("url", server.getWebBookUrl() + "/site/1/5001/5001001.html");
		page.putExtra("siteId", "1");
		page.putExtra("bookId", "5001");
		page.putExtra("chapterId", 5001001L);
		page.putExtra("chapterIndex", 1);
		page.putExtra("mainchapterid", 5001001L);
		final WebViewBookActivity reader = Robolectric.buildActivity(WebViewBookActivity.class, page).setup().get();
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return BookDataManager.getInstance().countChapters("1", "5001") == 3;
			}
		});
		assertEquals(3, BookDataManager.getInstance().countChapters("1", "5001"));

		reader.findViewById(com.fenlevel.swreader.R.id.rl_toChapter).performClick();
		Intent list = shadowOf(reader).getNextStartedActivity();
		assertNotNull(list);
		assertEquals(WebBookChapterActivity.class.getName(), list.getComponent().getClassName());

		final WebBookChapterActivity chapters = Robolectric.buildActivity(WebBookChapterActivity.class, list).setup()
				.get();
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return chapters.listView.getAdapter() != null && chapters.listView.getAdapter().getCount() == 3;
			}
		});
		ListView listView = chapters.listView;
		assertEquals(3, listView.getAdapter().getCount());
		listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return chapters.isFinishing();
			}
		});
		Intent text = shadowOf(chapters).getNextStartedActivity();
		assertNotNull(text);
		assertEquals(TextViewerActivity.class.getName(), text.getComponent().getClassName());
		assertEquals("第二章 来客", text.getStringExtra("chapterName"));
		assertTrue(new File(text.getStringExtra("absolutePath")).isFile());
	}

	@Test
	public void changeSourceLoadsTheChapterFromTheOtherSite() throws Exception {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewBookActivity.class);
		page.putExtra("url", server.getWebBookUrl() + "/site/1/5002/5002002.html");
		page.putExtra("siteId", "1");
		page.putExtra("bookId", "5002");
		page.putExtra("chapterId", 5002002L);
		page.putExtra("chapterIndex", 2);
		page.putExtra("mainchapterid", 5002002L);
		final WebViewBookActivity reader = Robolectric.buildActivity(WebViewBookActivity.class, page).setup().get();
		reader.findViewById(com.fenlevel.swreader.R.id.rl_change_from).performClick();
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog
						&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals("墨香居", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return BookDataManager.getInstance().countChapters("2", "5002") == 2;
			}
		});
		assertEquals("2", reader.siteId);
		assertEquals(5002102L, reader.chapterId);
		assertEquals(server.getWebBookUrl() + "/site/2/5002/5002102.html", shadowOf(reader.webView).getLastLoadedUrl());
		assertEquals(2, BookDataManager.getInstance().countChapters("2", "5002"));
	}
}
