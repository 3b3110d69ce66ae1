/*
 * Drives the app's real screens (reader, purchase prompt, store page, main screen, profile) under
 * Robolectric against a BookServer started for each test, with the three shadows listed in
 * @Config. Results are read from three places: activities started or finished with result codes,
 * dialogs and toasts recorded by the shadows, and the server's request log counted by requestsFor
 * against baselines. Much of the work finishes on other threads, so await idles the main looper
 * and polls until a check holds. Sign-in goes straight through LoginHelper and SessionManager, and
 * setUp and tearDown log out so no session passes between tests.
 */
package com.tormelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.changdupay.app.PaymentManager;
import com.changdupay.recharge.PaymentLauncher;
import com.fenlevel.swreader.R;
import com.tormelin.AbstractActivityGroup;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.home.Changdu;
import com.tormelin.standin.BookServer;
import com.tormelin.standin.BookServerData;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.sessionmanage.LoginHelper;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.StyleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Payment as the user reaches it against the stand-in book server and billing stand-ins: the
 * purchase prompt at the end of an online book's free chapters, buying (paid from the account's
 * coins, unpaid without them), later and back, the bought-chapter list deciding whether a charged
 * chapter opens, and recharge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, ShadowGroupChildActivity.class,
		ShadowRealActivityGroup.class })
public class PaymentJobsTest {

	// The Robolectric application, also stored in ApplicationInit.appContext so the app and these
	// helpers share one context.
	private Context context;
	// Started fresh in setUp; its request log is what requestsFor counts, and tests set its
	// per-account balance and bought chapters.
	private BookServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		server = BookServer.start();
		// Every test starts as a guest unless it calls login.
		SessionManager.logout(null);
	}

	@After
	public void tearDown() {
		// Logging out before stopping the server keeps this test's session from reaching the next
		// one.
		SessionManager.logout(null);
		server.stop();
	}

	// A check for await that may throw checked exceptions; a thrown exception ends the wait and
	// fails the test.
	interface Condition {
		boolean holds() throws Exception;
	}

	// Tries up to 150 times: it idles the main looper, tests the condition, and sleeps 20 ms after
	// a failed try, so it gives up after roughly 3 seconds and returns false rather than throwing.
	// Idling first lets callbacks posted from worker threads run before each check; callers that
	// ignore the result rely on a later assertion to report a timeout.
	private static boolean await(Condition c) throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.holds()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	// Signs in with the first two ACCOUNT entries as account and password; merge combines the
	// typed fields and the server's login reply into the session that later buy and chapter checks
	// read.
	private static void login() {
		SessionCallback typed = new LoginHelper(ApplicationInit.appContext).prepareLogin(BookServerData.ACCOUNT[0],
				BookServerData.ACCOUNT[1]);
		SessionManager.setSession(new SessionCallback().merge(typed, new LoginHelper(ApplicationInit.appContext)
				.login(typed.getLoginType(), typed.getAccount(), typed.getPassword())));
		assertTrue(SessionManager.isLoggedIn());
	}

	// Counts recorded requests that contain the text, lowercasing both sides. The log covers every
	// request since this test's server started, so tests compare against baselines taken earlier.
	private int requestsFor(String part) {
		int n = 0;
		for (String r : server.getRequests()) {
			if (r.toLowerCase().contains(part.toLowerCase())) {
				n++;
			}
		}
		return n;
	}

	/**
	 * The reader's intent for the last free chapter of a priced online book, as the online chapter
	 * list (NdbType1OnlineActivity.openChapter) builds it.
	 */
	private Intent lastFreeChapter() throws Exception {
		// The chapter body is written to 1003/0.txt under the external files directory, creating
		// the folder first, because the reader opens the file named by absolutePath.
		File chapter = new File(context.getExternalFilesDir(null), "1003/0.txt");
		chapter.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(chapter);
		out.write("第一章 上车\n\n车票上没有终点。\n".getBytes("UTF-8"));
		out.close();
		// The entity carries what the prompt needs to buy: an ActionID=20002 URL for book 1003,
		// price "30", pay mode 8 and pay type 9.
		SimplePaymentEntity entity = new SimplePaymentEntity();
		entity.setId("1003");
		entity.setBookId("1003");
		entity.setResourceId("1003");
		entity.setItemId("1003");
		entity.setUrl(BookServerData.API + "?ActionID=20002&bookid=1003");
		entity.setPayMode(8);
		entity.setPrice("30");
		entity.setPayType(9);
		Intent intent = new Intent(context, TextViewerActivity.class);
		intent.putExtra("absolutePath", chapter.getAbsolutePath());
		intent.putExtra("ndb1_online", true);
		intent.putExtra("bookId", "1003");
		intent.putExtra("chapterIndex", 0);
		// Chapter index 0 marked as last, with the purchase-hint flag, is the state in which the
		// first test sees paging forward start the prompt.
		intent.putExtra("isLast", true);
		intent.putExtra("key_purchase_hint", true);
		intent.putExtra("next_chapter", context.getString(R.string.purchase_tip));
		intent.putExtra(PurchaseHintActivity.KEY_DES, "星夜列车 全本 30 书币");
		intent.putExtra(PurchaseHintActivity.KEY_PAYMENT_ENTITY, entity);
		intent.putExtra(PurchaseHintActivity.KEY_RELATIVE_DIRECTORY, "download/1003/");
		return intent;
	}

	/** The purchase prompt as the reader opens it, with its dialog */
	private PurchaseHintActivity openPrompt() throws Exception {
		// Copying the reader intent gives the prompt the same extras, including entity,
		// description and directory; it is then retargeted and marked as coming from the reader.
		Intent prompt = new Intent(lastFreeChapter());
		prompt.setClass(context, PurchaseHintActivity.class);
		prompt.putExtra(PurchaseHintActivity.KEY_FROM, "TextViewerActivity");
		PurchaseHintActivity activity = Robolectric.buildActivity(PurchaseHintActivity.class, prompt).setup().get();
		// Idling after setup runs pending main-thread work, so the prompt's dialog is showing
		// before promptDialog checks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static AlertDialog promptDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails unless the newest dialog is an AlertDialog that is showing; the message prints the
		// dialog found, or null, to explain a failure.
		assertTrue(String.valueOf(d), d instanceof AlertDialog && d.isShowing());
		return (AlertDialog) d;
	}

	@Test
	public void readerAtTheEndOfTheFreeChaptersOpensThePurchasePrompt() throws Exception {
		final TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, lastFreeChapter())
				.setup().get();
		// the reader lays out its page on a worker thread
		for (int i = 0; i < 25; i++) {
			// Gives the page layout about half a second, 25 rounds of an idle plus a 20 ms sleep,
			// since there is no condition to wait on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// the next-page key on the chapter's only page goes on to the next chapter
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		// A one-element array lets the anonymous Condition hand back the intent it found, as it
		// can only capture final locals.
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// The wait's result is not checked; the assertNotNull below reports a timeout.
		await(new Condition() {
			public boolean holds() {
				started[0] = shadowOf(reader).getNextStartedActivityForResult();
				return started[0] != null;
			}
		});
		assertNotNull(started[0]);
		assertEquals(PurchaseHintActivity.class.getName(), started[0].intent.getComponent().getClassName());
		// Started for result with REQUEST_CODE, so the prompt's answer reaches the reader as an
		// activity result.
		assertEquals(PurchaseHintActivity.REQUEST_CODE, started[0].requestCode);
		assertEquals("TextViewerActivity", started[0].intent.getStringExtra(PurchaseHintActivity.KEY_FROM));

		// the prompt's answer closes the reader
		shadowOf(reader).receiveResult(started[0].intent, Activity.RESULT_CANCELED, null);
		// A RESULT_CANCELED answer from the prompt is enough to finish the reader.
		assertTrue(reader.isFinishing());
	}

	@Test
	public void buyNowIsAnsweredUnpaidAndTheChapterStaysLocked() throws Exception {
		login();
		final PurchaseHintActivity prompt = openPrompt();
		AlertDialog dialog = promptDialog();
		// The positive button is checked by its text, so a swapped button order fails here.
		assertEquals(context.getString(R.string.btn_buy_now), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// a confirmation of the price may come first
		await(new Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Stops waiting when the prompt has already finished or any dialog is showing;
				// either order of events is accepted.
				return prompt.isFinishing() || d != null && d.isShowing();
			}
		});
		Dialog confirm = ShadowDialog.getLatestDialog();
		// A showing AlertDialog is confirmed only while the prompt is still open; if the prompt
		// finished first, nothing is clicked.
		if (!prompt.isFinishing() && confirm instanceof AlertDialog && confirm.isShowing()) {
			((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		assertTrue(await(new Condition() {
			public boolean holds() {
				return prompt.isFinishing();
			}
		}));
		// Exactly one buy request reached the server for the tap.
		assertEquals(1, requestsFor("ActionID=20002"));
		// The unpaid answer ends the prompt with RESULT_CANCELED, the same code that later and
		// back give.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(prompt).getResultCode());
		assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
		ChapterItem chapter = new ChapterItem();
		chapter.setChapterId("1");
		// Chapter 1 of book 1003 still counts as unbought, since the account has no coins and no
		// bought chapters were set.
		assertFalse(PaymentUtils.isPurchased("1003", 1, chapter));
	}

	@Test
	public void buyNowWithoutSignInAsksForSignInFirst() throws Exception {
		// No login: setUp logged out, so the buy tap must lead to sign-in.
		PurchaseHintActivity prompt = openPrompt();
		promptDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The prompt itself starts sign-in for result, with PaymentHandler.REQUEST_CODE_LOGIN.
		ShadowActivity.IntentForResult login = shadowOf(prompt).getNextStartedActivityForResult();
		assertNotNull(login);
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(PaymentHandler.REQUEST_CODE_LOGIN, login.requestCode);
		assertEquals(0, requestsFor("ActionID=20002"));
	}

	@Test
	public void laterOrBackCancelsWithoutBuying() throws Exception {
		login();
		PurchaseHintActivity later = openPrompt();
		// The negative button is the later choice.
		promptDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(later.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(later).getResultCode());

		PurchaseHintActivity back = openPrompt();
		AlertDialog dialog = promptDialog();
		// Back is sent to the dialog; it too must finish the prompt with RESULT_CANCELED.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		// Checked once at the end, so the zero covers both prompts.
		assertEquals(0, requestsFor("ActionID=20002"));
	}

	// Measures and lays out at a fixed 1080 by 1920, so views built outside a window get sizes and
	// children placed before they are searched.
	private static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
	}

	/** The clickable view showing the caption in one of the store page's rows */
	private static View clickable(ListView list, String caption) {
		// Each row is built anew by the adapter with no recycled view, laid out, then searched;
		// the first row holding the caption wins, and null means no row had it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			layout(row);
			View v = clickable(row, caption);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static View clickable(View v, String caption) {
		// Matches only a TextView whose whole text equals the caption, then climbs parents until
		// one has a click listener; if none has one, null is returned and the search goes on with
		// the remaining children.
		if (v instanceof TextView && caption.equals(((TextView) v).getText().toString())) {
			View p = v;
			while (p != null && !p.hasOnClickListeners()) {
				p = p.getParent() instanceof View ? (View) p.getParent() : null;
			}
			return p;
		}
		// Children are searched depth first in order, so the first match in layout order is
		// returned.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = clickable(((ViewGroup) v).getChildAt(i), caption);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** The store's page of a priced book, opened in the main screen's store tab as a cover there opens it, with its buy button */
	private View storeBuyButton(String bookId) throws Exception {
		// Builds the main screen, switches to its store tab, then launches the book's page inside
		// the tab's activity group with the book's detail URL.
		Changdu main = Robolectric.buildActivity(Changdu.class).setup().get();
		main.selectShopTab();
		shadowOf(Looper.getMainLooper()).idle();
		Bundle args = new Bundle();
		args.putString("code_visit_url", BookServerData.BOOKS.get(bookId).detailHref());
		AbstractActivityGroup.ActivityGroupHelper.launchGroupActivity(main.getCurrentActivity(), StyleActivity.class, args,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		// The launch is expected to make the new page the group's current activity; the cast fails
		// otherwise.
		final StyleActivity page = (StyleActivity) main.getCurrentActivity();
		// Waits for the page's list to fill from the server; the result is unchecked because the
		// assertNotNull on the button fails if the list stays empty.
		await(new Condition() {
			public boolean holds() {
				return page.getStyleLayout().getStyleListView().getAdapter().getCount() > 0;
			}
		});
		// The view returned is the one owning the click listener, which may be a row container
		// rather than the caption itself.
		View buy = clickable(page.getStyleLayout().getStyleListView(), "购买全本");
		assertNotNull(buy);
		return buy;
	}

	/** Taps the store page's buy button and confirms the price; the confirmation's message */
	private String storeBuy(View buy) throws Exception {
		buy.performClick();
		// The tap must show a price confirmation within about 3 seconds.
		assertTrue(await(new Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof AlertDialog && d.isShowing();
			}
		}));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message is read before confirming, so the caller can compare it with the expected
		// price text.
		String message = shadowOf(confirm).getMessage().toString();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return message;
	}

	@Test
	public void storeBuyAsksToConfirmThePriceAndIsPaidFromTheAccountsCoins() throws Exception {
		// Registers external storage with 1000 blocks, 500 free and 500 available.
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 500, 500);
		login();
		View buy = storeBuyButton("1002");
		// without coins the purchase is refused
		assertEquals(context.getString(R.string.pay_need, "20"), storeBuy(buy));
		// The first confirmation showed pay_need filled with 20, the book's price, and the refusal
		// arrives as this toast.
		assertTrue(await(new Condition() {
			public boolean holds() {
				return "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// The trailing & keeps an action id that starts with 20002 but is longer from being
		// counted.
		assertEquals(1, requestsFor("ActionID=20002&"));
		// The request log is the failure message, so a wrong parameter name shows what was sent.
		assertTrue(server.getRequests().toString(), requestsFor("BookId=1002") > 0);

		// with the coins a test's call gave the account, the book is bought and its charged chapter opens
		server.setBalance(BookServerData.ACCOUNT[0], 25, 0, 0);
		// The balance of 25 set just above covers the price of 20 from the first confirmation.
		Thread.sleep(1100); // the button takes one tap a second
		// Clearing the dialog record makes the waits below see only dialogs from this tap, not the
		// earlier confirmation.
		ShadowDialog.reset();
		storeBuy(buy);
		assertTrue(await(new Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Success is recognised by the dialog's message, not by a toast as the refusal
				// was.
				return d instanceof AlertDialog && "购买成功".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
			}
		}));
		// The second buy request joins the refused first one.
		assertEquals(2, requestsFor("ActionID=20002&"));
		// 确定: the app goes on, and the store tab below the book's page is refreshed
		final int storeLoads = requestsFor("pageid=home&");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for a home page load beyond the count taken just before the tap.
		assertTrue(await(new Condition() {
			public boolean holds() {
				return requestsFor("pageid=home&") > storeLoads;
			}
		}));
		// The buy button's context is the book page, used as host for the charged chapter link.
		Intent opened = openChargedChapter((Activity) buy.getContext());
		assertNotNull(opened);
		assertEquals(TextViewerActivity.class.getName(), opened.getComponent().getClassName());
		ChapterItem chapter = new ChapterItem();
		chapter.setChapterId("1");
		// Chapter 1 of book 1002 is now in the bought list that isPurchased checks.
		assertTrue(PaymentUtils.isPurchased("1002", 1, chapter));

		// a book's page standing over the profile (opened from the user centre after a launch) has a screen of
		// no type below it: 确定 goes on there too (the page is loaded again)
		Changdu launcher = Robolectric.buildActivity(Changdu.class).setup().get();
		// The idle lets the new main screen finish pending startup work before its shelf button is
		// tapped.
		shadowOf(Looper.getMainLooper()).idle();
		launcher.getCurrentActivity().findViewById(R.id.shelf_complete_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		launcher.findViewById(R.id.name).performClick();
		// The profile is built from the next intent the application recorded as started, which the
		// name tap is expected to have produced.
		Activity profile = Robolectric.buildActivity(com.tormelin.bookshelf.usergrade.UserEditActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		// This page for book 1003 is built as its own activity, started from the profile, rather
		// than inside the store tab's group.
		final StyleActivity page = Robolectric.buildActivity(StyleActivity.class, new Intent(profile, StyleActivity.class)
				.putExtra("code_visit_url", BookServerData.BOOKS.get("1003").detailHref())).setup().get();
		await(new Condition() {
			public boolean holds() {
				return page.getStyleLayout().getStyleListView().getAdapter().getCount() > 0;
			}
		});
		server.setBalance(BookServerData.ACCOUNT[0], 30, 0, 0);
		// Reset again so the success wait cannot match the earlier success dialog.
		ShadowDialog.reset();
		storeBuy(clickable(page.getStyleLayout().getStyleListView(), "购买全本"));
		assertTrue(await(new Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof AlertDialog && "购买成功".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
			}
		}));
		// A baseline of this page's own loads, taken before the tap.
		final int pageLoads = requestsFor("pageid=book&bookid=1003");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(new Condition() {
			public boolean holds() {
				return requestsFor("pageid=book&bookid=1003") > pageLoads;
			}
		}));
	}

	@Test
	public void storeBuyWithoutSignInOpensSignIn() throws Exception {
		// Not signed in, so the tap should open sign-in.
		storeBuyButton("1003").performClick();
		final Intent[] started = new Intent[1];
		assertTrue(await(new Condition() {
			public boolean holds() {
				// Read from the application's shadow, which records starts from any activity,
				// since the page lives inside the main screen's group.
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		}));
		assertEquals(UserLoginActivity.class.getName(), started[0].getComponent().getClassName());
		// No buy request shows sign-in is asked for before any charge.
		assertEquals(0, requestsFor("ActionID=20002&"));
	}

	/** Opens chapter 1 (charged) of the priced book 1002 from a store link; the reader intent or null */
	private Intent openChargedChapter(Activity host) throws Exception {
		// The toast count is taken first, so a new refusal toast can be told apart from ones
		// already shown.
		final int toasts = ShadowToast.shownToastCount();
		// The readonline action names the book's chapter index URL and chapter 1.
		NdActionDispatcher.dispatch(host, "ndaction:readonline(" + BookServerData.BOOKS.get("1002").indexUrl() + ",1)",
				null, null, null);
		final Intent[] started = new Intent[1];
		await(new Condition() {
			public boolean holds() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// Ends on an activity start or on a new toast; null comes back when only a toast
				// came or the wait ran out.
				return started[0] != null || ShadowToast.shownToastCount() > toasts;
			}
		});
		return started[0];
	}

	@Test
	public void chargedChapterOpensOnlyWhenTheServerListsItAsBought() throws Exception {
		// reading online needs free space on the card
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 500, 500);
		// Signed in, but nothing is bought yet.
		login();
		Changdu main = Robolectric.buildActivity(Changdu.class).setup().get();
		Intent locked = openChargedChapter(main);
		assertEquals(null, locked);
		assertEquals(context.getString(R.string.purchase_tip), ShadowToast.getTextOfLatestToast());
		// While locked, the chapter file is never requested from the server.
		assertEquals(0, requestsFor("/files/books/1002/1.txt"));

		// bought by the account: a guest after sign-out is refused it, the chapter file too
		server.setBoughtChapters(BookServerData.ACCOUNT[0], "1002", 1L);
		// The bought chapter belongs to the account, so the checks after this logout test the
		// guest alone.
		SessionManager.logout(null);
		assertEquals(null, openChargedChapter(main));
		assertEquals(context.getString(R.string.purchase_tip), ShadowToast.getTextOfLatestToast());
		File file = new File(context.getCacheDir(), "1.txt");
		// A direct, synchronous download of the chapter file with no session must end with a
		// nonzero result; 30000 ms is the time limit given.
		assertTrue(com.tormelin.download.DownloadHelper.create(com.tormelin.download.DownloadSwitch.DownloadMethod.get)
				.downloadFileSync(BookServerData.HOST + "/files/books/1002/1.txt", file.getPath(), true, 30000)
				.getResult() != 0);

		// bought: the list is fetched again under a new session and the chapter opens
		int refused = requestsFor("/files/books/1002/1.txt");
		// The baseline taken just before includes the direct download attempt, so the reader's own
		// file request is what adds one.
		login();
		Intent opened = openChargedChapter(main);
		assertNotNull(opened);
		assertEquals(TextViewerActivity.class.getName(), opened.getComponent().getClassName());
		// One more file request shows the opened chapter was fetched once.
		assertEquals(refused + 1, requestsFor("/files/books/1002/1.txt"));

		// the list is kept: asking again does not go to the server
		int fetched = requestsFor("ActionID=20005");
		ChapterItem chapter = new ChapterItem();
		chapter.setChapterId("1");
		assertTrue(PaymentUtils.isPurchased("1002", 1, chapter));
		// The 20005 count is unchanged, so isPurchased answered from the list already fetched
		// while opening the chapter.
		assertEquals(fetched, requestsFor("ActionID=20005"));
	}

	@Test
	public void rechargeFromTheUserHeaderOpensTheRechargeScreen() throws Exception {
		Changdu main = Robolectric.buildActivity(Changdu.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// signed out: the sign-in screen comes first
		int launched = PaymentLauncher.getLaunchCount();
		// The launch count taken just before is a baseline, so only this test's launches are
		// compared; this tap happens while signed out.
		main.findViewById(R.id.recharge_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(login);
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		// The signed-out tap starts sign-in and no recharge.
		assertEquals(launched, PaymentLauncher.getLaunchCount());

		login();
		// the charge area's caption opens the same recharge (each view takes one click a second)
		main.findViewById(R.id.recharge_tx).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// One more launch after signing in.
		assertEquals(launched + 1, PaymentLauncher.getLaunchCount());
		// The payment manager's user info carries the signed-in account name, so the recharge is
		// made for that account.
		assertEquals(BookServerData.ACCOUNT[0], PaymentManager.getInstance().userInfo.accountName);
	}
}
