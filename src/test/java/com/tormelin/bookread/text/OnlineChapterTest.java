package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.tormelin.bookread.text.ReaderTests.awaitStarted;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tormelin.standin.BookServer;
import com.tormelin.standin.BookServerData;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;
import com.tormelin.zone.sessionmanage.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

/** A book read online: its chapters come from the stand-in server, and a chapter not bought asks to buy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class OnlineChapterTest {
	private BookServer server;

	@Before
	public void setUp() throws Exception {
		ReaderTests.library("online");
		server = BookServer.start();
		SessionManager.logout(null);
		ShadowStatFs.registerStats(com.tormelin.util.ClickGuard.getSdcardRoot(), 100000, 50000, 50000);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens a book of the stand-in server for reading online, from the store's page; returns the reader once its page shows. */
	private static TextViewerActivity openOnline(String bookId) throws Exception {
		Intent link = new Intent(RuntimeEnvironment.getApplication(), com.tormelin.zone.ShowInfoBrowserActivity.class);
		link.putExtra("code_visit_url", BookServerData.HOST + "/webbook/index.html?from=store");
		com.tormelin.zone.ShowInfoBrowserActivity browser = Robolectric
				.buildActivity(com.tormelin.zone.ShowInfoBrowserActivity.class, link).setup().get();
		ShadowLooper.idleMainLooper();
		android.webkit.WebView web = ((com.tormelin.common.view.WebGroup) browser
				.findViewById(com.fenlevel.swreader.R.id.shop_webview)).getWebView();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BookServerData.BOOKS.get(bookId).readHref());
		return openReader(awaitStarted(TextViewerActivity.class.getName()));
	}

	private static TextViewerActivity openReader(Intent intent) throws Exception {
		assertNotNull(intent);
		TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
		for (int i = 0; i < 300 && (reader.textDraw == null || !reader.textDraw.isContentReady() || reader.textDraw.isBusy() || reader.textDraw.isLoading()); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		return reader;
	}

	@Test
	public void nextChapterFromTheMenuOpensItWithoutScrolling() throws Exception {
		TextViewerActivity reader = openOnline("1001");
		assertTrue(reader.textDraw.getPageText(), reader.textDraw.getPageText().contains("山里的春天"));
		// each chapter is titled with its own name
		java.util.List<String> names = BookServerData.BOOKS.get("1001").chapterNames;
		assertEquals(names.get(0), reader.statePanel.getTitle());
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		TextViewerActivity next = openReader(awaitStarted(TextViewerActivity.class.getName()));
		assertTrue(next.textDraw.getPageText(), next.textDraw.getPageText().contains("夏天的雨"));
		assertEquals(names.get(1), next.statePanel.getTitle());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue("no auto-scroll", !next.textDraw.isAutoScroll() && !next.autoScrollRequested);
	}

	@Test
	public void freeChapterIsFetchedAndTheNextAsksToBuy() throws Exception {
		TextViewerActivity reader = openOnline("1002");
		assertTrue(reader.textDraw.getPageText(), reader.textDraw.getPageText().contains("灯塔守在港口外"));
		// the place kept is an online book's, which the account sync takes up
		reader.saveCurrentPosition();
		assertEquals("1002", com.tormelin.shelfcache.BookDataManager.getHistoryStore().getFavorites().get(0).bookID);

		// the second chapter is charged and the stand-in billing answers unpaid
		reader.goToNextChapter(false, false, 0, false, true);
		String tip = RuntimeEnvironment.getApplication().getString(com.fenlevel.swreader.R.string.purchase_tip);
		String shown = "";
		for (int i = 0; i < 150 && !shown.contains(tip); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				StringBuilder sb = new StringBuilder();
				collect(d.getWindow().getDecorView(), sb);
				shown = sb.toString();
			}
			Thread.sleep(20);
		}
		assertTrue("purchase prompt: " + shown, shown.contains(tip));
		// nothing of the charged chapter is shown, and the reader stays at the chapter it shows
		assertEquals(0, reader.chapterIndex);
		assertTrue(reader.textDraw.getPageText().contains("灯塔守在港口外"));
		assertTrue(!reader.textDraw.getPageText().contains("顺风号"));

		// a free chapter before the one shown opens at its end, also when it has to be fetched again
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		new java.io.File(reader.absolutePath).delete();
		reader.chapterIndex = 1;
		reader.goToPreviousChapter(true, false, false);
		Intent previous = awaitStarted(TextViewerActivity.class.getName());
		assertNotNull(previous);
		assertEquals(0, previous.getIntExtra("chapterIndex", -1));
		assertEquals(-2, previous.getIntExtra("key_jump_state", 0));
	}

	private static void collect(android.view.View v, StringBuilder sb) {
		if (v instanceof android.widget.TextView) {
			sb.append(" | ").append(((android.widget.TextView) v).getText());
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
