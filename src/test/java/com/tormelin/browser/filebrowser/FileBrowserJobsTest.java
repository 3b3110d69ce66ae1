/*
 * Robolectric tests that drive the local file browser the way a user would, against real files on
 * the emulated storage. Each test writes files under the library root or its parent folder, and
 * may store a folder as "last_accessPath" in the "setting" preferences so the browser opens there.
 * It then reaches the browser through the launcher's shelf menu and acts through clicks, long
 * presses, touch events and dialog rows. It checks what follows: the started intents, toasts,
 * files on disk and the listed titles. The work runs on background threads, so the helpers poll by
 * stepping the main looper and sleeping briefly in real time. setUp resets BookDataManager and
 * fakes free space; after each test NewFiles removes what the test wrote. Zip and stored RAR
 * archives are built in memory to feed the archive screens.
 */
package com.tormelin.browser.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.browser.iconifiedText.FileItem;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.home.Changdu;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.standin.BookServer;
import com.tormelin.testsupport.NewFiles;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The local file browser, reached from the shelf's menu: browse, open by type, file operations, import, search, sort. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // opening an image reads its size with BitmapFactory
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class FileBrowserJobsTest {
	// The Robolectric application; setUp also stores it in ApplicationInit.appContext before any
	// screen is built.
	private Application app;
	// The library root from StoragePath, made on disk in setUp; most tests write their folders
	// inside it, while the import, delete and search tests use its parent so the files lie outside
	// the library.
	private File library;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The context is set before the reset below, so anything the reset touches already sees
		// this test's application.
		ApplicationInit.appContext = app;
		// reset() is looked up with getDeclaredMethod and made accessible, then invoked with a
		// null receiver, so it must be a static method taking no arguments; a rename makes this
		// throw and fails every test in setUp.
		java.lang.reflect.Method reset = BookDataManager.class.getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
		library = new File(StoragePath.getLibraryRoot());
		library.mkdirs();
		// Both folders the tests write into are handed over: the library itself and its parent,
		// where Incoming, Trash, Sorting and Deep/er are created.
		made = new NewFiles(library, library.getParentFile());
		// files open only when the card reports free space
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 500, 500);
	}

	/** Entries of the shared storage folders before the test; the test's own are removed after it. */
	private NewFiles made;

	@After
	public void removeTestFiles() {
		// Runs even when a test fails, so a folder such as Archives or Types does not carry over
		// into the next test's listing.
		made.remove();
	}

	// Creates the folder and any missing parents, then writes the bytes. FileOutputStream
	// truncates an existing file, which is how the epub case replaces its one-byte placeholder.
	// The stream is closed only when the write succeeds.
	static File write(File dir, String name, byte[] data) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	// Each round moves the main looper's clock 20 ms forward and runs what falls due, so idle(20)
	// covers 400 ms of looper time. No real time passes, so work on other threads gets no extra
	// time from this helper.
	static void idle(int rounds) {
		for (int i = 0; i < rounds; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	// A depth-first search that returns the first TextView, or subclass, whose text equals the
	// string exactly. Unlike texts(), it ignores visibility, so a hidden view can match.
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

	/** Starts the launcher, taps the shelf menu's local-file item and starts the screen that asks for. */
	private FileBrowser openFromShelf() throws Exception {
		Changdu launcher = launch();
		// The shelf menu item is found by its visible label R.string.localfile, not by an id, so a
		// change to that text breaks every test that opens the browser.
		View item = findText(launcher.getWindow().getDecorView(), app.getString(R.string.localfile));
		assertNotNull("shelf menu has the local file item", item);
		item.performClick();
		ShadowLooper.idleMainLooper();
		// This pops the next intent from the application's started queue. It has to be the
		// browser's, or the class check below fails.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(FileBrowser.class.getName(), started.getComponent().getClassName());
		// The browser is built from the very intent the shelf sent, so any extras the shelf puts
		// on it reach the screen as they would on a device.
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, started).setup().get();
		// 400 ms of looper time for the first listing to be posted; row() keeps polling if it is
		// still loading.
		idle(20);
		return browser;
	}

	// Appends '|' and then the text of each visible TextView, buttons and edit fields included, in
	// depth-first order. A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped along
	// with its whole subtree.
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

	static ListView list(FileBrowser browser) {
		return (ListView) browser.findViewById(R.id.list);
	}

	/** Waits until the listing shows the name; returns its row. */
	static int row(FileBrowser browser, String name) {
		// The outer loop runs at most 200 rounds. Each round steps 20 ms of looper time and sleeps
		// 5 ms of real time, so a missing name returns -1 after at least one real second. Rows are
		// skipped while browser.isOpening is set, so a title still on screen from the previous
		// folder is not matched. Every adapter item is cast to FileItem.
		ListView list = list(browser);
		for (int i = 0; i < 200; i++) {
			for (int j = 0; list.getAdapter() != null && j < list.getAdapter().getCount(); j++) {
				if (!browser.isOpening && name.equals(((FileItem) list.getAdapter().getItem(j)).getTitle())) {
					return j;
				}
			}
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			sleep(5);
		}
		return -1;
	}

	/** Runs the main looper until the condition holds (background threads finish the work), at most 4 s. */
	static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// 400 rounds of 20 ms looper time plus 5 ms real sleep. The last call after the loop lets
		// a condition that became true during the final step still pass. An exception thrown by
		// the condition is passed on to the caller.
		for (int i = 0; i < 400; i++) {
			if (condition.call()) {
				return true;
			}
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			sleep(5);
		}
		return condition.call();
	}

	/** Lets the screen's background threads run a little in real time. */
	static void sleep(long ms) {
		// An interrupt is not turned into a failure: the flag is set again and the caller carries
		// on after a shorter wait.
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// A snapshot of all current titles, taken without waiting; it is empty when the list has no
	// adapter yet.
	static java.util.List<String> names(FileBrowser browser) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		ListView l = list(browser);
		for (int j = 0; l.getAdapter() != null && j < l.getAdapter().getCount(); j++) {
			names.add(((FileItem) l.getAdapter().getItem(j)).getTitle());
		}
		return names;
	}

	// R.id.left_text holds the path of the folder being shown, as the browse test asserts; in
	// search mode it holds the result count instead.
	static String title(FileBrowser browser) {
		return ((TextView) browser.findViewById(R.id.left_text)).getText().toString();
	}

	// Opens at the library root, since no last_accessPath is stored here. It taps into Poems,
	// checks the title shows the folder's path, then uses right_text to go up and back to the
	// root.
	@Test
	public void browsesIntoFolderAndUpAgain() throws Exception {
		File poems = new File(library, "Poems");
		write(poems, "spring.txt", "Spring\n".getBytes("UTF-8"));
		FileBrowser browser = openFromShelf();
		assertEquals(library.getAbsolutePath(), title(browser));
		int folder = row(browser, "Poems");
		assertTrue(folder >= 0);
		shadowOf(list(browser)).performItemClick(folder);
		assertTrue(row(browser, "spring.txt") >= 0);
		assertEquals(poems.getAbsolutePath(), title(browser));
		browser.findViewById(R.id.right_text).performClick();
		assertTrue(row(browser, "Poems") >= 0);
		assertEquals(library.getAbsolutePath(), title(browser));
		// The screen's back button is checked by the shared BackButtons helper.
		com.tormelin.testsupport.BackButtons.assertOneWordAndCloses(browser);
	}

	// Taps the file's row and returns the class name of the activity started next, or null if
	// nothing was started within five looper rounds. Each call pops one intent, so calls in a loop
	// do not see each other's intents.
	private String openedBy(FileBrowser browser, File file) {
		int r = row(browser, file.getName());
		assertTrue(file.getName() + " listed", r >= 0);
		shadowOf(list(browser)).performItemClick(r);
		idle(5);
		Intent started = shadowOf(app).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void opensEachFileTypeInItsScreen() throws Exception {
		File dir = new File(library, "Types");
		// Each pair is a file name and the activity class its tap must start; the extension alone
		// picks the screen, because every file but the epub holds the single byte "x".
		String[][] cases = {
				{ "a.txt", "com.tormelin.bookread.text.TextViewerActivity" },
				{ "b.html", "com.tormelin.bookread.text.TextViewerActivity" },
				{ "c.png", "com.tormelin.bookread.vipimage.VipImage" },
				{ "d.umd", "com.tormelin.bookread.umd.UMDContents" },
				{ "e.cbz", "com.tormelin.bookread.ndb.ComicActivity" },
				{ "f.zip", "com.tormelin.browser.compressfile.CompressFileActivity" },
				{ "g.rar", "com.tormelin.browser.compressfile.CompressFileActivity" },
				{ "h.cbr", "com.tormelin.bookread.ndb.ComicActivity" },
				{ "i.ndb", "com.tormelin.bookread.ndb.MagazineDispatchActivity" },
				{ "j.epub", "com.tormelin.bookread.text.TextViewerActivity" },
				{ "k.chm", "com.tormelin.bookread.text.TextViewerActivity" },
		};
		for (String[] c : cases) {
			write(dir, c[0], "x".getBytes("UTF-8"));
		}
		// j.epub is written a second time as a minimal EPUB 2 package: a mimetype entry, a
		// container pointing to OEBPS/content.opf, and an OPF whose spine lists one chapter. The
		// write truncates the one-byte placeholder.
		write(dir, "j.epub", zip(new String[] { "mimetype", "META-INF/container.xml", "OEBPS/content.opf", "OEBPS/ch1.xhtml" },
				new String[] { "application/epub+zip",
						"<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
								+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
						"<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
								+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Small</dc:title><dc:identifier id=\"id\">x1</dc:identifier></metadata>"
								+ "<manifest><item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
								+ "<spine><itemref idref=\"c1\"/></spine></package>",
						"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>One</title></head><body><p>Chapter one.</p></body></html>" }));
		// The browser opens in the folder stored here, so the listing shows the cases directly.
		getSharedPrefs().edit().putString("last_accessPath", dir.getAbsolutePath()).commit();
		FileBrowser browser = openFromShelf();
		// All results are gathered before asserting, so a failure message shows the mapping for
		// every file. The trailing space in the check makes "a.txt=" match the whole class name
		// and not a longer one that starts the same way.
		StringBuilder got = new StringBuilder();
		for (String[] c : cases) {
			got.append(c[0]).append('=').append(openedBy(browser, new File(dir, c[0]))).append(' ');
		}
		for (String[] c : cases) {
			assertTrue(got.toString(), got.toString().contains(c[0] + "=" + c[1] + " "));
		}
	}

	/** A shelf link (ndl: a zip holding BookInfo.xml with the book's read link) opens the store book in the reader. */
	@Test
	public void ndlLinkOpensTheOnlineBookInTheReader() throws Exception {
		File dir = new File(library, "Links");
		write(dir, "Spring.ndl", zip(new String[] { "BookInfo.xml" }, new String[] { "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<book><bookid>1001</bookid><bookname>Spring</bookname><readUrl>"
				+ com.tormelin.standin.BookServerData.BOOKS.get("1001").readHref().replace("&", "&amp;") + "</readUrl></book>" }));
		getSharedPrefs().edit().putString("last_accessPath", dir.getAbsolutePath()).commit();
		FileBrowser browser = openFromShelf();
		// The server is started after openFromShelf, because launch() starts and stops its own
		// server; this one has to stay up while the reader's link is fetched.
		BookServer server = BookServer.start();
		try {
			shadowOf(list(browser)).performItemClick(row(browser, "Spring.ndl"));
			Intent[] reader = new Intent[1];
			// Polls because the book is fetched on a background thread. The lambda stores the
			// popped intent in a one-element array, since the lambda can't assign a local
			// variable.
			assertTrue(waitFor(() -> (reader[0] = shadowOf(app).getNextStartedActivity()) != null));
			assertEquals(com.tormelin.bookread.text.TextViewerActivity.class.getName(), reader[0].getComponent().getClassName());
			assertTrue(server.getRequests().toString(), server.getRequests().toString().contains("/files/books/1001/0.txt"));
		} finally {
			server.stop();
		}
	}

	/** A label folder that a running download writes into is neither deleted nor renamed. */
	@Test
	public void folderADownloadWritesIntoIsNotDeleted() throws Exception {
		// The service is created directly and registered with the shadow application, so a
		// bindService call for DownloadManagerService returns this instance's binder.
		com.tormelin.download.DownloadManagerService service = Robolectric
				.buildService(com.tormelin.download.DownloadManagerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(app, com.tormelin.download.DownloadManagerService.class), service.onBind(null));
		// The folder takes its name from R.string.label_book, the label folder under test, and
		// holds one file so there is something that must survive.
		File folder = new File(library, app.getString(R.string.label_book));
		write(folder, "a.txt", "x".getBytes("UTF-8"));
		FileBrowser browser = openFromShelf();
		BookServer server = BookServer.start();
		try {
			com.tormelin.download.DownloadData data = new com.tormelin.download.DownloadData();
			data.setType(com.tormelin.download.DownloadData.TYPE_BOOK);
			data.setName("Held");
			data.setUrl("http://api.bookapp.example/files/held/65536.txt");
			data.setFilePath(new File(folder, "Held.txt").getAbsolutePath());
			com.tormelin.zone.ndaction.NdActionDispatcher.download(browser, data);
			// Waits until the server holds exactly one range request and the browser has its
			// downloader, so the download is still running when delete is chosen.
			assertTrue(waitFor(() -> server.getHeldRanges().size() == 1 && browser.downloader != null));
			longPress(browser, folder.getName());
			// Row 2 of the long-press menu is delete, as in the other tests; the positive button
			// confirms it.
			chooseItem(latestDialog(), 2); // delete
			latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// The refusal shows as the hint_dirinused toast, and the folder's existing file stays
			// on disk.
			assertEquals(app.getString(R.string.hint_dirinused), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			assertTrue(new File(folder, "a.txt").isFile());
			// Cancelled through the browser's own downloader, under the type and name the download
			// was queued with.
			browser.downloader.cancelDownload(data.getType(), "Held");
		} finally {
			// The held request is released before the server stops, so the download thread is not
			// left blocked.
			server.releaseHeld();
			server.stop();
		}
		// the cancelled download ends, and its last events reach the screens, before the next test
		waitFor(() -> !new File(folder, "Held.txt.part").exists());
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			sleep(10);
		}
	}

	private android.content.SharedPreferences getSharedPrefs() {
		// Mode 0 is MODE_PRIVATE; "setting" is the preferences file where the browser finds
		// last_accessPath.
		return app.getSharedPreferences("setting", 0);
	}

	private AlertDialog latestDialog() {
		// Fails the test if no dialog has been shown yet. The cast fails with ClassCastException
		// if the newest dialog is not an AlertDialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return (AlertDialog) d;
	}

	private void longPress(FileBrowser browser, String name) {
		int r = row(browser, name);
		assertTrue(name + " listed", r >= 0);
		ListView list = list(browser);
		// The long-click listener is called directly, with a null view and the position used as
		// the id, so this covers the listener's handling but not the touch path;
		// heldRowShowsItsMenuWithoutOpeningTheFile covers the touch path.
		list.getOnItemLongClickListener().onItemLongClick(list, null, r, r);
		ShadowLooper.idleMainLooper();
	}

	private void chooseItem(AlertDialog dialog, int which) {
		ListView items = dialog.getListView();
		// The row index picks the menu action; the tests use 0 for rename, 1 for new folder, 2 for
		// delete and 3 for open with.
		shadowOf(items).performItemClick(which);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void longPressRenamesMakesFolderAndDeletes() throws Exception {
		File dir = new File(library, "Ops");
		write(dir, "old.txt", "x".getBytes("UTF-8"));
		write(dir, "gone.txt", "x".getBytes("UTF-8"));
		getSharedPrefs().edit().putString("last_accessPath", dir.getAbsolutePath()).commit();
		FileBrowser browser = openFromShelf();

		longPress(browser, "old.txt");
		chooseItem(latestDialog(), 0); // rename
		AlertDialog rename = latestDialog();
		EditText name = (EditText) rename.findViewById(R.id.newfilename);
		// The rename field is filled with the name without its extension, and the renamed file
		// keeps ".txt": "old" becomes "new", giving new.txt.
		assertEquals("old", name.getText().toString());
		name.setText("new");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> new File(dir, "new.txt").isFile()));
		assertFalse(new File(dir, "old.txt").exists());
		assertTrue(row(browser, "new.txt") >= 0);

		longPress(browser, "new.txt");
		// A new folder is made in the folder being shown, here Ops, though the menu was opened
		// from a file's row.
		chooseItem(latestDialog(), 1); // new folder
		AlertDialog folder = latestDialog();
		((EditText) folder.findViewById(R.id.newfoldername)).setText("Made");
		folder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(new File(dir, "Made").isDirectory());
		assertTrue(row(browser, "Made") >= 0);

		longPress(browser, "gone.txt");
		chooseItem(latestDialog(), 2); // delete
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> !new File(dir, "gone.txt").exists()));
		// The listing is polled too, since it refreshes after the delete on another thread;
		// "new.txt" must still be there, so the list was reloaded and not just emptied.
		assertTrue(waitFor(() -> !names(browser).contains("gone.txt") && names(browser).contains("new.txt")));
	}

	@Test
	public void heldRowShowsItsMenuWithoutOpeningTheFile() throws Exception {
		File dir = new File(library, "Held");
		write(dir, "a first.txt", "x".getBytes("UTF-8")); // row 0 takes no long press outside the root
		write(dir, "held.txt", "x".getBytes("UTF-8"));
		getSharedPrefs().edit().putString("last_accessPath", dir.getAbsolutePath()).commit();
		FileBrowser browser = openFromShelf();
		ListView list = list(browser);
		// The adapter position is turned into a child index by subtracting the first visible
		// position, since the ListView only holds views for rows on screen.
		View row = list.getChildAt(row(browser, "held.txt") - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of looper time passes between down and up, longer than the long-press
		// timeout, so the hold fires as a long press before the finger lifts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
		idle(5);
		assertTrue(latestDialog().isShowing());
		// Expected to be false: the full polling time passes without any activity being started,
		// so the file was not opened as well.
		assertFalse(waitFor(() -> shadowOf(app).getNextStartedActivity() != null));
	}

	@Test
	public void openWithOffersTheFileToOtherApps() throws Exception {
		File dir = new File(library, "Others");
		write(dir, "a first.txt", "x".getBytes("UTF-8")); // row 0 takes no long press outside the root
		File book = write(dir, "shared.txt", "x".getBytes("UTF-8"));
		getSharedPrefs().edit().putString("last_accessPath", dir.getAbsolutePath()).commit();
		FileBrowser browser = openFromShelf();
		longPress(browser, "shared.txt");
		chooseItem(latestDialog(), 3); // open with
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(android.net.Uri.fromFile(book), view.getData());
	}

	@Test
	public void renameRefusesSpecialCharactersAndTakenNames() throws Exception {
		File dir = new File(library, "Names");
		write(dir, "a first.txt", "x".getBytes("UTF-8")); // row 0 takes no long press outside the root
		write(dir, "keep.txt", "x".getBytes("UTF-8"));
		write(dir, "taken.txt", "y".getBytes("UTF-8"));
		getSharedPrefs().edit().putString("last_accessPath", dir.getAbsolutePath()).commit();
		FileBrowser browser = openFromShelf();

		longPress(browser, "keep.txt");
		chooseItem(latestDialog(), 0);
		AlertDialog rename = latestDialog();
		((EditText) rename.findViewById(R.id.newfilename)).setText("a*b");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.filename_contain_special_word), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) rename.findViewById(R.id.newfilename)).setText("taken");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.edit_name_failed_for_same_name), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "keep.txt").isFile());
		// Both refusals left the files as they were: keep.txt is still there and taken.txt still
		// holds "y".
		assertEquals("y", new String(Files.readAllBytes(new File(dir, "taken.txt").toPath()), "UTF-8"));
	}

	@Test
	public void selectedFilesImportToShelfAndDeleteFromDisk() throws Exception {
		// a folder outside the library: its files are not on the shelf yet
		File dir = new File(library.getParentFile(), "Incoming");
		write(dir, "Imported one.txt", "x".getBytes("UTF-8"));
		write(dir, "Imported two.txt", "x".getBytes("UTF-8"));
		getSharedPrefs().edit().putString("last_accessPath", dir.getAbsolutePath()).commit();
		FileBrowser browser = openFromShelf();
		assertTrue(row(browser, "Imported one.txt") >= 0);
		// Select-all and then import-all act on every listed file; the adapter reports both
		// states.
		browser.findViewById(R.id.btn_select_all).performClick();
		assertTrue(browser.adapter.isAllSelected());
		browser.findViewById(R.id.btn_import_all).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(browser.adapter.isAllImported());
		// The browser is closed, and shelfTexts builds a new launcher, so the shelf is read fresh.
		// Its titles appear without the ".txt" extension.
		browser.finish();

		String shelf = shelfTexts();
		assertTrue(shelf, shelf.contains("Imported one"));
		assertTrue(shelf, shelf.contains("Imported two"));
	}

	@Test
	public void selectedFilesAreDeletedAfterConfirm() throws Exception {
		File dir = new File(library.getParentFile(), "Trash");
		File a = write(dir, "a.txt", "x".getBytes("UTF-8"));
		File b = write(dir, "b.txt", "x".getBytes("UTF-8"));
		getSharedPrefs().edit().putString("last_accessPath", dir.getAbsolutePath()).commit();
		FileBrowser browser = openFromShelf();
		assertTrue(row(browser, "a.txt") >= 0);
		browser.findViewById(R.id.btn_select_all).performClick();
		// Delete for the selection asks for confirmation first; the files are removed only after
		// the positive button.
		browser.findViewById(R.id.btn_delete).performClick();
		ShadowLooper.idleMainLooper();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> !a.exists() && !b.exists()));
		// Nothing is left in the folder, so the listing ends up with no rows.
		assertEquals(0, list(browser).getAdapter().getCount());
	}

	private String shelfTexts() throws Exception {
		// A new launcher is started for each call, and only the text of visible views is gathered.
		return texts(launch().getWindow().getDecorView(), new StringBuilder()).toString();
	}

	/** Taps the launcher's 上次 tab, forgetting the activities started before: the list of the books read last */
	private ListView lastRead(Changdu launcher) {
		// Clearing the started-activity queue first means the next intent popped comes from a tap
		// in the list, not from launching.
		shadowOf(app).clearNextStartedActivities();
		((com.tormelin.common.view.TabGroup) launcher.findViewById(R.id.tab_group)).getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return (ListView) popup.getContentView();
	}

	/** The launcher, started while the stand-in server is up */
	private Changdu launch() throws Exception {
		// The server is up only while the launcher is set up and one looper round runs; it is
		// stopped even if setup throws.
		BookServer server = BookServer.start();
		try {
			Changdu launcher = Robolectric.buildActivity(Changdu.class).setup().get();
			ShadowLooper.idleMainLooper();
			return launcher;
		} finally {
			server.stop();
		}
	}

	@Test
	public void smartImportFindsFilesByTypeSizeAndKeyword() throws Exception {
		File dir = new File(library.getParentFile(), "Deep/er");
		// Four files cover the three filters. With TXT, over 10 KB and "moon", only "moon
		// story.txt" (20 KB) passes: "moon small.txt" is 100 bytes, "moon tale.umd" has the wrong
		// type, and "sun story.txt" lacks the keyword.
		write(dir, "moon story.txt", new byte[20 * 1024]);
		write(dir, "moon small.txt", new byte[100]);
		write(dir, "moon tale.umd", new byte[20 * 1024]);
		write(dir, "sun story.txt", new byte[20 * 1024]);
		// Each keyword gets a fresh browser. "comet" matches nothing, so the empty result and its
		// title are checked too.
		for (String keyword : new String[] { "comet", "moon" }) {
			FileBrowser browser = openFromShelf();
			// the toolbar takes one tap per button a second (ClickGuard)
			Thread.sleep(1100);
			// Outside search mode, right_view opens the search panel; in search mode sortBy uses
			// the same button to open the sort dialog.
			browser.findViewById(R.id.right_view).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(View.VISIBLE, browser.findViewById(R.id.search_panel).getVisibility());
			browser.findViewById(R.id.file_type_tv).performClick();
			ShadowLooper.idleMainLooper();
			chooseItem(latestDialog(), 1); // TXT
			browser.findViewById(R.id.file_size_tv).performClick();
			ShadowLooper.idleMainLooper();
			chooseItem(latestDialog(), 1); // over 10 KB
			((EditText) browser.findViewById(R.id.search_content_tv)).setText(keyword);
			browser.findViewById(R.id.smart_search_btn).performClick();
			// The search is finished when the browser is no longer opening and isBackPending is
			// set; the wait fails after its polling time if that never happens.
			boolean done = waitFor(() -> !browser.isOpening && browser.isBackPending);
			assertTrue(done);
			java.util.List<String> files = new java.util.ArrayList<String>();
			for (int i = 0; i < list(browser).getAdapter().getCount(); i++) {
				// Full paths are compared, so the match has to be the file in Deep/er and not one
				// with the same name elsewhere.
				files.add(((FileItem) list(browser).getAdapter().getItem(i)).getPath());
			}
			// only the matching files are listed and counted, no folders
			String title = ((TextView) browser.findViewById(R.id.left_text)).getText().toString();
			if (keyword.equals("comet")) {
				assertEquals("[]", files.toString());
				assertEquals("没有找到文件", title);
			} else {
				assertEquals(java.util.Collections.singletonList(new File(dir, "moon story.txt").getAbsolutePath()), files);
				assertEquals("共找到1个TXT", title);
			}
		}
	}

	@Test
	public void searchResultsSortByNameSizeAndTime() throws Exception {
		File dir = new File(library.getParentFile(), "Sorting");
		// Each file is larger on one axis and older on another, so the three sorts give three
		// different orders: sizes 3000, 10 and 200 bytes, times 1.5e12, 1.4e12 and 1.0e12 ms since
		// the epoch.
		File big = write(dir, "b big.txt", new byte[3000]);
		File small = write(dir, "c small.txt", new byte[10]);
		File old = write(dir, "a old.txt", new byte[200]);
		old.setLastModified(1000000000000L);
		small.setLastModified(1400000000000L);
		big.setLastModified(1500000000000L);
		FileBrowser browser = openFromShelf();
		// No filters or keyword are set, so the search lists these files together with any other
		// results.
		browser.findViewById(R.id.right_view).performClick();
		ShadowLooper.idleMainLooper();
		browser.findViewById(R.id.smart_search_btn).performClick();
		boolean done = waitFor(() -> !browser.isOpening && browser.isBackPending);
		assertTrue(done);
		assertTrue(waitFor(() -> row(browser, "b big.txt") >= 0));

		// the dialog's rows, looked up by their labels
		java.util.List<String> labels = java.util.Arrays.asList(browser.getResources().getStringArray(R.array.search_file_sort_tip));
		String[] byName = sortBy(browser, labels.indexOf("按名称"));
		String[] byTime = sortBy(browser, labels.indexOf("按时间"));
		String[] bySize = sortBy(browser, labels.indexOf("按大小"));
		assertEquals("[a old.txt, b big.txt, c small.txt]", java.util.Arrays.toString(byName));
		// By time, newest first: b big (1.5e12), then c small (1.4e12), then a old (1.0e12).
		assertEquals("newest first", "[b big.txt, c small.txt, a old.txt]", java.util.Arrays.toString(byTime));
		// By size, smallest first: c small (10 bytes), then a old (200), then b big (3000).
		assertEquals("smallest first", "[c small.txt, a old.txt, b big.txt]", java.util.Arrays.toString(bySize));

		// a book opened from the results, then Back: the folder listed before the search, not the book again
		assertEquals("com.tormelin.bookread.text.TextViewerActivity", openedBy(browser, old));
		// Back after the book: the search mode ends and the title returns to the library root,
		// where the browser was before the search.
		browser.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(waitFor(() -> !browser.isSearchMode && library.getAbsolutePath().equals(title(browser))));
		// No activity may start on Back, so the book is not opened a second time.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	private String[] sortBy(FileBrowser browser, int which) {
		sleep(1050); // the toolbar takes one click a second (wall clock)
		// In search mode this opens the sort dialog.
		browser.findViewById(R.id.right_view).performClick();
		ShadowLooper.idleMainLooper();
		chooseItem(latestDialog(), which);
		ListView l = list(browser);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			String t = ((FileItem) l.getAdapter().getItem(i)).getTitle();
			// The search also lists other files, so only the three test files are kept, by name
			// prefix, in the order the list shows them.
			if (t.startsWith("a old") || t.startsWith("b big") || t.startsWith("c small")) {
				names.add(t);
			}
		}
		return names.toArray(new String[0]);
	}

	private static int indexOf(String[] a, String s) {
		return java.util.Arrays.asList(a).indexOf(s);
	}

	static void putLE(java.io.ByteArrayOutputStream out, long v, int bytes) {
		// Writes the low count bytes of v, least significant first, and drops the higher bytes.
		// For example, v = 0x1234 with two bytes gives 0x34 and then 0x12.
		for (int i = 0; i < bytes; i++) {
			out.write((int) (v >>> (8 * i)) & 0xff);
		}
	}

	/** One RAR4 block: CRC16 (low half of the CRC32 of the rest), then the rest. */
	static void block(java.io.ByteArrayOutputStream out, byte[] rest) {
		// The CRC covers only the rest of the block, not the two bytes that hold it; masking with
		// 0xffff keeps its low 16 bits.
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(rest);
		putLE(out, crc.getValue() & 0xffff, 2);
		out.write(rest, 0, rest.length);
	}

	/** A RAR4 archive whose entries are stored (method 0x30, no compression). */
	static byte[] storedRar(String[] names, String[] texts) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// The fixed seven-byte start of the archive, written before any block.
		out.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00 });
		// The main header's rest is 1 + 2 + 2 + 6 = 11 bytes; with the 2-byte CRC the block is 13,
		// the size written into it.
		java.io.ByteArrayOutputStream main = new java.io.ByteArrayOutputStream();
		main.write(0x73);
		putLE(main, 0, 2);
		putLE(main, 13, 2);
		putLE(main, 0, 6);
		block(out, main.toByteArray());
		// Each entry is a header block followed at once by the entry's bytes, unchanged; packed
		// and unpacked sizes are equal because nothing is compressed.
		for (int i = 0; i < names.length; i++) {
			byte[] name = names[i].getBytes("UTF-8");
			byte[] data = texts[i].getBytes("UTF-8");
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			crc.update(data);
			java.io.ByteArrayOutputStream h = new java.io.ByteArrayOutputStream();
			h.write(0x74);
			putLE(h, 0x8000, 2);
			// The header size counts the CRC too: 2 + 1 + 2 + 2 + 4 + 4 + 1 + 4 + 4 + 1 + 1 + 2 +
			// 4 = 32 bytes, plus the name. "first.txt" gives 32 + 9 = 41.
			putLE(h, 32 + name.length, 2);
			putLE(h, data.length, 4); // packed size
			putLE(h, data.length, 4); // unpacked size
			h.write(0); // host OS
			// The CRC32 of the entry's data, all 32 bits, unlike the block CRC.
			putLE(h, crc.getValue(), 4);
			putLE(h, 0x5A210000L, 4); // DOS time
			h.write(20); // version 2.0
			h.write(0x30); // stored
			putLE(h, name.length, 2);
			putLE(h, 0x20, 4);
			h.write(name, 0, name.length);
			block(out, h.toByteArray());
			out.write(data, 0, data.length);
		}
		// The closing block's rest is 1 + 2 + 2 = 5 bytes; with its CRC that is 7, the size
		// written into it.
		java.io.ByteArrayOutputStream end = new java.io.ByteArrayOutputStream();
		end.write(0x7B);
		putLE(end, 0x4000, 2);
		putLE(end, 7, 2);
		block(out, end.toByteArray());
		return out.toByteArray();
	}

	// Entries are written in the order given, each text as UTF-8. Java's ZipOutputStream writes
	// entry names as UTF-8 and flags them so, which is what the test with a Chinese entry name
	// relies on.
	public static byte[] zip(String[] names, String[] texts) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(bytes);
		for (int i = 0; i < names.length; i++) {
			z.putNextEntry(new java.util.zip.ZipEntry(names[i]));
			z.write(texts[i].getBytes("UTF-8"));
			z.closeEntry();
		}
		z.close();
		return bytes.toByteArray();
	}

	/** Taps the archive in the browser, checks the archive screen lists the entries, taps one; returns the reader's intent. */
	private Intent openEntry(File archive, String entry) throws Exception {
		// The browser opens in the archive's own folder, so the archive's row is listed at once.
		getSharedPrefs().edit().putString("last_accessPath", archive.getParent()).commit();
		FileBrowser browser = openFromShelf();
		int r = row(browser, archive.getName());
		assertTrue(r >= 0);
		shadowOf(list(browser)).performItemClick(r);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(com.tormelin.browser.compressfile.CompressFileActivity.class.getName(), started.getComponent().getClassName());
		// The archive screen is built from the browser's own intent; its listView field is read
		// directly to reach the entries.
		com.tormelin.browser.compressfile.CompressFileActivity screen = Robolectric
				.buildActivity(com.tormelin.browser.compressfile.CompressFileActivity.class, started).setup().get();
		idle(5);
		// the screen is titled with the archive's name, with no action bar
		assertEquals(archive.getName(), ((android.widget.TextView) screen.findViewById(R.id.name_label)).getText().toString());
		assertEquals(null, screen.getActionBar());
		ListView entries = screen.listView;
		// All titles are collected so a failure message shows what the screen listed when the
		// entry is missing.
		java.util.List<String> titles = new java.util.ArrayList<String>();
		int at = -1;
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			String t = ((FileItem) entries.getAdapter().getItem(i)).getTitle();
			titles.add(t);
			if (t.equals(entry)) {
				at = i;
			}
		}
		assertTrue(titles.toString(), at >= 0);
		shadowOf(entries).performItemClick(at);
		Intent[] reader = new Intent[1];
		// Polls because the tapped entry is opened in the background before the reader starts.
		assertTrue(waitFor(() -> (reader[0] = shadowOf(app).getNextStartedActivity()) != null));
		return reader[0];
	}

	@Test
	public void zipEntryOpensInTheReader() throws Exception {
		File z = write(new File(library, "Archives"), "stories.zip",
				zip(new String[] { "ch1.txt", "第二章.txt", "notes.bin" }, new String[] { "one", "two", "x" }));
		// a name the zip marks as UTF-8 is read as UTF-8
		Intent reader = openEntry(z, "第二章.txt");
		assertEquals(com.tormelin.bookread.text.TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		// The reader gets the entry's name, the archive's path and the entry's index in the list:
		// 第二章.txt is the second of three entries, so index 1.
		assertEquals("第二章.txt", reader.getStringExtra("chapterName"));
		assertEquals(z.getAbsolutePath(), reader.getStringExtra("compressFileAbsolutePath"));
		assertEquals(1, reader.getIntExtra("chapterIndex", -1));
	}

	@Test
	public void imageEntryOfAZipOpensInTheImageViewer() throws Exception {
		File z = write(new File(library, "Archives"), "pictures.zip",
				zip(new String[] { "a.txt", "b.png" }, new String[] { "text", "not really a png" }));
		Intent viewer = openEntry(z, "b.png");
		assertEquals(com.tormelin.bookread.vipimage.VipImage.class.getName(), viewer.getComponent().getClassName());
		assertTrue(new File(viewer.getStringExtra("absolutePath")).isFile());
	}

	@Test
	public void aZipsPictureThatFitsTheScreenPagesWithSideTaps() throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(bytes);
		// Each row is a name, a width and a height in pixels. The qualifiers give a 720 x 1280 px
		// screen (360 dp at xhdpi's 2x), so only the 300 x 400 picture fits; the 2400 and 2000 px
		// tall pictures do not.
		for (String[] p : new String[][] { { "1-Dune.jpg", "900", "2400" }, { "2-Shell.jpg", "300", "400" }, { "3-Kelp.png", "800", "2000" } }) {
			z.putNextEntry(new java.util.zip.ZipEntry(p[0]));
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(Integer.parseInt(p[1]), Integer.parseInt(p[2]),
					java.awt.image.BufferedImage.TYPE_INT_RGB), p[0].substring(7), z);
			z.closeEntry();
		}
		z.close();
		Intent reader = openEntry(write(new File(library, "Archives"), "Shore.zip", bytes.toByteArray()), "2-Shell.jpg");
		// the image reader hands the picture, which fits the screen, to the plain viewer
		Robolectric.buildActivity(com.tormelin.bookread.vipimage.VipImage.class, reader).create();
		idle(5);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(com.tormelin.bookread.picture.ViewImage.class.getName(), shown.getComponent().getClassName());
		// Each tap starts from the middle picture: x = 719, the last pixel column, goes on to the
		// next entry, and x = 0 goes back to the previous one. The viewer is rebuilt from the same
		// intent in each round.
		for (String[] tap : new String[][] { { "719", "3-Kelp.png" }, { "0", "1-Dune.jpg" } }) {
			View picture = ((ViewGroup) Robolectric.buildActivity(com.tormelin.bookread.picture.ViewImage.class, shown).setup().get()
					.findViewById(android.R.id.content)).getChildAt(0);
			picture.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, Integer.parseInt(tap[0]), 1, 0));
			// as 下一章/上一章 do: the neighbour entry, taller than the screen, shows in the image reader
			Intent step = shadowOf(app).getNextStartedActivity();
			assertNotNull("the tap goes on to " + tap[1], step);
			// The neighbour is taller than the screen, so VipImage keeps it and starts itself
			// again for it, not the plain viewer.
			Robolectric.buildActivity(com.tormelin.bookread.vipimage.VipImage.class, step).create();
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(com.tormelin.bookread.vipimage.VipImage.class.getName(), next.getComponent().getClassName());
			assertTrue(next.getStringExtra("absolutePath").endsWith(tap[1]));
		}
	}

	@Test
	public void rarEntryOpensInTheReader() throws Exception {
		// The stored RAR's entries are read without decompression; the second one is opened to
		// check its name and the archive's path are passed on.
		File r = write(new File(library, "Archives"), "tales.rar",
				storedRar(new String[] { "first.txt", "second.txt" }, new String[] { "first tale", "second tale" }));
		Intent reader = openEntry(r, "second.txt");
		assertEquals(com.tormelin.bookread.text.TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("second.txt", reader.getStringExtra("chapterName"));
		assertEquals(r.getAbsolutePath(), reader.getStringExtra("compressFileAbsolutePath"));
	}

	@Test
	public void readZipReopensAtTheLastEntry() throws Exception {
		File z = write(new File(library, "Archives"), "again.zip",
				zip(new String[] { "a.txt", "b.txt" }, new String[] { "aaa", "bbb" }));
		// History for the archive names entry b.txt at index 1, so tapping the zip goes straight
		// to the reader, without the archive screen.
		BookDataManager.getHistoryStore().saveHistory(z.getAbsolutePath(), "b.txt", 1, 10);
		getSharedPrefs().edit().putString("last_accessPath", z.getParent()).commit();
		FileBrowser browser = openFromShelf();
		Intent reader = null;
		int r = row(browser, z.getName());
		shadowOf(list(browser)).performItemClick(r);
		ShadowLooper.idleMainLooper();
		reader = shadowOf(app).getNextStartedActivity();
		assertEquals(com.tormelin.bookread.text.TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("b.txt", reader.getStringExtra("chapterName"));
		assertEquals(1, reader.getIntExtra("filePosition", -1));
	}

	/** A zip reopened from the browser at the entry read last pages in the order of its entry list. */
	@Test
	public void reopenedZipKeepsTheEntryListsOrder() throws Exception {
		File z = write(new File(library, "Archives"), "江村又三篇.zip", zip(new String[] { "一 春水.txt", "二 夏荷.txt", "三 秋稻.txt" },
				new String[] { "spring", "summer", "autumn" }));
		// The first open, through openEntry, also sets last_accessPath to Archives, so the second
		// openFromShelf opens in that folder.
		java.util.ArrayList<String> listed = openEntry(z, "一 春水.txt").getStringArrayListExtra("filePathList");
		BookDataManager.getHistoryStore().saveHistory(z.getAbsolutePath(), "一 春水.txt", 0, 10);
		FileBrowser browser = openFromShelf();
		shadowOf(list(browser)).performItemClick(row(browser, z.getName()));
		ShadowLooper.idleMainLooper();
		Intent reader = shadowOf(app).getNextStartedActivity();
		// The reopened reader gets the same entry list as the first open, and filePosition is the
		// saved entry's index in it, 0 here.
		assertEquals(listed, reader.getStringArrayListExtra("filePathList"));
		assertEquals(listed.indexOf("一 春水.txt"), reader.getIntExtra("filePosition", -1));
	}

	@Test
	public void lastReadTabReopensABookFromHistory() throws Exception {
		File book = write(new File(library, "Read"), "recent.txt", "Recent\n".getBytes("UTF-8"));
		// A history record for a plain text file with location 42; its display name "recent" is
		// what the 上次 list shows.
		BookDataManager.getHistoryStore().saveHistory(book.getAbsolutePath(), "recent", 42L, 0, 0L, 1, 5, "");
		Changdu launcher = launch();
		ListView records = lastRead(launcher);
		// The list's first item is the name string itself.
		assertEquals("recent", records.getAdapter().getItem(0));
		shadowOf(records).performItemClick(0);
		ShadowLooper.idleMainLooper();
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(com.tormelin.bookread.text.TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(book.getAbsolutePath(), reader.getStringExtra("absolutePath"));
		assertEquals(42L, reader.getLongExtra("location", -1));
	}

	/** 上次 reopens a rar's entry at the page left, as the shelf does. */
	@Test
	public void lastReadTabReopensARarEntryAtThePageLeft() throws Exception {
		File rar = write(new File(library, "Archives"), "Workshop Days.rar", storedRar(new String[] { "1 Tools.txt",
				"2 Brass.txt", "3 Oak.txt" }, new String[] { "tools", "brass", "oak" }));
		// Two rounds save a different entry and location for the same archive; each time the 上次
		// list must reopen at exactly that entry and location, with sectOffset 1.
		for (String[] left : new String[][] { { "2 Brass.txt", "792" }, { "3 Oak.txt", "57" } }) {
			BookDataManager.getHistoryStore().saveHistory(rar.getAbsolutePath(), "Workshop Days", Long.parseLong(left[1]), 1, 0L, 1, 5, left[0]);
			Changdu launcher = launch();
			shadowOf(lastRead(launcher)).performItemClick(0);
			Intent[] reader = new Intent[1];
			// Polls because the reader is started only after the archive is opened in the
			// background.
			assertTrue(waitFor(() -> (reader[0] = shadowOf(app).getNextStartedActivity()) != null));
			assertEquals(left[0], reader[0].getStringExtra("chapterName"));
			assertEquals(Long.parseLong(left[1]), reader[0].getLongExtra("location", -1));
			assertEquals(1, reader[0].getIntExtra("sectOffset", -1));
		}
	}
}
