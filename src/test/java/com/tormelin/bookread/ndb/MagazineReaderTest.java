/*
 * Robolectric tests of the NDB readers. Each test builds a small book file with NdbTestWriter,
 * opens it through MagazineDispatchActivity and waits for the reader to load it. It then drives
 * pages, menu items, keys and touch events, and checks the reader's state, its stored settings and
 * its bookmarks. setUp clears the static book stores and the book cache and resets the page-turn
 * effect to 0, because these outlive a single test. dispatch, open, touch and playEffect are the
 * shared steps the tests combine.
 */
package com.tormelin.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.ndb.helper.MagazineLayerHelper;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.NdbTestWriter;
import com.tormelin.shelfcache.BookDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

/** Local NDB books open by type, and the magazine reader pages, remembers and checks licences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagazineReaderTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		// the stores are static: drop those of the previous test's application
		java.lang.reflect.Method reset = BookDataManager.class.getDeclaredMethod("reset");
		// reset is reached through reflection with setAccessible and is called as a static method
		// with a null receiver.
		reset.setAccessible(true);
		reset.invoke(null);
		NdbBook.clearCache();
		// The effect setting is stored, so it is put back to 0 for tests that expect the default
		// page turn.
		new MagazineLayerHelper(context).setEffect(0);
	}

	/**
	 * Encodes a 60 by 80 bitmap filled with one colour as PNG bytes, used for page pictures and
	 * image layers.
	 */
	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Writes a three-page book of the given type, sized 600 by 800, into the cache directory. A
	 * non-null licenceId adds a licence whose key is "key of " followed by the id. Each page has
	 * its own picture colour, one region, and two layers: an image and a text reading page 0, page
	 * 1 or page 2.
	 */
	private File book(String name, int type, String licenceId) throws Exception {
		NdbTestWriter w = new NdbTestWriter().type(type).title("Issue " + name).size(600, 800);
		if (licenceId != null) {
			w.licence(licenceId, "key of " + licenceId);
		}
		for (int i = 0; i < 3; i++) {
			w.page(new NdbTestWriter.Page().title("p" + i).picture(png(Color.rgb(40 * i, 80, 120)))
					.region(NdbTestWriter.region(1, 1, 100, 100, 200, 200, 0, 0))
					.layer(NdbTestWriter.image(png(Color.BLUE), false, 0))
					.layer(NdbTestWriter.text("page " + i, 0, "#000000", "#ffffff", 16)));
		}
		File file = new File(context.getCacheDir(), name + ".ndb");
		return w.write(file);
	}

	/**
	 * Opens the file with the NDB MIME type through the dispatcher, which must finish at once, and
	 * returns the intent it started for the chosen reader.
	 */
	private Intent dispatch(File file) {
		Intent intent = new Intent(context, MagazineDispatchActivity.class);
		intent.setDataAndType(Uri.fromFile(file), "nd.android.file/ndb");
		MagazineDispatchActivity dispatcher = Robolectric.buildActivity(MagazineDispatchActivity.class, intent)
				.setup().get();
		assertTrue(dispatcher.isFinishing());
		return shadowOf(dispatcher).getNextStartedActivity();
	}

	@Test
	public void dispatcherOpensTheReaderOfTheType() throws Exception {
		// Type 3 must open MagazineActivity, type 2 ComicActivity, and type 1 NdbType1Activity,
		// which must also receive the file path as an extra.
		assertEquals(MagazineActivity.class.getName(), dispatch(book("mag", 3, null)).getComponent().getClassName());
		assertEquals(ComicActivity.class.getName(), dispatch(book("comic", 2, null)).getComponent().getClassName());
		Intent text = dispatch(book("novel", 1, null));
		assertEquals(NdbType1Activity.class.getName(), text.getComponent().getClassName());
		assertNotNull(text.getStringExtra("ndbtype1filepath"));
	}

	private MagazineActivity open(Intent intent) throws Exception {
		// the reader the dispatcher chose: MagazineActivity or ComicActivity
		Class<? extends MagazineActivity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(MagazineActivity.class);
		// asSubclass throws unless the chosen reader extends MagazineActivity, so both reader
		// classes can be driven through one variable type.
		ActivityController<? extends MagazineActivity> controller = Robolectric.buildActivity(type, intent).setup();
		MagazineActivity activity = controller.get();
		// Each round gives up to 50 ms of looper time plus a 10 ms real sleep for the worker
		// thread, for at most 200 rounds. The loop ends once ndbBook is set and the reader is no
		// longer waiting.
		for (int i = 0; i < 200 && (activity.ndbBook == null || activity.isWaiting()); i++) {
			// the reader measures its page after layout and loads the book on a worker thread
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// One more idle runs the work posted when loading finished.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		return activity;
	}

	@Test
	public void readerTurnsPagesAndRemembersThePlace() throws Exception {
		File file = book("mag", 3, null);
		Intent intent = dispatch(file);
		MagazineActivity reader = open(intent);
		assertNotNull(reader.ndbBook);
		assertEquals(3, reader.ndbBook.getPageCount());
		assertEquals(0, reader.ndbBook.currentPage);
		reader.gotoPage(1);
		assertEquals(1, reader.ndbBook.currentPage);
		// Menu item 7 must finish the reader and save the current page, 1, as the bookmark's
		// section offset for this file path.
		reader.handleMenuItem(7);
		assertTrue(reader.isFinishing());
		assertEquals(1, BookDataManager.getHistoryStore().findBookmark(file.getAbsolutePath()).getSectOffset());

		// opened again through the dispatcher, the reader starts where it stopped
		NdbBook.clearCache();
		MagazineActivity again = open(dispatch(file));
		assertEquals(1, again.ndbBook.currentPage);
	}

	@Test
	public void everyPageTurnEffectTurnsThePage() throws Exception {
		File file = book("fx", 3, null);
		// Each effect from 0 to 4 is stored, then the book is reopened with a cleared cache and
		// turned from page 0 with menu item 5.
		for (int effect = 0; effect <= 4; effect++) {
			new MagazineLayerHelper(context).setEffect(effect);
			NdbBook.clearCache();
			MagazineActivity reader = open(dispatch(file));
			reader.gotoPage(0);
			reader.handleMenuItem(5);
			// Forty idles of 50 ms give the animation two seconds of looper time before the page
			// is checked.
			for (int i = 0; i < 40; i++) {
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			}
			assertEquals("effect " + effect, 1, reader.ndbBook.currentPage);
			// Opening and turning must not change the stored effect.
			assertEquals("effect " + effect + " kept", effect, new MagazineLayerHelper(context).getEffect());
			reader.finish();
		}
	}

	@Test
	public void comicOpensOnItsPageThumbs() throws Exception {
		MagazineActivity comic = open(dispatch(book("comic", 2, null)));
		assertTrue(comic instanceof ComicActivity);
		assertEquals(NdbBook.TYPE_COMIC, comic.ndbBook.getBookType());
		// no whole-page view for comics: the page thumbs are the only view
		assertEquals(1, comic.viewStack.size());
		assertTrue(!comic.viewStack.contains(comic.wholeModeView));
		assertEquals(android.view.View.VISIBLE, comic.viewStack.peek().getVisibility());
	}

	@Test
	public void textBookListOpensTheChapterInTheTextReader() throws Exception {
		// The third and fourth arguments of each chapter match that line's start and length in
		// bytes: 0 and 13, 13 and 13, 26 and 15, which together cover the 41 bytes of the text.
		byte[] text = "Chapter one.\nChapter two.\nChapter three.\n".getBytes("UTF-8");
		File file = new NdbTestWriter().type(1).title("Novel").chapter("One", 0, 0, 13).chapter("Two", 0, 13, 13)
				.chapter("Three", 0, 26, 15).text(text).write(new File(context.getCacheDir(), "novel2.ndb"));
		Intent intent = new Intent(context, NdbType1Activity.class);
		intent.putExtra("ndbtype1filepath", file.getAbsolutePath());
		NdbType1Activity list = Robolectric.buildActivity(NdbType1Activity.class, intent).setup().get();
		android.widget.ListView view = (android.widget.ListView) shadowOf(list).getContentView();
		assertEquals(3, view.getAdapter().getCount());
		// Opening list entry 1 must start TextViewerActivity at byte 13, the start of chapter Two,
		// with the NDB file's own path.
		list.openChapter(1);
		Intent reader = shadowOf(list).getNextStartedActivity();
		assertEquals(com.tormelin.bookread.text.TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(13L, reader.getLongExtra("location", -1));
		assertEquals(file.getAbsolutePath(), reader.getStringExtra("absolutePath"));
	}

	@Test
	public void licensedBookWithoutLicenceIsRefused() throws Exception {
		// The book carries licence lic-1, but the test installs none.
		MagazineActivity reader = open(dispatch(book("locked", 3, "lic-1")));
		String refused = context.getString(com.fenlevel.swreader.R.string.ndb_not_authorized);
		AlertDialog shown = null;
		// Polls up to 100 rounds of 50 ms for a showing AlertDialog whose message is the
		// not-authorized string; other dialogs are ignored.
		for (int i = 0; i < 100 && shown == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
						&& refused.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
					shown = (AlertDialog) d;
				}
			}
		}
		assertNotNull(shown);
		// A refused book still has a current page, but that page's layers must stay null.
		assertEquals(null, reader.ndbBook.getCurrentPage().getLayers());
	}

	@Test
	public void effectChoiceIsStoredAndReported() {
		EffectActivity effects = Robolectric.buildActivity(EffectActivity.class).setup().get();
		Dialog dialog = new Dialog(effects);
		// Option 2 of the first choice and option 0 of the second must be stored as effect 2 and
		// speed 0, and must set result code 1.
		new FirstOptionClickListener(effects).onClick(dialog, 2);
		new SecondOptionClickListener(effects).onClick(dialog, 0);
		assertEquals(1, effects.resultCode);
		MagazineLayerHelper settings = new MagazineLayerHelper(context);
		assertEquals(2, settings.getEffect());
		assertEquals(0, settings.getSpeed());
	}

	@Test
	public void settingsItemOpensTheEffectScreenAndTheReaderTakesItsChoice() throws Exception {
		MagazineActivity reader = open(dispatch(book("cfg", 3, null)));
		// Menu item 12 must start EffectActivity for a result with request code 10001.
		reader.handleMenuItem(12);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(reader)
				.getNextStartedActivityForResult();
		assertEquals(EffectActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(10001, started.requestCode);
		EffectActivity effects = Robolectric.buildActivity(EffectActivity.class, started.intent).setup().get();
		new FirstOptionClickListener(effects).onClick(new Dialog(effects), 3);
		// Action 0 is ACTION_DOWN and key code 4 is KEYCODE_BACK. The back key must leave a result
		// code on the effect screen, which is then handed to the reader through receiveResult
		// together with the original intent.
		effects.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, 4));
		shadowOf(reader).receiveResult(started.intent, shadowOf(effects).getResultCode(), null);
		assertEquals(3, reader.layerHelper.getEffect());
	}

	/** The layer is laid out over the page, as large as the page's area. */
	private static void assertOverThePage(android.view.View layer) {
		// Idles first so the layer is laid out. The parent must have a real height, and the layer
		// must start at the parent's top and fill its height.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		android.view.View area = (android.view.View) layer.getParent();
		assertTrue(area.getHeight() > 0);
		assertEquals(0, layer.getTop());
		assertEquals(area.getHeight(), layer.getHeight());
	}

	@Test
	public void hotSpotOpensItsLayerAndBackReturnsToThePage() throws Exception {
		MagazineActivity reader = open(dispatch(book("spot", 3, null)));
		android.view.View page = reader.viewStack.peek();
		// a tap on mark 0 of the page (the thumb reports 10000 + mark) opens the image layer it names
		new MagazineProgressCallback(reader).onResult(10000);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertTrue(reader.viewStack.peek() instanceof com.tormelin.bookread.ndb.view.ImageLayerView);
		assertOverThePage(reader.viewStack.peek());
		// Menu item 11 must pop the layer and leave the same page view on top again.
		reader.handleMenuItem(11);
		assertEquals(page, reader.viewStack.peek());
	}

	@Test
	public void composeLayerShowsPictureAndTextOnAScrollingWhitePage() throws Exception {
		StringBuilder text = new StringBuilder();
		// Eighty lines make the text far taller than the screen, so the scroll views can really
		// scroll.
		for (int i = 0; i < 80; i++) {
			text.append("Line ").append(i).append(" of the story.\n");
		}
		// The page has two regions and two layers: the first layer groups an image with the long
		// text, and the second is the long text alone.
		File file = new NdbTestWriter().type(3).title("Compose").size(600, 800)
				.page(new NdbTestWriter.Page().title("p0").picture(png(Color.GRAY))
						.region(NdbTestWriter.region(1, 1, 100, 100, 200, 200, 0, 0))
						.region(NdbTestWriter.region(1, 1, 100, 400, 200, 200, 1, 0))
						.layer(NdbTestWriter.group(true, NdbTestWriter.image(png(Color.BLUE), false, 0),
								NdbTestWriter.text(text.toString(), 0, "#000000", "#ffffff", 16)))
						.layer(NdbTestWriter.text(text.toString(), 0, "#000000", "#ffffff", 16)))
				.write(new File(context.getCacheDir(), "compose.ndb"));
		MagazineActivity reader = open(dispatch(file));
		reader.handleMenuItem(9);
		// the page's mark 0 opens the group: a picture and a text
		new MagazineProgressCallback(reader).onResult(10000);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		android.view.View layer = reader.viewStack.peek();
		assertTrue(layer instanceof com.tormelin.bookread.ndb.view.ComposeLayerView2);
		android.widget.ScrollView page = layer.findViewById(com.fenlevel.swreader.R.id.scrollView);
		android.view.ViewGroup content = layer.findViewById(com.fenlevel.swreader.R.id.container);
		// The layer's ScrollView must be visible with a plain white background, and its container
		// must hold the picture first and then the text.
		assertTrue(page.isShown());
		assertEquals(Color.WHITE, ((android.graphics.drawable.ColorDrawable) page.getBackground()).getColor());
		assertEquals(2, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof android.widget.ImageView);
		// both lie on the white page, which scrolls the long text
		int[] pageAt = new int[2], pictureAt = new int[2];
		page.getLocationOnScreen(pageAt);
		content.getChildAt(0).getLocationOnScreen(pictureAt);
		assertTrue(pictureAt[1] >= pageAt[1] && pictureAt[1] < pageAt[1] + page.getHeight());
		// below the title bar, not under it
		android.view.View title = reader.findViewById(com.fenlevel.swreader.R.id.main_ezine_titleLayout);
		int[] titleAt = new int[2];
		title.getLocationOnScreen(titleAt);
		assertTrue(title.isShown() && pictureAt[1] >= titleAt[1] + title.getHeight());
		// Scrolling to the largest value must leave a positive offset, which shows the content is
		// taller than the page.
		page.scrollTo(0, Integer.MAX_VALUE);
		assertTrue(page.getScrollY() > 0);

		// mark 1 opens the long text; scrolled down, its Up arrow shows below the title bar and a tap on it scrolls up
		reader.handleMenuItem(11);
		new MagazineProgressCallback(reader).onResult(10001);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		android.view.View textLayer = reader.viewStack.peek();
		android.widget.ScrollView scroll = textLayer.findViewById(com.fenlevel.swreader.R.id.scrollView);
		// A 300 px offset gives the Up arrow something to scroll back; scheduleArrowCheck and 1.5
		// seconds of idle let the layer update the arrow.
		scroll.scrollTo(0, 300);
		((com.tormelin.bookread.ndb.view.TextLayerView) textLayer).scheduleArrowCheck();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		android.view.View up = textLayer.findViewById(com.fenlevel.swreader.R.id.upButton);
		int[] upAt = new int[2];
		up.getLocationOnScreen(upAt);
		assertTrue(up.isShown() && upAt[1] >= titleAt[1] + title.getHeight());
		// The tap lands on the arrow's centre; note that touch takes y before the x values.
		float x = upAt[0] + up.getWidth() / 2f, y = upAt[1] + up.getHeight() / 2f;
		// Smooth scrolling is turned off so that any smoothScrollTo or smoothScrollBy the tap
		// triggers moves at once.
		scroll.setSmoothScrollingEnabled(false);
		touch(reader, MotionEvent.ACTION_DOWN, y, x);
		touch(reader, MotionEvent.ACTION_UP, y, x);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(scroll.getScrollY() < 300);
	}

	@Test
	public void menuSwitchesToFocusModeAndDoublePageWithReverse() throws Exception {
		MagazineActivity reader = open(dispatch(book("modes", 3, null)));
		// The reader opens in whole mode, with wholeModeView on the view stack.
		assertTrue(reader.viewStack.contains(reader.wholeModeView));
		// in whole mode MENU shows the tool bar over the page; its mode button switches to focus mode
		reader.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_MENU));
		assertTrue(reader.toolView.isShown());
		// The fourth tool bar item must leave whole mode and remove wholeModeView from the stack.
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_4).performClick();
		assertTrue(!reader.readMode.isWholeMode());
		assertTrue(!reader.viewStack.contains(reader.wholeModeView));
		// the page's link marks show until menu 13 hides them; reverse (14) only while they show
		android.view.View marks = org.robolectric.util.ReflectionHelpers.getField(reader.currentThumb, "markLayer");
		assertEquals(android.view.View.VISIBLE, marks.getVisibility());
		// First pass: 13 hides the marks, so 14 must leave reverse off. Second pass: 13 shows them
		// again, and 14 must turn on both double page and reverse. A new MagazineLayerHelper must
		// read reverse back as well, so the setting is stored.
		reader.handleMenuItem(13);
		reader.handleMenuItem(14);
		assertTrue(!reader.layerHelper.isReversed());
		reader.handleMenuItem(13);
		reader.handleMenuItem(14);
		assertTrue(reader.layerHelper.isDoublePage() && reader.layerHelper.isReversed());
		assertTrue(new MagazineLayerHelper(context).isReversed());
	}

	@Test
	public void jumpPanelCatalogAndBookmark() throws Exception {
		File file = book("marks", 3, null);
		MagazineActivity reader = open(dispatch(file));
		// Menu item 8 shows the jump panel and item 11 hides it again.
		reader.handleMenuItem(8);
		android.view.View jump = reader.findViewById(com.fenlevel.swreader.R.id.jumpLayout);
		assertEquals(android.view.View.VISIBLE, jump.getVisibility());
		reader.handleMenuItem(11);
		assertEquals(android.view.View.GONE, jump.getVisibility());
		// this book has no catalog page
		reader.handleMenuItem(3);
		assertEquals(context.getString(com.fenlevel.swreader.R.string.no_catalog),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// After moving to page 2, menu item 15 must add exactly one bookmark row for this file
		// path; the cursor is closed afterwards.
		reader.gotoPage(2);
		reader.handleMenuItem(15);
		android.database.Cursor marks = BookDataManager.getHistoryStore().queryBookmarks(file.getAbsolutePath(), null, null);
		assertEquals(1, marks.getCount());
		marks.close();
	}

	@Test
	public void volumeKeysTurnThePages() throws Exception {
		MagazineActivity reader = open(dispatch(book("keys", 3, null)));
		// A KeyEvent built with action 0 is a key-down. Volume down must turn forward one page and
		// volume up back one page, each after 500 ms of looper time.
		reader.dispatchKeyEvent(new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(1, reader.ndbBook.currentPage);
		reader.dispatchKeyEvent(new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_VOLUME_UP));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(0, reader.ndbBook.currentPage);
	}

	/** Fingers on the screen at the x positions, all at height y. */
	private static void touch(android.app.Activity reader, int action, float y, float... xs) {
		// Each finger gets its index as pointer id and the finger tool type, and all fingers share
		// height y. Example: touch(reader, ACTION_MOVE, 200, 100, 175) places two fingers at x 100
		// and x 175.
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xs[i];
			at[i].y = y;
		}
		long now = android.os.SystemClock.uptimeMillis();
		// Down time and event time are both the current time, with no meta or button state,
		// precision 1, device 0 and the touchscreen source. The event is recycled after dispatch,
		// and the looper idles 20 ms so posted work runs.
		MotionEvent event = MotionEvent.obtain(now, now, action, xs.length, fingers, at, 0, 0,
				1f, 1f, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
		reader.dispatchTouchEvent(event);
		event.recycle();
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	/** Draws the screen frame by frame, as the display would, until the page effect ends. */
	private static void playEffect(MagazineActivity reader) {
		// Must be called while an effect is running.
		assertTrue(reader.isEffectRunning);
		android.view.View screen = reader.getWindow().getDecorView();
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// Up to 300 frames are drawn into an off-screen bitmap 16 ms apart, about 4.8 seconds of
		// looper time, so animations driven by drawing advance. The effect must have ended by
		// then.
		for (int i = 0; i < 300 && reader.isEffectRunning; i++) {
			screen.draw(canvas);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		assertTrue(!reader.isEffectRunning);
	}

	@Test
	public void swipeAndTapTurnThePagesWithTheChosenEffect() throws Exception {
		// Effect 2 is stored before opening, so the reader starts with it.
		new MagazineLayerHelper(context).setEffect(2);
		MagazineActivity reader = open(dispatch(book("touch", 3, null)));
		// Example: on a screen 320 px wide, the swipe goes from 288 through 192 to 64 px, and the
		// tap at w / 6 lands near 53 px, inside the left third.
		int w = context.getResources().getDisplayMetrics().widthPixels;
		int y = context.getResources().getDisplayMetrics().heightPixels / 2;
		// a finger swiping to the left brings the next page in with the slide effect
		touch(reader, MotionEvent.ACTION_DOWN, y, w * 0.9f);
		touch(reader, MotionEvent.ACTION_MOVE, y, w * 0.6f);
		touch(reader, MotionEvent.ACTION_MOVE, y, w * 0.2f);
		touch(reader, MotionEvent.ACTION_UP, y, w * 0.2f);
		playEffect(reader);
		assertEquals(1, reader.ndbBook.currentPage);
		// a tap on the left third goes back a page
		touch(reader, MotionEvent.ACTION_DOWN, y, w / 6f);
		touch(reader, MotionEvent.ACTION_UP, y, w / 6f);
		playEffect(reader);
		assertEquals(0, reader.ndbBook.currentPage);
	}

	@Test
	public void pinchInWholeModeEnlargesTheTextAndKeepsTheSize() throws Exception {
		MagazineActivity reader = open(dispatch(book("pinch", 3, null)));
		com.tormelin.setting.SettingManager settings = com.tormelin.setting.SettingManager.getInstance();
		// size is the level plus 12, and the final assertion treats it as the text size in sp.
		// Example: level 6 gives size 18; spread by 1.5 it becomes 27, so the stored level must be
		// 15 and the text must be 27 sp.
		int size = settings.getTextSizeLevel() + 12;
		// a finger moving up shows the page's text below its picture
		touch(reader, MotionEvent.ACTION_DOWN, 300, 160);
		touch(reader, MotionEvent.ACTION_MOVE, 250, 160);
		touch(reader, MotionEvent.ACTION_UP, 200, 160);
		// two fingers 60 px apart spread to 90 px: the text grows by half
		touch(reader, MotionEvent.ACTION_DOWN, 200, 100);
		// ACTION_POINTER_DOWN shifted by pointer index 1 marks the second finger, which goes down
		// at x 160 beside the first finger at x 100.
		touch(reader, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				200, 100, 160);
		touch(reader, MotionEvent.ACTION_MOVE, 200, 100, 175);
		touch(reader, MotionEvent.ACTION_MOVE, 200, 100, 190);
		touch(reader, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				200, 100, 190);
		touch(reader, MotionEvent.ACTION_UP, 200, 100);
		// The cast truncates, so a size of 17 grows to 25, not 25.5.
		int grown = (int) (size * 1.5f);
		assertEquals(grown - 12, settings.getTextSizeLevel());
		java.util.ArrayList<android.view.View> text = new java.util.ArrayList<android.view.View>();
		// Exactly one view in whole mode must show the first page's text, and its pixel size must
		// equal the new size times scaledDensity, within 0.01.
		reader.wholeModeView.findViewsWithText(text, "page 0", android.view.View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, text.size());
		assertEquals(grown * context.getResources().getDisplayMetrics().scaledDensity,
				((android.widget.TextView) text.get(0)).getTextSize(), 0.01f);
		// The gestures must not have turned the page.
		assertEquals(0, reader.ndbBook.currentPage);
	}

	@Test
	public void showDirOpensTheCatalogOnceTheBookIsRead() throws Exception {
		// The book is written with catalog(2), and with the showdir extra the reader must end on
		// page 2.
		NdbTestWriter w = new NdbTestWriter().type(3).title("Dir").size(600, 800).catalog(2);
		for (int i = 0; i < 3; i++) {
			w.page(new NdbTestWriter.Page().title("p" + i).picture(png(Color.GRAY)));
		}
		Intent intent = dispatch(w.write(new File(context.getCacheDir(), "dir.ndb")));
		// The dispatcher's intent is reused, and the reader is built directly with the extra
		// added.
		intent.putExtra("showdir", true);
		MagazineActivity reader = Robolectric.buildActivity(MagazineActivity.class, intent).setup().get();
		// the first 300 ms pass at once, before the worker thread has read the book
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		for (int i = 0; i < 200 && (reader.ndbBook == null || reader.isWaiting()); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertEquals(2, reader.ndbBook.currentPage);
	}

	@Test
	public void twoFingersLiftedWithoutMovingKeepTheTextSize() throws Exception {
		com.tormelin.setting.SettingManager settings = com.tormelin.setting.SettingManager.getInstance();
		// The level is saved here and restored in finally, because SettingManager's instance keeps
		// it beyond this test.
		int level = settings.getTextSizeLevel();
		try {
			settings.setTextSizeLevel(8, true);
			MagazineActivity reader = open(dispatch(book("still", 3, null)));
			// Two fingers 60 px apart go down and lift at the same spots, so the distance between
			// them never changes.
			touch(reader, MotionEvent.ACTION_DOWN, 200, 100);
			touch(reader, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
					200, 100, 160);
			touch(reader, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
					200, 100, 160);
			touch(reader, MotionEvent.ACTION_UP, 200, 100);
			assertEquals(8, settings.getTextSizeLevel());
		} finally {
			settings.setTextSizeLevel(level, true);
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textLayerZoomOutMakesTheTextSmaller() throws Exception {
		File file = new NdbTestWriter().type(3).title("Zoom").size(600, 800)
				.page(new NdbTestWriter.Page().title("p0").picture(png(Color.GRAY))
						.region(NdbTestWriter.region(1, 1, 100, 100, 200, 200, 0, 0))
						.layer(NdbTestWriter.text("Some text to read.", 0, "#000000", "#ffffff", 16)))
				.write(new File(context.getCacheDir(), "zoom.ndb"));
		MagazineActivity reader = open(dispatch(file));
		// Mark 0 opens the page's text layer; after half a second of idle, its TextView's pixel
		// size is read.
		new MagazineProgressCallback(reader).onResult(10000);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(reader.viewStack.peek() instanceof com.tormelin.bookread.ndb.view.TextLayerView);
		android.widget.TextView text = reader.viewStack.peek().findViewById(com.fenlevel.swreader.R.id.textView);
		float size = text.getTextSize();
		// zoom out makes the text three pixels smaller
		reader.handleMenuItem(2);
		assertEquals(size - 3, text.getTextSize(), 0.01f);
	}

	@Test
	public void pastTheLastPageTheLocalAdIsShown() throws Exception {
		// ad.html is written into the folder that AdView.CONTENT_DIR resolves to through
		// ChapterPathResolver, before the reader opens.
		File ad = new File(com.tormelin.changdulib.util.StoragePath.ChapterPathResolver
				.resolve(com.tormelin.bookread.ndb.view.AdView.CONTENT_DIR, 0).getPrimaryPath(), "ad.html");
		ad.getParentFile().mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(ad);
		out.write("<html><body>spring sale</body></html>".getBytes("UTF-8"));
		out.close();
		MagazineActivity reader = open(dispatch(book("ad", 3, null)));
		// the ad view makes its web view a while after the reader starts
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		// From the last page, menu item 5 must open the AdView over the page instead of a fourth
		// page; a second item 5 must only show the last-page toast.
		reader.gotoPage(2);
		reader.handleMenuItem(5);
		assertTrue(reader.viewStack.peek() instanceof com.tormelin.bookread.ndb.view.AdView);
		assertOverThePage(reader.viewStack.peek());
		reader.handleMenuItem(5);
		assertEquals(context.getString(com.fenlevel.swreader.R.string.last_page),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ndActionOpensALocalComicInTheComicReader() throws Exception {
		File file = book("ndcomic", 2, null);
		// A plain Activity hosts MagazineOpener, whose extras carry the key built by NdbKeyParser
		// from 102, 0 and the file path.
		android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		android.os.Bundle extras = new android.os.Bundle();
		extras.putString("absolutePath", com.tormelin.changdulib.parser.ndb.NdbKeyParser.buildKey(102, 0,
				file.getAbsolutePath()));
		new MagazineOpener(host, extras).openMagazine();
		Intent started = shadowOf(host).getNextStartedActivity();
		// The comic reader must be started with the file's path as its data URI.
		assertEquals(ComicActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), started.getData().getPath());
	}

	@Test
	public void textBookChapterQuestions() throws Exception {
		byte[] text = "Chapter one.\nChapter two.\nChapter three.\n".getBytes("UTF-8");
		File file = new NdbTestWriter().type(1).title("Novel").chapter("One", 0, 0, 13).chapter("Two", 0, 13, 13)
				.chapter("Three", 0, 26, 15).text(text).write(new File(context.getCacheDir(), "novel.ndb"));
		// loadBook must read the file and make it the current one, and the book must expose a text
		// file that exists on disk.
		assertTrue(NdbType1Activity.loadBook(file.getAbsolutePath()));
		assertTrue(NdbType1Activity.isCurrentFile(file.getAbsolutePath()));
		assertTrue(new File(NdbBook.open(file.getAbsolutePath()).getTextFilePath()).isFile());
		// These assertions show that 1 asks for the previous chapter's start and 2 for the next,
		// with -1 when there is none. Offset 5 lies in One, so previous is -1 and next is 13.
		// Offset 20 lies in Two, whose previous chapter starts at 0. Offset 30 lies in Three,
		// which has no next.
		assertEquals(-1, NdbType1Activity.getAdjacentChapterOffset(5, 1));
		assertEquals(13, NdbType1Activity.getAdjacentChapterOffset(5, 2));
		assertEquals(0, NdbType1Activity.getAdjacentChapterOffset(20, 1));
		assertEquals(-1, NdbType1Activity.getAdjacentChapterOffset(30, 2));
		// Offset 30 falls inside Three's range of 26 to 41, and findChapterIndex(13, 2) must give
		// index 1, chapter Two.
		assertEquals("Three", NdbType1Activity.getChapterName(30));
		assertEquals(1, NdbType1Activity.findChapterIndex(13, 2));
	}
}
