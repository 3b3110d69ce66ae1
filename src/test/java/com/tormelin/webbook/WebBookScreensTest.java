/*
 * Drives the web-book screens under Robolectric against a local book server that is started before
 * and stopped after each test. The store browser's WebViewClient is handed the store page's links
 * by hand; each activity those links start is taken from its shadow and built in turn, from the
 * page screen to the chapter list and then the text reader. Downloads and API calls finish off the
 * main thread, so waitUntil polls a condition while idling the main looper. Saved chapter files,
 * the chapter store and the launcher's shelf are checked along the way, and the last test fills
 * the chapter store directly without the server.
 */
package com.tormelin.webbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.view.WebGroup;
import com.tormelin.home.Changdu;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.standin.BookServer;
import com.tormelin.standin.BookServerData;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;
import com.tormelin.zone.ShowInfoBrowserActivity;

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
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A web book from the store: its web-read link opens the web-book page screen, which saves the
 * book's chapter list from the web-book API and saves all chapters; its chapter list screen pages
 * the chapters, and a chapter opens in the reader with its text scraped and saved. The source link
 * opens the chapter's page in the browser; the source dialog moves the page to another site
 * carrying the chapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class WebBookScreensTest {

	// Local server for the store page, the web-book API and the site pages; setUp starts a new one
	// for each test and its base URL comes from getWebBookUrl.
	private BookServer server;

	@Before
	public void setUp() throws Exception {
		// Points the app's static context at this test's application, which Robolectric creates
		// anew for each test, so it has to be set again every time.
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
	}

	@After
	public void tearDown() {
		// Runs even when the test fails, so the server started in setUp is always stopped.
		server.stop();
	}

	// Calls done every 50 ms for up to 15 seconds and idles the main looper each round, so
	// callbacks posted by background work can run. It never fails on timeout, which leaves the
	// assertion after each call to report a condition that never came true. The final idle runs
	// whatever the last round posted, even when done was already true on the first call.
	private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.call()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The web-book page screen of a chapter on site 1, as the store's web-read link opens it */
	private WebViewBookActivity openPage(String bookId, long chapterId, int chapterIndex) {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewBookActivity.class);
		page.putExtra("url", server.getWebBookUrl() + "/site/1/" + bookId + "/" + chapterId + ".html");
		page.putExtra("siteId", "1");
		page.putExtra("bookId", bookId);
		page.putExtra("chapterId", chapterId);
		page.putExtra("chapterIndex", chapterIndex);
		// On site 1 the chapter id also serves as the main chapter id, the key that other sites'
		// copies of a chapter share.
		page.putExtra("mainchapterid", chapterId);
		return Robolectric.buildActivity(WebViewBookActivity.class, page).setup().get();
	}

	@Test
	public void storeWebReadListsReadsAndSavesTheBook() throws Exception {
		// the launcher, left at its store tab
		org.robolectric.android.controller.ActivityController<Changdu> main = Robolectric.buildActivity(Changdu.class).setup();
		ViewGroup tabs = (ViewGroup) main.get().findViewById(com.fenlevel.swreader.R.id.tab_group);
		tabs.getChildAt(1).performClick();
		// The launcher is paused while the store browser is in front and resumed at the shelf
		// step.
		main.pause();
		// the store's web-book page, in the store's browser; its web-read link of 云端小镇
		Intent visit = new Intent(RuntimeEnvironment.getApplication(), ShowInfoBrowserActivity.class);
		visit.putExtra("code_visit_url", BookServerData.HOST + "/webbook/index.html");
		ShowInfoBrowserActivity store = Robolectric.buildActivity(ShowInfoBrowserActivity.class, visit).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Fetches the same store page from the server so the test clicks the hrefs the page really
		// carries. The \A delimiter makes next() return the whole stream as one string.
		Scanner html = new Scanner(new URL(server.getWebBookUrl() + "/index.html").openStream(), "UTF-8").useDelimiter("\\A");
		String index = html.next();
		html.close();
		WebView web = ((WebGroup) store.findViewById(com.fenlevel.swreader.R.id.shop_webview)).getWebView();
		// the web view's part: the store page starts loading
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		// save all (全本缓存) first, before the book's page was ever open: every chapter is scraped into the book's folder
		Matcher save = Pattern.compile("href=\"([^\"]*/cd_bookallsave\\(1,5001\\))\"").matcher(index);
		// Group 1 is the full href ending in cd_bookallsave(1,5001), with literal parentheses.
		// Here the return value of shouldOverrideUrlLoading is not checked, but at 448 it is.
		assertTrue(save.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, save.group(1));
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// Progress is kept per site and book. Reaching 100 counts as done, and the loop
				// below then checks each file.
				return WebBookDownloadManager.INSTANCE.getProgress("1", "5001") >= 100;
			}
		});
		// Book 5001 has three chapters on site 1, ids 5001001 to 5001003, each saved as
		// /download/<book>/<site>/<chapterId>.txt.
		for (long id = 5001001L; id <= 5001003L; id++) {
			assertTrue(new File(StoragePath.ChapterPathResolver.getAbsolutePath("/download/5001/1/" + id + ".txt")).isFile());
		}
		// back at the launcher, one tap on 书架: the shelf lists the book once, under its name
		main.resume();
		tabs.getChildAt(0).performClick();
		// The shelf is checked after the save alone, before the page screen was ever opened.
		assertShelvedOnceAs(main.get(), "5001", "云端小镇");
		// Takes the first cd_bookreadchapter link for site 1 and book 5001; its remaining
		// arguments come from the page.
		Matcher link = Pattern.compile("href=\"([^\"]*/cd_bookreadchapter\\(1,5001,[^\"]*)\"").matcher(index);
		assertTrue(link.find());
		// A true result means the client handled the link itself and started the page screen
		// instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		Intent page = shadowOf(store).getNextStartedActivity();
		assertEquals(WebViewBookActivity.class.getName(), page.getComponent().getClassName());

		final WebViewBookActivity reader = Robolectric.buildActivity(WebViewBookActivity.class, page).setup().get();
		// The page screen fetches the chapter list in the background; the wait ends once the store
		// holds three rows for site 1 and book 5001.
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return BookDataManager.getInstance().countChapters("1", "5001") == 3;
			}
		});
		assertEquals(3, BookDataManager.getInstance().countChapters("1", "5001"));
		// the page's title is the book's name, asked of the web-book API
		final android.widget.TextView title = (android.widget.TextView) reader.findViewById(com.fenlevel.swreader.R.id.layout_top)
				.findViewById(com.fenlevel.swreader.R.id.name_label);
		// The title is filled in from an API answer that arrives later, so an empty title means it
		// has not come yet.
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return title.getText().length() > 0;
			}
		});
		assertEquals("云端小镇", title.getText().toString());

		reader.findViewById(com.fenlevel.swreader.R.id.rl_toChapter).performClick();
		Intent list = shadowOf(reader).getNextStartedActivity();
		assertNotNull(list);
		assertEquals(WebBookChapterActivity.class.getName(), list.getComponent().getClassName());

		final WebBookChapterActivity chapters = Robolectric.buildActivity(WebBookChapterActivity.class, list).setup()
				.get();
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the list loads, so it is checked before getCount.
				return chapters.listView.getAdapter() != null && chapters.listView.getAdapter().getCount() == 3;
			}
		});
		ListView listView = chapters.listView;
		assertEquals(3, listView.getAdapter().getCount());
		assertEquals("云端小镇", ((android.widget.TextView) chapters.findViewById(com.fenlevel.swreader.R.id.name_label)).getText().toString());
		// Position 1 with id 1 picks the second chapter, which the intent below names 第二章 来客.
		// getView builds a row only so there is a view to pass as the clicked one.
		listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// Waits for the list screen to finish instead of checking for the intent at once,
				// because the assertions below expect the chapter file to exist already.
				return chapters.isFinishing();
			}
		});
		Intent text = shadowOf(chapters).getNextStartedActivity();
		assertNotNull(text);
		assertEquals(TextViewerActivity.class.getName(), text.getComponent().getClassName());
		assertEquals("第二章 来客", text.getStringExtra("chapterName"));
		assertTrue(new File(text.getStringExtra("absolutePath")).isFile());

		// 优化阅读: the chapter in the reader, under the book's name
		reader.findViewById(com.fenlevel.swreader.R.id.rl_betterRead).performClick();
		// Goes back to the page screen opened earlier: it closes itself and starts the reader,
		// passing the book name it got from the API.
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return reader.isFinishing();
			}
		});
		Intent better = shadowOf(reader).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), better.getComponent().getClassName());
		assertEquals("云端小镇", better.getStringExtra("web_book_name"));
	}

	@Test
	public void sourceLinkOpensTheChapterPageInTheBrowser() throws Exception {
		// Opened directly on site 1 with no save beforehand; the source link needs only the
		// intent's url.
		WebViewBookActivity reader = openPage("5002", 5002001L, 1);
		reader.findViewById(com.fenlevel.swreader.R.id.rl_urlFrom).performClick();
		Intent browser = shadowOf(reader).getNextStartedActivity();
		// ACTION_VIEW carrying the chapter page's URL hands the page to an outside browser.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.getWebBookUrl() + "/site/1/5002/5002001.html", browser.getDataString());
	}

	@Test
	public void changeSourceLoadsTheChapterFromTheOtherSite() throws Exception {
		// the book saved whole (全本缓存) from site 1 by the store's web-book page
		Intent visit = new Intent(RuntimeEnvironment.getApplication(), ShowInfoBrowserActivity.class);
		visit.putExtra("code_visit_url", BookServerData.HOST + "/webbook/index.html");
		WebView web = ((WebGroup) Robolectric.buildActivity(ShowInfoBrowserActivity.class, visit).setup().get()
				.findViewById(com.fenlevel.swreader.R.id.shop_webview)).getWebView();
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		// Unlike the first test, this save link is built from the server URL instead of being read
		// from the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getWebBookUrl() + "/cd_bookallsave(1,5002)");
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// the chapters saved, and the book's link on the shelf
				return WebBookDownloadManager.INSTANCE.getProgress("1", "5002") >= 100
						&& new File(StoragePath.ChapterPathResolver.getBookRoot()).list(new java.io.FilenameFilter() {
							public boolean accept(File dir, String name) {
								return name.endsWith(".ndl");
							}
						}).length == 1;
			}
		});
		// Chapter 2 of book 5002 on site 1, so the dialog offers that chapter's other sources.
		final WebViewBookActivity reader = openPage("5002", 5002002L, 2);
		reader.findViewById(com.fenlevel.swreader.R.id.rl_change_from).performClick();
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// The source list arrives from the API later, so the wait needs an AlertDialog
				// whose list view already exists, not just any latest dialog.
				return ShadowDialog.getLatestDialog() instanceof AlertDialog
						&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Two sources, and item 1 is the other site, shown by its name.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals("墨香居", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// Choosing site 2 makes the screen store that site's two-chapter list for book
				// 5002.
				return BookDataManager.getInstance().countChapters("2", "5002") == 2;
			}
		});
		// The screen switches source in place: chapter 5002002 on site 1 maps to 5002102 on site
		// 2, and its web view loads that page.
		assertEquals("2", reader.siteId);
		assertEquals(5002102L, reader.chapterId);
		assertEquals(server.getWebBookUrl() + "/site/2/5002/5002102.html", shadowOf(reader.webView).getLastLoadedUrl());
		assertEquals(2, BookDataManager.getInstance().countChapters("2", "5002"));
		// one cell for the book, which reads from the source chosen last
		View cell = assertShelvedOnceAs(Robolectric.buildActivity(Changdu.class).setup().get(), "5002", "江上书");
		// The shelf tap opens the book, so the sdcard root is first given 100000 blocks in StatFs,
		// 50000 of them free.
		org.robolectric.shadows.ShadowStatFs.registerStats(com.tormelin.util.ClickGuard.getSdcardRoot(), 100000, 50000, 50000);
		cell.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), read.getComponent().getClassName());
		// The path must lie under the site chosen last, 2, not under site 1 where the book was
		// saved. The path is the failure message.
		assertTrue(read.getStringExtra("absolutePath"), read.getStringExtra("absolutePath").contains("/download/5002/2/"));
	}

	/** The shelf, as the main screen shows it, lists the book once, under its name and not its id; returns its cell */
	private static View assertShelvedOnceAs(Changdu main, String bookId, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		java.util.List<String> names = new java.util.ArrayList<String>();
		// A one-slot array so that names can hand the found cover back out of the recursion.
		View[] cell = new View[1];
		names(main.getWindow().getDecorView(), names, name, cell);
		// A count of exactly one catches both a missing entry and a duplicate; the list of names
		// is the failure message.
		assertEquals(names.toString(), 1, java.util.Collections.frequency(names, name));
		// An entry titled with the bare book id means the name was never resolved.
		assertTrue(names.toString(), !names.contains(bookId));
		return cell[0];
	}

	/** The shelf's names; cell[0] gets the cover of the one named name */
	private static void names(View v, java.util.List<String> names, String name, View[] cell) {
		// Only name labels that are shown and not empty are counted.
		if (v.getId() == com.fenlevel.swreader.R.id.book_name && v.isShown() && ((TextView) v).length() > 0) {
			names.add(((TextView) v).getText().toString());
			if (name.equals(((TextView) v).getText().toString())) {
				// The cover is looked up in the label's parent cell. A later match would overwrite
				// cell[0], and the caller's count of one rules that out.
				cell[0] = ((View) v.getParent()).findViewById(com.fenlevel.swreader.R.id.shelf_cover);
			}
		}
		// Depth-first over every descendant; a view that is not a ViewGroup ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			names(((ViewGroup) v).getChildAt(i), names, name, cell);
		}
	}

	@Test
	public void chapterListFocusesTheFirstChapterByDefault() throws Exception {
		java.util.List<StringBuffer> records = new java.util.ArrayList<StringBuffer>();
		for (int i = 1; i <= 3; i++) {
			// Seeds chapter ids 9001001 to 9001003 with serial numbers 1 to 3 for site 9, without
			// going through the server.
			records.add(BookDataManager.getHistoryStore().buildChapterRecord("9", "9001", 9001000L + i, "m", i, "第" + i + "章", "", "http://x/" + i, "src"));
		}
		BookDataManager.getHistoryStore().saveChapters(records, false);
		Intent list = new Intent(RuntimeEnvironment.getApplication(), WebBookChapterActivity.class);
		// The list screen reads the lower-case keys bookid and siteid, unlike the page screen's
		// extras.
		list.putExtra("bookid", "9001");
		list.putExtra("siteid", "9");
		final WebBookChapterActivity chapters = Robolectric.buildActivity(WebBookChapterActivity.class, list).setup().get();
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return chapters.listView.getAdapter() != null && chapters.listView.getAdapter().getCount() == 3;
			}
		});
		// This book was never opened, so the focus is on the first row, index 0.
		assertEquals(0, chapters.focusIndex);
	}
}
