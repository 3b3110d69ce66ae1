/*
 * Runs RabbitMqManager against a live RabbitMQ broker through PushServer, with a BookServer up for
 * the requests the app makes while handling messages. setUp clears a static flag, purges the
 * device's queue, starts the manager singleton and waits until the broker reports exactly one
 * consumer on that queue. tearDown stops the manager, clears ApplicationInit.isOffline and closes
 * both servers. Messages arrive on the client's own threads, so each test publishes through
 * PushServer and then polls with real sleeps, reading notifications through the
 * NotificationManager shadow or state kept by the app.
 */
package com.tormelin.sdkpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.info.BookInfo2;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.usergrade.SmsDetailActivity;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.home.Changdu;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.standin.BookServer;
import com.tormelin.standin.BookServerData;
import com.tormelin.standin.PushServer;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.push.PushChapterStore;
import com.tormelin.zone.sessionmanage.LoginHelper;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.login.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Push through a real RabbitMQ broker (Debian's rabbitmq-server, started by .ci/run): a private
 * message shows in the open chat, or else becomes a notification; a chapter push opens the reader
 * at the bookmark of a book read on this device, else the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RabbitMqManagerTest {

	private BookServer server;
	private PushServer push;
	/**
	 * The singleton from RabbitMqManager.getInstance; it is started in setUp and stopped in
	 * tearDown so that no consumer outlives a test.
	 */
	private RabbitMqManager manager;
	/**
	 * The queue name for this device as ClickGuard.getGuid gives it; every purge, consumer count
	 * and publish uses it.
	 */
	private String guid;

	@Before
	public void setUp() throws Exception {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		// Statics live on across the test classes of one Robolectric sandbox: a reader that another
		// class opened and never destroyed leaves isLogging set (the reader clears it in onDestroy),
		// and while it is set a private message calls no listener. No reader is open here.
		ApplicationInit.isLogging = false;
		// Built from the app's own MQ configuration, so the publisher talks to the same broker and
		// queue settings as the manager.
		push = new PushServer(ClickGuard.getMqConfig());
		server = BookServer.start();
		guid = ClickGuard.getGuid();
		// Purging before the manager starts drops anything left by an earlier test, so each test
		// receives only what it publishes itself.
		push.purge(guid);
		manager = RabbitMqManager.getInstance(ApplicationInit.appContext);
		manager.start();
		// Registering a consumer happens asynchronously. The loop polls the broker every 100 ms
		// for up to 20 s, and the assertion after it also rules out a second consumer left by an
		// earlier start.
		long end = System.currentTimeMillis() + 20000;
		while (push.consumerCount(guid) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(1, push.consumerCount(guid));
	}

	@After
	public void tearDown() {
		if (manager != null) {
			manager.stop();
		}
		// Cleared every time, so no later test starts in the offline state.
		ApplicationInit.isOffline = false;
		if (push != null) {
			push.close();
		}
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void privateMessageShowsInTheOpenChat() throws Exception {
		// Signs in through the app's own login path against the BookServer, and stores the session
		// the way login does, by merging the typed credentials with the response.
		SessionCallback typed = new LoginHelper(ApplicationInit.appContext).prepareLogin("reader01", "secret01");
		LoginResponse response = new LoginHelper(ApplicationInit.appContext).login(typed.getLoginType(),
				typed.getAccount(), typed.getPassword());
		SessionManager.setSession(new SessionCallback().merge(typed, response));
		MessageMetaData.Entry peer = new MessageMetaData.Entry();
		// The peer's uid "42" is the sender id used in the push below, so the message belongs to
		// this chat.
		peer.uid = "42";
		peer.nickName = "小明";
		Intent intent = new Intent(ApplicationInit.appContext, SmsDetailActivity.class);
		intent.putExtra(SmsDetailActivity.MESSAGE_USER_KEY, peer);
		// The chat screen for that peer is open and resumed when the message arrives.
		ActivityController<SmsDetailActivity> chat = Robolectric.buildActivity(SmsDetailActivity.class, intent).setup();
		try {
			// touid 0: to whoever is signed in
			push.sendPrivateMessage(guid, 0, "42", "小明", "你好");
			ListView list = (ListView) chat.get().findViewById(R.id.lv_more);
			StringBuilder texts = new StringBuilder();
			// Up to 200 rounds of a 50 ms sleep and an idle of the main looper, roughly 10 s. Each
			// round rebuilds the texts of every row from the adapter, because rows can be added or
			// changed between rounds.
			for (int i = 0; i < 200 && texts.indexOf("你好") < 0; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				texts.setLength(0);
				for (int j = 0; j < list.getAdapter().getCount(); j++) {
					texts(list.getAdapter().getView(j, null, list), texts);
				}
			}
			assertTrue(texts.toString(), texts.indexOf("你好") >= 0);
			// its time header: today's time, as the push sends the date and time
			assertTrue(texts.toString(), texts.toString().matches("(?s).*\\|[0-2][0-9]:[0-5][0-9](\\|.*|$)"));
			// an open chat takes the message instead of a notification
			NotificationManager nm = (NotificationManager) ApplicationInit.appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(null, shadowOf(nm).getNotification(RabbitMqManager.NOTIFY_PRIVATE_MSG));
		} finally {
			// The chat is destroyed and the session logged out even when an assertion fails, so
			// neither leaks into the next test.
			chat.destroy();
			SessionManager.logout(null);
		}
	}

	/**
	 * Unlike the plug-in test's helper, this puts '|' before each text and collects TextViews
	 * whatever their visibility.
	 */
	private static void texts(View view, StringBuilder sb) {
		if (view instanceof TextView) {
			sb.append('|').append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void messageBecomesNotification() throws Exception {
		NotificationManager nm = (NotificationManager) ApplicationInit.appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A system message with no action; the wait polls every 100 ms for up to 10 s until the
		// notification appears.
		push.sendSystemMessage(guid, "新章节上架了", null);
		Notification notification = null;
		long end = System.currentTimeMillis() + 10000;
		while (notification == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			notification = shadowOf(nm).getNotification(RabbitMqManager.NOTIFY_SYSTEM_MSG);
		}
		assertNotNull(notification);
		assertEquals("新章节上架了", shadowOf(notification).getContentText().toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// posted on a channel of its own (Android 8 drops one without)
		assertNotNull(nm.getNotificationChannel(notification.getChannelId()));
		// getSavedIntent returns the intent wrapped by the notification's PendingIntent, so the
		// test can check where a tap would lead.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Changdu.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isFromRabbitMq", false));
	}

	@Test
	public void chapterPushOfABookReadOnlineOpensTheReaderAtTheBookmark() throws Exception {
		// book 1001 read online: its first chapter fetched by the store's read link, the reader's
		// history and chapter count left as the reader leaves them
		ShadowStatFs.registerStats(ClickGuard.getSdcardRoot(), 100000, 50000, 50000);
		Activity store = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens book 1001 the way the store's read link does. The plain host activity only gives
		// the dispatcher a context to start from.
		NdActionDispatcher.dispatch(store, BookServerData.BOOKS.get("1001").readHref(), null, null, null);
		Intent read = null;
		// The reader is started from the application context, so the loop polls the application's
		// shadow for up to 300 rounds of idle plus a 20 ms sleep.
		for (int i = 0; i < 300 && read == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Thread.sleep(20);
		}
		String chapter = read.getStringExtra("absolutePath");
		// The bookmark ties the fetched chapter file to book 1001 at location 42; the push's
		// intent must carry both back.
		BookmarkRecord mark = new BookmarkRecord();
		mark.setAbsolutePath(chapter);
		mark.setBookId("1001");
		mark.setLocation(42);
		BookDataManager.getHistoryStore().saveHistory(mark);
		PushChapterStore.saveChapter(new BookInfo2(null, "1001", "山间小记", 0, null, null, false, 3, 0, null), false);
		PushChapterStore.setLastChapterIndex("1001", 0);
		// With the last chapter index set to 0, the store reports 2 chapters as new; the push
		// below must bring this back to 0.
		assertEquals(2, PushChapterStore.getBookInfo("1001").newChapterCount);

		NotificationManager nm = (NotificationManager) ApplicationInit.appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		push.sendSystemMessage(guid, "《山间小记》更新了",
				"ndaction:readonline(" + BookServerData.BOOKS.get("1001").indexUrl() + "&bookid=1001)");
		long end = System.currentTimeMillis() + 10000;
		// The drop of the new-chapter count to 0 marks the push as handled. The loop polls every
		// 100 ms for up to 10 s before the notification is read.
		while (PushChapterStore.getBookInfo("1001").newChapterCount != 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		Intent open = shadowOf(shadowOf(nm).getNotification(RabbitMqManager.NOTIFY_SYSTEM_MSG).contentIntent)
				.getSavedIntent();
		assertEquals(TextViewerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(chapter, open.getStringExtra("absolutePath"));
		// The location is read as a long extra, so it must have been put as a long for 42 to come
		// back.
		assertEquals(42, open.getLongExtra("location", 0));
		assertEquals("1001", open.getStringExtra("bookID"));
		// the chapters up to the last are counted as seen
		assertEquals(0, PushChapterStore.getBookInfo("1001").newChapterCount);
	}

	@Test
	public void chapterPushOfABookNotOnThisDeviceOpensTheMainScreen() throws Exception {
		NotificationManager nm = (NotificationManager) ApplicationInit.appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Book 9999 has no history or pushed chapters on this device, so a tap must lead to the
		// main screen instead of the reader.
		push.sendSystemMessage(guid, "《云端小镇》更新了",
				"ndaction:readonline(" + BookServerData.HOST + "/ndb/index.ashx?id=9999&bookid=9999)");
		Notification notification = null;
		long end = System.currentTimeMillis() + 10000;
		while (notification == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			notification = shadowOf(nm).getNotification(RabbitMqManager.NOTIFY_SYSTEM_MSG);
		}
		assertNotNull(notification);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Changdu.class.getName(), open.getComponent().getClassName());
	}
}
