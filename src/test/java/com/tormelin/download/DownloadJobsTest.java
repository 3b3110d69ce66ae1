package com.tormelin.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.standin.BookServer;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Downloads handed to the download service (as the store does) land in the library; the panel shows progress, pauses and resumes. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	private Application app;
	private File library;
	private DownloadManagerService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = app;
		java.lang.reflect.Method reset = BookDataManager.class.getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
		library = new File(StoragePath.getLibraryRoot());
		library.mkdirs();
		before = entries();
		// the platform hands bound clients this service's binder
		service = Robolectric.buildService(DownloadManagerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadManagerService.class),
				service.onBind(new Intent(app, DownloadManagerService.class)));
	}

	/** Entries of the shared storage folders before the test; the test's own are removed after it. */
	private java.util.Set<File> before;

	private java.util.Set<File> entries() {
		java.util.Set<File> set = new java.util.HashSet<File>();
		for (File dir : new File[] { library, library.getParentFile() }) {
			File[] list = dir.listFiles();
			if (list != null) {
				set.addAll(java.util.Arrays.asList(list));
			}
		}
		return set;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	@After
	public void removeTestFiles() {
		for (File f : entries()) {
			if (!before.contains(f)) {
				delete(f);
			}
		}
	}

	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			if (condition.call()) {
				return true;
			}
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		return condition.call();
	}

	private DownloadPanel panel(String key) {
		Intent intent = new Intent(app, DownloadPanel.class);
		intent.putExtra(DownloadPanel.EXTRA_TYPE, DownloadData.TYPE_BOOK);
		intent.putExtra(DownloadPanel.EXTRA_KEY, key);
		intent.putExtra(DownloadPanel.EXTRA_TITLE, key);
		DownloadPanel panel = Robolectric.buildActivity(DownloadPanel.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return panel;
	}

	private static DownloadData book(String name, String url, File target) {
		DownloadData data = new DownloadData();
		data.setType(DownloadData.TYPE_BOOK);
		data.setName(name);
		data.setUrl(url);
		data.setFilePath(target.getAbsolutePath());
		return data;
	}

	@Test
	public void storeDownloadLandsAndPanelShowsItsProgress() throws Exception {
		BookServer server = BookServer.start();
		try {
			DownloadPanel panel = panel("Spring book");
			ProgressBar bar = (ProgressBar) panel.findViewById(R.id.downloadprogress);
			Activity store = Robolectric.buildActivity(Activity.class).setup().get();
			File target = new File(library, "Spring book.txt");
			NdActionDispatcher.download(store, book("Spring book", "http://api.bookapp.example/files/books/1001/0.txt", target));
			assertTrue(waitFor(() -> target.isFile() && panel.isFinishing()));
			assertEquals(1000, bar.getProgress());
			assertTrue(new String(Files.readAllBytes(target.toPath()), "UTF-8").contains("山里的春天"));
			assertFalse(new File(target.getPath() + ".part").exists());
		} finally {
			server.stop();
		}
	}

	/** Serves 2×half bytes; the second half only after release. Answers a Range request with the rest (206). */
	static class HeldServer implements Runnable {
		final ServerSocket socket;
		final byte[] body;
		final CountDownLatch release = new CountDownLatch(1);
		volatile String lastRange;

		HeldServer(byte[] body) throws Exception {
			this.body = body;
			socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(this);
			t.setDaemon(true);
			t.start();
		}

		String url() {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/book.txt";
		}

		@Override
		public void run() {
			while (!socket.isClosed()) {
				try (Socket s = socket.accept()) {
					InputStream in = s.getInputStream();
					StringBuilder head = new StringBuilder();
					while (!head.toString().endsWith("\r\n\r\n")) {
						int c = in.read();
						if (c < 0) {
							break;
						}
						head.append((char) c);
					}
					int from = 0;
					for (String line : head.toString().split("\r\n")) {
						if (line.toLowerCase().startsWith("range: bytes=")) {
							lastRange = line;
							from = Integer.parseInt(line.substring(13, line.indexOf('-')));
						}
					}
					OutputStream out = s.getOutputStream();
					out.write(((from > 0 ? "HTTP/1.1 206 Partial Content" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
							+ (body.length - from) + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
					int half = body.length / 2;
					if (from < half) {
						out.write(body, from, half - from);
						out.flush();
						release.await(5, TimeUnit.SECONDS);
						out.write(body, half, body.length - half);
					} else {
						out.write(body, from, body.length - from);
					}
					out.flush();
				} catch (Exception e) {
					// closed
				}
			}
		}
	}

	static byte[] letters(int n) {
		byte[] body = new byte[n];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) ('a' + i % 26);
		}
		return body;
	}

	/** Starts the download the way DownloadClient users (the online chapter loader) do; the platform delivers the start intent. */
	private DownloadClient startThroughClient(DownloadData data) {
		DownloadClient client = new DownloadClient(app);
		client.download(data);
		// the panel's bind also starts the service; the client's start carries the download
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (started != null && started.getSerializableExtra(DownloadManagerService.EXTRA_DOWNLOAD) == null);
		assertEquals(DownloadManagerService.class.getName(), started.getComponent().getClassName());
		service.onStartCommand(started, 0, 1);
		return client;
	}

	@Test
	public void panelPausesAndResumesWhereItStopped() throws Exception {
		byte[] body = letters(64 * 1024);
		HeldServer server = new HeldServer(body);
		try {
			DownloadPanel panel = panel("Held book");
			ProgressBar bar = (ProgressBar) panel.findViewById(R.id.downloadprogress);
			Button button = (Button) panel.findViewById(R.id.download_button);
			File target = new File(library, "Held book.txt");
			startThroughClient(book("Held book", server.url(), target));
			assertTrue(waitFor(() -> bar.getProgress() == 500));
			assertEquals(app.getString(R.string.download_pause), button.getText().toString());
			button.performClick();
			server.release.countDown();
			assertTrue(waitFor(() -> app.getString(R.string.download_resume).equals(button.getText().toString())));
			assertFalse(target.exists());
			assertEquals(body.length / 2, new File(target.getPath() + ".part").length());

			button.performClick();
			assertTrue(waitFor(() -> target.isFile() && panel.isFinishing()));
			assertEquals("Range: bytes=" + body.length / 2 + "-", server.lastRange);
			assertArrayEquals(body, Files.readAllBytes(target.toPath()));
		} finally {
			server.socket.close();
		}
	}

	@Test
	public void cancelledDownloadLeavesNoFile() throws Exception {
		HeldServer server = new HeldServer(letters(64 * 1024));
		try {
			DownloadPanel panel = panel("Dropped book");
			ProgressBar bar = (ProgressBar) panel.findViewById(R.id.downloadprogress);
			File target = new File(library, "Dropped book.txt");
			DownloadClient client = startThroughClient(book("Dropped book", server.url(), target));
			assertTrue(waitFor(() -> bar.getProgress() == 500));
			client.cancel();
			server.release.countDown();
			assertTrue(waitFor(() -> panel.isFinishing()));
			assertFalse(target.exists());
			assertFalse(new File(target.getPath() + ".part").exists());
			assertTrue(BookDataManager.getDownloadDao().getDownloads().isEmpty());
			client.release();
		} finally {
			server.socket.close();
		}
	}

	@Test
	public void failedDownloadWaitsInThePanelToBeResumed() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String url = "http://127.0.0.1:" + closed.getLocalPort() + "/gone.txt";
		closed.close();
		DownloadPanel panel = panel("Failed book");
		Button button = (Button) panel.findViewById(R.id.download_button);
		File target = new File(library, "Failed book.txt");
		startThroughClient(book("Failed book", url, target));
		assertTrue(waitFor(() -> app.getString(R.string.download_resume).equals(button.getText().toString())));
		assertFalse(target.exists());
		assertFalse(panel.isFinishing());
	}
}
