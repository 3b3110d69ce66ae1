/*
 * Robolectric tests that drive the VipImage reader with PNG files generated on the fly: tall
 * striped pictures, a folder holding two pictures, or a small blank comic page. Each test writes
 * its pictures under the app's cache directory and sets ApplicationInit.appContext before starting
 * the reader. The reader is started from an intent carrying the picture's path, and for folder
 * cases also a source tag and the sorted sibling paths. The main looper is then idled until the
 * menu exists or an activity start is recorded. Assertions read the reader's exposed fields
 * (menuLayout, pageRects, screenWidth, pageView, autoScrolling, directoryFiles) and the intents it
 * starts toward the picture viewer.
 */
package com.tormelin.bookread.vipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.picture.ViewImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** A tall picture is cut into rows and shown page by page with the reader's tool bar ready. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipImageTest {

	/**
	 * Starts a reader on file the way the file browser does and returns it once menuLayout is set.
	 * Polling stops after 200 rounds of a 50 ms looper idle plus a 10 ms sleep, and the reader is
	 * returned even if the menu never appeared, so callers then fail on a null menuLayout.
	 */
	private static VipImage open(Context context, File file) throws Exception {
		// the reader binds the settings bridge (ConnService) in onResume
		Intent bind = new Intent(context, ConnService.class);
		// bindService under Robolectric connects only to a component registered here, so the
		// binder of a really created ConnService is handed over; without it onResume's bind gets
		// no connection.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new android.content.ComponentName(context, ConnService.class),
				Robolectric.buildService(ConnService.class).create().get().onBind(bind));
		Intent intent = new Intent(context, VipImage.class);
		intent.putExtra("absolutePath", file.getAbsolutePath());
		intent.putExtra("from", "directory");
		// as the file browser does, the folder's pictures go along
		java.util.ArrayList<String> files = new java.util.ArrayList<String>();
		// Every file in the picture's folder, the picture itself included, goes into the list.
		for (File f : file.getParentFile().listFiles()) {
			files.add(f.getAbsolutePath());
		}
		// listFiles promises no order; sorting by path puts a.png before b.png, which the
		// previous/next tests rely on.
		java.util.Collections.sort(files);
		intent.putStringArrayListExtra("fileList", files);
		VipImage reader = Robolectric.buildActivity(VipImage.class, intent).setup().get();
		// The sleep between idles gives the reader's worker threads time to finish decoding and
		// post back to the main thread.
		for (int i = 0; i < 200 && reader.menuLayout == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		return reader;
	}

	/**
	 * Writes a 600-pixel-wide white PNG with a black band of 40 rows (y+30 to y+69) across x
	 * 20..579 in every 100 rows, so a height of 1000 gives 10 bands and 3000 gives 30. Callers
	 * pass multiples of 100, which keeps the last band inside the bitmap.
	 */
	private static File picture(File dir, String name, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(600, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		for (int y = 0; y < height; y += 100) {
			for (int x = 20; x < 580; x++) {
				for (int k = 0; k < 40; k++) {
					bitmap.setPixel(x, y + 30 + k, Color.BLACK);
				}
			}
		}
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the bands stay pure black on white; the quality argument has no
		// effect for this format.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void neighbourPicturesOfTheFolderAreReachedFromTheMenu() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		File dir = new File(context.getCacheDir(), "album");
		dir.mkdirs();
		File first = picture(dir, "a.png", 1000);
		File second = picture(dir, "b.png", 1000);
		VipImage reader = open(context, first);
		// a.png is first in the sorted list, so the previous-picture item has nowhere to go and
		// only raises the first-picture toast.
		reader.menuLayout.findViewById(com.fenlevel.swreader.R.id.vip_menu_item_2).performClick();
		assertEquals(context.getString(com.fenlevel.swreader.R.string.vipImage_label_firstVipPicAlready),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The next-picture item moves on to b.png.
		reader.menuLayout.findViewById(com.fenlevel.swreader.R.id.vip_menu_item_3).performClick();
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		// a picture file goes to the picture viewer, which takes over from this reader
		Intent shown = org.robolectric.Shadows.shadowOf(reader).getNextStartedActivity();
		assertEquals(ViewImage.class.getName(), shown.getComponent().getClassName());
		assertEquals(second.getAbsolutePath(), shown.getStringExtra("filepath"));
		assertTrue(reader.isFinishing());
		// through the settings bridge: the reader got the settings and the new picture is in the history
		assertEquals(com.tormelin.setting.SettingManager.getInstance().getColorMode(), VipImage.colorMode);
		assertTrue(com.tormelin.shelfcache.BookDataManager.getHistoryStore()
				.findBookmark(second.getAbsolutePath()) != null);
	}

	@Test
	public void thePictureViewerPagesOnThroughTheFolder() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		File dir = new File(context.getCacheDir(), "pages");
		dir.mkdirs();
		picture(dir, "a.png", 1000);
		File second = picture(dir, "b.png", 1000);
		// Starting on b.png, the second picture, so that "previous" leads to a.png in the viewer.
		VipImage reader = open(context, second);
		reader.menuLayout.findViewById(com.fenlevel.swreader.R.id.vip_menu_item_2).performClick();
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		ViewImage viewer = Robolectric.buildActivity(ViewImage.class,
				org.robolectric.Shadows.shadowOf(reader).getNextStartedActivity()).setup().get();
		View shown = ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		// a tap on the left third of the folder's first picture: it says so and stays
		shown.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(context.getString(com.fenlevel.swreader.R.string.vipImage_label_firstVipPicAlready),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(!viewer.isFinishing());
		// on the right third: the next picture goes to the image reader
		shown.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP,
				shown.getWidth() - 1, 1, 0));
		Intent next = org.robolectric.Shadows.shadowOf(viewer).getNextStartedActivity();
		assertEquals(TransferNextOrPrevImage.class.getName(), next.getComponent().getClassName());
		assertEquals(second.getAbsolutePath(), next.getStringExtra("absolutePath"));
		assertEquals("directory", next.getStringExtra("from"));
	}

	@Test
	public void aSideTapOnAComicPageThatFitsTheScreenClosesTheViewer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		File dir = new File(context.getCacheDir(), "comic");
		dir.mkdirs();
		File page = new File(dir, "3.png");
		FileOutputStream out = new FileOutputStream(page);
		Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// as the magazine reader opens a comic page: the picture's path only
		Intent intent = new Intent(context, VipImage.class);
		intent.putExtra("absolutePath", page.getAbsolutePath());
		VipImage reader = Robolectric.buildActivity(VipImage.class, intent).setup().get();
		Intent shown = null;
		// Polls up to 200 rounds until the reader records the start of the viewer;
		// getNextStartedActivity consumes each intent it returns.
		for (int i = 0; i < 200 && shown == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			shown = org.robolectric.Shadows.shadowOf(reader).getNextStartedActivity();
		}
		// it fits the screen: the plain viewer shows it, and a right-third tap closes it
		assertEquals(ViewImage.class.getName(), shown.getComponent().getClassName());
		ViewImage viewer = Robolectric.buildActivity(ViewImage.class, shown).setup().get();
		View view = ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP,
				view.getWidth() - 1, 1, 0));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aTextSizeChangedInTheSettingsShowsThePictureAtTheNewScale() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		File dir = new File(context.getCacheDir(), "scale");
		dir.mkdirs();
		VipImage reader = open(context, picture(dir, "long.png", 3000));
		// Menu item 6 starts the settings screen; its intent is kept so the result can be
		// delivered against it.
		reader.menuLayout.findViewById(com.fenlevel.swreader.R.id.vip_menu_item_6).performClick();
		Intent settings = org.robolectric.Shadows.shadowOf(reader).getNextStartedActivity();
		// SettingManager is shared by every test in the run, so the old level is saved here and
		// put back in the finally block.
		int level = com.tormelin.setting.SettingManager.getInstance().getTextSizeLevel();
		com.tormelin.setting.SettingManager.getInstance().setTextSizeLevel(36, true);
		try {
			// Delivers RESULT_OK to the reader's onActivityResult as if the settings screen had
			// closed.
			org.robolectric.Shadows.shadowOf(reader).receiveResult(settings, android.app.Activity.RESULT_OK, null);
			// 36 + 12 is held at 40 twentieths: a piece half the screen wide, drawn into the page buffers
			for (int i = 0; i < 100; i++) {
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				Thread.sleep(10);
			}
			// A tolerance of 1 pixel absorbs rounding, e.g. screenWidth 1080 gives a piece 540
			// wide.
			assertEquals(reader.screenWidth / 2, reader.pageRects.get(0).get(0).width(), 1);
		} finally {
			com.tormelin.setting.SettingManager.getInstance().setTextSizeLevel(level, true);
		}
	}

	@Test
	public void autoScrollRunsUntilAKeyIsPressed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		File dir = new File(context.getCacheDir(), "scroll");
		dir.mkdirs();
		VipImage reader = open(context, picture(dir, "long.png", 3000));
		// The draw offset drops as the picture scrolls up, so any change from this start value
		// shows scrolling has begun.
		int start = reader.pageView.getDrawOffset();
		reader.menuLayout.findViewById(com.fenlevel.swreader.R.id.vip_menu_item_1).performClick();
		for (int i = 0; i < 100 && reader.pageView.getDrawOffset() == start; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(reader.pageView.getDrawOffset() < start);
		// Any key, here A, ends auto scroll.
		reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_A));
		assertTrue(!reader.autoScrolling);
	}

	@Test
	public void tallPictureIsCutAndShown() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		File dir = new File(context.getCacheDir(), "pics");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(600, 3000, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		for (int y = 0; y < 3000; y += 100) {
			for (int x = 20; x < 580; x++) {
				for (int k = 0; k < 40; k++) {
					bitmap.setPixel(x, y + 30 + k, Color.BLACK);
				}
			}
		}
		File file = new File(dir, "long.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// No fileList extra is passed, yet directoryFiles is expected to hold the picture's own
		// path below.
		Intent intent = new Intent(context, VipImage.class);
		intent.putExtra("absolutePath", file.getAbsolutePath());
		intent.putExtra("from", "directory");
		VipImage reader = Robolectric.buildActivity(VipImage.class, intent).setup().get();
		for (int i = 0; i < 200 && reader.menuLayout == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertNotNull(reader.pageRects);
		// 30 bands, each wider than a piece: two rows a band; a full piece is drawn (zoom: text size
		// level + 12 twentieths) as wide as the screen
		assertEquals(60, reader.pageRects.size());
		// E.g. a level of 8 gives (8 + 12) / 20 = 1.0, so a piece is exactly screenWidth wide;
		// level 28 gives 2.0 and a piece half as wide.
		float zoom = (com.tormelin.setting.SettingManager.getInstance().getTextSizeLevel() + 12) / 20f;
		assertEquals(reader.screenWidth, reader.pageRects.get(0).get(0).width() * zoom, 1);
		assertNotNull(reader.menuLayout);
		// After loading, the menu exists but stays hidden until asked for.
		assertEquals(View.INVISIBLE, reader.menuLayout.getVisibility());
		assertTrue(reader.directoryFiles.contains(file.getAbsolutePath()));
	}
}
