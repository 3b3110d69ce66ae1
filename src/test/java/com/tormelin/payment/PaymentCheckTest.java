/*
 * Checks PaymentUtils, PaymentAction, PaymentHandler and SimplePaymentEntity directly, without
 * screens, against a BookServer started per test. Sessions are made by the login helper through
 * LoginHelper and SessionManager, and setUp and tearDown both log out, so each test begins as a
 * guest. Server-side state such as an account's balance and bought chapters is set between steps,
 * so the order of calls inside a test matters: coins or bought chapters are set before the
 * purchase or the bought-list fetch that should see them.
 */
package com.tormelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.tormelin.ApplicationInit;
import com.tormelin.common.ResultMessage;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.standin.BookServer;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.sessionmanage.LoginHelper;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.login.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;

/**
 * The purchase checks against the stand-in store: buying answers unpaid, a chapter counts as
 * bought only when the server lists it, and the payment entity keeps what the flow needs through
 * a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentCheckTest {

	private BookServer server;

	@Before
	public void setUp() throws Exception {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
		// Logging out here keeps a session left by another test from changing the guest checks.
		SessionManager.logout(null);
	}

	@After
	public void tearDown() {
		SessionManager.logout(null);
		server.stop();
	}

	/**
	 * Builds the buy request for action 20002 with BookId and ChapterId as parameters.
	 */
	private static String buyUrl(String bookId, String chapterId) {
		NetWriter writer = new NetWriter();
		writer.append("BookId", bookId);
		writer.append("ChapterId", chapterId);
		return writer.url(20002);
	}

	/**
	 * prepareLogin gives the typed credentials, login sends them to the server, and merge combines
	 * both into the session that later buys read.
	 */
	private static void login() {
		SessionCallback typed = new LoginHelper(ApplicationInit.appContext).prepareLogin("reader01", "secret01");
		LoginResponse response = new LoginHelper(ApplicationInit.appContext).login(typed.getLoginType(),
				typed.getAccount(), typed.getPassword());
		SessionManager.setSession(new SessionCallback().merge(typed, response));
	}

	@Test
	public void buyingAnswersUnpaidWithoutCoinsAndChargesABookOnce() {
		// As a guest the buy answers code -12 with error code "10003".
		ResultMessage guest = PaymentUtils.buyByUrl(buyUrl("1002", "1"), true);
		assertEquals(-12, guest.getCode());
		assertEquals("10003", guest.getErrorCode());

		login();
		assertTrue(SessionManager.isLoggedIn());
		// Signed in but with no coins, the code is still -12, and the error code is anything but
		// "10000".
		ResultMessage member = PaymentUtils.buyByUrl(buyUrl("1002", "1"), true);
		assertEquals(-12, member.getCode());
		assertNotEquals("10000", member.getErrorCode());

		// with the coins a test gives, the book (20) is bought; buying it again charges nothing
		server.setBalance("reader01", 45, 0, 0);
		// 45 coins less the price of 20 leaves 25; the second buy of the same book also answers
		// 10000.
		assertEquals(10000, PaymentUtils.buyByUrl(buyUrl("1002", "1"), true).getCode());
		assertEquals(10000, PaymentUtils.buyByUrl(buyUrl("1002", "1"), true).getCode());
		// Action 30010 returns the user info; money of 25 shows the book was charged once, 45 −
		// 20, and not twice.
		assertEquals(25, new com.tormelin.common.net.NetRequest().pullSync(com.tormelin.common.net.NetRequest.RequestType.ACT,
				30010, new NetWriter().url(30010), com.tormelin.netprotocol.ProtocolData.GetUserInfoResponse.class).money);
	}

	@Test
	public void chapterIsBoughtOnlyWhenTheServerListsIt() throws Exception {
		ChapterItem chapter = new ChapterItem();
		chapter.setChapterId("7");
		// No session and no bought list yet, so chapter 7 of book 1001 is not bought.
		assertFalse(PaymentUtils.isPurchased("1001", 0, chapter));

		// Bought chapters are set before login so the list fetched under the new session includes
		// 7.
		server.setBoughtChapters("reader01", "1001", 7L);
		login();
		// The ids come back as strings, so the 7L set on the server is looked up as "7".
		Set<String> bought = PaymentUtils.fetchBoughtChapters(null, "1001", 0, true);
		assertTrue(bought.contains("7"));
		assertTrue(PaymentUtils.isPurchased("1001", 0, chapter));
		// a chapter whose name is a bought id is not bought
		ChapterItem named = new ChapterItem();
		// Purchase is decided by chapter id alone; a name equal to a bought id does not count.
		named.setChapterId("8");
		named.setChapterName("7");
		assertFalse(PaymentUtils.isPurchased("1001", 0, named));
	}

	@Test
	public void actionWithTheResourceTypeLastPassesTheResourceCheck() {
		// The resource type comes last in the action's parameters and is still read as "5".
		PaymentAction action = new PaymentAction(ApplicationInit.appContext,
				"ndaction:download(resid=1001&restype=5)", "store", null);
		assertEquals("5", action.resType);
		// No assertion follows: the test passes as long as checkResourceId throws nothing.
		action.checkResourceId();
	}

	@Test
	public void payTextTakesADollarSignAsItIs() {
		// "$5_10" is split at the underscore into {0} = "$5" and {1} = "10"; the dollar sign
		// matters because a regex replacement would read "$5" as a group reference, and the
		// expected text keeps it as written.
		assertEquals("Need $5 of 10", PaymentHandler.fillPlaceholders("Need {0} of {1}", "$5_10"));
	}

	@Test
	public void entityKeepsTheFlowFieldsThroughAParcel() {
		SimplePaymentEntity entity = new SimplePaymentEntity();
		entity.setId("1001");
		entity.setBookId("1001");
		entity.setResourceId("1001");
		entity.setItemId("x_1001_y");
		entity.setPayMode(8);
		entity.setPrice("30");
		entity.setPayType(9);
		entity.setDownloadId("k_9");

		Parcel parcel = Parcel.obtain();
		entity.writeToParcel(parcel, 0);
		// The parcel is rewound to position 0 after writing, otherwise reading would start at the
		// end of the written data.
		parcel.setDataPosition(0);
		SimplePaymentEntity copy = SimplePaymentEntity.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		// The pay mode set as 8 comes back through getStatus.
		assertEquals(8, copy.getStatus());
		// Order state was never set, so 0 is its value after the round trip.
		assertEquals(0, copy.getOrderState());
		assertEquals("1001", copy.getBookId());
		assertEquals("30", copy.getPrice());
		assertEquals(9, copy.getPaymentType());
		assertEquals("1001", copy.getResourceId());
		// getResourceIdValue turns the resource id "1001" into the long 1001.
		assertEquals(1001L, copy.getResourceIdValue());
	}
}
