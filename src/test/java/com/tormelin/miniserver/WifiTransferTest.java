package com.tormelin.miniserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.home.Changdu;
import com.tormelin.standin.BookServer;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/** Wi-Fi transfer from the shelf's menu: a book posted to the screen's address lands in the library and shows on the shelf. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class WifiTransferTest {

	// Finds, depth first, the first TextView whose whole text equals text. Unlike texts(), it also
	// looks inside invisible views.
	static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Changdu launch() throws Exception {
		BookServer server = BookServer.start();
		try {
			Changdu launcher = Robolectric.buildActivity(Changdu.class).setup().get();
			ShadowLooper.idleMainLooper();
			return launcher;
		} finally {
			server.stop();
		}
	}

	// Sends one multipart/form-data part named file with the given filename and bytes, then the
	// closing boundary. Redirects are not followed, so the 303 reply itself is what gets checked.
	private static void post(String url, String fileName, byte[] data) throws Exception {
		String boundary = "----testboundary";
		HttpURLConnection c = (HttpURLConnection) new URL(url + "/").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		assertEquals(303, c.getResponseCode());
		c.disconnect();
	}

	@Test
	public void uploadedBookLandsOnTheShelf() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = app;
		// a Wi-Fi network whose address is the loopback one
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// TYPE_WIFI with subtype 0, available and connected, makes the active network a Wi-Fi
		// link.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The Wi-Fi address is loopback, so the screen's server URL is reachable from this JVM.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wm).setConnectionInfo(info);

		Changdu launcher = launch();
		View item = findText(launcher.getWindow().getDecorView(), app.getString(R.string.menu_wifi));
		assertNotNull(item);
		item.performClick();
		ShadowLooper.idleMainLooper();
		// The menu click only records the start request, so the test builds the activity from that
		// intent itself.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(FileTransferActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<FileTransferActivity> controller = Robolectric.buildActivity(FileTransferActivity.class, started).setup();
		FileTransferActivity screen = controller.get();
		TextView url = (TextView) screen.findViewById(R.id.wifi_service_url);
		// Waits up to 300 rounds of 20 ms looper time plus a 5 ms sleep, because the address is
		// filled in after setup returns.
		for (int i = 0; i < 300 && !url.getText().toString().startsWith("http://"); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		try {
			assertTrue(url.getText().toString(), url.getText().toString().startsWith("http://127.0.0.1:"));
			assertEquals(app.getString(R.string.wifi_service_on),
					((TextView) screen.findViewById(R.id.wifi_service)).getText().toString());
			post(url.getText().toString(), "Sent by wifi.txt", "Chapter 1\nA book sent over Wi-Fi.\n".getBytes("UTF-8"));
			com.tormelin.testsupport.BackButtons.assertOneWordAndCloses(screen);
		} finally {
			// Back is sent in the finally block so the transfer screen closes even when an
			// assertion fails; the test then requires it to be finishing.
			screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		}
		assertTrue(screen.isFinishing());
		// The upload must have written the file into the library under its posted name.
		assertTrue(new File(StoragePath.getLibraryRoot(), "Sent by wifi.txt").isFile());

		try {
			// A fresh launch must list the book by its name without .txt. The file is deleted
			// whether or not that holds.
			String shelf = texts(launch().getWindow().getDecorView(), new StringBuilder()).toString();
			assertTrue(shelf, shelf.contains("Sent by wifi"));
		} finally {
			new File(StoragePath.getLibraryRoot(), "Sent by wifi.txt").delete();
		}
	}

	// Appends each visible TextView's text after a '|' and walks only visible groups.
	static StringBuilder texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return sb;
		}
		if (view instanceof TextView) {
			sb.append('|').append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
		return sb;
	}
}
