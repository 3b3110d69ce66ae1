/*
 * Drives a book from its store page into the text reader, and from there into the chapter list,
 * against a BookServer started for each test. The helpers poll the main looper until a condition
 * holds, pick a started intent by class, and find the first ListView in a view tree. The single
 * test chains these steps in order: it dispatches the read link, builds the reader from the
 * captured intent, opens the reader's menu, captures the for-result start of ROChapterActivity,
 * picks row 2 and feeds the result back to the reader.
 */
package com.tormelin.zone.novelzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.standin.BookServer;
import com.tormelin.standin.BookServerData;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.StyleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The online chapter list (ROChapterActivity), opened from the text reader of a book read from its store page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class ChapterListTest {
	// Started in setUp and stopped in tearDown, so each test gets its own server.
	private BookServer server;

	@Before
	public void setUp() throws Exception {
		com.tormelin.testsupport.NativeRuntime.setUp();
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
		// Gives the sdcard root 100000 blocks, with 50000 free and 50000 available, so StatFs
		// queries on that path report space.
		ShadowStatFs.registerStats(com.tormelin.util.ClickGuard.getSdcardRoot(), 100000, 50000, 50000);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	// Polls up to 150 rounds, each advancing the main looper 20 ms and sleeping 20 ms of real time
	// so background threads can progress. It returns quietly if the condition never holds, and
	// callers check the outcome with their own assertions.
	private static void await(Condition c) throws Exception {
		for (int i = 0; i < 150 && !c.holds(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	// Each poll takes the next started activity off the shadow's queue, so intents for other
	// classes are consumed and lost. Returns null if no matching intent appeared in time.
	private static Intent awaitStarted(final Activity from, final String className) throws Exception {
		final Intent[] started = new Intent[1];
		await(new Condition() {
			public boolean holds() {
				Intent next = shadowOf(from).getNextStartedActivity();
				if (next != null && next.getComponent().getClassName().equals(className)) {
					started[0] = next;
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	// Depth-first search in child order; the first ListView found wins, possibly v itself, and
	// null means there is none.
	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView r = list(((ViewGroup) v).getChildAt(i));
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void chapterListShowsTheChaptersAndAPickedChapterOpensInTheReader() throws Exception {
		// the book page's read link (its click is tested in StoreJobsTest) opens the first chapter
		BookServerData.Book book = BookServerData.BOOKS.get("1001");
		Intent pageIntent = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class);
		pageIntent.putExtra("code_visit_url", book.detailHref());
		StyleActivity page = Robolectric.buildActivity(StyleActivity.class, pageIntent).setup().get();
		NdActionDispatcher.dispatch(page, book.readHref(), null, null, null);
		// The read link starts the reader asynchronously, so this waits for the intent instead of
		// reading the queue once.
		Intent first = awaitStarted(page, TextViewerActivity.class.getName());
		assertNotNull(first);
		final TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, first).setup().get();
		// a tap in the middle opens the reader's menu; its catalog entry opens the chapter list
		await(new Condition() {
			public boolean holds() {
				View window = reader.getWindow().getDecorView();
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
					MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, window.getWidth() / 2,
							window.getHeight() / 2, 0);
					reader.dispatchTouchEvent(e);
					e.recycle();
				}
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				return reader.findViewById(R.id.tool).getVisibility() == View.VISIBLE;
			}
		});
		reader.findViewById(R.id.txt_content).performClick();
		ShadowActivity.IntentForResult catalog = shadowOf(reader).getNextStartedActivityForResult();
		// Other for-result starts are drained and skipped; only the one with request code 1236
		// counts as the chapter list.
		while (catalog != null && catalog.requestCode != 1236) {
			catalog = shadowOf(reader).getNextStartedActivityForResult();
		}
		assertNotNull(catalog);
		assertEquals(ROChapterActivity.class.getName(), catalog.intent.getComponent().getClassName());
		final ROChapterActivity chapters = Robolectric.buildActivity(ROChapterActivity.class, catalog.intent).setup()
				.get();
		// started for a result: the picked chapter goes back to the reader
		shadowOf(chapters).setCallingActivity(reader.getComponentName());
		ListView list = list(chapters.getWindow().getDecorView());
		// The list holds one row per chapter name of book 1001, and row index 2 must carry the
		// expected name.
		assertEquals(book.chapterNames.size(), list.getAdapter().getCount());
		assertEquals("第三章 秋", list.getAdapter().getItem(2));

		// Clicks position 2 with id 2 and no row view; the list finishes by itself afterwards,
		// which is why the next step waits.
		list.performItemClick(null, 2, 2);
		await(new Condition() {
			public boolean holds() {
				return chapters.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(chapters).getResultCode());
		Intent picked = shadowOf(chapters).getResultIntent();
		assertEquals(2, picked.getIntExtra("chapterIndex", -1));
		// The result points at a file already on disk, and its UTF-8 text must contain the picked
		// chapter's wording.
		assertTrue(new String(Files.readAllBytes(new File(picked.getStringExtra("absolutePath")).toPath()), "UTF-8")
				.contains("秋天最忙"));
		// the reader opens the picked chapter
		shadowOf(reader).receiveResult(catalog.intent, Activity.RESULT_OK, picked);
		// Handling the result, the reader starts a fresh TextViewerActivity at chapterIndex 2 and
		// finishes itself.
		Intent opened = shadowOf(reader).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra("chapterIndex", -1));
		assertTrue(reader.isFinishing());
	}
}
