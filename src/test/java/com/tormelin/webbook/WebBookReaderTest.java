package com.tormelin.webbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.fenlevel.swreader.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.view.WebGroup;
import com.tormelin.home.Changdu;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.standin.BookServer;
import com.tormelin.standin.BookServerData;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;
import com.tormelin.util.ClickGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** A web book in the text reader: the menu's next and previous chapter open the scraped chapters in turn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class WebBookReaderTest {

	private BookServer server;

	@Before
	public void setUp() throws Exception {
		com.tormelin.testsupport.NativeRuntime.setUp();
		// fresh data stores: each test reads the book from its first chapter
		com.tormelin.bookread.text.ReaderTests.library("web");
		server = BookServer.start();
		ShadowStatFs.registerStats(ClickGuard.getSdcardRoot(), 100000, 50000, 50000);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The reader's page view (package-private in the reader) */
	private static TextDraw page(TextViewerActivity reader) throws Exception {
		java.lang.reflect.Field field = TextViewerActivity.class.getDeclaredField("textDraw");
		field.setAccessible(true);
		return (TextDraw) field.get(reader);
	}

	private static TextViewerActivity settle(TextViewerActivity reader) throws Exception {
		for (int i = 0; i < 750; i++) {
			TextDraw page = page(reader);
			if (page != null && page.isContentReady() && !page.isBusy() && page.getPageText().length() > 0) {
				break;
			}
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		return reader;
	}

	/** Opens the reader's menu with a tap in the page's middle and clicks one of its items. */
	private static void menu(TextViewerActivity reader, int id) throws Exception {
		View v = page(reader);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
			reader.dispatchTouchEvent(e);
			e.recycle();
			settle(reader);
		}
		reader.findViewById(id).performClick();
		settle(reader);
	}

	/** Clicks the menu item and opens the chapter the reader starts in its place (the reader closes). */
	private static ActivityController<TextViewerActivity> turn(ActivityController<TextViewerActivity> reader, int id)
			throws Exception {
		menu(reader.get(), id);
		Intent chapter = shadowOf(reader.get()).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), chapter.getComponent().getClassName());
		assertTrue(reader.get().isFinishing());
		// as the system does: this reader pauses, the next one shows, then this one closes
		reader.pause();
		ActivityController<TextViewerActivity> next = open(chapter);
		reader.stop().destroy();
		return next;
	}

	private static ActivityController<TextViewerActivity> open(Intent intent) throws Exception {
		ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup();
		settle(reader.get());
		return reader;
	}

	private static String text(ActivityController<TextViewerActivity> reader) throws Exception {
		return page(reader.get()).getPageText();
	}

	/** 云端小镇 saved whole (全本缓存) and read from the store page: its reader on 第一章 */
	private ActivityController<TextViewerActivity> readSavedWhole() throws Exception {
		// the store's read link of 云端小镇 on a fresh install: the name is asked of the web-book API
		Intent visit = new Intent(RuntimeEnvironment.getApplication(), ShowInfoBrowserActivity.class);
		visit.putExtra("code_visit_url", BookServerData.HOST + "/webbook/index.html");
		ShowInfoBrowserActivity store = Robolectric.buildActivity(ShowInfoBrowserActivity.class, visit).setup().get();
		WebView web = ((WebGroup) store.findViewById(R.id.shop_webview)).getWebView();
		// saved whole (全本缓存) from the store page as it loads
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getWebBookUrl() + "/cd_bookallsave(1,5001)"));
		for (int i = 0; i < 500 && WebBookDownloadManager.INSTANCE.getProgress("1", "5001") < 100; i++) {
			Thread.sleep(20);
		}
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getWebBookUrl() + "/cd_bookread(1,5001)"));
		Intent opened = shadowOf(store).getNextStartedActivity();
		assertEquals("云端小镇", opened.getStringExtra("web_book_name"));
		return open(opened);
	}

	/** A tap on the book's shelf cell on the launcher: the reader it starts */
	private static Intent readFromCell() throws Exception {
		Changdu main = Robolectric.buildActivity(Changdu.class).setup().get();
		ShadowLooper.idleMainLooper();
		cell(main.getWindow().getDecorView(), "云端小镇").performClick();
		Intent read = null;
		for (int i = 0; i < 250 && (read == null || !TextViewerActivity.class.getName().equals(read.getComponent().getClassName())); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return read;
	}

	@Test
	public void nextAndPreviousChapter() throws Exception {
		ActivityController<TextViewerActivity> reader = readSavedWhole();
		assertTrue(text(reader), text(reader).contains("清晨的雾从山谷里漫上来"));
		// the reader fetches the chapters around the open one in the background
		File second = new File(StoragePath.ChapterPathResolver.getAbsolutePath("/download/5001/1/5001002.txt"));
		for (int i = 0; i < 500 && !second.isFile(); i++) {
			Thread.sleep(20);
		}

		reader = turn(reader, R.id.text_menu_item_7);
		assertTrue(text(reader), text(reader).contains("午后来了一位背着画箱的旅人"));
		reader = turn(reader, R.id.text_menu_item_6);
		assertTrue(text(reader), text(reader).contains("清晨的雾从山谷里漫上来"));

		// saved whole, the book has a cell on the launcher's shelf; left at its second chapter, a tap on the
		// cell reads that chapter
		turn(reader, R.id.text_menu_item_7).pause().stop().destroy();
		Intent read = readFromCell();
		assertEquals("第二章 来客", read.getStringExtra("chapterName"));
		reader = open(read);
		assertTrue(text(reader), text(reader).contains("午后来了一位背着画箱的旅人"));
	}

	/** 下一篇 twice, 上一篇, Back: the cell reads on at 第二章, the chapter last shown */
	@Test
	public void theCellReadsOnAtTheChapterReachedWithPrevious() throws Exception {
		ActivityController<TextViewerActivity> reader = turn(turn(readSavedWhole(), R.id.text_menu_item_7), R.id.text_menu_item_7);
		turn(reader, R.id.text_menu_item_6).pause().stop().destroy();
		assertEquals("第二章 来客", readFromCell().getStringExtra("chapterName"));
	}

	/** 原网页 on 第二章: that chapter's web page, whose 优化阅读 goes back to the reader */
	@Test
	public void originalPageOpensTheChaptersWebPageWhoseBetterReadReturnsToTheReader() throws Exception {
		ActivityController<TextViewerActivity> reader = turn(readSavedWhole(), R.id.text_menu_item_7);
		menu(reader.get(), R.id.ib_webbook_toorg);
		Intent page = shadowOf(reader.get()).getNextStartedActivity();
		assertEquals(server.getWebBookUrl() + "/site/1/5001/5001002.html", page.getStringExtra("url"));
		assertEquals(5001002L, page.getLongExtra("chapterId", 0));
		WebViewBookActivity web = Robolectric.buildActivity(WebViewBookActivity.class, page).setup().get();
		web.findViewById(R.id.rl_betterRead).performClick();
		assertTrue(web.isFinishing() && !reader.get().isFinishing() && shadowOf(web).getNextStartedActivity() == null);
	}

	/** The shelf cell (cover) over the name */
	public static View cell(View v, String name) {
		if (v instanceof com.tormelin.bookshelf.BookShelfImageView && v.getTag() instanceof com.tormelin.bookshelf.BookShelfItem
				&& name.equals(((TextView) ((View) v.getParent().getParent()).findViewById(R.id.book_name)).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = cell(((ViewGroup) v).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
