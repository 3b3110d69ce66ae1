/*
 * Exercises signing in and out against a local BookServer, with SessionManager as the static state
 * every test reads and changes. Login through LoginHelper takes two steps: prepareLogin packages
 * the typed credentials and login gets the server's answer. The test merges both into a
 * SessionCallback and hands it to SessionManager. Other tests drive sign-in through the login
 * screen and through the WXEntryActivity auth dialog, check the device report the server records,
 * and check what sign-out leaves behind, including when the server is stopped.
 */
package com.tormelin.zone.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tormelin.ApplicationInit;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.standin.BookServer;
import com.tormelin.zone.sessionmanage.login.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Signing in through LoginHelper sets SessionManager's session; the server then accepts user actions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginSessionTest {

	private BookServer server;

	@Before
	public void setUp() throws Exception {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
		// Logging out here and again in tearDown keeps a session from one test from leaking into
		// the next, since SessionManager state is static.
		SessionManager.logout(null);
	}

	@After
	public void tearDown() {
		SessionManager.logout(null);
		server.stop();
	}

	/**
	 * Sends a synchronous ACT request 7001 with type=commend and returns the server's resultState;
	 * the tests expect 10003 while signed out and 10000 once signed in.
	 */
	private int userDo() {
		NetWriter writer = new NetWriter();
		writer.append("type", "commend");
		return new NetRequest().pullSync(NetRequest.RequestType.ACT, 7001, writer.url(7001),
				ProtocolData.Response_7001.class).resultState;
	}

	@Test
	public void loginSetsSession() {
		assertFalse(SessionManager.isLoggedIn());
		assertEquals(10003, userDo());

		// prepareLogin only packages the account and password with a login type; login then asks
		// the server, and code 0 means the server accepted them.
		SessionCallback typed = new LoginHelper(ApplicationInit.appContext).prepareLogin("reader01", "secret01");
		LoginResponse response = new LoginHelper(ApplicationInit.appContext).login(typed.getLoginType(),
				typed.getAccount(), typed.getPassword());
		assertEquals(0, response.code);
		// The session is set explicitly here, from the merge of the typed values and the response.
		SessionManager.setSession(new SessionCallback().merge(typed, response));

		assertTrue(SessionManager.isLoggedIn());
		assertEquals("reader01", SessionManager.getCurrentUser().getUserName());
		assertEquals(10000, userDo());

		SessionManager.logout(null);
		assertFalse(SessionManager.isLoggedIn());
	}

	@Test
	public void loginScreenSignsInAndReportsThePushClientId() throws Exception {
		UserLoginActivity screen = org.robolectric.Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// every link of the screen answers a tap
		int link = screen.getResources().getColor(com.fenlevel.swreader.R.color.common_blue1);
		java.util.List<android.view.View> views = new java.util.ArrayList<android.view.View>();
		views.add(screen.getWindow().getDecorView());
		// Breadth-first walk: the list grows while it is read, so children appended here are
		// visited later in the same loop.
		for (int i = 0; i < views.size(); i++) {
			android.view.View v = views.get(i);
			for (int j = 0; v instanceof android.view.ViewGroup && j < ((android.view.ViewGroup) v).getChildCount(); j++) {
				views.add(((android.view.ViewGroup) v).getChildAt(j));
			}
			if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getCurrentTextColor() == link) {
				assertTrue(((android.widget.TextView) v).getText().toString(), v.hasOnClickListeners());
			}
		}
		((android.widget.EditText) screen.findViewById(com.fenlevel.swreader.R.id.login_account)).setText("reader01");
		((android.widget.EditText) screen.findViewById(com.fenlevel.swreader.R.id.login_password)).setText("secret01");
		screen.findViewById(com.fenlevel.swreader.R.id.login).performClick();
		// signed in, the device is reported (41003) under the id its push queue has
		String id = "clientid=" + com.tormelin.util.ClickGuard.getGuid().toLowerCase() + "&";
		// Up to 200 rounds of looper and 20 ms sleep, since sign-in and the report finish
		// asynchronously.
		for (int i = 0; i < 200 && !reported(id); i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(SessionManager.isLoggedIn());
		assertTrue(server.getRequests().toString(), reported(id));
	}

	/**
	 * The check is case-insensitive, and a single recorded request must carry both actionid=41003
	 * and the client id.
	 */
	private boolean reported(String id) {
		for (String r : server.getRequests()) {
			if (r.toLowerCase().contains("actionid=41003") && r.toLowerCase().contains(id)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void signOutOfAWeChatAccountLeavesAGuest() throws Exception {
		android.content.Intent intent = new android.content.Intent(ApplicationInit.appContext,
				com.fenlevel.swreader.wxapi.WXEntryActivity.class);
		intent.putExtra(com.tencent.mm.sdk.openapi.WXAPIFactory.EXTRA_COMMAND_TYPE,
				com.tencent.mm.sdk.openapi.WXAPIFactory.COMMAND_SENDAUTH);
		// Starting with the auth command shows a dialog; pressing its positive button carries the
		// sign-in through.
		org.robolectric.Robolectric.buildActivity(com.fenlevel.swreader.wxapi.WXEntryActivity.class, intent).setup();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 300 && !SessionManager.isLoggedIn(); i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals("oStandInWeChatUser01", SessionManager.getSession().getAccount());

		SessionManager.logout(null);
		// Only sleeps and does not run the main looper. A session is expected to reappear after
		// logout, and it must be one that is not logged in.
		for (int i = 0; i < 300 && !SessionManager.hasSession(); i++) {
			Thread.sleep(20);
		}
		assertTrue(SessionManager.hasSession());
		assertFalse(SessionManager.isLoggedIn());
	}

	@Test
	public void chatNotificationAfterSignOutWithTheServerDownOpensNoChat() throws Exception {
		SessionCallback typed = new LoginHelper(ApplicationInit.appContext).prepareLogin("reader01", "secret01");
		SessionManager.setSession(new SessionCallback().merge(typed, new LoginHelper(ApplicationInit.appContext)
				.login(typed.getLoginType(), typed.getAccount(), typed.getPassword())));
		// The server is stopped before logout, and hasSession is then expected to stay false.
		server.stop();
		SessionManager.logout(null);
		// a private message's notification opens the chat with its sender, as RabbitMqManager builds it
		com.tormelin.zone.personal.MessageMetaData.Entry peer = new com.tormelin.zone.personal.MessageMetaData.Entry();
		peer.uid = "42";
		android.content.Intent intent = new android.content.Intent(ApplicationInit.appContext,
				com.tormelin.bookshelf.usergrade.SmsDetailActivity.class);
		intent.putExtra(com.tormelin.bookshelf.usergrade.SmsDetailActivity.MESSAGE_USER_KEY, peer);
		intent.putExtra("isFromRabbitMq", true);
		assertFalse(SessionManager.hasSession());
		// With no session, a chat opened from a notification for uid 42 must be finishing right
		// after setup.
		assertTrue(org.robolectric.Robolectric.buildActivity(com.tormelin.bookshelf.usergrade.SmsDetailActivity.class,
				intent).setup().get().isFinishing());
	}

	@Test
	public void wrongPasswordLeavesNoSession() {
		// Uses login type 0 with a wrong password; the test expects a non-zero code and still no
		// session.
		LoginResponse response = new LoginHelper(ApplicationInit.appContext).login(0, "reader01", "wrong");
		assertNotEquals(0, response.code);
		assertFalse(SessionManager.hasSession());
	}
}
