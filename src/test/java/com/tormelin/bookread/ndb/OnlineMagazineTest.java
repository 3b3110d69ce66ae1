/*
 * Checks, under Robolectric, how store links and readers open online magazine issues, book
 * chapters and comic chapters, and when a purchase prompt is shown instead. Each test starts the
 * book server in setUp, follows an ndaction link through NdActionDispatcher or builds a reader
 * activity from an intent, and polls the main looper until the next activity or page appears. The
 * server's request log is then used to prove which files were fetched and which never were. setUp
 * also clears the static book stores so that no state carries over between tests.
 */
package com.tormelin.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.home.Changdu;
import com.tormelin.payment.PurchaseHintActivity;
import com.tormelin.standin.BookServer;
import com.tormelin.standin.BookServerData;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

/** An online magazine issue opened from a store link against the stand-in book server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, ShadowGroupChildActivity.class,
		ShadowRealActivityGroup.class })
public class OnlineMagazineTest {
	// Set in setUp from the Robolectric application; it is also copied to
	// ApplicationInit.appContext before any activity is built.
	private Context context;
	// Started anew for each test and stopped in tearDown; its recorded requests are what
	// requestsFor counts.
	private BookServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		server = BookServer.start();
		// the stores are static: drop those of the previous test's application
		java.lang.reflect.Method reset = com.tormelin.shelfcache.BookDataManager.class.getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
		NdbBook.clearCache();
		// reading online needs free space on the card
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 500, 500);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Follows the store's readmag link of an issue; the activity started for a result or not */
	private ShadowActivity.IntentForResult readMag(String id) throws Exception {
		// Throws a NullPointerException if id is not a key of MAGAZINES, rather than returning
		// null.
		return follow("ndaction:readmag(" + BookServerData.MAGAZINES.get(id).indexUrl() + ")");
	}

	// Builds a fresh Changdu activity each call, so tests that follow two links get two separate
	// hosts.
	private ShadowActivity.IntentForResult follow(String link) throws Exception {
		Changdu main = Robolectric.buildActivity(Changdu.class).setup().get();
		NdActionDispatcher.dispatch(main, link, null, null, null);
		// Polls up to 150 rounds; each advances the looper 50 ms and sleeps 20 ms of real time so
		// background downloads can finish, giving about 3 s of real waiting before null is
		// returned.
		for (int i = 0; i < 150; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// Returns the first started activity, whether it was started for a result or not; one
			// started with plain startActivity is reported too.
			ShadowActivity.IntentForResult started = shadowOf((Activity) main).getNextStartedActivityForResult();
			if (started != null) {
				return started;
			}
			Thread.sleep(20);
		}
		return null;
	}

	// Matches by substring, so a prefix such as "/files/mags/2002/" counts requests for every file
	// under that issue.
	private int requestsFor(String part) {
		int n = 0;
		for (String r : server.getRequests()) {
			n += r.contains(part) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void freeIssueOpensItsPageInTheMagazineReader() throws Exception {
		ShadowActivity.IntentForResult started = readMag("2001");
		assertNotNull(started);
		assertEquals(MagazineActivity.class.getName(), started.intent.getComponent().getClassName());
		// Exactly one request for page 0 must have been made before the reader opens, so the
		// download happens on the link path, not in the reader.
		assertEquals(1, requestsFor("/files/mags/2001/0.ndp"));
		MagazineActivity reader = Robolectric.buildActivity(MagazineActivity.class, started.intent).setup().get();
		// Waits up to 200 rounds until the book is parsed and the reader is no longer waiting;
		// ndbBook is read directly, so it must stay visible to this package.
		for (int i = 0; i < 200 && (reader.ndbBook == null || reader.isWaiting()); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertEquals(3, reader.ndbBook.getPageCount());
		// After the menu action and 40 idle rounds, the assertion below requires the current page
		// to be index 1.
		reader.handleMenuItem(5);
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertEquals(1, reader.ndbBook.currentPage);
		// another issue shows its own pages: two, under its own name
		NdbBook.clearCache();
		// No null check here: if the link starts nothing, the test fails with a
		// NullPointerException.
		MagazineActivity other = Robolectric.buildActivity(MagazineActivity.class, readMag("2003").intent).setup().get();
		for (int i = 0; i < 200 && (other.ndbBook == null || other.isWaiting()); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertEquals(2, other.ndbBook.getPageCount());
		// The title itself is passed as the assertion message, so a failure prints it.
		assertTrue(other.ndbBook.getTitle(), other.ndbBook.getTitle().contains("第三期"));
	}

	@Test
	public void onlineIssueReopensFromTheLastReadListAtItsPage() throws Exception {
		MagazineActivity reader = Robolectric.buildActivity(MagazineActivity.class, readMag("2001").intent).setup().get();
		for (int i = 0; i < 200 && (reader.ndbBook == null || reader.isWaiting()); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// Page 1 set here is what the dispatched intent must carry back later as sectOffset.
		reader.gotoPage(1);
		reader.handleMenuItem(7);
		// the shelf's "last read" button lists the issue; picking it opens the downloaded issue again
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		new com.tormelin.common.PopupLauncher(shelf, null).show();
		android.widget.ListView list = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		// forget the reader started by the store link
		while (shadowOf(shelf).getNextStartedActivity() != null) {
		}
		// Position 0 is the first entry of the popup list.
		list.performItemClick(null, 0, 0);
		Intent dispatch = shadowOf(shelf).getNextStartedActivity();
		assertEquals(MagazineDispatchActivity.class.getName(), dispatch.getComponent().getClassName());
		MagazineDispatchActivity dispatcher = Robolectric.buildActivity(MagazineDispatchActivity.class, dispatch)
				.setup().get();
		Intent again = shadowOf(dispatcher).getNextStartedActivity();
		assertEquals(MagazineActivity.class.getName(), again.getComponent().getClassName());
		// -1 is the default, so a missing sectOffset extra fails the test rather than passing as
		// 0.
		assertEquals(1, again.getIntExtra("sectOffset", -1));
	}

	@Test
	public void chapterListShowsTheIndexAPageAtATimeAndOpensTheChosenChapter() throws Exception {
		// 23 chapters: a page of 20, then a page of 3
		BookServerData.Book book = BookServerData.BOOKS.get("1004");
		Intent intent = new Intent(context, com.tormelin.zone.ndbzone.NdbType1OnlineActivity.class);
		intent.putExtra("action", 1);
		// The key carries the book id 1004, the same id the server data is read from above.
		intent.putExtra("absolutePath", com.tormelin.changdulib.parser.ndb.NdbKeyParser.buildChapterKey(201, 1004L, 0,
				0L, 0, book.name));
		intent.putExtra("key_primeval_url", "ndaction:readbook(" + book.indexUrl() + ")");
		com.tormelin.zone.ndbzone.NdbType1OnlineActivity list = Robolectric
				.buildActivity(com.tormelin.zone.ndbzone.NdbType1OnlineActivity.class, intent).setup().get();
		// Waits until the first page of the index arrives, that is, until the list is no longer
		// empty.
		for (int i = 0; i < 150 && list.listView.getCount() == 0; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals(20, list.listView.getCount());
		// The page label is the second child of the page bar; with 23 chapters and 20 per page it
		// reads "1/2".
		android.widget.TextView pageLabel = (android.widget.TextView) ((android.view.ViewGroup) list.pageBar).getChildAt(1);
		assertEquals("1/2", pageLabel.getText().toString());
		list.findViewById(com.fenlevel.swreader.R.id.btn_next_page).performClick();
		for (int i = 0; i < 150 && list.listView.getCount() != 3; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals(3, list.listView.getCount());
		assertEquals("2/2", pageLabel.getText().toString());
		// Item 1 on page 2 is chapter 20 + 1 = 21 of the book.
		assertEquals(book.chapterNames.get(21), list.listView.getAdapter().getItem(1));
		// A view is built for the row, because performItemClick needs it to run the click handler.
		list.listView.performItemClick(list.listView.getAdapter().getView(1, null, list.listView), 1, 1);
		Intent reader = null;
		for (int i = 0; i < 150 && reader == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			reader = shadowOf(list).getNextStartedActivity();
		}
		assertEquals(com.tormelin.bookread.text.TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(21, reader.getIntExtra("chapterIndex", -1));
		// The downloaded chapter file must begin with that chapter's name, which proves that
		// chapter 21 was fetched and not another one.
		assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(reader.getStringExtra("absolutePath"))
				.toPath()), "UTF-8").startsWith(book.chapterNames.get(21)));
		assertEquals(1, requestsFor("/files/books/1004/21.txt"));
	}

	@Test
	public void chargedChapterFromTheReadersListAsksForPurchaseAndIsNotShown() throws Exception {
		// no chapter is fetched ahead of the one read
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("prefetch_page_count", 0).commit();
		BookServerData.Book book = BookServerData.BOOKS.get("1002");
		Intent read = follow("ndaction:readbook(" + book.indexUrl() + ")").intent;
		com.tormelin.bookread.text.TextViewerActivity reader = com.tormelin.bookread.text.ReaderTests.waitReady(
				Robolectric.buildActivity(com.tormelin.bookread.text.TextViewerActivity.class, read).setup().get());
		// a tap in the middle opens the menu; its catalog opens the chapter list
		android.view.View window = reader.getWindow().getDecorView();
		// Up to 50 rounds of centre taps, each a down and an up event, until the tool view is
		// visible.
		for (int i = 0; i < 50 && reader.findViewById(com.fenlevel.swreader.R.id.tool).getVisibility() != android.view.View.VISIBLE; i++) {
			for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
				android.view.MotionEvent e = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action,
						window.getWidth() / 2, window.getHeight() / 2, 0);
				reader.dispatchTouchEvent(e);
				e.recycle();
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		reader.findViewById(com.fenlevel.swreader.R.id.txt_content).performClick();
		// The chapter list is started for a result; its intent is then used to build the list
		// activity.
		Intent listed = shadowOf(reader).getNextStartedActivityForResult().intent;
		com.tormelin.zone.ndbzone.NdbType1OnlineActivity list = Robolectric
				.buildActivity(com.tormelin.zone.ndbzone.NdbType1OnlineActivity.class, listed).setup().get();
		for (int i = 0; i < 150 && list.listView.getCount() < 2; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// the list is titled with the book's name, with no action bar
		assertEquals(book.name, ((android.widget.TextView) list.findViewById(com.fenlevel.swreader.R.id.name_label))
				.getText().toString());
		// A null action bar confirms that the list shows no action bar.
		assertEquals(null, list.getActionBar());
		// the second chapter is charged: the purchase prompt opens (billing answers unpaid); the chapter is neither fetched nor shown
		list.listView.performItemClick(list.listView.getAdapter().getView(1, null, list.listView), 1, 1);
		ShadowActivity.IntentForResult prompt = null;
		// All 60 rounds run with no early exit, so a text reader started late in the window still
		// fails the check below; prompt keeps the last non-null start.
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
			prompt = next != null ? next : prompt;
			assertTrue(next == null || !next.intent.getComponent().getClassName().endsWith("TextViewerActivity"));
		}
		assertEquals(PurchaseHintActivity.class.getName(), prompt.intent.getComponent().getClassName());
		assertEquals(PurchaseHintActivity.REQUEST_CODE, prompt.requestCode);
		// Zero requests for chapter 1's text show that the charged chapter was never downloaded.
		assertEquals(0, requestsFor("/files/books/1002/1.txt"));
	}

	@Test
	public void comicChapterOpensInThePictureReader() throws Exception {
		ShadowActivity.IntentForResult started = follow("ndaction:readcomic("
				+ BookServerData.COMICS.get("3001").indexUrl() + ")");
		assertNotNull(started);
		assertEquals(com.tormelin.bookread.vipimage.VipImage.class.getName(), started.intent.getComponent().getClassName());
		// Chapter 0's picture is fetched once, before the picture reader opens.
		assertEquals(1, requestsFor("/files/comics/3001/0.jpg"));
		com.tormelin.bookread.vipimage.VipImage reader = Robolectric
				.buildActivity(com.tormelin.bookread.vipimage.VipImage.class, started.intent).setup().get();
		// Waits until the menu view exists in the decor view, which happens only after the picture
		// has loaded.
		for (int i = 0; i < 200 && reader.getWindow().getDecorView().findViewById(
				com.fenlevel.swreader.R.id.vip_menu_item_3) == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// the long picture is cut into strips the reader pages through
		assertNotNull(reader.getWindow().getDecorView().findViewById(com.fenlevel.swreader.R.id.vip_menu_item_3));
		// the second chapter is a picture of its own
		ShadowActivity.IntentForResult second = follow("ndaction:readcomic("
				+ BookServerData.COMICS.get("3001").indexUrl() + ",1)");
		assertEquals(1, requestsFor("/files/comics/3001/1.jpg"));
		// The two chapters' files must differ in content, not just in path.
		assertTrue(!java.util.Arrays.equals(
				java.nio.file.Files.readAllBytes(new java.io.File(started.intent.getStringExtra("absolutePath")).toPath()),
				java.nio.file.Files.readAllBytes(new java.io.File(second.intent.getStringExtra("absolutePath")).toPath())));
	}

	@Test
	public void pricedIssueAsksForPurchaseAndFetchesNoPage() throws Exception {
		ShadowActivity.IntentForResult started = readMag("2002");
		assertNotNull(started);
		assertEquals(PurchaseHintActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(PurchaseHintActivity.REQUEST_CODE, started.requestCode);
		// The purchase description must name the issue, using the text expected for issue 2002.
		assertTrue(started.intent.getStringExtra(PurchaseHintActivity.KEY_DES).contains("第二期"));
		// No file under issue 2002 may be requested, since the prompt replaces any download.
		assertEquals(0, requestsFor("/files/mags/2002/"));
	}
}
