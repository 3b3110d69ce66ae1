/*
 * Robolectric tests that drive the signed-in user's screens through their views: the profile
 * editor and its nickname, gender, avatar, password, mail and gift money screens, plus the private
 * chat. Each test starts a local BookServer and signs in as reader01 in setUp, then stops it in
 * tearDown. Tests build each screen from the intent the previous screen started, taken with
 * next(). Results go back by hand through receiveResult. Background work is awaited by polling
 * loops that sleep and then idle the main looper.
 */
package com.tormelin.bookshelf.usergrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.home.Changdu;
import com.tormelin.standin.BookServer;
import com.tormelin.testsupport.BackButtons;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;
import com.tormelin.zone.sessionmanage.LoginHelper;
import com.tormelin.zone.sessionmanage.login.LoginResponse;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Profile edit, nickname and avatar, reached from the user centre of the main tab screen after sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class UserGradeJobsTest {

	// Local server started per test; the login in setUp and every later network call in a test
	// talk to it, and some tests read or seed its state directly.
	private BookServer server;
	// Main tab screen built by openProfile or a test; later steps read its user centre views and
	// hand it the editor's result, so openProfile must run before them.
	private Changdu launcher;
	// Intent that started the profile editor, kept so the editor's result can be returned to the
	// launcher as a reply to that request.
	private Intent editIntent;

	@Before
	public void setUp() throws Exception {
		// Set first because every LoginHelper in these tests is built from this context.
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
		// prepareLogin returns the login type, account and password that the real login call then
		// uses, and merge later combines them with the server's reply.
		SessionCallback typed = new LoginHelper(ApplicationInit.appContext).prepareLogin("reader01", "secret01");
		LoginResponse response = new LoginHelper(ApplicationInit.appContext).login(typed.getLoginType(),
				typed.getAccount(), typed.getPassword());
		// A code of 0 is what the tests treat as a successful login.
		assertEquals(0, response.code);
		// The merged session is what the screens read as the signed-in user; without it the user
		// centre would not show reader01.
		SessionManager.setSession(new SessionCallback().merge(typed, response));
	}

	@After
	public void tearDown() {
		// Clearing the session keeps the next test from starting signed in through state left in
		// SessionManager.
		SessionManager.logout(null);
		server.stop();
	}

	// Returns the latest activity started through the application and consumes it, so each call
	// yields a new intent.
	private Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The user centre's name opens the profile editor with the signed-in user's data. */
	private UserEditActivity openProfile() {
		launcher = Robolectric.buildActivity(Changdu.class).setup().get();
		// Idling runs posted main-thread work so the tab switch below finds its views.
		ShadowLooper.idleMainLooper();
		// This click on the current tab's button is what brings up the user centre with the name
		// view.
		launcher.getCurrentActivity().findViewById(R.id.shelf_complete_button).performClick();
		ShadowLooper.idleMainLooper();
		launcher.findViewById(R.id.name).performClick();
		editIntent = next();
		assertNotNull("profile editor not started", editIntent);
		assertEquals(UserEditActivity.class.getName(), editIntent.getComponent().getClassName());
		return Robolectric.buildActivity(UserEditActivity.class, editIntent).setup().get();
	}

	@Test
	public void userCentreShowsNameAndAvatarWithoutTheSignInTip() throws Exception {
		launcher = Robolectric.buildActivity(Changdu.class).setup().get();
		ShadowLooper.idleMainLooper();
		launcher.getCurrentActivity().findViewById(R.id.shelf_complete_button).performClick();
		ImageView avatar = (ImageView) launcher.findViewById(R.id.avatar);
		// Waits up to 100 rounds of 20 ms for the avatar to stop being the default drawable; the
		// loaded picture arrives asynchronously.
		for (int i = 0; i < 100 && shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.default_avatar; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("reader01", ((TextView) launcher.findViewById(R.id.name)).getText().toString());
		assertFalse("the sign-in tip is hidden", launcher.findViewById(R.id.tv_name_tip).isShown());
		// the picture that user info names, not the default one
		assertTrue(shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar);
	}

	@Test
	public void nicknameEditReturnsTheNewNameToTheProfile() {
		UserEditActivity profile = openProfile();
		// Tapping the nickname field starts a separate name screen instead of editing in place.
		profile.findViewById(R.id.et_name).performClick();
		Intent nameIntent = next();
		assertEquals(UserEditNameActivity.class.getName(), nameIntent.getComponent().getClassName());

		UserEditNameActivity nameScreen = Robolectric.buildActivity(UserEditNameActivity.class, nameIntent).setup().get();
		((EditText) nameScreen.findViewById(R.id.et_name)).setText("NightOwl");
		nameScreen.findViewById(R.id.right_view).performClick();
		assertTrue(nameScreen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(nameScreen).getResultCode());

		// Delivers the name screen's result to the editor as the reply to nameIntent; the editor
		// then writes the new name into its field.
		shadowOf(profile).receiveResult(nameIntent, Activity.RESULT_OK, shadowOf(nameScreen).getResultIntent());
		assertEquals("NightOwl", ((TextView) profile.findViewById(R.id.et_name)).getText().toString());
		// A fresh name screen from the same intent is used because the first one is already
		// finishing.
		BackButtons.assertOneWordAndCloses(Robolectric.buildActivity(UserEditNameActivity.class, nameIntent).setup().get());
		BackButtons.assertOneWordAndCloses(profile);
	}

	@Test
	public void savedNicknameIsShownByTheUserCentreAfterReturning() throws Exception {
		UserEditActivity profile = openProfile();
		((TextView) profile.findViewById(R.id.et_name)).setText("NightOwl");
		profile.findViewById(R.id.sp_gender).performClick();
		// Chooses item index 1 of the gender dialog; the reopened editor's intent later carries
		// this choice as gender 2.
		shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(1);
		profile.findViewById(R.id.right_view).performClick();
		// Saving posts to the server, so the loop waits up to 2 seconds for the editor to finish.
		for (int i = 0; i < 100 && !profile.isFinishing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

		// Returns the editor's result to the launcher as the reply to editIntent, which makes the
		// user centre refresh the displayed name.
		shadowOf((Activity) launcher).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
		TextView name = (TextView) launcher.findViewById(R.id.name);
		// The refreshed name may arrive after a reload, so it is polled for up to 100 rounds.
		for (int i = 0; i < 100 && !"NightOwl".contentEquals(name.getText()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("NightOwl", name.getText().toString());
		// the editor opened again shows the saved name and gender (女)
		Thread.sleep(1100); // the user centre ignores repeated taps within a second
		name.performClick();
		Intent again = next();
		assertEquals("NightOwl", again.getStringExtra("name"));
		// 0 is only the fallback for a missing extra; the assertion needs the saved gender.
		assertEquals(2, again.getIntExtra("gender", 0));
	}

	@Test
	public void avatarOpensTheViewerWhichClosesOnTouch() {
		UserEditActivity profile = openProfile();
		profile.findViewById(R.id.iv_change_head).performClick();
		Intent head = next();
		assertNotNull("avatar viewer not started", head);
		assertEquals(UserHeadActivity.class.getName(), head.getComponent().getClassName());
		// The viewer is given the avatar's address as a string extra, not the picture itself.
		assertNotNull(head.getStringExtra("head_url"));

		UserHeadActivity viewer = Robolectric.buildActivity(UserHeadActivity.class, head).setup().get();
		// the viewer shows the picture from the avatar's address
		assertTrue(!viewer.isFinishing());
		assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.zoom_image_view)).getDrawable());
		long t = SystemClock.uptimeMillis();
		// A single ACTION_UP at (10, 10) is enough for the viewer to finish.
		viewer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(viewer.isFinishing());
	}
	// Polls for up to 150 rounds of 20 ms. It stops as soon as the screen finishes or the latest
	// toast equals the expected text. It does not fail by itself, so the callers' assertions
	// report a timeout.
	private static void await(Activity screen, String toast) throws Exception {
		for (int i = 0; i < 150 && !screen.isFinishing() && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	// Login type 0 with the fixed account, used to check which password the server accepts.
	private static LoginResponse login(String password) {
		return new LoginHelper(ApplicationInit.appContext).login(0, "reader01", password);
	}

	@Test
	public void resetPasswordNeedsTheOldOneAndTheNewOneSignsIn() throws Exception {
		openProfile().findViewById(R.id.rt_set_passward).performClick();
		ResetPasswardActivity reset = Robolectric.buildActivity(ResetPasswardActivity.class, next()).setup().get();
		// Inputs are found in forward focus order. Once the back button is removed, index 0 is the
		// old password, 1 and 2 the new one typed twice, and 3 the submit control; a layout
		// reorder breaks these indices.
		List<View> inputs = shadowOf(reset).getContentView().getFocusables(View.FOCUS_FORWARD);
		inputs.remove(reset.findViewById(R.id.common_back));
		((EditText) inputs.get(1)).setText("newpass1");
		((EditText) inputs.get(2)).setText("newpass1");
		((EditText) inputs.get(0)).setText("wrong");
		inputs.get(3).performClick();
		// With a wrong old password the screen should show this toast and stay open.
		await(reset, "原密码错误");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());

		((EditText) inputs.get(0)).setText("secret01");
		inputs.get(3).performClick();
		await(reset, "");
		// After the change the server rejects the old password and accepts the new one, shown by
		// the two logins below.
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		assertNotEquals(0, login("secret01").code);
		assertEquals(0, login("newpass1").code);
	}

	@Test
	public void boundMailIsShownAfterSigningInAgain() throws Exception {
		openProfile().findViewById(R.id.tv_email).performClick();
		MailBindingActivity mail = Robolectric.buildActivity(MailBindingActivity.class, next()).setup().get();
		((EditText) mail.findViewById(R.id.tv_email)).setText("owl@example.com");
		// Same focus-order lookup as the password test; after the back button is removed, index 1
		// is the control that submits the address.
		List<View> inputs = shadowOf(mail).getContentView().getFocusables(View.FOCUS_FORWARD);
		inputs.remove(mail.findViewById(R.id.common_back));
		inputs.get(1).performClick();
		await(mail, "");
		assertEquals(Activity.RESULT_OK, shadowOf(mail).getResultCode());

		// Signing out and in again makes the editor read the mail from a fresh login reply rather
		// than from state the binding screen left behind.
		SessionManager.logout(null);
		SessionManager.setSession(new SessionCallback().merge(
				new LoginHelper(ApplicationInit.appContext).prepareLogin("reader01", "secret01"), login("secret01")));
		assertEquals("owl@example.com", ((TextView) openProfile().findViewById(R.id.tv_email)).getText().toString());
	}

	@Test
	public void coinsAndGiftMoneyAreTheAccounts() throws Exception {
		// Seeds reader01's balances; the test expects the coins view to show 120 and the gift
		// money view the balance string formatted with 30.
		server.setBalance("reader01", 120, 30, 2);
		openProfile().findViewById(R.id.et_gift_money_rt).performClick();
		GiftMoneyDetailsActivity gift = Robolectric.buildActivity(GiftMoneyDetailsActivity.class, next()).setup().get();
		// The coin count is read from the launcher's user centre, set by openProfile, while gift
		// money is read from the details screen.
		TextView coins = (TextView) launcher.findViewById(R.id.changdu_coin_textview);
		TextView giftMoney = (TextView) gift.findViewById(R.id.et_giftmoney);
		// Both values load asynchronously, so the loop runs until both are shown or 3 seconds
		// pass.
		for (int i = 0; i < 150 && !("120".contentEquals(coins.getText()) && giftMoney.getText().toString().endsWith("30")); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("120", coins.getText().toString());
		assertEquals(gift.getString(R.string.gift_money_balance, 30), giftMoney.getText().toString());
		BackButtons.assertOneWordAndCloses(gift);
	}

	@Test
	public void savedAvatarIsTheAccountsOwnPicture() throws Exception {
		UserEditActivity profile = openProfile();
		profile.findViewById(R.id.et_avatar_rt).performClick();
		// Chooses the gallery option of the avatar source dialog, which starts a picker intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_from_gallery).performClick();
		Intent pick = next();
		// The gallery result makes the editor start another activity, whose result carries the
		// 40x40 bitmap under the "data" extra.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/1")));
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(next(), Activity.RESULT_OK, new Intent().putExtra("data", picture));
		profile.findViewById(R.id.right_view).performClick();
		await(profile, "");
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

		// signed in again, the avatar viewer is given the account's picture, as it was saved
		SessionManager.setSession(new SessionCallback().merge(
				new LoginHelper(ApplicationInit.appContext).prepareLogin("reader01", "secret01"), login("secret01")));
		openProfile().findViewById(R.id.iv_change_head).performClick();
		// Only the path of head_url is kept, and it is fetched from the local server's address.
		java.net.URL head = new java.net.URL(next().getStringExtra("head_url"));
		java.io.InputStream in = new java.net.URL("http://" + server.getAddress() + head.getPath()).openStream();
		// The first two bytes of the stored picture are compared with fixed values, so the saved
		// file, not the bitmap object, is checked.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
	}

	@Test
	public void chatShowsTheSentMessage() throws Exception {
		MessageMetaData.Entry peer = new MessageMetaData.Entry();
		peer.uid = "2002";
		peer.nickName = "Librarian";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsDetailActivity.class);
		intent.putExtra(SmsDetailActivity.MESSAGE_USER_KEY, peer);
		SmsDetailActivity chat = Robolectric.buildActivity(SmsDetailActivity.class, intent).setup().get();
		assertEquals("Librarian", ((TextView) chat.findViewById(R.id.name_label)).getText().toString());

		((EditText) chat.findViewById(R.id.sms_edit)).setText("Is the next volume out?");
		chat.findViewById(R.id.btn_send_1).performClick();
		// Sending goes through the server, so the test gives it about one second of sleeping and
		// idling.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ListView list = (ListView) chat.findViewById(R.id.lv_more);
		StringBuilder texts = new StringBuilder();
		android.view.View row = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// row ends as the last row, which holds the message just sent and is checked below for
			// its resend button.
			row = list.getAdapter().getView(i, null, list);
			texts(row, texts);
		}
		assertTrue(texts.toString(), texts.toString().contains("Is the next volume out?"));
		// Delivered: the server holds it for the peer, and the row offers no resend.
		assertEquals(1, server.getMessages().size());
		// Element 1 of a stored message is compared with the peer's uid.
		assertEquals("2002", server.getMessages().get(0)[1]);
		assertEquals(android.view.View.GONE, row.findViewById(R.id.btn_send).getVisibility());
		BackButtons.assertOneWordAndCloses(chat);
		BackButtons.assertOneWordAndCloses(Robolectric.buildActivity(UserMessageActivity.class).setup().get());
	}

	@Test
	public void chatShowsALinkSentTwiceAsTyped() throws Exception {
		MessageMetaData.Entry peer = new MessageMetaData.Entry();
		peer.uid = "2002";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsDetailActivity.class);
		intent.putExtra(SmsDetailActivity.MESSAGE_USER_KEY, peer);
		SmsDetailActivity chat = Robolectric.buildActivity(SmsDetailActivity.class, intent).setup().get();
		((EditText) chat.findViewById(R.id.sms_edit)).setText("www.abc.com or www.abc.com");
		chat.findViewById(R.id.btn_send_1).performClick();
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ListView list = (ListView) chat.findViewById(R.id.lv_more);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), texts);
		}
		// The leading '|' that texts adds means the row's text must begin with the whole message,
		// so both links stay as typed.
		assertTrue(texts.toString(), texts.toString().contains("|www.abc.com or www.abc.com"));
	}

	@Test
	public void chatOpenedAfterSignOutCloses() throws Exception {
		// signing out in the store's browser (ndaction:login) leaves the guest session
		Intent page = new Intent(RuntimeEnvironment.getApplication(), com.tormelin.zone.ShowInfoBrowserActivity.class);
		page.putExtra("code_visit_url", com.tormelin.standin.BookServerData.HOST + "/webbook/index.html");
		com.tormelin.zone.ShowInfoBrowserActivity browser = Robolectric
				.buildActivity(com.tormelin.zone.ShowInfoBrowserActivity.class, page).setup().get();
		android.webkit.WebView web = ((com.tormelin.common.view.WebGroup) browser.findViewById(R.id.shop_webview))
				.getWebView();
		// Calls the web view client directly, as if the page had navigated to this action.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ndaction:login");
		// This loop only sleeps without idling the looper, so it relies on the session being set
		// outside queued main-thread work.
		for (int i = 0; i < 100 && !SessionManager.hasSession(); i++) {
			Thread.sleep(20);
		}
		// A session that exists but is not logged in is the guest state the chat test below
		// depends on.
		assertTrue(SessionManager.hasSession() && !SessionManager.isLoggedIn());
		// a chat opened then (as from a push) closes
		MessageMetaData.Entry peer = new MessageMetaData.Entry();
		peer.uid = "2002";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsDetailActivity.class);
		intent.putExtra(SmsDetailActivity.MESSAGE_USER_KEY, peer);
		// Marks the chat as opened from a push; with only a guest session the screen finishes
		// during setup.
		intent.putExtra("isFromRabbitMq", true);
		assertTrue(Robolectric.buildActivity(SmsDetailActivity.class, intent).setup().get().isFinishing());
	}

	// Walks the view tree depth first and appends every TextView's text, EditTexts included, each
	// after a '|', so a row's texts become one searchable string.
	private static void texts(android.view.View view, StringBuilder sb) {
		if (view instanceof TextView) {
			sb.append('|').append(((TextView) view).getText());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				texts(((android.view.ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
