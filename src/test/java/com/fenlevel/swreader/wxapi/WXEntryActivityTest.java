/*
 * Robolectric tests of WXEntryActivity against a local BookServer. Each test opens the activity
 * with a WeChat command type, answers the dialog it shows, and checks either the session or the
 * server's request log. Every test starts and ends signed out, because the session is shared
 * across tests.
 */
package com.fenlevel.swreader.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tormelin.ApplicationInit;
import com.tormelin.standin.BookServer;
import com.tormelin.zone.sessionmanage.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * WeChat sign-in through the SDK stand-in: the user allows it, the code is traded for a token at
 * the book-server stand-in, the WeChat account is registered and the device signs in to it. A share
 * sent through WeChat is reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryActivityTest {

	private BookServer server;

	@Before
	public void setUp() throws Exception {
		// The application context is set before the server starts and the session is cleared, so
		// no sign-in carries over from an earlier test.
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
		SessionManager.logout(null);
	}

	@After
	public void tearDown() {
		SessionManager.logout(null);
		server.stop();
	}

	/**
	 * setup runs the activity through create, start and resume, so its dialog is already showing
	 * when this method returns.
	 */
	private ActivityController<WXEntryActivity> open(int command) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		intent.putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, command);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
	}

	/**
	 * Polls for up to 15 seconds, idling the main looper every 50 ms so posted results are
	 * handled, until the sign-in state matches. A final idle runs anything the last change posted.
	 * A timeout does not fail here; the caller's assertions do.
	 */
	private void waitFor(ActivityController<WXEntryActivity> controller, boolean signedIn) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && SessionManager.isLoggedIn() != signedIn) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void allowSignsInWithTheWeChatAccount() throws Exception {
		ActivityController<WXEntryActivity> controller = open(WXAPIFactory.COMMAND_SENDAUTH);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// The positive button allows sign-in, and the test then expects a fixed account name on
		// the session.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(controller, true);
		assertTrue(SessionManager.isLoggedIn());
		assertEquals("oStandInWeChatUser01", SessionManager.getSession().getAccount());
	}

	@Test
	public void sentShareIsReportedToTheServer() throws Exception {
		ActivityController<WXEntryActivity> controller = open(WXAPIFactory.COMMAND_SENDMESSAGE_TO_WX);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the report goes out off the main thread; its reply closes the activity
		for (int i = 0; i < 300 && !controller.get().isFinishing(); i++) {
			// Up to 300 rounds of 50 ms, about 15 seconds, are allowed for the reply to arrive.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(controller.get().isFinishing());
		String report = null;
		// Every request containing ActionID=3007 is scanned and the last one is kept, so the
		// assertion checks the most recent report.
		for (String request : server.getRequests()) {
			if (request.contains("ActionID=3007")) {
				report = request;
			}
		}
		assertNotNull(report);
		// shared to WeChat (5), successfully
		assertTrue(report, report.contains("ShareTo=5") && report.contains("IsSuccess=1"));
	}

	@Test
	public void cancelClosesWithoutSignIn() throws Exception {
		ActivityController<WXEntryActivity> controller = open(WXAPIFactory.COMMAND_SENDAUTH);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// After the negative button, a single idle must already leave the activity finishing and
		// the session signed out.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		assertFalse(SessionManager.isLoggedIn());
	}
}
