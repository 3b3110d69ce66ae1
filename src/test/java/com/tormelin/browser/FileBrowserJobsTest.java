package com.tormelin.browser;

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
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.browser.iconifiedText.FileItem;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.home.Changdu;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.standin.BookServer;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The local file browser, reached from the shelf's menu: browse, open by type, file operations, import, search, sort. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class FileBrowserJobsTest {
	private Application app;
	private File library;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = app;
		java.lang.reflect.Method reset = BookDataManager.class.getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
		library = new File(StoragePath.getLibraryRoot());
		library.mkdirs();
		// files open only when the card reports free space
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 500, 500);
	}

	static File write(File dir, String name, byte[] data) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	static void idle(int rounds) {
		for (int i = 0; i < rounds; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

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
	private FileBrowser openFromShelf() {
		BookServer server = BookServer.start();
		Changdu launcher;
		try {
			launcher = Robolectric.buildActivity(Changdu.class).setup().get();
			ShadowLooper.idleMainLooper();
		} finally {
			server.stop();
		}
		View item = findText(launcher.getWindow().getDecorView(), app.getString(R.string.localfile));
		assertNotNull("shelf menu has the local file item", item);
		item.performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(FileBrowser.class.getName(), started.getComponent().getClassName());
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, started).setup().get();
		idle(20);
		return browser;
	}

	static ListView list(FileBrowser browser) {
		return (ListView) browser.findViewById(R.id.list);
	}

	/** Waits until the listing shows the name; returns its row. */
	static int row(FileBrowser browser, String name) {
		ListView list = list(browser);
		for (int i = 0; i < 200; i++) {
			for (int j = 0; list.getAdapter() != null && j < list.getAdapter().getCount(); j++) {
				if (name.equals(((FileItem) list.getAdapter().getItem(j)).getTitle())) {
					idle(3);
					return j;
				}
			}
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		return -1;
	}

	static String title(FileBrowser browser) {
		return ((TextView) browser.findViewById(R.id.left_text)).getText().toString();
	}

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
	}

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
		String[][] cases = {
				{ "a.txt", "com.tormelin.bookread.text.TextViewerActivity" },
				{ "b.html", "com.tormelin.bookread.text.TextViewerActivity" },
				{ "c.png", "com.tormelin.bookread.vipimage.VipImage" },
				{ "d.umd", "com.tormelin.bookread.umd.UMDContents" },
				{ "e.cbz", "com.tormelin.bookread.ndb.ComicActivity" },
				{ "f.zip", "com.tormelin.browser.compressfile.CompressFileActivity" },
				{ "g.rar", "com.tormelin.browser.compressfile.CompressFileActivity" },
		};
		for (String[] c : cases) {
			write(dir, c[0], "x".getBytes("UTF-8"));
		}
		getSharedPrefs().edit().putString("last_accessPath", dir.getAbsolutePath()).commit();
		FileBrowser browser = openFromShelf();
		for (String[] c : cases) {
			assertEquals(c[0], c[1], openedBy(browser, new File(dir, c[0])));
		}
	}

	private android.content.SharedPreferences getSharedPrefs() {
		return app.getSharedPreferences("setting", 0);
	}

	private AlertDialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return (AlertDialog) d;
	}

	private void longPress(FileBrowser browser, String name) {
		int r = row(browser, name);
		assertTrue(name + " listed", r >= 0);
		ListView list = list(browser);
		list.getOnItemLongClickListener().onItemLongClick(list, null, r, r);
		ShadowLooper.idleMainLooper();
	}

	private void chooseItem(AlertDialog dialog, int which) {
		ListView items = dialog.getListView();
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
		assertEquals("old", name.getText().toString());
		name.setText("new");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(new File(dir, "new.txt").isFile());
		assertFalse(new File(dir, "old.txt").exists());
		assertTrue(row(browser, "new.txt") >= 0);

		longPress(browser, "new.txt");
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
		idle(10);
		assertFalse(new File(dir, "gone.txt").exists());
	}
}
