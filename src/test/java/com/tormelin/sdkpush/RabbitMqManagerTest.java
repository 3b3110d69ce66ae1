package com.tormelin.sdkpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tormelin.ApplicationInit;
import com.tormelin.home.Changdu;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.standin.BookServerData;
import com.tormelin.standin.BookServer;
import com.tormelin.standin.PushServer;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.sessionmanage.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Push through a real RabbitMQ broker (Debian's rabbitmq-server, started by .ci/run): a private
 * message reaches an open chat's listener, or else becomes a notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RabbitMqManagerTest {

	private BookServer server;
	private PushServer push;
	private RabbitMqManager manager;
	private String guid;

	@Before
	public void setUp() throws Exception {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		// Statics live on across the test classes of one Robolectric sandbox: a reader that another
		// class opened and never destroyed leaves isLogging set (the reader clears it in onDestroy),
		// and while it is set a private message calls no listener. No reader is open here.
		ApplicationInit.isLogging = false;
		push = new PushServer(ClickGuard.getMqConfig());
		server = BookServer.start();
		guid = ClickGuard.getGuid();
		push.purge(guid);
		manager = RabbitMqManager.getInstance(ApplicationInit.appContext);
		manager.start();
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
		ApplicationInit.isOffline = false;
		if (push != null) {
			push.close();
		}
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void privateMessageReachesOpenChat() throws Exception {
		final CountDownLatch received = new CountDownLatch(1);
		NewMessageListener chat = new NewMessageListener() {
			@Override
			public void onNewMessageReceive() {
				received.countDown();
			}
		};
		manager.addListener(chat);
		ApplicationInit.isOffline = true;
		// Signed out: a message to touid 0 still goes to the main message store.
		SessionManager.setSession(null);
		try {
			push.sendPrivateMessage(guid, 0, "42", "小明", "你好");
			assertTrue(received.await(10, TimeUnit.SECONDS));
			List<MessageMetaData.Entry> stored = BookDataManager.getMessageDb().getMessage("42", 1);
			assertEquals(1, stored.size());
			assertEquals("你好", stored.get(0).msg);
		} finally {
			manager.removeListener(chat);
		}
	}

	@Test
	public void messageBecomesNotification() throws Exception {
		NotificationManager nm = (NotificationManager) ApplicationInit.appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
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
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Changdu.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isFromRabbitMq", false));
	}

	@Test
	public void chapterPushOfABookNotOnThisDeviceOpensTheMainScreen() throws Exception {
		NotificationManager nm = (NotificationManager) ApplicationInit.appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		push.sendSystemMessage(guid, "《云端小镇》更新了",
				"ndaction:readonline(" + BookServerData.HOST + "/ndb/index.ashx?id=9999)");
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
