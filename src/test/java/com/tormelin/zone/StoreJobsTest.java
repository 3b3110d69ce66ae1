/*
 * Runs the store's user-facing features end to end under Robolectric, against a BookServer started
 * fresh for each test. Each test either opens the main screen's store tab or opens a StyleActivity
 * page straight from a URL. It then clicks views found by their captions and checks both the
 * activities started and the requests the server recorded. Page data arrives off the main thread,
 * so settle and await idle the main looper and sleep in short bounded rounds. The view lookups
 * walk the tree depth-first and return the first match in child order. Tests that need an account
 * call login first, and several wait between taps because the app ignores quick repeats.
 */
package com.tormelin.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.home.Changdu;
import com.tormelin.standin.BookServer;
import com.tormelin.standin.BookServerData;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.sessionmanage.LoginHelper;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.tormelin.zone.style.view.StyleLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The store's jobs as the user reaches them: the main screen's store tab (Changdu tab 1, the
 * BookStoreActivity in its group), then the pages it opens, against the stand-in book server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, ShadowGroupChildActivity.class,
		ShadowRealActivityGroup.class })
public class StoreJobsTest {

	// Started in setUp and stopped in tearDown; its recorded request list is what lastRequests,
	// serverSaw and requestsWith read.
	private BookServer server;
	// Set by openStore and again by the shelf check; current reads the activity this screen's
	// group is showing, so it is null until one of them runs.
	private Changdu main;

	@Before
	public void setUp() throws Exception {
		// Set first so that app code run later in the test sees the Robolectric application
		// through this static field.
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
		// SessionManager is used through static calls, so its session would outlive a test;
		// logging out here makes every test start signed out.
		SessionManager.logout(null);
	}

	/** Starts the main screen and picks its store tab; returns the screen the tab shows */
	private Activity openStore() throws Exception {
		// setup() drives create, start and resume; the settle after it lets the screen's first
		// loads post back before the tab is picked.
		main = Robolectric.buildActivity(Changdu.class).setup().get();
		settle();
		// The second settle gives the store activity in the group time to be created and to run
		// what it posted.
		main.selectShopTab();
		settle();
		return current();
	}

	@After
	public void tearDown() {
		// Logs out again so session state does not carry over, then stops the server so the next
		// setUp can start a fresh one.
		SessionManager.logout(null);
		server.stop();
	}

	/** Lets the stand-in answer and the main looper run what it posted (bounded) */
	private static void settle() throws Exception {
		// Eight rounds of idle plus 40 ms sleep give background work about 320 ms to post to the
		// main looper, and the final idle runs what was posted during the last sleep. Nothing is
		// checked here, so use await when a result must be seen.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the condition holds (bounded) */
	private static void await(Condition c) throws Exception {
		// The condition is checked before each round, for up to 100 rounds (about 4 s of sleep).
		// Running out of rounds returns silently, so each caller follows with its own assert,
		// which is what fails.
		for (int i = 0; i < 100 && !c.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Lets await take a check that may throw; the tests pass anonymous classes and one lambda.
	interface Condition {
		boolean holds() throws Exception;
	}

	private Activity current() {
		// Works only after openStore has set main; before that this throws a NullPointerException.
		return main.getCurrentActivity();
	}

	private static void layout(View root) {
		// Gives the tree a fixed 1080 by 1920 frame and lays it out, so the tree walks can find
		// views that appear only after layout. The idle then runs whatever the layout posted.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String texts(View v) {
		// Joins every TextView's text in depth-first order, each followed by '|'. For example, two
		// tabs captioned A and B give "A|B|", so an assert can require that captions are adjacent.
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Buttons and EditTexts extend TextView, so their text is collected too; a ViewGroup that
		// is also a TextView is not possible, so the two checks never both apply.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	// Pre-order search that includes the root itself; returns null when no view in the tree is of
	// the class.
	private static View find(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), cls);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** The clickable view whose text (or an inner text) is the given caption */
	private static View clickableWithText(View v, String caption) {
		// Matches the whole text exactly, not a substring. It then climbs to the nearest ancestor,
		// the view itself included, that has a click listener.
		if (v instanceof TextView && caption.equals(((TextView) v).getText().toString())) {
			View p = v;
			while (p != null && !p.hasOnClickListeners()) {
				// The climb stops at the top because the root's parent is not a View. A match with
				// no clickable ancestor returns null, and the caller's loop goes on to later
				// siblings.
				p = p.getParent() instanceof View ? (View) p.getParent() : null;
			}
			return p;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = clickableWithText(((ViewGroup) v).getChildAt(i), caption);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** All rows of a style page's list, each built through its adapter and laid out */
	private static View[] rows(StyleLayout layout) {
		// Each row is built fresh through getView with no view to reuse, so these rows are
		// separate from whatever the ListView itself has drawn.
		android.widget.ListView list = layout.getStyleListView();
		// The count is read once; rows the adapter gains afterwards are not included.
		View[] rows = new View[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getAdapter().getView(i, null, list);
			layout(rows[i]);
		}
		return rows;
	}

	/**
	 * Rows of the page once the given text shows in them: a comment's text is set by the form's
	 * TextLoadTask (an AsyncTask) after the row is built, so it can come later than the row (bounded)
	 */
	private static View[] rowsShowing(StyleLayout layout, final String text) throws Exception {
		// The rows are built once and await re-reads the same row objects, whose text the task
		// fills in when it finishes.
		final View[] rows = rows(layout);
		await(new Condition() {
			public boolean holds() {
				return texts(rows).contains(text);
			}
		});
		return rows;
	}

	private static String texts(View[] rows) {
		StringBuilder sb = new StringBuilder();
		for (View row : rows) {
			texts(row, sb);
		}
		return sb.toString();
	}

	private static View clickableWithText(View[] rows, String caption) {
		for (View row : rows) {
			View v = clickableWithText(row, caption);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	// Holds the controller of the last page openStylePage opened, so a test can pause and resume
	// that page; each call replaces it.
	private org.robolectric.android.controller.ActivityController<StyleActivity> pageController;

	private StyleActivity openStylePage(final String url) throws Exception {
		// The page reads its address from the code_visit_url extra. Once the adapter has at least
		// one row, the method returns; after the await bound it returns anyway, and later row
		// lookups then find nothing.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class);
		intent.putExtra("code_visit_url", url);
		pageController = Robolectric.buildActivity(StyleActivity.class, intent).setup();
		final StyleActivity page = pageController.get();
		await(new Condition() {
			public boolean holds() {
				return page.getStyleLayout().getStyleListView().getAdapter().getCount() > 0;
			}
		});
		return page;
	}

	private void login() {
		// prepareLogin turns the account fields into a SessionCallback, and the result of the
		// login call is merged into a new one and stored as the session. The final assert fails
		// the test at once if the stored session does not count as logged in.
		SessionCallback typed = new LoginHelper(ApplicationInit.appContext).prepareLogin(BookServerData.ACCOUNT[0],
				BookServerData.ACCOUNT[1]);
		SessionManager.setSession(new SessionCallback().merge(typed, new LoginHelper(ApplicationInit.appContext)
				.login(typed.getLoginType(), typed.getAccount(), typed.getPassword())));
		assertTrue(SessionManager.isLoggedIn());
	}

	private String lastRequests() {
		// Takes at most the last four requests, with Math.max keeping the start at zero when fewer
		// were made. With six requests, for example, it shows indices 2 to 5.
		java.util.List<String> all = server.getRequests();
		StringBuilder sb = new StringBuilder();
		for (String r : all.subList(Math.max(0, all.size() - 4), all.size())) {
			// Cuts the span from "&ver=40" through the hex after "&sign=" so the message stays
			// short; the result is used only in assertion messages.
			sb.append('\n').append(r.replaceAll("&ver=40.*?&sign=[0-9a-f]*", ""));
		}
		return sb.toString();
	}

	private boolean serverSaw(String part) {
		for (String r : server.getRequests()) {
			// Matching is case-insensitive, so "ActionID" and "actionid" find the same request;
			// every request since the server started is searched.
			if (r.toLowerCase().contains(part.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void storeTabShowsTheTabsAndACoverOpensTheBookPage() throws Exception {
		final Activity store = openStore();
		// The message prints the activity actually shown if it is not the store.
		assertTrue(String.valueOf(store), store instanceof BookStoreActivity);
		final View root = main.getWindow().getDecorView();
		// Each round lays out again, because the pager's first page gets its covers only after the
		// data arrives.
		await(new Condition() {
			public boolean holds() {
				layout(root);
				return find(root, StyleBookCoverView.class) != null;
			}
		});
		String shown = texts(root);
		// The first two tab captions must appear next to each other in tree order.
		assertTrue(shown, shown.contains("精选|排行|"));
		// the second tab shows the ranking page
		clickableWithText(root, "排行").performClick();
		// Waits for the first ranking entry, relaying out each round as the ranking page fills.
		await(new Condition() {
			public boolean holds() {
				layout(root);
				return texts(root).contains("1. 山间小记 — 林岚");
			}
		});
		assertTrue(texts(root), texts(root).contains("1. 山间小记 — 林岚"));
		// Checking the pager index shows that the click switched pages, not just that the text
		// appeared somewhere.
		assertEquals(1, ((BookStoreActivity) store).viewPager.getCurrentItem());
		// Goes back to the first tab and relays out so the cover found below is on the visible
		// page.
		clickableWithText(root, "精选").performClick();
		settle();
		layout(root);
		find(root, StyleBookCoverView.class).performClick();
		settle();
		Activity page = current();
		assertTrue(String.valueOf(page), page instanceof StyleActivity);
		// The cover opens a book page, addressed by pageid=book in its URL.
		assertTrue(page.getIntent().getStringExtra("code_visit_url").contains("pageid=book"));
		// the main screen's topics are the server's, one per book
		java.lang.reflect.Field topics = Changdu.class.getDeclaredField("topics");
		// The field is private, so it is read through reflection; its topic count must equal the
		// number of books the server holds.
		topics.setAccessible(true);
		assertEquals(BookServerData.BOOKS.size(),
				((com.tormelin.netprotocol.ProtocolData.TopicQuickResponse) topics.get(main)).topics.size());
		// the web-book API the store names is reached through the host redirect
		com.tormelin.webbook.WebBookSettings.refreshSiteConfig(true);
		// The message is the web-book base URL; the check is that a site config string was stored.
		assertTrue(com.tormelin.webbook.WebBookApi.baseUrl, com.tormelin.webbook.WebBookSettings
				.readString(com.tormelin.webbook.WebBookSettings.siteConfigKey).length() > 0);
	}

	@Test
	public void searchFindsABookByKeyword() throws Exception {
		// The cast fails the test at once if the store tab does not show BookStoreActivity.
		final BookStoreActivity store = (BookStoreActivity) openStore();
		// the last tab is the search tab: its page shows the search bar
		store.viewPager.setCurrentItem(store.viewPager.getAdapter().getCount() - 1);
		final View root = main.getWindow().getDecorView();
		final String hint = store.getString(R.string.hite_search);
		// The one-element array lets the anonymous condition hand the found bar back to the test.
		final View[] bar = new View[1];
		await(new Condition() {
			public boolean holds() {
				layout(root);
				// withHint skips invisible subtrees, so only a bar that is shown can match.
				bar[0] = withHint(root, hint);
				return bar[0] != null;
			}
		});
		assertNotNull(bar[0]);
		bar[0].performClick();
		settle();
		Activity search = current();
		assertTrue(String.valueOf(search), search instanceof SearchActivity);
		((EditText) search.findViewById(R.id.search_input)).setText("海港");
		// Clicking right sends the keyword typed into search_input.
		search.findViewById(R.id.right).performClick();
		final StyleLayout results = (StyleLayout) search.findViewById(R.id.style_content);
		// Waits until the result rows carry the expected book's author.
		await(new Condition() {
			public boolean holds() {
				return texts(rows(results)).contains("周舟");
			}
		});
		View[] rows = rows(results);
		String shown = texts(rows);
		assertTrue(shown + lastRequests(), shown.contains("海港往事"));
		// The other book must be absent, so the search has to filter rather than list everything.
		assertTrue(shown, !shown.contains("山间小记"));
		// A result row's clickable caption is the title and author joined by a dash.
		clickableWithText(rows, "海港往事 — 周舟").performClick();
		settle();
		Activity book = current();
		assertTrue(String.valueOf(book), book instanceof StyleActivity);
		// The result opens the book page for the book with id 1002.
		assertTrue(book.getIntent().getStringExtra("code_visit_url").contains("bookid=1002"));
	}

	@Test
	public void bookPageShowsCoverAndIntroAndReadsOnlineInTheTextReader() throws Exception {
		// the device has room for the chapters (reading online stops with a toast when it has not)
		org.robolectric.shadows.ShadowStatFs.registerStats(com.tormelin.util.ClickGuard.getSdcardRoot(), 100000, 50000,
				50000);
		// Opened directly by URL, without the main screen, so current() is not used here.
		StyleActivity page = openStylePage(BookServerData.API + "?ActionID=8001&pageid=book&bookid=1001");
		View[] rows = rows(page.getStyleLayout());
		String shown = texts(rows);
		assertTrue(shown, shown.contains("一个人在山里住了一年"));
		View cover = null;
		// Keeps the first cover found across all rows.
		for (View row : rows) {
			cover = cover != null ? cover : find(row, StyleBookCoverView.class);
		}
		assertNotNull("the book page shows the cover", cover);
		// A null here means either the caption is missing or none of its ancestors is clickable;
		// the message lists all row texts.
		View read = clickableWithText(rows, "在线阅读");
		assertNotNull(shown, read);
		read.performClick();
		final StyleActivity p = page;
		// Holds the matching intent so it can be read after the wait.
		final Intent[] started = new Intent[1];
		await(new Condition() {
			public boolean holds() {
				// getNextStartedActivity removes each intent from the queue, so intents for other
				// activities are dropped while polling for the reader.
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null && started[0].getComponent() != null
						&& started[0].getComponent().getClassName().endsWith("TextViewerActivity");
			}
		});
		// The latest toast is added to the message because reading online reports failures, such
		// as lack of room, by toast.
		assertNotNull(lastRequests() + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), started[0]);
		assertEquals("com.tormelin.bookread.text.TextViewerActivity", started[0].getComponent().getClassName());
		// Reading online must fetch the book's index and then its first chapter file.
		assertTrue(serverSaw("/ndb/index.ashx?id=1001"));
		assertTrue(serverSaw("/files/books/1001/0.txt"));
	}

	@Test
	public void bookPageCommentEntryMarksTheNewCommentsRead() throws Exception {
		// On a book page, the comment entry is in the bottom bar, which must be shown.
		StyleActivity page = openStylePage(BookServerData.API + "?ActionID=8001&pageid=book&bookid=1001");
		TextView entry = (TextView) page.findViewById(R.id.comment_item_text);
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom).getVisibility());
		// The entry shows its count of new comments in parentheses; one is expected for this book.
		assertEquals("评论(1)", entry.getText().toString());
		entry.performClick();
		// Clicking marks them read, so the count leaves the caption at once, before the comment
		// page starts.
		assertEquals("评论", entry.getText().toString());
		Intent comments = awaitStarted(StyleActivity.class.getName());
		assertNotNull(comments);
		// The comment page opens through the 30001 action for the same book.
		assertTrue(comments.getStringExtra("code_visit_url").contains("actionid=30001&bookid=1001"));
	}

	@Test
	public void shareReportsToTheServerOnlyWhenTheUserShares() throws Exception {
		StyleActivity page = openStylePage(BookServerData.API + "?ActionID=8001&pageid=book&bookid=1002");
		View share = page.findViewById(R.id.right_view2);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		// The first click shows a confirmation; the negative button declines, so nothing is
		// reported.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		// Checked after settle, so a report sent off the UI thread would have had time to arrive.
		assertTrue(!serverSaw("actionid=3007"));
		share.performClick();
		// the share board offers the platforms; QQ is picked and reported as ShareTo 4
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		// After the platform is picked, the newest dialog is another confirmation; the positive
		// button goes on with the share.
		dialog = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> serverSaw("actionid=3007")); // reported off the UI thread
		assertTrue(server.getRequests().toString(), serverSaw("actionid=3007"));
		assertTrue(serverSaw("bookid=1002"));
		// The trailing '&' keeps a value that merely starts with 4 from matching.
		assertTrue(lastRequests(), serverSaw("ShareTo=4&"));
	}

	@Test
	public void stylePageVerbsOpenTheLocalLibraryAndTheNewsAndTellTheSignIn() throws Exception {
		// Signed in first, so the sign-in entry reports success instead of opening the login
		// screen.
		login();
		StyleActivity page = openStylePage(BookServerData.API + "?ActionID=8001&pageid=more");
		View[] rows = rows(page.getStyleLayout());
		// The rows are built once and reused for all three clicks.
		clickableWithText(rows, "本地书库").performClick();
		assertNotNull(awaitStarted(com.tormelin.browser.filebrowser.FileBrowser.class.getName()));
		clickableWithText(rows, "资讯").performClick();
		Intent news = awaitStarted(ShowInfoBrowserActivity.class.getName());
		assertTrue(news.getStringExtra("code_visit_url").contains("type=news"));
		clickableWithText(rows, "登录").performClick();
		// Already signed in, the entry only shows the success toast.
		assertEquals(page.getString(R.string.login_successed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentPageUpVoteNeedsLoginThenCounts() throws Exception {
		StyleActivity page = openStylePage(BookServerData.API + "?actionid=30001&bookid=1001");
		// rowsShowing waits for the comment text, which the form sets after the row is built.
		String shown = texts(rowsShowing(page.getStyleLayout(), "文字很安静"));
		assertTrue(shown, shown.contains("文字很安静"));
		assertTrue(shown, shown.contains("同感。"));
		TextView count = (TextView) page.findViewById(R.id.zan_item_text);
		// The comment's up-vote count before any vote.
		assertEquals("3", count.getText().toString());
		// The click listener is on the parent of zan_item, not on the icon itself.
		View vote = (View) page.findViewById(R.id.zan_item).getParent();
		vote.performClick();
		Intent next = null;
		// Polls for up to 50 settle rounds, because the login screen starts only after the page
		// checks the session.
		for (int i = 0; i < 50 && next == null; i++) {
			settle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());

		// Opening the store sets main again before the second page opens; other is opened before
		// the vote so it still holds the older state.
		login();
		openStore();
		StyleActivity other = openStylePage(BookServerData.API + "?actionid=30001&bookid=1001");
		Thread.sleep(1600); // the up-vote button ignores repeats within 1.5 s
		// The tap goes through the first page's view, now that an account is signed in.
		vote.performClick();
		final TextView c = count;
		await(new Condition() {
			public boolean holds() {
				return "4".equals(c.getText().toString());
			}
		});
		assertEquals("4", count.getText().toString());
		// An accepted up-vote goes to the server as 30002 for the comment.
		assertTrue(serverSaw("actionid=30002&commentid=c1"));
		// the account's second up-vote (from a page opened before the first) counts nothing
		assertEquals("4", tapUpVote(other));
		// a page opened again offers the account the cancel (30003): the count goes back, the next tap up-votes
		// again, the icon with them, and a page opened then shows it
		StyleActivity reopened = openStylePage(BookServerData.API + "?actionid=30001&bookid=1001");
		// upVoteIcon reads which drawable resource the icon's background was built from.
		assertEquals(R.drawable.icon_good_sel, upVoteIcon(reopened));
		// Tapping a vote the account already made cancels it: the count goes from 4 to 3.
		assertEquals("3", tapUpVote(reopened));
		assertTrue(serverSaw("actionid=30003&commentid=c1"));
		assertEquals(R.drawable.icon_good_unsel, upVoteIcon(reopened));
		assertEquals("4", tapUpVote(reopened));
		assertEquals(R.drawable.icon_good_sel, upVoteIcon(reopened));
		// A fresh page built after the last vote shows the server's count.
		assertEquals("4", ((TextView) openStylePage(BookServerData.API + "?actionid=30001&bookid=1001")
				.findViewById(R.id.zan_item_text)).getText().toString());
	}

	private static int upVoteIcon(StyleActivity page) {
		// getCreatedFromResId is Robolectric's record of the resource the drawable came from.
		return shadowOf(page.findViewById(R.id.zan_item).getBackground()).getCreatedFromResId();
	}

	/** Taps the bottom bar's up-vote of a comment page; the count it shows then (once it changed, bounded) */
	private String tapUpVote(StyleActivity page) throws Exception {
		// The count shown before the tap is compared against later, so the wait ends on any
		// change.
		final TextView count = (TextView) page.findViewById(R.id.zan_item_text);
		final String before = count.getText().toString();
		// Sleeps 1.6 s so this tap falls outside the button's 1.5 s repeat guard.
		Thread.sleep(1600);
		((View) page.findViewById(R.id.zan_item).getParent()).performClick();
		// If the count never changes, the wait runs out and the unchanged text is returned.
		await(new Condition() {
			public boolean holds() {
				return !before.equals(count.getText().toString());
			}
		});
		return count.getText().toString();
	}

	// The forms page, whose rows hold the action buttons the later tests click.
	private static final String FORMS = BookServerData.API + "?ActionID=8001&pageid=forms";

	// Polls the started-activity queue, dropping intents for other classes. It returns the first
	// intent for the named class, or null once await's bound runs out.
	private Intent awaitStarted(final String className) throws Exception {
		final Intent[] started = new Intent[1];
		await(new Condition() {
			public boolean holds() {
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null && next.getComponent() != null
						&& next.getComponent().getClassName().equals(className)) {
					started[0] = next;
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	// Counts case-insensitively, so tests compare counts taken before and after an action to see
	// exactly how many matching requests it added.
	private int requestsWith(String part) {
		int n = 0;
		for (String r : server.getRequests()) {
			if (r.toLowerCase().contains(part.toLowerCase())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void commentReplyAndNewCommentOpenTheReplyScreen() throws Exception {
		// openStore runs before the sign-out below so the main screen exists while the session
		// changes.
		login();
		openStore();
		// signed out and at once in again: the guest login the sign-out starts answers after the sign-in
		// (its request waits for ClickGuard's lock, which it takes for the session id, until the sign-in is done)
		synchronized (com.tormelin.util.ClickGuard.class) {
			SessionManager.logout(null);
			login();
		}
		// Joins each live SessionRefresh thread for up to 5 s, so the guest login has finished
		// before the page opens.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("SessionRefresh".equals(t.getName())) {
				t.join(5000);
			}
		}
		StyleActivity page = openStylePage(BookServerData.API + "?actionid=30001&bookid=1001");
		// Waits until the first comment's text has been filled in by the form's task.
		View[] rows = rowsShowing(page.getStyleLayout(), "文字很安静，适合睡前读。");
		// The comment text itself leads to the clickable row that starts a reply.
		View row = clickableWithText(rows, "文字很安静，适合睡前读。");
		assertNotNull(texts(rows), row);
		row.performClick();
		Intent reply = awaitStarted(com.tormelin.bookread.text.ReplyCommentActivity.class.getName());
		assertNotNull(reply);
		assertTrue(reply.getStringExtra(com.tormelin.bookread.text.ReplyCommentActivity.EXTRA_ACTION_URL)
				.contains("commentid=c1"));
		// The reply screen is told whose comment it answers through its user name extra.
		assertEquals("读者甲", reply.getStringExtra(com.tormelin.bookread.text.ReplyCommentActivity.EXTRA_USERNAME));
		// a reply sent shows under the comment when the book's comment page opens again, and not on another book's
		com.tormelin.bookread.text.ReplyCommentActivity replying = Robolectric
				.buildActivity(com.tormelin.bookread.text.ReplyCommentActivity.class, reply).setup().get();
		((EditText) replying.findViewById(R.id.editText_content)).setText("我也睡前读");
		// The reply activity is built directly from the captured intent, since Robolectric does
		// not start it.
		replying.findViewById(R.id.tv_send).performClick();
		final Activity r = replying;
		// Finishing the screen marks the reply as sent.
		await(new Condition() {
			public boolean holds() {
				return r.isFinishing();
			}
		});
		// Reopening the same book's comment page must show the reply under the comment.
		String again = texts(rowsShowing(openStylePage(BookServerData.API + "?actionid=30001&bookid=1001")
				.getStyleLayout(), "我也睡前读"));
		assertTrue(again, again.contains("我也睡前读"));
		// Another book's comment page must show its own comment but not the reply.
		String other = texts(rowsShowing(openStylePage(BookServerData.API + "?actionid=30001&bookid=1002")
				.getStyleLayout(), "读完想去看看那座灯塔"));
		assertTrue(other, other.contains("读完想去看看那座灯塔") && !other.contains("我也睡前读"));

		// the bottom bar's comment entry (the 9002 comment link) writes a new comment on the book
		TextView entry = (TextView) page.findViewById(R.id.comment_item_text);
		// On the comment page, the entry shows the bare count, unlike the book page's caption with
		// parentheses.
		assertEquals("1", entry.getText().toString());
		entry.performClick();
		Intent comment = awaitStarted(com.tormelin.bookread.text.ReplyCommentActivity.class.getName());
		assertNotNull(comment);
		assertTrue(comment.getStringExtra(com.tormelin.bookread.text.ReplyCommentActivity.EXTRA_ACTION_URL)
				.contains("type=comment&bookid=1001"));
		// the new comment sent shows in the list and is counted, on the book page too
		replying = Robolectric.buildActivity(com.tormelin.bookread.text.ReplyCommentActivity.class, comment).setup().get();
		((EditText) replying.findViewById(R.id.editText_content)).setText("第一次来评论");
		// Sends the new comment from a screen built from the captured intent.
		replying.findViewById(R.id.tv_send).performClick();
		final TextView count = entry;
		// The page that is already open updates its count to 2 once the server accepts the
		// comment.
		await(new Condition() {
			public boolean holds() {
				return "2".equals(count.getText().toString());
			}
		});
		assertEquals("2", entry.getText().toString());
		assertTrue(texts(rowsShowing(page.getStyleLayout(), "第一次来评论")).contains("第一次来评论"));
		// A fresh book page also shows the new total in its caption.
		assertEquals("评论(2)", ((TextView) openStylePage(BookServerData.API + "?ActionID=8001&pageid=book&bookid=1001")
				.findViewById(R.id.comment_item_text)).getText().toString());
	}

	@Test
	public void flowerNeedsLoginThenPageReloadsAndTheVoteCounts() throws Exception {
		// Opened signed out, so the flower action must ask for a login.
		StyleActivity page = openStylePage(FORMS);
		View flower = clickableWithText(rows(page.getStyleLayout()), "送花");
		assertNotNull(flower);
		flower.performClick();
		final StyleActivity p = page;
		// Holds the first intent started for a result, captured inside the wait.
		final org.robolectric.shadows.ShadowActivity.IntentForResult[] login = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
		await(new Condition() {
			public boolean holds() {
				if (login[0] == null) {
					// Keeps the first capture, so later polls cannot replace it.
					login[0] = shadowOf(p).getNextStartedActivityForResult();
				}
				return login[0] != null;
			}
		});
		assertNotNull(login[0]);
		assertEquals(UserLoginActivity.class.getName(), login[0].intent.getComponent().getClassName());
		// The login screen is started for a result under this request code.
		assertEquals(59768, login[0].requestCode);

		// signed in, the login screen's result makes the page reload when it shows again
		login();
		// Page loads counted before the result, so exactly one reload can be checked.
		final int pages = requestsWith("pageid=forms");
		// The RESULT_OK result matches the captured intent; pause and resume then make the page
		// show again, which is when it reloads.
		shadowOf(page).receiveResult(login[0].intent, Activity.RESULT_OK, null);
		pageController.pause().resume();
		await(new Condition() {
			public boolean holds() {
				return requestsWith("pageid=forms") > pages;
			}
		});
		assertEquals(pages + 1, requestsWith("pageid=forms"));

		// The rows are rebuilt, because the old ones came from the data before the reload.
		flower = clickableWithText(rows(page.getStyleLayout()), "送花");
		Thread.sleep(1100); // repeated clicks within a second are ignored
		// Flower requests for this book so far.
		int before = requestsWith("type=3&bookid=1001");
		flower.performClick();
		await(new Condition() {
			public boolean holds() {
				return "操作成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		});
		// Exactly one more flower request proves that a single tap sends a single vote.
		assertEquals(before + 1, requestsWith("type=3&bookid=1001"));
		assertEquals("操作成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rewardAndMonthlyTicketOpenTheirScreens() throws Exception {
		// Signed in, so both links open their screens directly.
		login();
		StyleActivity page = openStylePage(FORMS);
		clickableWithText(rows(page.getStyleLayout()), "打赏").performClick();
		Intent reward = awaitStarted(com.tormelin.bookread.text.ReWardActivity.class.getName());
		assertNotNull(reward);
		// The reward screen gets an action URL of type 7.
		assertTrue(reward.getStringExtra(com.tormelin.bookread.text.ReWardActivity.EXTRA_ACTION_URL).contains("type=7"));
		// the monthly-ticket link opens the vote screen
		clickableWithText(rows(page.getStyleLayout()), "月票").performClick();
		Intent ticket = awaitStarted(com.tormelin.bookread.text.TicketActivity.class.getName());
		assertTrue(ticket.getStringExtra(com.tormelin.bookread.text.TicketActivity.EXTRA_ACTION_URL).contains("actionid=40012"));
		// a vote spends the account's ticket; with none left the vote is refused
		server.setBalance(BookServerData.ACCOUNT[0], 0, 0, 1);
		// Each pass builds a fresh ticket screen from the same intent and sends one vote; the
		// first pass expects the success toast, the second the refusal.
		for (final String answer : new String[] { "操作成功", "月票不足" }) {
			final Activity screen = Robolectric.buildActivity(com.tormelin.bookread.text.TicketActivity.class, ticket)
					.setup().get();
			screen.findViewById(R.id.tv_send).performClick();
			await(new Condition() {
				public boolean holds() {
					return answer.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
				}
			});
			assertEquals(answer, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		// Both votes reach the server, the refused one included.
		assertEquals(2, requestsWith("actionid=40012&type=0"));
	}

	@Test
	public void hastenSendsTheRequestAndReloadsThePage() throws Exception {
		// Signed in so the hasten action is sent rather than leading to a login.
		login();
		StyleActivity page = openStylePage(FORMS);
		final int pages = requestsWith("pageid=forms");
		clickableWithText(rows(page.getStyleLayout()), "催更").performClick();
		await(new Condition() {
			public boolean holds() {
				return requestsWith("pageid=forms") > pages;
			}
		});
		// The hasten request is a 7001 request of type 0 for the book.
		assertTrue(requestsWith("ActionID=7001&type=0&bookid=1001") > 0);
		assertTrue(requestsWith("pageid=forms") > pages);
	}

	@Test
	public void dailySignInSignsAndSendsTheReward() throws Exception {
		login();
		// the days signed this month: one, and one more on the next day
		for (int day = 1; day <= 2; day++) {
			// Each pass moves the server's date one day on within the same month, so one more day
			// is signed.
			server.setDate("2026-03-0" + day);
			StyleActivity page = openStylePage(FORMS);
			View[] rows = rows(page.getStyleLayout());
			// Takes the sign button from the first row that has one.
			View button = null;
			for (View row : rows) {
				if (button == null) {
					button = row.findViewById(R.id.btn_sign);
				}
			}
			assertNotNull(texts(rows), button);
			// Reward and sign request counts before the tap.
			final int rewards = requestsWith("ActionID=7001&type=0&ver");
			final int signs = requestsWith("ActionID=30020");
			button.performClick();
			// The button's text changes at once, before any reply arrives.
			assertEquals(page.getString(R.string.style_sign_time), ((TextView) button).getText().toString());
			// Each round advances the main looper's clock by 200 ms, which also runs delayed
			// tasks. The loop stops once both counts have risen, or after 40 rounds.
			for (int i = 0; i < 40 && (requestsWith("ActionID=7001&type=0&ver") == rewards
					|| requestsWith("ActionID=30020") == signs); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
				Thread.sleep(20);
			}
			assertTrue(lastRequests(), requestsWith("ActionID=7001&type=0&ver") > rewards);
			assertTrue(lastRequests(), requestsWith("ActionID=30020") > signs);
			// Climbs from the button until an ancestor holds tv_sign, the row's day count.
			View root = (View) button.getParent();
			while (root.getParent() instanceof View && root.findViewById(R.id.tv_sign) == null) {
				root = (View) root.getParent();
			}
			// The count equals the pass number: 1 after the first day, 2 after the second.
			assertEquals(page.getString(R.string.comment_sign_accumulate_day, day),
					((TextView) root.findViewById(R.id.tv_sign)).getText().toString());
		}
		server.setDate("2026-03-03");
		// On the third day, before signing, the page shows two days signed this month.
		View[] rows = rows(openStylePage(FORMS).getStyleLayout());
		assertTrue(texts(rows).contains("本月已累计签到2天|"));
		// offline, the sign fails and the network error is told
		shadowOf((android.net.ConnectivityManager) ApplicationInit.appContext
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Clicks the button on rows built before the network was removed.
		for (View row : rows) {
			if (row.findViewById(R.id.btn_sign) != null) {
				row.findViewById(R.id.btn_sign).performClick();
			}
		}
		// Polls for up to 20 rounds of 200 ms for the network error toast.
		for (int i = 0; i < 20 && !org.robolectric.shadows.ShadowToast.showedToast(
				ApplicationInit.appContext.getString(R.string.comment_sign_network_error)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			Thread.sleep(20);
		}
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast(
				ApplicationInit.appContext.getString(R.string.comment_sign_network_error)));
	}

	@Test
	public void browserHandsNdactionLinksToTheDispatcher() throws Exception {
		// Registers free space on the storage root, because reading starts only when there is
		// room.
		org.robolectric.shadows.ShadowStatFs.registerStats(com.tormelin.util.ClickGuard.getSdcardRoot(), 100000, 50000,
				50000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowInfoBrowserActivity.class);
		intent.putExtra("code_visit_url", BookServerData.HOST + "/webbook/index.html?from=store");
		ShowInfoBrowserActivity browser = Robolectric.buildActivity(ShowInfoBrowserActivity.class, intent).setup()
				.get();
		settle();
		android.webkit.WebView web = ((com.tormelin.common.view.WebGroup) browser.findViewById(R.id.shop_webview))
				.getWebView();
		// The page must load the web book index with a query appended.
		assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()),
				shadowOf(web).getLastLoadedUrl().contains("/webbook/index.html?"));
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// True means the client handled the ndaction link itself instead of loading it.
		assertTrue(client.shouldOverrideUrlLoading(web, BookServerData.BOOKS.get("1002").readHref()));
		Intent reader = awaitStarted("com.tormelin.bookread.text.TextViewerActivity");
		assertNotNull(lastRequests(), reader);
		// The reader gets the book id from the link.
		assertEquals("1002", reader.getStringExtra("bookID"));
		// a page without a query is signed on its own path
		intent.putExtra("code_visit_url", BookServerData.HOST + "/webbook/index.html");
		// Only the extra changes; the new activity reads the URL without a query.
		browser = Robolectric.buildActivity(ShowInfoBrowserActivity.class, intent).setup().get();
		web = ((com.tormelin.common.view.WebGroup) browser.findViewById(R.id.shop_webview)).getWebView();
		// A query is still appended after the bare path.
		assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()),
				shadowOf(web).getLastLoadedUrl().startsWith(BookServerData.HOST + "/webbook/index.html?"));
	}

	@Test
	public void collectTogglesTheButtonAfterTheServerAccepts() throws Exception {
		login();
		StyleActivity page = openStylePage(FORMS);
		// The caption's own TextView has the click listener, so the climb stops at it and the cast
		// holds.
		final TextView collect = (TextView) clickableWithText(rows(page.getStyleLayout()),
				page.getString(R.string.add_collect));
		assertNotNull(collect);
		collect.performClick();
		final String removeText = page.getString(R.string.del_collect);
		// The caption switches to the remove text only after the server has accepted.
		await(new Condition() {
			public boolean holds() {
				return removeText.equals(collect.getText().toString());
			}
		});
		assertEquals(removeText, collect.getText().toString());
	}

	@Test
	public void addToShelfDownloadsTheFreeBookOntoTheShelf() throws Exception {
		// The file is named after the book's title in the library root; deleting it first keeps a
		// file from an earlier run from passing the test.
		final java.io.File book = new java.io.File(com.tormelin.changdulib.util.StoragePath.getLibraryRoot(), "山间小记.txt");
		book.delete();
		// Bound before the page opens, since adding to the shelf downloads through the service.
		bindDownloads();
		StyleActivity page = openStylePage(BookServerData.API + "?ActionID=8001&pageid=book&bookid=1001");
		clickableWithText(rows(page.getStyleLayout()), "加入书架").performClick();
		await(new Condition() {
			public boolean holds() {
				return book.exists();
			}
		});
		assertTrue(lastRequests(), book.exists());
		// The file must hold the book's text, not just exist.
		assertTrue(new String(java.nio.file.Files.readAllBytes(book.toPath()), "UTF-8").contains("秋天最忙"));
		// the main screen's shelf shows the book
		main = Robolectric.buildActivity(Changdu.class).setup().get();
		settle();
		View shelf = main.getWindow().getDecorView();
		layout(shelf);
		// The path must be followed by '|', so a longer path that merely starts with it does not
		// match.
		assertTrue(shelfPaths(shelf, new StringBuilder()).toString(), shelfPaths(shelf, new StringBuilder())
				.toString().contains(book.getAbsolutePath() + "|"));
	}

	/** The download service answers binds with its own binder, as on a device */
	private static void bindDownloads() {
		// Builds the real service and registers its onBind binder, so a bindService call to this
		// component gets that binder.
		com.tormelin.download.DownloadManagerService service = Robolectric
				.buildService(com.tormelin.download.DownloadManagerService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(RuntimeEnvironment.getApplication(),
						com.tormelin.download.DownloadManagerService.class), service.onBind(null));
	}

	// Collects the path of each view tagged with a shelf item, in pre-order, each followed by '|'.
	private static StringBuilder shelfPaths(View v, StringBuilder sb) {
		if (v.getTag() instanceof com.tormelin.bookshelf.BookShelfItem) {
			sb.append(((com.tormelin.bookshelf.BookShelfItem) v.getTag()).getPath()).append('|');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			shelfPaths(((ViewGroup) v).getChildAt(i), sb);
		}
		return sb;
	}

	@Test
	public void feedbackFromTheSettingsReachesTheServer() throws Exception {
		bindDownloads();
		com.tormelin.setting.Setting setting = Robolectric.buildActivity(com.tormelin.setting.Setting.class).setup().get();
		setting.findViewById(R.id.setting_view_teb_other).performClick();
		settle();
		// Setting hosts its tabs as child activities; the current one is the tab just clicked.
		Activity other = setting.getLocalActivityManager().getCurrentActivity();
		// Each message is sent through its own dialog and is waited for before the next one.
		for (final String message : new String[] { "字再大一点", "想要夜间模式" }) {
			other.findViewById(R.id.panel_feed_back).performClick();
			android.app.AlertDialog screen = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) find(screen.getWindow().getDecorView(), EditText.class)).setText(message);
			// The positive button sends the message typed into the dialog's first EditText.
			screen.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(new Condition() {
				public boolean holds() {
					return server.getFeedback().contains(message);
				}
			});
		}
		// An exact list proves each message arrived once and in order.
		assertEquals(java.util.Arrays.asList("字再大一点", "想要夜间模式"), server.getFeedback());
	}

	// ------------------------------------------------------------------ rules the jobs rest on

	@Test
	public void missingPageShowsTheErrorTitle() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class);
		intent.putExtra("code_visit_url", BookServerData.API + "?ActionID=8001&pageid=book&bookid=9999");
		// The book id is one the server does not hold.
		final StyleActivity page = Robolectric.buildActivity(StyleActivity.class, intent).setup().get();
		final String error = page.getString(R.string.error_title);
		await(new Condition() {
			public boolean holds() {
				return error.equals(((TextView) page.findViewById(R.id.tv_title)).getText().toString());
			}
		});
		assertEquals(error, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		// The bottom bar stays hidden when the page failed to load.
		assertEquals(View.GONE, page.findViewById(R.id.bottom).getVisibility());
	}

	@Test
	public void userDoLinksSplitIntoAddressAndType() {
		com.tormelin.zone.ndaction.ActionUrlParser.ActionParams p = com.tormelin.zone.ndaction.ActionUrlParser.ActionParams
				.parse(BookServerData.upVoteHref("c1"));
		assertEquals("readuserdo", p.getActionName());
		// The link's address is split off as its own parameter.
		assertEquals(BookServerData.API + "?actionid=30002&commentid=c1", p.getParameter("readuserdo_url"));
		assertEquals("1", p.getParameter("readuserdo_type"));
		assertEquals(com.tormelin.netprotocol.NdDataConst.FrameUserDoType.REVERT_COMMENT,
				com.tormelin.zone.ndaction.ActionUrlParser.getUserDoType(BookServerData.replyHref("c1")));
		// an escaped comma stays inside the address; without a type the link's acttype gives it
		p = com.tormelin.zone.ndaction.ActionUrlParser.ActionParams
				.parse("ndaction:readuserdo(http://h/a?x=1%2C2&acttype=7)");
		// The escaped comma is decoded inside the address rather than splitting it.
		assertEquals("http://h/a?x=1,2&acttype=7", p.getParameter("readuserdo_url"));
		// With no type given, the link's acttype supplies it.
		assertEquals("7", p.getParameter("readuserdo_type"));
		assertTrue(com.tormelin.zone.ndaction.ActionUrlParser.isHighlightAction(
				"ndaction:readuserdo(http://h/a?x=1,7)"));
		// A plain address that is not an ndaction link has no user action type.
		assertEquals(com.tormelin.netprotocol.NdDataConst.FrameUserDoType.NONE,
				com.tormelin.zone.ndaction.ActionUrlParser.getUserDoType(BookServerData.API + "?actionid=30002"));
	}

	@Test
	public void commentPopupUpVoteShowsTheNewCount() throws Exception {
		// Signed in, so the popup's up-vote is sent straight away.
		login();
		StyleActivity page = openStylePage(BookServerData.API + "?actionid=30001&bookid=1001");
		View replyIcon = null;
		for (View row : rows(page.getStyleLayout())) {
			if (replyIcon == null) {
				replyIcon = row.findViewById(R.id.replyImageView);
			}
		}
		assertNotNull(replyIcon);
		replyIcon.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The popup is read from a static field on the form view.
		android.widget.PopupWindow popup = com.tormelin.zone.style.view.form.StyleCommentFormView.popupWindow;
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		layout(content);
		// The caption is found by exact text; its parent holds the click listener.
		final TextView caption = textView(content, "赞");
		assertNotNull(texts(content), caption);
		View vote = (View) caption.getParent();
		vote.performClick();
		// a second tap waits for the server's answer
		assertTrue(!vote.isClickable());
		// Waits for the count to change from 3 to 4.
		await(new Condition() {
			public boolean holds() {
				return "4".equals(caption.getText().toString());
			}
		});
		assertEquals(lastRequests(), "4", caption.getText().toString());
		// Clickable again once the answer has arrived.
		assertTrue(vote.isClickable());
		// The popup's up-vote uses the 13008 action, unlike the bottom bar's 30002.
		assertTrue(serverSaw("ActionID=13008&commentid=c1"));
	}

	/** A shown text view with the given hint */
	private static View withHint(View v, String hint) {
		// An invisible view ends the search for its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getHint() != null
				&& hint.equals(((TextView) v).getHint().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = withHint(((ViewGroup) v).getChildAt(i), hint);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	private static TextView textView(View v, String text) {
		// Exact text match, first in pre-order; returns null when none matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView r = textView(((ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}
}
