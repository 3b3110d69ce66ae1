/*
 * Runs book downloads through DownloadManagerService and checks what the shelf and DownloadPanel
 * show. setUp resets BookDataManager through reflection, snapshots the storage folders with
 * NewFiles, and binds the application to one real service instance. Downloads start either from
 * NdActionDispatcher.download on the Changdu launcher or through DownloadClient, whose start
 * intent is delivered to that instance by hand. waitFor then pumps the main looper until the shelf
 * texts, the panel's button, the progress bar or the files reach the expected state. The held
 * URL's first half arrives before releaseHeld() and the second after it, which fixes the 50% point
 * the tests wait on.
 */
package com.tormelin.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.home.Changdu;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.standin.BookServer;
import com.tormelin.testsupport.NewFiles;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Downloads handed to the download service (as the store does) land in the library; the shelf and the panel show progress; the panel pauses and resumes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class DownloadJobsTest {
	private Application app;
	private File library;
	private DownloadManagerService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = app;
		// reset is reached with setAccessible, and invoke(null) requires it to be static.
		java.lang.reflect.Method reset = BookDataManager.class.getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
		library = new File(StoragePath.getLibraryRoot());
		library.mkdirs();
		// The snapshot is taken after the library folder is created, so the folder belongs to the
		// before-state and only entries the test makes are removed.
		made = new NewFiles(library, library.getParentFile());
		// the platform hands bound clients this service's binder
		service = Robolectric.buildService(DownloadManagerService.class).create().get();
		// Registering the binder from onBind makes any bindService for this component connect to
		// the same instance that startThroughClient feeds start commands to.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadManagerService.class),
				service.onBind(new Intent(app, DownloadManagerService.class)));
	}

	/** Entries of the shared storage folders before the test; the test's own are removed after it. */
	private NewFiles made;

	@After
	public void removeTestFiles() {
		made.remove();
	}

	// Polls up to 500 rounds. Each round checks the condition, advances the main looper by 20 ms
	// and sleeps 5 ms so background threads can move. After the rounds it checks once more and
	// returns that last result, for callers to assert on.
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

	// Opens DownloadPanel for a book whose key and title are the same string. The looper is then
	// idled so work posted at start-up has run.
	private DownloadPanel panel(String key) {
		Intent intent = new Intent(app, DownloadPanel.class);
		intent.putExtra(DownloadPanel.EXTRA_TYPE, DownloadData.TYPE_BOOK);
		intent.putExtra(DownloadPanel.EXTRA_KEY, key);
		intent.putExtra(DownloadPanel.EXTRA_TITLE, key);
		DownloadPanel panel = Robolectric.buildActivity(DownloadPanel.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return panel;
	}

	// Builds a book-type DownloadData whose file path is target's absolute path.
	private static DownloadData book(String name, String url, File target) {
		DownloadData data = new DownloadData();
		data.setType(DownloadData.TYPE_BOOK);
		data.setName(name);
		data.setUrl(url);
		data.setFilePath(target.getAbsolutePath());
		return data;
	}

	// Appends each visible TextView's text after a '|' and descends only into visible groups. The
	// '|' lets a test match the start of a field, such as "|50%".
	static String texts(View view, StringBuilder sb) {
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			sb.append('|').append(((TextView) view).getText());
		}
		if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
		return sb.toString();
	}

	/** The store hands a book to the download service: the shelf shows the book with its progress until it lands. */
	@Test
	public void storeDownloadShowsItsProgressOnTheShelfAndLands() throws Exception {
		BookServer server = BookServer.start();
		try {
			Changdu launcher = Robolectric.buildActivity(Changdu.class).setup().get();
			ShadowLooper.idleMainLooper();
			View shelf = launcher.getCurrentActivity().getWindow().getDecorView();
			File target = new File(library, "Held book.txt");
			NdActionDispatcher.download(launcher, book("Held book", HELD_URL, target));
			// While the server holds the second half, the shelf must show 50% and the target file
			// must not exist yet. The shelf texts are the failure message.
			assertTrue(texts(shelf, new StringBuilder()), waitFor(() -> texts(shelf, new StringBuilder()).contains("|50%")));
			assertFalse(target.exists());
			server.releaseHeld();
			// After the release, the file must land and every percentage must leave the shelf.
			assertTrue(waitFor(() -> target.isFile() && !texts(shelf, new StringBuilder()).contains("%")));
			// The landed file must equal letters(64 * 1024), the 65536 bytes named in HELD_URL.
			assertArrayEquals(letters(64 * 1024), Files.readAllBytes(target.toPath()));
			assertTrue(texts(shelf, new StringBuilder()).contains("Held book"));
		} finally {
			server.stop();
		}
	}

	// Fills n bytes with a to z repeating: byte 0 is 'a', byte 25 is 'z' and byte 26 is 'a' again.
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
		// Drops recorded service starts that carry no EXTRA_DOWNLOAD and stops at the first one
		// that does.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (started != null && started.getSerializableExtra(DownloadManagerService.EXTRA_DOWNLOAD) == null);
		assertEquals(DownloadManagerService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the start, so the intent is passed straight to the bound
		// instance, with no flags and start id 1.
		service.onStartCommand(started, 0, 1);
		return client;
	}

	/** A store file the stand-in sends in two halves, the second only after releaseHeld() */
	private static final String HELD_URL = "http://api.bookapp.example/files/held/65536.txt";

	@Test
	public void panelPausesAndResumesWhereItStopped() throws Exception {
		byte[] body = letters(64 * 1024);
		BookServer server = BookServer.start();
		try {
			DownloadPanel panel = panel("Held book");
			ProgressBar bar = (ProgressBar) panel.findViewById(R.id.downloadprogress);
			Button button = (Button) panel.findViewById(R.id.download_button);
			File target = new File(library, "Held book.txt");
			startThroughClient(book("Held book", HELD_URL, target));
			// The bar must reach 500 while the second half is held, and the button must then offer
			// to pause.
			assertTrue(waitFor(() -> bar.getProgress() == 500));
			assertEquals(app.getString(R.string.download_pause), button.getText().toString());
			// The pause comes before the release, so this connection never reads the second half.
			// The button must turn to resume, the target stays absent, and the .part file holds
			// exactly 32768 bytes.
			button.performClick();
			server.releaseHeld();
			assertTrue(waitFor(() -> app.getString(R.string.download_resume).equals(button.getText().toString())));
			assertFalse(target.exists());
			assertEquals(body.length / 2, new File(target.getPath() + ".part").length());

			// Resuming must ask only for the rest. The server logs no Range header on the first
			// request and "bytes=32768-" on the second. The panel finishes once the whole file is
			// in place.
			button.performClick();
			assertTrue(waitFor(() -> target.isFile() && panel.isFinishing()));
			assertEquals(java.util.Arrays.asList(null, "bytes=" + body.length / 2 + "-"), server.getHeldRanges());
			assertArrayEquals(body, Files.readAllBytes(target.toPath()));
		} finally {
			server.stop();
		}
	}

	/** The shelf's cover of a book file (its cell's tag names the file), or null */
	static View cover(View view, String name) {
		// An invisible view hides its whole subtree, so nothing beneath it is searched.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A cell matches when its tag is a BookShelfItem whose path ends in the given file name.
		// The search is depth first and returns the first match.
		if (view.getTag() instanceof com.tormelin.bookshelf.BookShelfItem
				&& new File(((com.tormelin.bookshelf.BookShelfItem) view.getTag()).getPath()).getName().equals(name)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = cover(((ViewGroup) view).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Of two store downloads the second waits behind the first; tapping it on the shelf cancels it. */
	@Test
	public void tappingAWaitingDownloadOnTheShelfCancelsIt() throws Exception {
		BookServer server = BookServer.start();
		try {
			Changdu launcher = Robolectric.buildActivity(Changdu.class).setup().get();
			ShadowLooper.idleMainLooper();
			View shelf = launcher.getCurrentActivity().getWindow().getDecorView();
			File first = new File(library, "Held book.txt");
			File second = new File(library, "Later book.txt");
			NdActionDispatcher.download(launcher, book("Held book", HELD_URL, first));
			// The first download is held at 50%, so the second one has to wait behind it.
			assertTrue(waitFor(() -> texts(shelf, new StringBuilder()).contains("|50%")));
			NdActionDispatcher.download(launcher, book("Later book", "http://api.bookapp.example/files/books/1001/0.txt", second));
			assertTrue(waitFor(() -> cover(shelf, second.getName()) != null));
			// Tapping the waiting book's cover must take it off the shelf.
			cover(shelf, second.getName()).performClick();
			assertTrue(waitFor(() -> cover(shelf, second.getName()) == null));
			server.releaseHeld();
			// After the release, the first book lands and the download table empties. The
			// cancelled book was never fetched: no file exists, and no request reached its path.
			assertTrue(waitFor(() -> first.isFile() && BookDataManager.getDownloadDao().getDownloads().isEmpty()));
			assertFalse(second.exists());
			assertFalse(server.getRequests().contains("/files/books/1001/0.txt"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedDownloadWaitsInThePanelToBeResumed() throws Exception {
		// Binding port 0 picks a free loopback port. Closing the socket leaves a URL with nothing
		// listening, so the connection fails.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String url = "http://127.0.0.1:" + closed.getLocalPort() + "/gone.txt";
		closed.close();
		DownloadPanel panel = panel("Failed book");
		Button button = (Button) panel.findViewById(R.id.download_button);
		File target = new File(library, "Failed book.txt");
		startThroughClient(book("Failed book", url, target));
		// The failure must leave the panel open, with a resume button and no target file.
		assertTrue(waitFor(() -> app.getString(R.string.download_resume).equals(button.getText().toString())));
		assertFalse(target.exists());
		assertFalse(panel.isFinishing());
	}
}
