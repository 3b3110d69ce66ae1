package com.tormelin.bookshelf.usergrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.home.Changdu;
import com.tormelin.standin.BookServer;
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
import org.robolectric.shadows.ShadowLooper;

/** Profile edit, nickname and avatar, reached from the user centre of the main tab screen after sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class UserGradeJobsTest {

	private BookServer server;
	private Changdu launcher;
	private Intent editIntent;

	@Before
	public void setUp() throws Exception {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
		SessionCallback typed = new LoginHelper(ApplicationInit.appContext).prepareLogin("reader01", "secret01");
		LoginResponse response = new LoginHelper(ApplicationInit.appContext).login(typed.getLoginType(),
				typed.getAccount(), typed.getPassword());
		assertEquals(0, response.code);
		SessionManager.setSession(new SessionCallback().merge(typed, response));
	}

	@After
	public void tearDown() {
		SessionManager.logout(null);
		server.stop();
	}

	private Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The user centre's name opens the profile editor with the signed-in user's data. */
	private UserEditActivity openProfile() {
		launcher = Robolectric.buildActivity(Changdu.class).setup().get();
		ShadowLooper.idleMainLooper();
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
		profile.findViewById(R.id.et_name).performClick();
		Intent nameIntent = next();
		assertEquals(UserEditNameActivity.class.getName(), nameIntent.getComponent().getClassName());

		UserEditNameActivity nameScreen = Robolectric.buildActivity(UserEditNameActivity.class, nameIntent).setup().get();
		((EditText) nameScreen.findViewById(R.id.et_name)).setText("NightOwl");
		nameScreen.findViewById(R.id.right_view).performClick();
		assertTrue(nameScreen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(nameScreen).getResultCode());

		shadowOf(profile).receiveResult(nameIntent, Activity.RESULT_OK, shadowOf(nameScreen).getResultIntent());
		assertEquals("NightOwl", ((TextView) profile.findViewById(R.id.et_name)).getText().toString());
	}

	@Test
	public void savedNicknameIsShownByTheUserCentreAfterReturning() throws Exception {
		UserEditActivity profile = openProfile();
		((TextView) profile.findViewById(R.id.et_name)).setText("NightOwl");
		profile.findViewById(R.id.right_view).performClick();
		for (int i = 0; i < 100 && !profile.isFinishing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

		shadowOf((Activity) launcher).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
		TextView name = (TextView) launcher.findViewById(R.id.name);
		for (int i = 0; i < 100 && !"NightOwl".contentEquals(name.getText()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("NightOwl", name.getText().toString());
	}

	@Test
	public void avatarOpensTheViewerWhichClosesOnTouch() {
		UserEditActivity profile = openProfile();
		profile.findViewById(R.id.iv_change_head).performClick();
		Intent head = next();
		assertNotNull("avatar viewer not started", head);
		assertEquals(UserHeadActivity.class.getName(), head.getComponent().getClassName());
		assertNotNull(head.getStringExtra("head_url"));

		UserHeadActivity viewer = Robolectric.buildActivity(UserHeadActivity.class, head).setup().get();
		long t = SystemClock.uptimeMillis();
		viewer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(viewer.isFinishing());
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
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ListView list = (ListView) chat.findViewById(R.id.lv_more);
		StringBuilder texts = new StringBuilder();
		android.view.View row = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			row = list.getAdapter().getView(i, null, list);
			texts(row, texts);
		}
		assertTrue(texts.toString(), texts.toString().contains("Is the next volume out?"));
		// Delivered: the server holds it for the peer, and the row offers no resend.
		assertEquals(1, server.getMessages().size());
		assertEquals("2002", server.getMessages().get(0)[1]);
		assertEquals(android.view.View.GONE, row.findViewById(R.id.btn_send).getVisibility());
	}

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
