/*
 * Robolectric tests for the bookshelf screen inside the Changdu launcher, each reaching a job
 * through clicks, touches, key presses, dialogs or broadcasts as a user would. setUp resets the
 * fixed library root to Alpha.txt, Beta.txt, Poems/Inner.txt and an empty temp folder, and tests
 * that add files do so before start() builds the launcher and takes the shelf from its current
 * activity. Helpers walk the window's view tree to find visible covers by their BookShelfItem tags
 * and name them by file name, or to find views by id or by text. Work done on background threads
 * is awaited by polling the file system or the views with short sleeps and main-looper idles.
 * Download tests pair a really created DownloadManagerService binder with a local HTTP server:
 * BookServer or a slow socket server.
 */
package com.tormelin.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tormelin.common.StatusBarUtil;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.home.Changdu;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.standin.BookServer;
import com.tormelin.miniserver.FileTransferActivity;
import com.tormelin.zone.push.PushChapterStore;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The bookshelf's jobs, each reached the way a user reaches it from the main tab screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class ShelfJobsTest {

	// The library root from StoragePath; setUp empties and refills it before every test.
	private File library;
	// Rebuilt by each call to start(); a test that calls start() twice works with the second
	// launcher.
	private Changdu launcher;
	// The launcher's current child activity, cast on the assumption that the shelf is the tab
	// shown first.
	private BookShelfActivity shelf;

	@Before
	public void setUp() throws Exception {
		com.tormelin.testsupport.NativeRuntime.setUp();
		library = new File(StoragePath.getLibraryRoot());
		// The storage root is fixed for the whole run, so each test starts from an empty library.
		clear(library);
		write(new File(library, "Alpha.txt"));
		write(new File(library, "Beta.txt"));
		write(new File(library, "Poems/Inner.txt"));
		new File(library, "temp").mkdirs();
	}

	// One looper idle lets the launcher's tab host attach its first activity before
	// getCurrentActivity is read.
	private void start() {
		launcher = Robolectric.buildActivity(Changdu.class).setup().get();
		ShadowLooper.idleMainLooper();
		shelf = (BookShelfActivity) launcher.getCurrentActivity();
	}

	// Depth first: each child is emptied before it is deleted, because File.delete fails on a
	// non-empty folder. For plain files listFiles returns null and the recursion stops. dir itself
	// is kept.
	private static void clear(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				clear(f);
				f.delete();
			}
		}
	}

	private static void write(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write("Chapter 1\nSome text.\n".getBytes("UTF-8"));
		out.close();
	}

	private View root() {
		return launcher.getWindow().getDecorView();
	}

	// Any view that is not VISIBLE is skipped with its whole subtree, so covers of a hidden grid,
	// list or panel are not counted. Only image views tagged with a BookShelfItem are collected,
	// in depth-first child order, which is the order coverNames reports.
	private static void covers(View view, List<BookShelfImageView> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof BookShelfImageView && view.getTag() instanceof BookShelfItem) {
			out.add((BookShelfImageView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				covers(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	// Names come from each item's path, so a folder shows as its own name, e.g. "Poems", and a
	// book as "Alpha.txt".
	private List<String> coverNames() {
		List<BookShelfImageView> list = new ArrayList<BookShelfImageView>();
		covers(root(), list);
		List<String> names = new ArrayList<String>();
		for (BookShelfImageView v : list) {
			names.add(new File(((BookShelfItem) v.getTag()).getPath()).getName());
		}
		return names;
	}

	// Returns the first visible cover with that file name; on a miss the assertion message lists
	// the names that are shown.
	private BookShelfImageView cover(String name) {
		List<BookShelfImageView> list = new ArrayList<BookShelfImageView>();
		covers(root(), list);
		for (BookShelfImageView v : list) {
			if (new File(((BookShelfItem) v.getTag()).getPath()).getName().equals(name)) {
				return v;
			}
		}
		throw new AssertionError("no cover " + name + " in " + coverNames());
	}

	/** The nearest view with this id around v (searching up through v's parents). */
	static View near(View v, int id) {
		// findViewById searches p and its descendants, so the first ancestor whose subtree holds
		// the id wins; the climb stops when the parent is not a View, as at the window's root.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			View found = p.findViewById(id);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no view " + id);
	}

	/** Background tasks (AsyncTask) run on their own threads: idle until the file shows up. */
	private void waitFor(File file) throws InterruptedException {
		// Up to 100 rounds of 20 ms. It does not fail on timeout; the caller's assertion does. The
		// extra sleep and idle after the loop let the shelf handle the refresh posted once the
		// file appeared.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(20);
			idle();
		}
		Thread.sleep(20);
		idle();
	}

	// Mirror of waitFor: polls until the file is gone, then gives one more round for the UI
	// update.
	private void waitForGone(File file) throws InterruptedException {
		for (int i = 0; i < 100 && file.exists(); i++) {
			Thread.sleep(20);
			idle();
		}
		Thread.sleep(20);
		idle();
	}

	// Runs only what is due on the main looper now; work on other threads needs the callers'
	// sleeps.
	private void idle() {
		ShadowLooper.idleMainLooper();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gridListsBooksAndFoldersButNotHiddenFolders() throws Exception {
		// a book in the download folder shows at the root; a book read before shows once
		write(new File(library, "download/Gamma.txt"));
		write(new File(library, "Example book.txt"));
		write(new File(library, "The Long Winter of the Northern Lights.txt"));
		BookDataManager.getHistoryStore().saveHistory(new File(library, "Alpha.txt").getAbsolutePath());
		// the app's own folders: Wi-Fi transfer's pages, saved schemes, book 1001's online chapters
		write(new File(library, "tmp/index.html.txt"));
		write(new File(library, "SettingScheme/custom.txt"));
		// The hash of book id 1001 names that book's online-chapter folder under download.
		String hash = com.tormelin.util.ClickGuard.hashKey("1001");
		write(new File(library, "download/" + hash + "/0.txt"));
		start();
		List<String> names = coverNames();
		assertFalse(names.toString(), names.contains("tmp") || names.contains("SettingScheme") || names.contains(hash));
		List<BookShelfImageView> cells = new ArrayList<BookShelfImageView>();
		covers(root(), cells);
		// the add cell at the end has no name
		assertEquals("", ((TextView) near(cells.get(cells.size() - 1), R.id.book_name)).getText().toString());
		assertTrue(names.toString(), names.contains("Gamma.txt"));
		// a two-word name shows whole under its cover
		TextView name = (TextView) near(cover("Example book.txt"), R.id.book_name);
		android.text.Layout text = name.getLayout();
		assertEquals("Example book", name.getText().toString());
		// No ellipsis on the last line and the text's height within the view's inner height mean
		// the whole name is visible.
		assertEquals(0, text.getEllipsisCount(text.getLineCount() - 1));
		assertTrue(text.getHeight() + " > " + name.getHeight(),
				text.getHeight() <= name.getHeight() - name.getTotalPaddingTop() - name.getTotalPaddingBottom());
		// a long name is shortened once, to the room it has
		name = (TextView) near(cover("The Long Winter of the Northern Lights.txt"), R.id.book_name);
		int room = name.getWidth() - name.getTotalPaddingLeft() - name.getTotalPaddingRight();
		// The shelf shortens the name itself to the room between the paddings, so the view holds
		// exactly that text and shows no ellipsis of its own.
		assertEquals(android.text.TextUtils.ellipsize("The Long Winter of the Northern Lights", name.getPaint(), room,
				android.text.TextUtils.TruncateAt.END).toString(), name.getText().toString());
		assertEquals(0, name.getLayout().getEllipsisCount(0));
		// indexOf equal to lastIndexOf means Alpha.txt shows at most once, although it is both on
		// disk and in the reading history.
		assertEquals(names.toString(), names.indexOf("Alpha.txt"), names.lastIndexOf("Alpha.txt"));
		assertTrue(names.toString(), names.contains("Alpha.txt"));
		assertTrue(names.toString(), names.contains("Beta.txt"));
		assertTrue(names.toString(), names.contains("Poems"));
		assertFalse(names.toString(), names.contains("temp"));
	}

	@Test
	public void openFolderShowsItsBooksAndUpLevelReturns() {
		start();
		// Menu stands top left, where the guide points; inside a folder the up-level button takes its place
		View menu = shelf.findViewById(R.id.shelf_complete_button);
		assertTrue(menu.isShown());
		// Left 0 is the top-left corner of the parent.
		assertEquals(0, menu.getLeft());
		cover("Poems").performClick();
		idle();
		assertFalse(menu.isShown());
		assertTrue(shelf.findViewById(R.id.btn_uplevel).isShown());
		assertEquals(0, shelf.findViewById(R.id.btn_uplevel).getLeft());
		assertEquals("Poems", ((TextView) shelf.findViewById(R.id.label_top)).getText().toString());
		assertEquals("[Inner.txt]", coverNames().toString());
		shelf.findViewById(R.id.btn_uplevel).performClick();
		idle();
		assertTrue(coverNames().contains("Alpha.txt"));
	}

	@Test
	public void openBookStartsTheReader() {
		// Registers stats for "/" (100000 blocks, 50000 free, 50000 available) so StatFs queries
		// on that path return these values.
		ShadowStatFs.registerStats("/", 100000, 50000, 50000);
		start();
		cover("Alpha.txt").performClick();
		idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// When no activity started, the latest toast becomes the failure message.
		assertNotNull(ShadowToast.getTextOfLatestToast(), next);
		// The book's path may travel in the intent's data or in its extras; either passes.
		assertTrue(String.valueOf(next), String.valueOf(next.getData()).contains("Alpha.txt")
				|| String.valueOf(next.getExtras()).contains("Alpha.txt"));
	}

	@Test
	public void searchKeepsOnlyMatchingBooks() {
		start();
		// The search bar is found from Alpha's cover by climbing to the nearest ancestor that
		// holds panel_bs_shelf_opt.
		View bar = near(cover("Alpha.txt"), R.id.panel_bs_shelf_opt);
		((EditText) bar.findViewById(R.id.search_text)).setText("Bet");
		bar.findViewById(R.id.btn_search).performClick();
		idle();
		assertEquals("[Beta.txt]", coverNames().toString());
		// Back leaves the search and the app stays open; Back at the shelf's root closes it
		back();
		assertFalse(launcher.isFinishing());
		assertTrue(coverNames().toString(), coverNames().contains("Alpha.txt"));
		back();
		assertTrue(launcher.isFinishing());
	}

	/** Back as the main screen gets it when no view of the shelf holds the focus (after a finger's taps) */
	private void back() {
		// onKeyDown is called on the launcher directly rather than through dispatchKeyEvent, so no
		// focused view sees the key first.
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void listModeListsTheSameEntries() {
		start();
		View listButton = near(cover("Alpha.txt"), R.id.btn_bs_shelf_list);
		listButton.performClick();
		idle();
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.shelf_list).getVisibility());
		StringBuilder texts = new StringBuilder();
		// Collects the text of every visible TextView in the list, so the check holds whatever row
		// layout is used.
		texts(shelf.findViewById(R.id.rg_lv), texts);
		assertTrue(texts.toString(), texts.toString().contains("Alpha"));
		assertTrue(texts.toString(), texts.toString().contains("Poems"));
	}

	@Test
	public void listModeIsKeptAfterBackAndANewStart() {
		start();
		near(cover("Alpha.txt"), R.id.btn_bs_shelf_list).performClick();
		idle();
		// At the shelf's root the first Back finishes the launcher; the next start() builds a new
		// one, which must come up in list mode.
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(launcher.isFinishing());
		start();
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.shelf_list).getVisibility());
	}

	/** A finger tap on a cell the way the shelf receives it in edit mode. */
	private void tap(View cell) {
		// Screen coordinates less the status bar height give the window coordinates the activity
		// dispatches. Down and up at one point 10 ms apart make a tap, not a long press.
		int[] pos = new int[2];
		cell.getLocationOnScreen(pos);
		float x = pos[0] + cell.getWidth() / 2f;
		float y = pos[1] + cell.getHeight() / 2f - StatusBarUtil.getStatusBarHeight();
		long t = SystemClock.uptimeMillis();
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private void enterEditMode() {
		// A long click on a cover switches the shelf into edit mode; the assertion checks that the
		// edit panel appeared.
		cover("Alpha.txt").performLongClick();
		idle();
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.shelf_edit_panel).getVisibility());
	}

	@Test
	public void editModeDeletesTheTappedBook() throws Exception {
		start();
		enterEditMode();
		// In edit mode a tap selects the book instead of opening it.
		tap(cover("Alpha.txt"));
		shelf.findViewById(R.id.delete_books).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForGone(new File(library, "Alpha.txt"));
		assertFalse(new File(library, "Alpha.txt").exists());
		assertTrue(new File(library, "Beta.txt").exists());
		assertFalse(coverNames().contains("Alpha.txt"));
	}

	@Test
	public void selectAllThenDeleteEmptiesTheShelf() throws Exception {
		start();
		enterEditMode();
		shelf.findViewById(R.id.select_all).performClick();
		shelf.findViewById(R.id.delete_books).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until Beta's cover has gone, up to 100 rounds, since files are deleted off the
		// main thread.
		for (int i = 0; i < 100 && coverNames().contains("Beta.txt"); i++) {
			Thread.sleep(20);
			idle();
		}
		assertFalse(new File(library, "Alpha.txt").exists());
		// The folder goes with its contents, not just the books at the root.
		assertFalse(new File(library, "Poems").exists());
		List<String> left = coverNames();
		assertFalse(left.toString(), left.contains("Alpha.txt") || left.contains("Beta.txt") || left.contains("Poems"));
	}

	@Test
	public void moveSelectedBooksIntoAFolder() throws Exception {
		start();
		enterEditMode();
		tap(cover("Alpha.txt"));
		tap(cover("Beta.txt"));
		shelf.findViewById(R.id.mov_books).performClick();
		idle();
		ListView targets = (ListView) shelf.findViewById(R.id.folder_file_list);
		assertEquals(View.VISIBLE, targets.getVisibility());
		// Row 0 of the target list is built directly from the adapter; its cells carry File tags,
		// which collect looks for.
		View row = targets.getAdapter().getView(0, null, targets);
		List<BookShelfImageView> cells = new ArrayList<BookShelfImageView>();
		collect(row, cells);
		assertEquals("Poems", ((File) cells.get(0).getTag()).getName());
		cells.get(0).performClick();
		// Waits for Beta, the second selection, on the assumption that the books are moved in
		// order, then checks both.
		waitFor(new File(library, "Poems/Beta.txt"));
		assertTrue(new File(library, "Poems/Alpha.txt").exists());
		assertTrue(new File(library, "Poems/Beta.txt").exists());
		assertFalse(new File(library, "Alpha.txt").exists());
		// The files move before the grid refreshes, so the covers are polled separately.
		for (int i = 0; i < 100 && coverNames().contains("Alpha.txt"); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(coverNames().contains("Poems"));
		assertFalse(coverNames().contains("Alpha.txt"));
	}

	@Test
	public void bookMovedNextToTwoOfItsNameGetsTheNextNumber() throws Exception {
		// Poems already holds Alpha.txt and Alpha1.txt, so the moved book must become Alpha2.txt:
		// the first free numbered name.
		write(new File(library, "Poems/Alpha.txt"));
		write(new File(library, "Poems/Alpha1.txt"));
		start();
		enterEditMode();
		tap(cover("Alpha.txt"));
		shelf.findViewById(R.id.mov_books).performClick();
		idle();
		ListView targets = (ListView) shelf.findViewById(R.id.folder_file_list);
		List<BookShelfImageView> cells = new ArrayList<BookShelfImageView>();
		collect(targets.getAdapter().getView(0, null, targets), cells);
		cells.get(0).performClick();
		waitForGone(new File(library, "Alpha.txt"));
		assertTrue(new File(library, "Poems/Alpha2.txt").exists());
	}

	@Test
	public void bookEditPanelShowsTheChosenCoversDot() throws Exception {
		start();
		enterEditMode();
		tap(cover("Alpha.txt"));
		shelf.findViewById(R.id.book_detail).performClick();
		idle();
		// no own cover, so cover 1 is chosen and its dot shows
		ViewGroup dots = (ViewGroup) shelf.findViewById(R.id.cover_edit_hint_layout);
		// Child 1 of the dot row is cover 1's marker.
		assertEquals(View.VISIBLE, dots.getChildAt(1).getVisibility());
	}

	// Unlike covers, no visibility check, and only cells tagged with a File (folder targets) are
	// collected.
	private static void collect(View view, List<BookShelfImageView> out) {
		if (view instanceof BookShelfImageView && view.getTag() instanceof File) {
			out.add((BookShelfImageView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private void openShelfMenuItem(int titleId) {
		// The first child of panel_btn_sync is the menu button.
		View addButton = ((ViewGroup) shelf.findViewById(R.id.panel_btn_sync)).getChildAt(0);
		addButton.performClick();
		idle();
		// The item is found by its text anywhere in the shelf's window; a missing item fails with
		// the wanted title as message.
		View item = textView(shelf.getWindow().getDecorView(), shelf.getString(titleId));
		assertNotNull(shelf.getString(titleId), item);
		item.performClick();
		idle();
	}

	static View textView(View view, String text) {
		// contentEquals compares characters, so styled CharSequence text matches a plain String.
		// Search is depth first and returns the first match, or null.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = textView(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Intent nextStarted() {
		// Each call removes one intent from the queue of started activities, so repeated calls see
		// successive starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void sortDialogMovesFoldersToTheOtherEnd() {
		start();
		int before = coverNames().indexOf("Poems");
		openShelfMenuItem(R.string.menu_lib_shelf_sort);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// panel_folder_site switches where folders sit; the test checks only that Poems moved and
		// is still shown.
		dialog.findViewById(R.id.panel_folder_site).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		int after = coverNames().indexOf("Poems");
		assertTrue(before + " -> " + after, after >= 0 && after != before);
	}

	@Test
	public void menuLocalFileOpensTheFileBrowser() {
		start();
		openShelfMenuItem(R.string.localfile);
		Intent next = nextStarted();
		assertNotNull(next);
		assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("FileBrowser"));
	}

	@Test
	public void menuWifiOpensTheTransferScreen() {
		start();
		openShelfMenuItem(R.string.menu_wifi);
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(FileTransferActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void menuAboutOpensTheAboutScreen() {
		start();
		// tap, tap on the menu button opens and closes the menu and leaves the grid as it was
		View button = ((ViewGroup) shelf.findViewById(R.id.panel_btn_sync)).getChildAt(0);
		View item = null;
		int[] at = new int[2];
		// Window coordinates need no status-bar correction, unlike tap, which starts from screen
		// coordinates.
		button.getLocationInWindow(at);
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
			shelf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			shelf.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
			idle();
			// The item is looked up once, while the menu is open, and kept so the second round can
			// check that it is hidden.
			item = item != null ? item : textView(root(), shelf.getString(R.string.menu_list_mode));
			assertEquals(i == 0, item.isShown());
		}
		// Two taps leave list mode off: the grid is unchanged.
		assertEquals(View.GONE, shelf.findViewById(R.id.shelf_list).getVisibility());
		openShelfMenuItem(R.string.about);
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(com.tormelin.AboutActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void addCellMenuOpensLocalImportAndTheStoreTab() {
		start();
		List<BookShelfImageView> list = new ArrayList<BookShelfImageView>();
		covers(root(), list);
		// The add cell is the last cover collected.
		BookShelfImageView addCell = list.get(list.size() - 1);
		addCell.performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		// each row says what it opens
		assertEquals(shelf.getString(R.string.localfile), rowText(popup, R.id.bottom_layout));
		assertEquals(shelf.getString(R.string.common_label_bookStore), rowText(popup, R.id.pop_layout));
		popup.getContentView().findViewById(R.id.bottom_layout).performClick();
		idle();
		Intent next = nextStarted();
		assertNotNull(next);
		assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("FileBrowser"));
		popup.getContentView().findViewById(R.id.pop_layout).performClick();
		idle();
		// The store row switches the launcher away from the bookshelf.
		assertFalse(launcher.getCurrentActivity() instanceof BookShelfActivity);
		// 上次 opens its list, again after the list closes, and again with 书架 tapped between
		BookDataManager.getHistoryStore().saveHistory(new File(library, "Alpha.txt").getAbsolutePath());
		ViewGroup tabs = (ViewGroup) launcher.findViewById(R.id.tab_group);
		// Tab 2 is tapped twice in a row, then after tab 0, then again; each tap must show a new
		// popup.
		for (int tab : new int[] { 2, 2, 0, 2 }) {
			tabs.getChildAt(tab).performClick();
			idle();
			PopupWindow last = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (tab == 2) {
				// last != popup proves a fresh popup each time; it is dismissed and remembered for
				// the next comparison.
				assertTrue(last != popup && last.isShowing());
				last.dismiss();
				popup = last;
			}
		}
	}

	private static String rowText(PopupWindow popup, int row) {
		// Child 1 of the row is the TextView with its label.
		return ((android.widget.TextView) ((android.view.ViewGroup) popup.getContentView().findViewById(row)).getChildAt(1))
				.getText().toString();
	}

	@Test
	public void storageUnmountKeepsTheShelfWhenNoOtherCardAndMountRestoresTheSavedFolder() throws Exception {
		start();
		// The broadcasts carry this file URI of the storage root.
		String storage = "file://" + StoragePath.ChapterPathResolver.STORAGE_ROOT;
		// One storage only: the fallback folder is the library itself, so unmount keeps the shelf.
		shelf.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, android.net.Uri.parse(storage)));
		idle();
		assertTrue(coverNames().contains("Alpha.txt"));
		// A card that was unmounted while Poems was open comes back: the shelf returns to Poems.
		shelf.getSharedPreferences("setting", 0).edit()
				.putString("last_BookShelfPath", new File(library, "Poems").getAbsolutePath()).commit();
		shelf.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, android.net.Uri.parse(storage)));
		idle();
		// After mounting, the shelf opens the saved folder, so only Poems' book shows.
		assertEquals("[Inner.txt]", coverNames().toString());
	}

	@Test
	public void bookEditPanelRenamesTheBook() throws Exception {
		start();
		enterEditMode();
		tap(cover("Alpha.txt"));
		shelf.findViewById(R.id.book_detail).performClick();
		idle();
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.shelf_edit_main_view).getVisibility());
		TextView name = (TextView) shelf.findViewById(R.id.book_edit_name);
		// The name is shown without its extension.
		assertEquals("Alpha", name.getText().toString());
		assertTrue("the name shows, to be tapped", name.isShown());
		int back = ((android.graphics.drawable.ColorDrawable) shelf.findViewById(R.id.edit_panel).getBackground()).getColor();
		// A luminance difference above 0.5 between text and panel colours stands for readable
		// contrast.
		assertTrue("the name reads on the panel",
				Math.abs(android.graphics.Color.luminance(name.getCurrentTextColor()) - android.graphics.Color.luminance(back)) > 0.5f);
		name.performClick();
		idle();
		EditText edit = (EditText) shelf.findViewById(R.id.edit_view);
		edit.setText("Gamma");
		// IME_ACTION_DONE commits the new name; the rename runs in the background, hence waitFor.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(new File(library, "Gamma.txt"));
		assertTrue(new File(library, "Gamma.txt").exists());
		assertFalse(new File(library, "Alpha.txt").exists());
	}

	// Centre of a cell in window coordinates, as tap computes it.
	private float[] centre(View cell) {
		int[] pos = new int[2];
		cell.getLocationOnScreen(pos);
		return new float[] { pos[0] + cell.getWidth() / 2f,
				pos[1] + cell.getHeight() / 2f - StatusBarUtil.getStatusBarHeight() };
	}

	@Test
	public void dragBookOntoBookMergesThemIntoANewFolder() throws Exception {
		start();
		enterEditMode();
		float[] from = centre(cover("Beta.txt"));
		float[] to = centre(cover("Alpha.txt"));
		long t = SystemClock.uptimeMillis();
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		// The down is seen, then 600 ms of wall time pass so the hold counts as long before any
		// move.
		ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		// Held past the hold time, then moved slowly onto the other book and let go there.
		Thread.sleep(600);
		// Four moves, each a quarter of the way from Beta to Alpha with event times 200 ms apart,
		// so the drag is slow.
		for (int i = 1; i <= 4; i++) {
			float x = from[0] + (to[0] - from[0]) * i / 4;
			float y = from[1] + (to[1] - from[1]) * i / 4;
			shelf.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 + i * 200, MotionEvent.ACTION_MOVE, x, y, 0));
			idle();
		}
		Thread.sleep(600);
		// Two more moves at the same point 400 ms apart keep the finger resting on Alpha before it
		// is let go.
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t + 2400, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
		idle();
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t + 2600, MotionEvent.ACTION_UP, to[0], to[1], 0));
		waitForGone(new File(library, "Beta.txt"));
		assertFalse(new File(library, "Beta.txt").exists());
		assertFalse(new File(library, "Alpha.txt").exists());
		// The new folder takes the name from the pad_create_folder string.
		File folder = new File(library, shelf.getString(R.string.pad_create_folder));
		assertTrue(new File(folder, "Alpha.txt").exists());
		assertTrue(new File(folder, "Beta.txt").exists());
	}

	@Test
	public void tappingAPausedDownloadResumesItUntilTheBookArrives() throws Exception {
		BookServer server = BookServer.start();
		try {
			// A download paused in an earlier session, as the download service keeps it.
			File target = new File(library, "Spring.txt");
			DownloadData paused = new DownloadData();
			paused.setType(DownloadData.TYPE_BOOK);
			paused.setId(1001);
			paused.setKey("1001");
			paused.setName("Spring");
			paused.setUrl("http://api.bookapp.example/files/books/1001/0.txt");
			paused.setFilePath(target.getAbsolutePath());
			paused.setState(DownloadManagerService.STATE_PAUSED);
			// The download record is saved as paused, as the service would leave it after an
			// earlier session.
			BookDataManager.getDownloadDao().update(paused);
			DownloadManagerService service = Robolectric.buildService(DownloadManagerService.class).create().get();
			// The launcher's bind to DownloadManagerService receives this created service's
			// binder.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(RuntimeEnvironment.getApplication(), DownloadManagerService.class),
					service.onBind(null));

			start();
			idle();
			BookShelfImageView entry = cover("Spring.txt");
			// The shelf shows an entry for the paused download with a title before the file
			// exists.
			assertTrue(((BookShelfItem) entry.getTag()).hasTitle());
			entry.performClick();
			waitFor(target);
			assertTrue(target.exists());
		} finally {
			// setUp clears only the library folder, not the download records, so the row is
			// removed here and the server is stopped.
			BookDataManager.getDownloadDao().deleteByPath(new File(library, "Spring.txt").getAbsolutePath());
			server.stop();
		}
	}

	@Test
	public void bookEditPanelShortcutOpensTheBookFromTheHomeScreen() throws Exception {
		ShadowStatFs.registerStats("/", 100000, 50000, 50000);
		start();
		enterEditMode();
		tap(cover("Alpha.txt"));
		shelf.findViewById(R.id.book_detail).performClick();
		idle();
		shelf.findViewById(R.id.btn_create_book_shortcut).performClick();
		idle();
		Intent shortcut = null;
		// Of all the broadcasts sent, the last INSTALL_SHORTCUT one is kept.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				shortcut = sent;
			}
		}
		assertNotNull(shortcut);
		assertEquals("Alpha", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(new File(library, "Alpha.txt").exists());
		// The home screen starts the app with the shortcut's intent: the book opens.
		while (nextStarted() != null) {
		}
		// A fresh launcher is built from the shortcut's own intent, as the home screen would start
		// it.
		Robolectric.buildActivity(Changdu.class, (Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).setup();
		idle();
		Intent next = nextStarted();
		assertNotNull(next);
		assertTrue(String.valueOf(next), String.valueOf(next.getData()).contains("Alpha.txt")
				|| String.valueOf(next.getExtras()).contains("Alpha.txt"));
	}

	private int shownCover(String name) {
		// The resource id the shown drawable was made from, so it can be compared with a cover
		// resource.
		return shadowOf(cover(name).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bookEditPanelCoverChoiceIsKeptWhenThePanelCloses() throws Exception {
		start();
		// a book with no cover picked shows cover 1, as the panel marks it
		assertEquals(R.drawable.shelf_default_cover1, shownCover("Alpha.txt"));
		// another cover, then cover 1 again
		for (int pick : new int[] { 2, 1 }) {
			enterEditMode();
			tap(cover("Alpha.txt"));
			shelf.findViewById(R.id.book_detail).performClick();
			idle();
			// Slot 0 is the book's own cover (none here); slot 2 is the second named cover.
			assertEquals("封面二", ((BookShelfImageView) shelf.findViewById(R.id.edit_panel).findViewWithTag(2)).getText());
			for (int i = 1; i <= 5; i++) {
				// Slots 1 to 5 each show a drawable.
				assertNotNull("cover " + i, ((BookShelfImageView) shelf.findViewById(R.id.edit_panel).findViewWithTag(i)).getDrawable());
			}
			Thread.sleep(1100); // the panel's views take one tap a second
			shelf.findViewById(R.id.edit_panel).findViewWithTag(pick).performClick();
			// edit_book_top closes the book panel, which must keep the chosen cover.
			shelf.findViewById(R.id.edit_book_top).performClick();
			idle();
			// The stored index is the slot minus one: slot 2 is stored as 1.
			assertEquals(pick - 1, BitmapCache.getInstance().getCoverIndex(new File(library, "Alpha.txt").getAbsolutePath()));
			// the grid shows the picked cover at once
			assertEquals("cover " + pick, BitmapCache.NAMED_COVERS[pick - 1], shownCover("Alpha.txt"));
			// Leaving edit mode lets the next round enter it again from the plain grid.
			textView(root(), shelf.getString(R.string.pad_text_complete)).performClick();
			idle();
		}
	}

	/** A finger held on a view past the long-press time. */
	private void longPress(View target) {
		float[] at = centre(target);
		long t = SystemClock.uptimeMillis();
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		// Idling one second of looper time runs the long-press callback posted on the down before
		// the up arrives.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, at[0], at[1], 0));
		idle();
	}

	/** List mode, a search for Alpha, and a long press on the result: the item's operation dialog. */
	private AlertDialog searchResultOperations() {
		start();
		near(cover("Alpha.txt"), R.id.btn_bs_shelf_list).performClick();
		idle();
		View header = shelf.findViewById(R.id.rg_lv);
		((EditText) header.findViewById(R.id.search_text)).setText("Alp");
		header.findViewById(R.id.btn_search).performClick();
		idle();
		// The result row is found by its text inside the list header's view tree.
		View row = textView(header, "Alpha");
		assertNotNull(row);
		longPress(row);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void searchResultOperationDialogRenamesTheBook() throws Exception {
		// Item 0 of the operation dialog renames the book.
		searchResultOperations().getListView().performItemClick(null, 0, 0);
		idle();
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.newfilename)).setText("Gamma");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new File(library, "Gamma.txt"));
		assertTrue(new File(library, "Gamma.txt").exists());
		assertFalse(new File(library, "Alpha.txt").exists());
	}

	@Test
	public void searchResultOperationDialogCreatesAFolder() throws Exception {
		// Item 1 of the dialog creates a folder beside the book.
		searchResultOperations().getListView().performItemClick(null, 1, 0);
		idle();
		AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.newfoldername)).setText("Essays");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(library, "Essays").isDirectory());
	}

	@Test
	public void searchResultOperationDialogDeletesTheBook() throws Exception {
		// Item 2 deletes the book after a confirmation dialog.
		searchResultOperations().getListView().performItemClick(null, 2, 0);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForGone(new File(library, "Alpha.txt"));
		assertFalse(new File(library, "Alpha.txt").exists());
		assertTrue(new File(library, "Beta.txt").exists());
	}

	@Test
	public void netBookChapterPushToggleIsConfirmedByTheServer() throws Exception {
		BookServer server = BookServer.start();
		try {
			// A book read online: its link on the shelf, its chapters followed since it was read.
			File link = BookFormatUtil.onOpenBook(true, "1001", "Spring", 0, "ndaction:readonline(http://api.bookapp.example/ndb/index?id=1001)");
			PushChapterStore.saveChapter(BookFormatUtil.getNetBookInfo(link.getAbsolutePath()), true);
			start();
			enterEditMode();
			tap(cover(link.getName()));
			shelf.findViewById(R.id.book_detail).performClick();
			idle();
			View toggle = shelf.findViewById(R.id.btn_push_chapter);
			assertEquals(View.VISIBLE, shelf.findViewById(R.id.panel_push_chapter).getVisibility());
			// The toggle starts unselected although the chapter was saved as followed.
			assertFalse(toggle.isSelected());
			toggle.performClick();
			// The toggle becomes selected only when the server's answer arrives, so it is polled
			// up to 100 rounds.
			for (int i = 0; i < 100 && !toggle.isSelected(); i++) {
				Thread.sleep(20);
				idle();
			}
			assertTrue(toggle.isSelected());
			assertTrue(PushChapterStore.isPushEnabled("1001"));
		} finally {
			server.stop();
		}
	}

	/** A file server that sends its body slowly (bounded), so a download stays running for a while. */
	private static java.net.ServerSocket slowServer() throws Exception {
		// Port 0 lets the system pick a free port, the backlog is 5, and only loopback is bound;
		// the test reads the port back.
		final java.net.ServerSocket socket = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						// Each connection gets its own thread; the accept loop ends when the
						// socket is closed and accept throws.
						final java.net.Socket client = socket.accept();
						new Thread(new Runnable() {
							public void run() {
								try {
									// A single read of up to 4096 bytes takes in the request; it
									// is not parsed, so any path or query gets the same reply.
									client.getInputStream().read(new byte[4096]);
									java.io.OutputStream out = client.getOutputStream();
									// The reply announces 100000 bytes but sends 250 chunks of
									// 100, 25000 bytes over about 5 s, then closes, so the file
									// cannot finish from this reply.
									out.write("HTTP/1.0 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes("UTF-8"));
									for (int i = 0; i < 250; i++) {
										out.write(new byte[100]);
										out.flush();
										Thread.sleep(20);
									}
									client.close();
								} catch (Exception e) {
									// the download stopped reading
								}
							}
						}).start();
					}
				} catch (Exception e) {
					// closed
				}
			}
		}).start();
		return socket;
	}

	// Returns the first record with that name, or null when none exists.
	private static DownloadData task(List<DownloadData> list, String name) {
		for (DownloadData d : list) {
			if (name.equals(d.getName())) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void tappingDownloadsCancelsTheWaitingOneAndPausesTheRunningOne() throws Exception {
		java.net.ServerSocket files = slowServer();
		try {
			DownloadManagerService service = Robolectric.buildService(DownloadManagerService.class).create().get();
			android.os.IBinder binder = service.onBind(null);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(RuntimeEnvironment.getApplication(), DownloadManagerService.class), binder);
			start();
			String url = "http://127.0.0.1:" + files.getLocalPort() + "/book.txt";
			com.tormelin.download.IDownloadService downloads = com.tormelin.download.IDownloadService.DownloadServiceStub.asInterface(binder);
			downloads.addTask(DownloadData.TYPE_BOOK, url, new File(library, "Slow.txt").getAbsolutePath(), "Slow");
			// The "?2" makes a distinct URL for the second task while reaching the same server.
			downloads.addTask(DownloadData.TYPE_BOOK, url + "?2", new File(library, "Later.txt").getAbsolutePath(), "Later");
			// Polls until the second task's cover appears on the shelf.
			for (int i = 0; i < 100 && !coverNames().contains("Later.txt"); i++) {
				Thread.sleep(20);
				idle();
			}
			// A tap on the waiting task cancels it: its cover and its record both disappear.
			cover("Later.txt").performClick();
			for (int i = 0; i < 100 && coverNames().contains("Later.txt"); i++) {
				Thread.sleep(20);
				idle();
			}
			assertFalse(coverNames().contains("Later.txt"));
			assertEquals(null, task(BookDataManager.getDownloadDao().getDownloads(), "Later"));

			// A tap on the running task pauses it; its state in the download records is polled.
			cover("Slow.txt").performClick();
			for (int i = 0; i < 100 && task(BookDataManager.getDownloadDao().getDownloads(), "Slow")
					.getState() != DownloadManagerService.STATE_PAUSED; i++) {
				Thread.sleep(20);
				idle();
			}
			assertEquals(DownloadManagerService.STATE_PAUSED,
					task(BookDataManager.getDownloadDao().getDownloads(), "Slow").getState());
			// The paused file is not at its final path.
			assertFalse(new File(library, "Slow.txt").exists());
		} finally {
			// Closing the server socket ends its accept loop.
			files.close();
		}
	}

	// Appends each visible TextView's text with a leading '|', depth first; hidden subtrees are
	// skipped whole.
	static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append('|').append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
