/*
 * Drives a pushed-app download from link to install offer. An ndaction:software link is dispatched
 * from an activity, and the service intent it starts is handed to PushAppDownloadService. The test
 * then polls the notification manager until the download's notification carries an install intent
 * with data. The final checks cover the notification channel, the content URI and read grant of
 * that intent, the finished file with no .temp sibling, and the service's notifyStates no longer
 * holding the entry. The static application context is set before BookServer starts, and the
 * server is stopped after each test.
 */
package com.tormelin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.standin.BookServer;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** A pushed app (ndaction:software) is downloaded with a progress notification and is then offered for installing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushAppDownloadServiceTest {

	private BookServer server;

	@Before
	public void setUp() throws Exception {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadEndsInAnInstallNotification() throws Exception {
		String url = "http://" + server.getAddress() + "/files/apps/reader-plus.apk";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(NdActionDispatcher.getInstance(activity).dispatch("ndaction:software(ReaderPlus," + url + ")", false));
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(PushAppDownloadService.class.getName(), intent.getComponent().getClassName());
		// Robolectric records started services without running them, so the captured intent is fed
		// by hand to a built service, with no flags and start id 1.
		Robolectric.buildService(PushAppDownloadService.class, intent).create().startCommand(0, 1);

		File apk = new File(StoragePath.getPath("/download/apk/ReaderPlus.apk"));
		NotificationManager nm = (NotificationManager) ApplicationInit.appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the URL's hashCode, the id the service is expected
		// to post it under.
		int id = url.hashCode();
		Intent install = null;
		Notification notification = null;
		// Polls for up to 15 seconds. Each round runs pending main-looper work, sleeps 50 ms and
		// reads the notification's saved content intent. The loop keeps going while that intent is
		// missing or has no data, so an intent posted before the file is ready does not end it.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && (install == null || install.getData() == null)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			notification = shadowOf(nm).getNotification(id);
			install = notification == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
		}
		assertNotNull(install);
		// posted on a channel (Android 8 drops a notification without one)
		assertNotNull(nm.getNotificationChannel(notification.getChannelId()));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		// the installer gets the file as content (a file: address would not leave the app)
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading through the content resolver shows the URI reaches the whole file: the byte
		// count must equal the file's length.
		try (java.io.InputStream in = ApplicationInit.appContext.getContentResolver().openInputStream(install.getData())) {
			assertEquals(apk.length(), in.readAllBytes().length);
		}
		assertTrue(apk.isFile());
		assertFalse(new File(apk.getPath() + ".temp").exists());
		// Once the download has finished, the service's notifyStates map must no longer hold this
		// id.
		assertFalse(PushAppDownloadService.notifyStates.containsKey(id));
	}
}
