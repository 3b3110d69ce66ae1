package com.tormelin.bookread.text;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.tormelin.ApplicationInit;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.browser.iconifiedText.FileItem;
import com.tormelin.shelfcache.BookDataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** What the reader tests share: a fresh library folder, books written into it, opened from the file browser. */
public final class ReaderTests {
	private ReaderTests() {
	}

	/** Fresh data stores and an empty folder for the test's books. */
	public static File library(String folder) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		java.lang.reflect.Method reset = BookDataManager.class.getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
		File dir = new File(context.getExternalFilesDir(null), folder);
		dir.mkdirs();
		// the browser opens a book only when the card reports free space
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 500, 500);
		return dir;
	}

	static File write(File dir, String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	/** Taps the file in the file browser; returns the intent the browser started. */
	static Intent openFromBrowser(File file) throws Exception {
		Intent browse = new Intent(RuntimeEnvironment.getApplication(), FileBrowser.class);
		browse.putExtra(FileBrowser.PATH_KEY, file.getParent());
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, browse).setup().get();
		ListView list = (ListView) browser.findViewById(com.fenlevel.swreader.R.id.list);
		int pos = -1;
		for (int i = 0; i < 200 && pos < 0; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
			for (int j = 0; list.getAdapter() != null && j < list.getAdapter().getCount(); j++) {
				if (file.getName().equals(((FileItem) list.getAdapter().getItem(j)).getTitle())) {
					pos = j;
				}
			}
		}
		assertTrue("file listed", pos >= 0);
		// onResume lists the folder a second time; let that listing finish before the tap
		for (int i = 0; i < 10; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		shadowOf(list).performItemClick(pos);
		Intent next = null;
		// some books are unpacked first on a worker thread (ndz)
		for (int i = 0; i < 200 && next == null; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			next = shadowOf(browser).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(10);
			}
		}
		assertNotNull("the browser opened " + file.getName(), next);
		return next;
	}

	/** Runs the reader's posted work until its page is laid out. */
	/** The next started activity of this class, waited for while background work runs; null if none. */
	static Intent awaitStarted(String className) throws Exception {
		for (int i = 0; i < 150; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(className)) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** The vendor speech engine installed and chosen at a first listen. */
	static void speechEngine() {
		android.content.pm.PackageInfo engine = new android.content.pm.PackageInfo();
		engine.packageName = "com.iflytek.speechcloud";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
		com.tormelin.speech.PlaySettings.setSelectType(1);
		com.tormelin.speech.PlaySettings.markFirstSetSelected();
	}

	/** The page as the reader draws it. */
	public static android.graphics.Bitmap pageShot(TextViewerActivity reader) {
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(reader.textDraw.getWidth(),
				reader.textDraw.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		reader.textDraw.draw(new android.graphics.Canvas(shot));
		return shot;
	}

	public static TextViewerActivity waitReady(TextViewerActivity reader) throws Exception {
		for (int i = 0; i < 200 && (reader.textDraw == null || !reader.textDraw.isContentReady() || reader.textDraw.isBusy() || reader.textDraw.isLoading()); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		return reader;
	}
}
