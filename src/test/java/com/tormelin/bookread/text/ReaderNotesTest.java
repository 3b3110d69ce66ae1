/*
 * Drives the text reader and the screens it opens through Robolectric, and checks what the user
 * sees and what reaches the stores or the BookServer. Each test starts from setUp's fresh stores
 * and book folder. Books are written as UTF-8, opened by tapping them in the file browser
 * (ReaderTests.openFromBrowser), then waited on until the page is laid out (waitReady). Tests that
 * talk to the network start a BookServer and stop it in finally, and those that need an account
 * call login first. Background work is awaited by loops that sleep briefly and idle the main
 * looper, each capped at a fixed number of rounds so that a hang ends in a failed assertion.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static com.tormelin.bookread.text.ReaderTests.openFromBrowser;
import static com.tormelin.bookread.text.ReaderTests.waitReady;
import static com.tormelin.bookread.text.ReaderTests.awaitStarted;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ListView;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.standin.BookServer;
import com.tormelin.standin.BookServerData;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;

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

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Notes and highlights made on an open book, and the reader-menu jobs that leave the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class ReaderNotesTest {
	// The application context, used to build intents and to read string resources.
	private Context context;
	// Folder this test's books are written into; ReaderTests.library makes it anew for each test.
	private File dir;

	@Before
	public void setUp() throws Exception {
		com.tormelin.testsupport.NativeRuntime.setUp();
		context = RuntimeEnvironment.getApplication();
		// library sets ApplicationInit.appContext, calls BookDataManager's private reset by
		// reflection and registers free space for external storage. The browser opens a book only
		// when that space is reported, so every test depends on this running first.
		dir = ReaderTests.library("books");
	}

	private File write(String name, String text) throws Exception {
		// The text is stored as UTF-8 bytes with no byte-order mark.
		return ReaderTests.write(dir, name, text.getBytes("UTF-8"));
	}

	private static void touch(TextViewerActivity a, int action, float x, float y) {
		// Down time is 0 and event time is now, with meta state 0. x and y are window coordinates,
		// so callers add the view's getLocationInWindow offset first.
		MotionEvent e = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
		// Dispatching through the activity sends the event down the whole window's view hierarchy,
		// so any touch handling above textDraw sees it too.
		a.dispatchTouchEvent(e);
		// obtain took the event from the pool and recycle returns it, so it must not be used after
		// this line.
		e.recycle();
	}

	/** Pixels of the note colour on the page as the reader draws it. */
	private static int notePixels(TextViewerActivity reader) {
		// The shot is drawn fresh from textDraw, so a note counts only if the reader paints it in
		// its own draw pass.
		Bitmap shot = ReaderTests.pageShot(reader);
		int[] px = new int[shot.getWidth() * shot.getHeight()];
		// Reads every pixel row by row into px, with the row stride equal to the bitmap width.
		shot.getPixels(px, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
		// Only the first configured note colour is counted, which is the colour the tests expect a
		// newly saved note to be drawn in.
		int note = ApplicationInit.getNoteColors()[0], count = 0;
		for (int c : px) {
			// A pixel counts when each of red, green and blue lies within 19 of the note colour;
			// alpha is ignored. With a note red of 200, a pixel red of 181 counts and 180 does
			// not, since 20 is not below 20.
			if (Math.abs(Color.red(c) - Color.red(note)) < 20 && Math.abs(Color.green(c) - Color.green(note)) < 20
					&& Math.abs(Color.blue(c) - Color.blue(note)) < 20) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void longPressSelectsASentenceWhoseNoteIsSavedListedAndDrawnOnReopen() throws Exception {
		StringBuilder text = new StringBuilder();
		// Two hundred lines of two sentences each fill the first page, so the fourth line read
		// below exists.
		for (int i = 0; i < 200; i++) {
			text.append("Line ").append(i).append(" of the notes book. A second sentence follows it here.\n");
		}
		File txt = write("notes.txt", text.toString());
		ActivityController<TextViewerActivity> c = Robolectric.buildActivity(TextViewerActivity.class, openFromBrowser(txt)).setup();
		TextViewerActivity reader = waitReady(c.get());
		// The zero here makes the later count meaningful: text and background alone must never
		// match the note colour.
		assertEquals("no note is drawn yet", 0, notePixels(reader));

		// a long press on the fourth line of the page
		TextPage.Line line = reader.textDraw.getCurrentPage().getLines().get(3);
		int[] at = new int[2];
		reader.textDraw.getLocationInWindow(at);
		// x is 40 px into the view and y is 4 px above the fourth line's baseline, which puts the
		// press on that line's glyphs rather than in the gap between lines.
		float x = at[0] + 40, y = at[1] + line.baseline - 4;
		touch(reader, MotionEvent.ACTION_DOWN, x, y);
		// Idling past the long-press timeout by 100 ms lets the long-press callback fire before
		// ACTION_UP is sent. If the UP came sooner, the press would not last long enough to count
		// as a long press.
		ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		touch(reader, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper();
		String selected = reader.textDraw.getSelectedText();
		// The check needs only words of the first sentence, so it holds whatever boundaries the
		// reader picks around the press.
		assertTrue("selected: " + selected, selected != null && selected.contains("of the notes book"));
		assertTrue("the note menu shows", reader.selectionMenuPopup != null && reader.selectionMenuPopup.isShowing());

		// The note button in the selection menu opens notePopup; its text box and OK button are
		// found inside that popup's content view.
		reader.selectionMenuPopup.getContentView().findViewById(R.id.btn_note).performClick();
		assertTrue(reader.notePopup.isShowing());
		((android.widget.EditText) reader.notePopup.getContentView().findViewById(R.id.editText_content)).setText("remember this");
		reader.notePopup.getContentView().findViewById(R.id.btn_ok).performClick();
		// Runs the work posted by the OK click before the popups and the page are checked.
		ShadowLooper.idleMainLooper();
		assertTrue(!reader.notePopup.isShowing() && !reader.selectionMenuPopup.isShowing());
		assertTrue("the note is drawn", notePixels(reader) > 0);

		// The query gets the book's absolute path and two nulls; one saved note must yield exactly
		// one row.
		Cursor saved = BookDataManager.getHistoryStore().queryBookmarks(txt.getAbsolutePath(), null, null);
		try {
			assertEquals(1, saved.getCount());
			saved.moveToFirst();
			// By these checks, column 20 holds the typed note and column 9 holds the selected
			// text. The cursor is closed in finally even when an assertion fails.
			assertEquals("remember this", saved.getString(20));
			assertEquals(selected, saved.getString(9));
		} finally {
			saved.close();
		}
		// The bookmark list is opened with the book's path under the "absolutePath" extra.
		Intent list = new Intent(context, com.tormelin.favorite.BookMarkDetailActivity.class);
		list.putExtra("absolutePath", txt.getAbsolutePath());
		com.tormelin.favorite.BookMarkDetailActivity marks = Robolectric.buildActivity(
				com.tormelin.favorite.BookMarkDetailActivity.class, list).setup().get();
		// The list is taken as the first child of the content frame, so a layout that wraps it in
		// another view breaks this cast.
		ListView shown = (ListView) ((android.view.ViewGroup) marks.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, shown.getAdapter().getCount());
		// The adapter item's string form must include the selected text, which ties the listed row
		// to this note.
		assertTrue(String.valueOf(shown.getAdapter().getItem(0)).contains(selected));

		// The first reader is destroyed and a new one is built from a fresh browser intent. The
		// final check therefore shows the note comes back from the store, not from the old
		// activity instance.
		c.pause().stop().destroy();
		TextViewerActivity reopened = waitReady(Robolectric.buildActivity(TextViewerActivity.class, openFromBrowser(txt)).setup().get());
		assertTrue("the note is drawn after reopening", notePixels(reopened) > 0);
	}

	private static void tapMiddle(TextViewerActivity a) {
		int[] at = new int[2];
		a.textDraw.getLocationInWindow(at);
		// Half the view's width and height, plus its window position, gives the centre of the page
		// in window coordinates.
		float x = at[0] + a.textDraw.getWidth() / 2f, y = at[1] + a.textDraw.getHeight() / 2f;
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_UP, x, y);
		// Idles 50 ms so the work the tap posts runs before the caller presses menu buttons.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	/** The book's store page runs its read link; the reader it starts, with the chapter laid out. */
	private TextViewerActivity readOnlineFromStorePage(BookServerData.Book book) throws Exception {
		// The store page is opened on the book's detail link under the "code_visit_url" extra.
		Intent pageIntent = new Intent(context, com.tormelin.zone.style.StyleActivity.class);
		pageIntent.putExtra("code_visit_url", book.detailHref());
		com.tormelin.zone.style.StyleActivity page = Robolectric.buildActivity(
				com.tormelin.zone.style.StyleActivity.class, pageIntent).setup().get();
		// The read link is run through the action dispatcher, with the page as context and null
		// for the other three arguments. awaitStarted picks up the reader it starts from the
		// application's started activities, and gives null if none arrives in time.
		com.tormelin.zone.ndaction.NdActionDispatcher.dispatch(page, book.readHref(), null, null, null);
		return waitReady(Robolectric.buildActivity(TextViewerActivity.class,
				awaitStarted(TextViewerActivity.class.getName())).setup().get());
	}

	private static <T extends android.view.View> T find(android.view.View v, Class<T> type) {
		// Depth-first search in child order that checks v itself first. The first match wins, and
		// null comes back when nothing under v has that type.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void endRecommendMenuListsGuessedBooksFromTheServerAndOpensOne() throws Exception {
		BookServer server = BookServer.start();
		try {
			TextViewerActivity reader = waitReady(Robolectric.buildActivity(TextViewerActivity.class,
					openFromBrowser(write("end.txt", "The last page of a short book.\n"))).setup().get());
			tapMiddle(reader);
			// text_menu_item_5 must show the end-of-book panel at once; the loop below then waits
			// for the recommended list.
			reader.findViewById(R.id.text_menu_item_5).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(android.view.View.VISIBLE, reader.findViewById(R.id.layout_end_recommend).getVisibility());
			// Up to 150 rounds of a 20 ms sleep and idle give the server call over 3 s of wall
			// time. After that, the list must hold one entry per book in BookServerData.BOOKS.
			for (int i = 0; i < 150 && (reader.recommendList == null || reader.recommendList.isEmpty()); i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
			assertEquals(BookServerData.BOOKS.size(), reader.recommendList.size());
			// One more idle runs any update the filled list posted, before recommendView is
			// searched for its grid.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			android.widget.GridView grid = find(reader.recommendView, android.widget.GridView.class);
			assertTrue(grid != null && grid.getAdapter().getCount() > 0);
			// Clicking position 0 must start a reader for the first book in BookServerData.BOOKS
			// iteration order, so that map's order decides which id is expected.
			shadowOf(grid).performItemClick(0);
			// the book's read link opens its reader
			Intent book = awaitStarted(TextViewerActivity.class.getName());
			assertEquals(BookServerData.BOOKS.values().iterator().next().id, book.getStringExtra("bookID"));
			// the other tab lists the unfinished chapters, loading first
			reader.findViewById(R.id.btn_tab_unfinish).performClick();
			ShadowLooper.idleMainLooper();
			assertNotNull(reader.unfinishView.findViewById(R.id.loading));
		} finally {
			server.stop();
		}
	}

	@Test
	public void rightButtonOfABookReadOnlineOpensTheSidebarWithTheBooksPage() throws Exception {
		BookServer server = BookServer.start();
		try {
			// the store's book page reads the book online
			BookServerData.Book book = BookServerData.BOOKS.get("1001");
			TextViewerActivity reader = readOnlineFromStorePage(book);
			tapMiddle(reader);
			// With a book read online, the right button starts SidebarActivity carrying the book's
			// id, and the sidebar is then built from that exact intent.
			reader.findViewById(R.id.btn_right).performClick();
			Intent opened = awaitStarted(SidebarActivity.class.getName());
			assertEquals(book.id, opened.getStringExtra("bookID"));

			SidebarActivity sidebar = Robolectric.buildActivity(SidebarActivity.class, opened).setup().get();
			android.widget.TextView tab = (android.widget.TextView) sidebar.findViewById(R.id.tab_layout1);
			// Up to 150 rounds are spent waiting for the first tab to become visible. Only then
			// are the share title and summary compared with the book's data.
			for (int i = 0; i < 150 && tab.getVisibility() != android.view.View.VISIBLE; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
			assertEquals(book.name, sidebar.shareTitle);
			assertEquals(book.intro, sidebar.shareSummary);
			assertEquals("评论", tab.getText().toString());
			// the page's 评论 button opens the book's comments page
			android.view.View comment = ((android.view.ViewGroup) find(sidebar.getWindow().getDecorView(),
					com.tormelin.zone.style.view.form.StyleWidgetMockFormView.class).getChildAt(0)).getChildAt(1);
			// The comment button is the second child of the first child of the form view found in
			// the decor tree. The text check confirms that this position still holds it.
			assertEquals("评论", ((android.widget.TextView) comment).getText().toString());
			comment.performClick();
			Intent comments = awaitStarted(com.tormelin.zone.style.StyleActivity.class.getName());
			// Clicking it must start a store page whose link names the comment page and this
			// book's id.
			assertTrue(comments.getStringExtra("code_visit_url").contains("pageid=comment&bookid=" + book.id));
		} finally {
			server.stop();
		}
	}

	private static void login() {
		// Signs in with BookServerData's account. prepareLogin builds the typed details, login
		// runs with their type, account and password, and both are merged into a new
		// SessionCallback that is set as the session. Every caller here starts BookServer first.
		com.tormelin.zone.sessionmanage.SessionCallback typed = new com.tormelin.zone.sessionmanage.LoginHelper(
				ApplicationInit.appContext).prepareLogin(BookServerData.ACCOUNT[0], BookServerData.ACCOUNT[1]);
		com.tormelin.zone.sessionmanage.SessionManager.setSession(new com.tormelin.zone.sessionmanage.SessionCallback().merge(
				typed, new com.tormelin.zone.sessionmanage.LoginHelper(ApplicationInit.appContext).login(typed.getLoginType(),
						typed.getAccount(), typed.getPassword())));
		assertTrue(com.tormelin.zone.sessionmanage.SessionManager.isLoggedIn());
	}

	private static String awaitToast(String text) throws Exception {
		String shown = null;
		// Polls up to 500 rounds of 20 ms, about 10 s, until the latest toast equals text. The
		// last toast seen is returned even on a miss, so the caller's assertEquals reports what
		// did show.
		for (int i = 0; i < 500 && !text.equals(shown); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			shown = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		}
		return shown;
	}

	/** Reward while signed out: the login screen opens over it, and the reward screen stays for after the login */
	@Test
	public void rewardWhileSignedOutOpensTheLoginAndStays() throws Exception {
		// Clearing the session signs the user out before the reward screen is built; this test
		// starts no BookServer.
		com.tormelin.zone.sessionmanage.SessionManager.setSession(null);
		Intent intent = new Intent(context, ReWardActivity.class);
		intent.putExtra(ReWardActivity.EXTRA_ACTION_URL, BookServerData.API + "?actionid=40006&type=7&bookid=1001");
		ReWardActivity reward = Robolectric.buildActivity(ReWardActivity.class, intent).setup().get();
		// The login must be started by the reward screen itself, as read from its own shadow.
		Intent login = shadowOf(reward).getNextStartedActivity();
		assertEquals(com.tormelin.zone.sessionmanage.UserLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(!reward.isFinishing());
	}

	@Test
	public void rewardShowsTheAmountsAndAnUnpaidRewardPromptsToRecharge() throws Exception {
		BookServer server = BookServer.start();
		try {
			login();
			// the book page's reward link, as the readuserdo action hands it on
			Intent intent = new Intent(context, ReWardActivity.class);
			intent.putExtra(ReWardActivity.EXTRA_ACTION_URL, BookServerData.API + "?actionid=40006&type=7&bookid=1001");
			ReWardActivity reward = Robolectric.buildActivity(ReWardActivity.class, intent).setup().get();
			// Waits up to 150 rounds for rewardInfo to be filled, then idles once more so the
			// views show it.
			for (int i = 0; i < 150 && reward.rewardInfo == null; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
			ShadowLooper.idleMainLooper();
			assertEquals(android.view.View.VISIBLE, reward.rootView.getVisibility());
			assertEquals(BookServerData.BOOKS.get("1001").name,
					((android.widget.TextView) reward.findViewById(R.id.reward_to)).getText().toString());
			// The balance reads "0" because no balance has been set for the account yet.
			assertEquals("0", ((android.widget.TextView) reward.findViewById(R.id.tv_balance)).getText().toString());
			// every row of amounts (two to a row) is on screen, those that give tickets too
			android.view.ViewGroup amounts = (android.view.ViewGroup) reward.findViewById(R.id.layout_coin_item);
			// There are three rows of amounts, and each must have non-zero width and height after
			// layout, so a hidden or collapsed row fails.
			assertEquals(3, amounts.getChildCount());
			for (int i = 0; i < amounts.getChildCount(); i++) {
				assertTrue("row " + i + " shows", amounts.getChildAt(i).getWidth() > 0 && amounts.getChildAt(i).getHeight() > 0);
			}

			reward.findViewById(R.id.tv_send).performClick();
			// With a zero balance, sending must be refused with this toast while the screen stays
			// open.
			assertEquals("余额不足，请先充值", awaitToast("余额不足，请先充值"));
			assertTrue(!reward.isFinishing());

			// with coins the reward is paid from them, and its 100 coins give one more monthly ticket
			server.setBalance(BookServerData.ACCOUNT[0], 150, 0, 2);
			// A new ReWardActivity is built from the same intent so that it loads the balance just
			// set on the server, which then reads "150".
			reward = Robolectric.buildActivity(ReWardActivity.class, intent).setup().get();
			for (int i = 0; i < 150 && reward.rewardInfo == null; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
			ShadowLooper.idleMainLooper();
			assertEquals("150", ((android.widget.TextView) reward.findViewById(R.id.tv_balance)).getText().toString());
			((android.widget.EditText) reward.rootView.findViewById(R.id.editText_coin)).setText("100");
			reward.findViewById(R.id.tv_send).performClick();
			// Sending 100 coins must give the success toast. The ticket screen opened next reads
			// 3, where monthlyTicketScreenShowsWhatIsLeftAndVotes reads 2.
			assertEquals("打赏成功", awaitToast("打赏成功"));
			intent = new Intent(context, TicketActivity.class);
			intent.putExtra(TicketActivity.EXTRA_ACTION_URL, BookServerData.API + "?actionid=40012&bookid=1001");
			android.widget.TextView left = (android.widget.TextView) Robolectric.buildActivity(TicketActivity.class, intent)
					.setup().get().findViewById(R.id.tv_balance);
			// tv_balance stays empty until the count is filled, so the loop waits for any text at
			// all.
			for (int i = 0; i < 150 && left.getText().length() == 0; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
			assertEquals("本月还有3张月票", left.getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void replyToACommentIsSentAndTheScreenCloses() throws Exception {
		BookServer server = BookServer.start();
		try {
			login();
			// the comment's reply link, as the readuserdo action hands it on
			Intent intent = new Intent(context, ReplyCommentActivity.class);
			// The reply link and the user's name reach the screen as extras.
			intent.putExtra(ReplyCommentActivity.EXTRA_ACTION_URL, BookServerData.API + "?ActionID=7001&type=reply&commentid=c1");
			intent.putExtra(ReplyCommentActivity.EXTRA_USERNAME, "读者甲");
			ReplyCommentActivity reply = Robolectric.buildActivity(ReplyCommentActivity.class, intent).setup().get();
			android.view.View send = reply.findViewById(R.id.tv_send);
			// Send starts disabled and is enabled by typing into the content box.
			assertTrue("nothing to send yet", !send.isEnabled());
			((android.widget.EditText) reply.findViewById(R.id.editText_content)).setText("同感");
			assertTrue(send.isEnabled());
			send.performClick();
			String done = context.getString(R.string.reply_successed);
			assertEquals(done, awaitToast(done));
			// Closing and the RESULT_OK code are checked only after a further 300 ms of idle
			// following the toast.
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			assertTrue(reply.isFinishing());
			assertEquals(android.app.Activity.RESULT_OK, shadowOf(reply).getResultCode());
			boolean sent = false;
			for (String r : server.getRequests()) {
				// Any request the server saw that carries commentid=c1 counts, and |= keeps the
				// flag set once a match is found.
				sent |= r.contains("commentid=c1");
			}
			assertTrue(sent);
		} finally {
			server.stop();
		}
	}

	@Test
	public void feedbackFormRefusesTooFewWordsAndSendsTheRest() throws Exception {
		BookServer server = BookServer.start();
		try {
			login();
			Intent intent = new Intent(context, com.tormelin.bookread.feedback.ReadFeedbackActivity.class);
			intent.putExtra("code_visit_url", BookServerData.API + "?ActionID=8001&pageid=feedback");
			com.tormelin.bookread.feedback.ReadFeedbackActivity feedback = Robolectric.buildActivity(
					com.tormelin.bookread.feedback.ReadFeedbackActivity.class, intent).setup().get();
			android.widget.EditText input = null;
			// Waits up to 150 rounds for an EditText to appear in the style layout. The failure
			// message lists the server's requests and the layout's child count.
			for (int i = 0; i < 150 && input == null; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				input = find(feedback.getStyleLayout(), android.widget.EditText.class);
			}
			assertTrue("the feedback form shows " + server.getRequests() + " " + feedback.getStyleLayout().getChildCount(), input != null);
			android.view.View send = feedback.findViewById(R.id.feedback_send);
			input.setText("太短");
			// Send is enabled even for the two-character text. The refusal comes only on sending,
			// with the few_words message formatted with 5.
			assertTrue(send.isEnabled());
			send.performClick();
			String few = context.getString(R.string.few_words, 5);
			assertEquals(few, awaitToast(few));
			assertTrue(!feedback.isFinishing());

			// A twelve-character sentence must be accepted, give the success toast and close the
			// form.
			input.setText("第三章有两段文字重复了。");
			send.performClick();
			assertEquals("操作成功", awaitToast("操作成功"));
			assertTrue(feedback.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void monthlyTicketScreenShowsWhatIsLeftAndVotes() throws Exception {
		BookServer server = BookServer.start();
		try {
			login();
			// the book page's 月票 link, as the readuserdo action hands it on
			Intent intent = new Intent(context, TicketActivity.class);
			intent.putExtra(TicketActivity.EXTRA_ACTION_URL, BookServerData.API + "?actionid=40012&bookid=1001");
			TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
			android.widget.TextView left = (android.widget.TextView) ticket.findViewById(R.id.tv_balance);
			// tv_balance stays empty until the count arrives, so the loop waits on its length.
			for (int i = 0; i < 150 && left.getText().length() == 0; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
			assertEquals("本月还有2张月票", left.getText().toString());
			android.view.ViewGroup types = (android.view.ViewGroup) ticket.findViewById(R.id.layout_ticket_type);
			// There are two ticket types; clicking the second must select it and leave the first
			// unselected.
			assertEquals(2, types.getChildCount());
			types.getChildAt(1).performClick();
			assertTrue(types.getChildAt(1).isSelected() && !types.getChildAt(0).isSelected());
			ticket.findViewById(R.id.tv_send).performClick();
			assertEquals("操作成功", awaitToast("操作成功"));
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			assertTrue(ticket.isFinishing());
			boolean voted = false;
			for (String r : server.getRequests()) {
				// Only a request with both actionid=40012 and type=1 counts as the vote.
				voted |= r.contains("actionid=40012") && r.contains("type=1");
			}
			assertTrue(voted);
		} finally {
			server.stop();
		}
	}

	@Test
	public void signPageInTheReaderSignsInAndOpensARecommendedBook() throws Exception {
		BookServer server = BookServer.start();
		try {
			login();
			TextViewerActivity reader = waitReady(Robolectric.buildActivity(TextViewerActivity.class,
					openFromBrowser(write("sign.txt", "A book to sign in from.\n"))).setup().get());
			SignRecommendView page = new SignRecommendView();
			// The sign page is attached to the open reader with a null second argument. Its view
			// is added under the content frame, so it sits in the reader's window while it loads.
			page.attach(reader, null);
			((android.view.ViewGroup) reader.findViewById(android.R.id.content)).addView(page.getView());
			android.widget.LinearLayout books = (android.widget.LinearLayout) page.getView().findViewById(R.id.container);
			// The container is polled until it has a child, and pushBookList must then hold one
			// entry per server book.
			for (int i = 0; i < 150 && books.getChildCount() == 0; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
			assertEquals(BookServerData.BOOKS.size(), page.pushBookList.size());
			android.widget.Button sign = (android.widget.Button) page.getView().findViewById(R.id.btn_sign);
			assertEquals(android.view.View.VISIBLE, sign.getVisibility());
			sign.performClick();
			// After the sign click, polling with 50 ms idles waits for signedGet to show; the sign
			// button must then be gone.
			for (int i = 0; i < 150 && page.signedGet.getVisibility() != android.view.View.VISIBLE; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			}
			assertEquals(android.view.View.VISIBLE, page.signedGet.getVisibility());
			assertEquals(android.view.View.GONE, sign.getVisibility());
			boolean sent = false;
			for (String r : server.getRequests()) {
				// Requests are lower-cased before matching, so actionid=30020 matches in any
				// letter case.
				sent |= r.toLowerCase().contains("actionid=30020");
			}
			assertTrue("sign-in sent " + server.getRequests(), sent);

			((android.view.ViewGroup) books.getChildAt(0)).getChildAt(0).performClick();
			// Clicking the first book's first child must start SynopsisActivity. Its BookInfo
			// under "ndlfile" must carry the bookName from that view's RecommendData tag.
			Intent opened = shadowOf(reader).getNextStartedActivity();
			assertEquals(com.tormelin.bookshelf.synopsis.SynopsisActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(((RecommendData) ((android.view.ViewGroup) books.getChildAt(0)).getChildAt(0).getTag()).bookName,
					((com.tormelin.bookread.format.BookInfo) opened.getSerializableExtra("ndlfile")).getBookName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void endOfABookReadOnlineTurnsOnTheNewChapterNotice() throws Exception {
		BookServer server = BookServer.start();
		try {
			BookServerData.Book book = BookServerData.BOOKS.get("1001");
			TextViewerActivity reader = readOnlineFromStorePage(book);
			tapMiddle(reader);
			reader.findViewById(R.id.text_menu_item_5).performClick();
			ShadowLooper.idleMainLooper();
			// For a book read online, the end panel includes the new-chapter notice, whose button
			// starts unselected.
			assertEquals(android.view.View.VISIBLE, reader.findViewById(R.id.panel_notify_me_by_new_chapter).getVisibility());
			android.view.View push = reader.findViewById(R.id.btn_push_chapter);
			assertTrue(!push.isSelected());
			push.performClick();
			// Polls up to 150 rounds for the button to become selected. PushChapterStore must then
			// report pushing on for the book's id.
			for (int i = 0; i < 150 && !push.isSelected(); i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
			assertTrue(push.isSelected());
			assertTrue(com.tormelin.zone.push.PushChapterStore.isPushEnabled(book.id));
		} finally {
			server.stop();
		}
	}
}
