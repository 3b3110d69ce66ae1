package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.tormelin.bookread.text.ReaderTests.openFromBrowser;
import static com.tormelin.bookread.text.ReaderTests.waitReady;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.setting.SettingManager;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Books made here open from the file browser in the text reader, and the reader's jobs work on them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class TextReaderTest {
	private Context context;
	private File dir;

	@Before
	public void setUp() throws Exception {
		com.tormelin.testsupport.NativeRuntime.setUp();
		context = RuntimeEnvironment.getApplication();
		dir = ReaderTests.library("books");
	}

	private File write(String name, byte[] data) throws Exception {
		return ReaderTests.write(dir, name, data);
	}

	static String longText(int paragraphs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paragraphs; i++) {
			sb.append("Paragraph ").append(i).append(" of the test book, with enough words to fill a line or two on the page.\n");
		}
		return sb.toString();
	}

	private TextViewerActivity open(Intent intent) throws Exception {
		return waitReady(Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get());
	}

	@Test
	public void txtOpensFromFileBrowserAndPagesThrough() throws Exception {
		File txt = write("plain.txt", longText(200).getBytes("UTF-8"));
		Intent intent = openFromBrowser(txt);
		assertNotNull(intent);
		assertEquals(TextViewerActivity.class.getName(), intent.getComponent().getClassName());
		TextViewerActivity reader = open(intent);
		assertNotNull(reader.textDraw);
		assertTrue(reader.textDraw.isContentReady());
		long first = reader.textDraw.getPageStartLocation();
		assertTrue(reader.textDraw.nextPage());
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertTrue(reader.textDraw.getPageStartLocation() > first);
	}

	@Test
	public void pagingShowsEveryLineOnceInOrder() throws Exception {
		String text = longText(80);
		TextViewerActivity reader = open(openFromBrowser(write("order.txt", text.getBytes("UTF-8"))));
		StringBuilder seen = new StringBuilder(reader.textDraw.getPageText());
		for (int i = 0; i < 300 && reader.textDraw.nextPage(); i++) {
			settle(reader);
			seen.append(reader.textDraw.getPageText());
		}
		assertEquals(text.replaceAll("\\s", ""), seen.toString().replaceAll("[\\s\\u0000]", ""));
	}

	/** A book of one paragraph longer than a page: the page after the first starts where the first ends */
	@Test
	public void aParagraphRunningOnPastThePageGoesOnWhereThePageEnds() throws Exception {
		String text = new String(new char[60]).replace("\0", "河水慢慢流过石桥，岸边的柳树把影子投在水面上。");
		TextViewerActivity reader = open(openFromBrowser(write("long.txt", text.getBytes("UTF-8"))));
		String end = reader.textDraw.getPageEndLocation() + "/" + reader.textDraw.getPageEndLineIndex();
		assertTrue(reader.textDraw.nextPage());
		settle(reader);
		assertEquals(end, reader.textDraw.getPageStartLocation() + "/" + reader.textDraw.getPageStartLineIndex());
	}

	@Test
	public void catalogOfATxtListsItsChapterHeadingsAndJumps() throws Exception {
		StringBuilder text = new StringBuilder("\uFEFF第一章 开端\n").append(longText(40));
		for (int c = 2; c <= 3; c++) {
			text.append("Chapter ").append(c).append('\n').append(longText(40));
		}
		// UTF-16 books begin with their byte-order mark, which is no part of the first heading
		for (String cs : new String[] { "UTF-8", "UTF-16LE", "UTF-16BE" }) {
			String book = cs.equals("UTF-8") ? text.substring(1) : text.toString();
			TextViewerActivity reader = open(openFromBrowser(write(cs + "-chapters.txt", book.getBytes(cs))));
			tap(reader, 0.5f, 0.5f);
			reader.findViewById(com.fenlevel.swreader.R.id.txt_content).performClick();
			assertEquals(cs, 3, pick(reader, com.tormelin.bookread.text.readfile.ChapterIdentify.class, 2));
			assertTrue(reader.textDraw.getPageText(), reader.textDraw.getPageText().startsWith("Chapter 3"));
		}
	}

	@Test
	public void aBookmarkInTheOpenFileJumpsAndTheSpinnerCloses() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("mark.txt", longText(200).getBytes("UTF-8"))));
		Intent back = new Intent();
		back.putExtra("absolutePath", reader.absolutePath);
		back.putExtra("location", 5000L);
		back.putExtra("sectOffset", 0);
		reader.onActivityResult(231, 3, back);
		settle(reader);
		assertTrue(reader.textDraw.getPageStartLocation() > 4000);
		assertTrue("the waiting spinner closes", !reader.getWaiting().isShowing());
	}

	/** Starts the list the reader asked for, picks a row and hands the result back; returns the row count. */
	static int pick(TextViewerActivity reader, Class<? extends android.app.Activity> screen, int row) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
		android.app.Activity list = Robolectric.buildActivity(screen, asked.intent).setup().get();
		ListView rows = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 200 && rows.getAdapter().getCount() <= row; i++) {
			Thread.sleep(5);
			ShadowLooper.idleMainLooper();
		}
		shadowOf(rows).performItemClick(row);
		shadowOf(reader).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		settle(reader);
		return rows.getAdapter().getCount();
	}

	private static void touch(TextViewerActivity a, int action, float x, float y) throws Exception {
		MotionEvent e = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
		settle(a);
	}

	/** Waits until the page engine has laid out the pages around the shown one. */
	private static void settle(TextViewerActivity a) throws Exception {
		ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
		for (int i = 0; i < 200 && a.textDraw != null && (a.textDraw.isBusy() || a.textDraw.isLoading()); i++) {
			Thread.sleep(5);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	private static void tap(TextViewerActivity a, float fx, float fy) throws Exception {
		View v = a.textDraw;
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() * fx, y = at[1] + v.getHeight() * fy;
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_UP, x, y);
	}

	private static void key(TextViewerActivity a, int code) throws Exception {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle(a);
		a.lastPageTurnTime = 0;
	}

	@Test
	public void pagesTurnByTapSwipeKeysAndVolumeKeys() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("turn.txt", longText(300).getBytes("UTF-8"))));
		long p0 = reader.textDraw.getPageStartLocation();
		tap(reader, 0.9f, 0.5f);
		long p1 = reader.textDraw.getPageStartLocation();
		assertTrue("tap on the right turns forward", p1 > p0);
		tap(reader, 0.1f, 0.5f);
		assertEquals("tap on the left turns back", p0, reader.textDraw.getPageStartLocation());

		View v = reader.textDraw;
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float y = at[1] + v.getHeight() / 2f;
		touch(reader, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() * 0.8f, y);
		touch(reader, MotionEvent.ACTION_MOVE, at[0] + v.getWidth() * 0.5f, y);
		touch(reader, MotionEvent.ACTION_MOVE, at[0] + v.getWidth() * 0.2f, y);
		touch(reader, MotionEvent.ACTION_UP, at[0] + v.getWidth() * 0.2f, y);
		assertEquals("swipe left turns forward", p1, reader.textDraw.getPageStartLocation());

		key(reader, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(p0, reader.textDraw.getPageStartLocation());
		key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(p1, reader.textDraw.getPageStartLocation());
		key(reader, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(p0, reader.textDraw.getPageStartLocation());
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(p1, reader.textDraw.getPageStartLocation());
	}

	@Test
	public void positionIsSavedInHistoryAndTheBookReopensThere() throws Exception {
		// left at page 2, or at page 3, the book reopens on the page left
		for (int turns = 1; turns <= 2; turns++) {
			File txt = write("history" + turns + ".txt", longText(300).getBytes("UTF-8"));
			ActivityController<TextViewerActivity> c = Robolectric.buildActivity(TextViewerActivity.class, openFromBrowser(txt)).setup();
			TextViewerActivity reader = waitReady(c.get());
			for (int i = 0; i < turns; i++) {
				assertTrue(reader.textDraw.nextPage());
				settle(reader);
			}
			long at = reader.textDraw.getPageStartLocation();
			String page = reader.textDraw.getPageText();
			assertTrue(at > 0);
			c.pause().stop().destroy();
			BookmarkRecord saved = BookDataManager.getHistoryStore().findBookmark(txt.getAbsolutePath());
			assertNotNull(saved);
			assertEquals(at, saved.getLocation());
			assertTrue(saved.getPercent() > 0);

			Intent again = openFromBrowser(txt);
			assertEquals(at, again.getLongExtra("location", -1));
			assertEquals(page, open(again).textDraw.getPageText());
		}
	}

	/** In scroll mode a text ending on its third screen opens at its first line, and history keeps that place */
	@Test
	public void inScrollModeATextEndingOnItsThirdScreenOpensAtItsFirstLine() throws Exception {
		SettingManager.getInstance().setTurnPageMode(SettingManager.PAGE_MODE_SCROLL);
		try {
			File txt = write("third.txt", longText(30).getBytes("UTF-8"));
			ActivityController<TextViewerActivity> c = Robolectric.buildActivity(TextViewerActivity.class, openFromBrowser(txt)).setup();
			TextViewerActivity reader = waitReady(c.get());
			assertTrue(reader.textDraw.getPageText(), reader.textDraw.getPageText().startsWith("Paragraph 0 "));
			c.pause().stop().destroy();
			assertEquals(0, BookDataManager.getHistoryStore().findBookmark(txt.getAbsolutePath()).getLocation());
		} finally {
			SettingManager.getInstance().setTurnPageMode(SettingManager.PAGE_MODE_PAGE);
		}
	}

	/** 朗读 in scroll mode reads a text of two screens to its end, each line once and in order, the screen moving on with it */
	@Test
	public void listeningInScrollModeReadsPastTheFirstScreenToTheEnd() throws Exception {
		SettingManager.getInstance().setTurnPageMode(SettingManager.PAGE_MODE_SCROLL);
		try {
			StringBuilder text = new StringBuilder();
			for (int i = 1; i <= 45; i++) {
				text.append("第").append(i).append("行。\n");
			}
			TextViewerActivity reader = open(openFromBrowser(write("listen.txt", text.toString().getBytes("UTF-8"))));
			ReaderTests.speechEngine();
			menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_9).performClick();
			android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
			shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
			for (int i = 0; i < 100; i++) {
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				Thread.sleep(5);
			}
			assertEquals(text.toString().replace("\n", ""), String.join("", shadowOf(tts).getSpokenTextList()));
			assertTrue(reader.textDraw.getPageText(), reader.textDraw.getPageText().startsWith("第25行。"));
			assertEquals(3, reader.listenController.getPlayerState());
		} finally {
			SettingManager.getInstance().setTurnPageMode(SettingManager.PAGE_MODE_PAGE);
		}
	}

	static int bookmarkCount(String path) {
		android.database.Cursor c = BookDataManager.getCategoryDao().queryBookmarks(path);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void menuBookmarkButtonAddsListsAndDeletesTheMark() throws Exception {
		File txt = write("marks.txt", longText(300).getBytes("UTF-8"));
		TextViewerActivity reader = open(openFromBrowser(txt));
		reader.textDraw.nextPage();
		settle(reader);
		long at = reader.textDraw.getPageStartLocation();
		tap(reader, 0.5f, 0.5f);
		View menu = reader.findViewById(com.fenlevel.swreader.R.id.tool);
		assertEquals("a tap in the middle opens the menu", View.VISIBLE, menu.getVisibility());
		reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performClick();
		assertEquals(1, bookmarkCount(txt.getAbsolutePath()));
		assertTrue(reader.hasCachedChapter());
		reader.textDraw.nextPage();
		settle(reader);

		// a long press on the button lists the marks; the one picked takes the reader back there
		reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performLongClick();
		assertEquals(1, pick(reader, com.tormelin.favorite.BookMarkDetailActivity.class, 0));
		assertEquals(at, reader.textDraw.getPageStartLocation());

		// the same button on a marked page deletes the mark
		reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performClick();
		assertEquals(0, bookmarkCount(txt.getAbsolutePath()));
	}

	/** 书签 on the page before a marked page adds a mark there and leaves the other */
	@Test
	public void theMarkButtonOnThePageBeforeAMarkedPageAddsAMark() throws Exception {
		File txt = write("before.txt", longText(300).getBytes("UTF-8"));
		TextViewerActivity reader = open(openFromBrowser(txt));
		reader.textDraw.nextPage();
		settle(reader);
		menuItem(reader, com.fenlevel.swreader.R.id.txt_bookmark).performClick();
		reader.textDraw.prevPage();
		settle(reader);
		reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performClick();
		assertEquals(2, bookmarkCount(txt.getAbsolutePath()));
	}

	/** 书签 on an empty txt adds its mark, and again deletes it */
	@Test
	public void theMarkButtonOnAnEmptyPageAddsAndDeletesItsMark() throws Exception {
		File txt = write("空白.txt", new byte[0]);
		TextViewerActivity reader = open(openFromBrowser(txt));
		menuItem(reader, com.fenlevel.swreader.R.id.txt_bookmark).performClick();
		assertEquals(1, bookmarkCount(txt.getAbsolutePath()));
		reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performClick();
		assertEquals(0, bookmarkCount(txt.getAbsolutePath()));
	}

	/** Text size raised before the book opens; the first page marked, the next shown, the mark picked from the list that covers the reader */
	@Test
	public void aMarkPickedAfterASettingChangedBeforeTheBookOpenedIsShown() throws Exception {
		SettingManager.getInstance().setTextSizeLevel(SettingManager.DEFAULT_TEXT_SIZE_LEVEL + 2, true);
		try {
			ActivityController<TextViewerActivity> controller = Robolectric.buildActivity(TextViewerActivity.class,
					openFromBrowser(write("picked.txt", longText(300).getBytes("UTF-8")))).setup();
			TextViewerActivity reader = waitReady(controller.get());
			tap(reader, 0.5f, 0.5f);
			reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performClick();
			assertTrue(reader.textDraw.nextPage());
			settle(reader);
			reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performLongClick();
			controller.pause().stop();
			pick(reader, com.tormelin.favorite.BookMarkDetailActivity.class, 0);
			controller.restart().start().resume();
			settle(reader);
			assertEquals(0, reader.textDraw.getPageStartLocation());
		} finally {
			SettingManager.getInstance().setTextSizeLevel(SettingManager.DEFAULT_TEXT_SIZE_LEVEL, true);
		}
	}

	private static View menuItem(TextViewerActivity reader, int id) throws Exception {
		tap(reader, 0.5f, 0.5f);
		assertEquals("the menu is open", View.VISIBLE, reader.findViewById(com.fenlevel.swreader.R.id.tool).getVisibility());
		return reader.findViewById(id);
	}

	private static void assertMenuReadable(TextViewerActivity reader, String name) throws Exception {
		settle(reader);
		assertReadable(reader, name + "-menu", com.fenlevel.swreader.R.id.name_label, com.fenlevel.swreader.R.id.text_menu_item_1,
				com.fenlevel.swreader.R.id.text_menu_item_4, com.fenlevel.swreader.R.id.text_menu_item_10);
	}

	/** Each text contrasts at least 4.5:1 with what the screen shows behind it (saved as target/<name>.png). */
	private static void assertReadable(TextViewerActivity reader, String name, int... ids) throws Exception {
		View root = reader.getWindow().getDecorView();
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		for (int id : ids) {
			android.widget.TextView text = (android.widget.TextView) reader.findViewById(id);
			int[] at = new int[2];
			text.getLocationInWindow(at);
			double a = luminance(text.getCurrentTextColor()), b = luminance(shot.getPixel(at[0] + 2, at[1] + 2));
			assertTrue(name + ": " + text.getText() + " " + Integer.toHexString(text.getCurrentTextColor()) + " on " + Integer.toHexString(shot.getPixel(at[0] + 2, at[1] + 2)), (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) >= 4.5);
		}
	}

	private static double luminance(int c) {
		double l = 0;
		for (int i = 0; i < 3; i++) {
			double v = (c >> (16 - 8 * i) & 0xFF) / 255.0;
			l += new double[] { 0.2126, 0.7152, 0.0722 }[i] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
		}
		return l;
	}

	/** The brightness (0..765) of the page's corner, drawn as the reader draws it. */
	private static int brightnessOfPage(TextViewerActivity reader) {
		android.graphics.Bitmap shot = ReaderTests.pageShot(reader);
		int c = shot.getPixel(3, reader.textDraw.getHeight() / 2);
		return android.graphics.Color.red(c) + android.graphics.Color.green(c) + android.graphics.Color.blue(c);
	}

	/** Pixels of the page tinted like the search mark. */
	private static int bluePixels(TextViewerActivity reader) {
		android.graphics.Bitmap shot = ReaderTests.pageShot(reader);
		int n = 0;
		for (int y = 0; y < shot.getHeight(); y += 2) {
			for (int x = 0; x < shot.getWidth(); x += 2) {
				int c = shot.getPixel(x, y);
				n += android.graphics.Color.blue(c) - android.graphics.Color.red(c) > 40 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void thePageBeforeIsDrawnInNightColoursToo() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("night2.txt", longText(400).getBytes("UTF-8"))));
		reader.textDraw.nextPage();
		settle(reader);
		int before = brightnessOfPage(reader);
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_4).performClick();
		settle(reader);
		int after = brightnessOfPage(reader);
		for (int i = 0; i < 100 && after == before; i++) {
			Thread.sleep(10);
			settle(reader);
			after = brightnessOfPage(reader);
		}
		reader.textDraw.prevPage();
		settle(reader);
		assertEquals(after, brightnessOfPage(reader));
	}

	@Test
	public void pagesLaidOutAtOpenEndAboveTheStatusRow() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("bottom.txt", longText(200).getBytes("UTF-8"))));
		SettingManager settings = SettingManager.getInstance();
		float density = context.getResources().getDisplayMetrics().density;
		int room = reader.textDraw.getPageHeight() - (int) (settings.getPaddingTop() * density + 0.5f)
				- (int) (settings.getPaddingBottom() * density + 0.5f)
				- com.tormelin.bookread.text.textpanel.ReadStatusPainter.getDetailHeight();
		int lineHeight = com.tormelin.bookread.text.textpanel.TextPage.getLineHeight(reader.textDraw.getDrawPaint());
		assertEquals(room / lineHeight, reader.textDraw.getPageSize());
	}

	@Test
	public void characterSpacingSpreadsTheLettersAcrossTheLine() throws Exception {
		SettingManager.getInstance().setCharSpacing(5);
		try {
			TextViewerActivity reader = open(openFromBrowser(write("spacing.txt", longText(100).getBytes("UTF-8"))));
			android.graphics.Bitmap shot = ReaderTests.pageShot(reader);
			int right = 0;
			for (int y = shot.getHeight() / 3; y < shot.getHeight() / 2; y++) {
				int paper = shot.getPixel(1, y);
				for (int x = right + 1; x < shot.getWidth(); x++) {
					if (Math.abs(android.graphics.Color.red(shot.getPixel(x, y)) - android.graphics.Color.red(paper)) > 60) {
						right = x;
					}
				}
			}
			float size = reader.textDraw.getDrawPaint().getTextSize();
			// the full lines reach the right margin (16dp) within about a letter
			assertTrue("text ends at " + right, right > shot.getWidth() - 32 - 2 * size);
		} finally {
			SettingManager.getInstance().setCharSpacing(0);
		}
	}

	@Test
	public void pinchInScrollModeKeepsTheReadingPosition() throws Exception {
		SettingManager.getInstance().setTurnPageMode(SettingManager.PAGE_MODE_SCROLL);
		try {
			String text = longText(300);
			TextViewerActivity reader = open(openFromBrowser(write("pinch2.txt", text.getBytes("UTF-8"))));
			for (int i = 0; i < 4; i++) {
				reader.textDraw.nextPage();
				settle(reader);
			}
			long at = reader.textDraw.getPageStartLocation();
			// twenty pinches, out and in, with a switch of night mode from the menu before each
			for (int i = 0; i < 20; i++) {
				menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_4).performClick();
				settle(reader);
				int from = i % 2 == 0 ? 50 : 200, to = 250 - from;
				pinch(reader, MotionEvent.ACTION_DOWN, from);
				pinch(reader, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from);
				for (int step = 1; step <= 8; step++) {
					pinch(reader, MotionEvent.ACTION_MOVE, from + (to - from) * step / 8);
				}
				pinch(reader, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to);
				pinch(reader, MotionEvent.ACTION_UP, to);
				settle(reader);
				long now = reader.textDraw.getPageStartLocation();
				// the page starts in the paragraph read before, at most back at its start
				assertTrue(i + ": " + at + " -> " + now, now > 0 && now <= at && text.lastIndexOf('\n', (int) at - 1) < now);
			}
		} finally {
			SettingManager.getInstance().setTurnPageMode(SettingManager.PAGE_MODE_PAGE);
		}
	}

	@Test
	public void menuSwitchesNightModeAndJumpsToPercent() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("menu.txt", longText(400).getBytes("UTF-8"))));
		SettingManager settings = SettingManager.getInstance();
		boolean night = settings.isNightMode();
		int before = brightnessOfPage(reader);
		View nightItem = menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_4);
		assertMenuReadable(reader, "day");
		nightItem.performClick();
		settle(reader);
		assertEquals(!night, settings.isNightMode());
		int after = brightnessOfPage(reader);
		// the pages are drawn again with the new colours
		for (int i = 0; i < 100 && after == before; i++) {
			Thread.sleep(10);
			settle(reader);
			after = brightnessOfPage(reader);
		}
		assertTrue("page background " + before + " -> " + after, night ? after > before : after < before);
		// the top bar's buttons keep their images by night too
		assertNotNull(((android.widget.ImageView) reader.findViewById(com.fenlevel.swreader.R.id.txt_content)).getDrawable());
		// by night the menu's labels, its title and the brightness panel's text stand out from their backgrounds
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_1);
		assertMenuReadable(reader, "night");
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_1).performClick();
		settle(reader);
		assertReadable(reader, "night-brightness", com.fenlevel.swreader.R.id.txt_percent, com.fenlevel.swreader.R.id.btn_system_bright,
				com.fenlevel.swreader.R.id.btn_bright_touch_chg);

		// the menu stays open under the brightness panel
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_3).performClick();
		View jump = reader.findViewById(com.fenlevel.swreader.R.id.jump_panel);
		assertEquals("the progress panel shows", View.VISIBLE, jump.getVisibility());
		android.widget.SeekBar seek = (android.widget.SeekBar) reader.findViewById(com.fenlevel.swreader.R.id.seek);
		seek.setProgress(500);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		settle(reader);
		long half = reader.textDraw.getLength() / 2;
		long at = reader.textDraw.getPageStartLocation();
		assertTrue("jumped near the middle: " + at, Math.abs(at - half) < reader.textDraw.getLength() / 10);
		// the page starts at the start of a paragraph, not inside one
		assertTrue(reader.textDraw.getPageText(), reader.textDraw.getPageText().startsWith("Paragraph "));
	}

	@Test
	public void endPanelOfABookReadOnlineReadsByDayAndByNight() throws Exception {
		com.tormelin.standin.BookServer server = com.tormelin.standin.BookServer.start();
		try {
			// the store's book page reads it online; its one chapter's page is the last, so the end panel shows
			com.tormelin.standin.BookServerData.Book book = com.tormelin.standin.BookServerData.BOOKS.get("1003");
			Intent pageIntent = new Intent(context, com.tormelin.zone.style.StyleActivity.class);
			pageIntent.putExtra("code_visit_url", book.detailHref());
			com.tormelin.zone.ndaction.NdActionDispatcher.dispatch(Robolectric.buildActivity(com.tormelin.zone.style.StyleActivity.class,
					pageIntent).setup().get(), book.readHref(), null, null, null);
			TextViewerActivity reader = open(ReaderTests.awaitStarted(TextViewerActivity.class.getName()));
			for (int mode = 0; mode < 2; mode++) {
				// with the books guessed from the server listed
				for (int i = 0; i < 150 && reader.findViewById(com.fenlevel.swreader.R.id.book_name) == null; i++) {
					Thread.sleep(20);
					settle(reader);
				}
				assertEquals(View.VISIBLE, reader.findViewById(com.fenlevel.swreader.R.id.layout_end_recommend).getVisibility());
				assertReadable(reader, "end-panel-" + SettingManager.getInstance().isNightMode(), com.fenlevel.swreader.R.id.label_push_chapter,
						com.fenlevel.swreader.R.id.btn_push_chapter, com.fenlevel.swreader.R.id.btn_tab_recommend,
						com.fenlevel.swreader.R.id.btn_tab_unfinish, com.fenlevel.swreader.R.id.book_name);
				// a tap above it closes the panel; the menu switches day and night and shows the panel again
				reader.findViewById(com.fenlevel.swreader.R.id.panel_empty_area).performClick();
				settle(reader);
				Thread.sleep(1000); // the menu takes one tap a second
				menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_4).performClick();
				menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_5).performClick();
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void endPanelOfABookFinishedOfflineSaysItsListsAreEmptyReadablyByNight() throws Exception {
		// offline, a new user finishes a first book by night: the end panel opens on 未读完, then 推荐 is tapped
		shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SettingManager.getInstance().setNightMode(true);
		TextViewerActivity reader = open(openFromBrowser(write("offline.txt", "The only page.\n".getBytes("UTF-8"))));
		for (int tab = 1; tab >= 0; tab--) {
			for (int i = 0; i < 250 && (reader.findViewById(com.fenlevel.swreader.R.id.layout_none) == null
					|| !reader.findViewById(com.fenlevel.swreader.R.id.layout_none).isShown()); i++) {
				Thread.sleep(20);
				settle(reader);
			}
			assertEquals(tab == 1 ? "没有未读完的书" : "网络连接失败，请检查网络",
					((android.widget.TextView) reader.findViewById(com.fenlevel.swreader.R.id.tv_none)).getText().toString());
			assertReadable(reader, "end-panel-empty-" + tab, com.fenlevel.swreader.R.id.tv_none);
			reader.findViewById(com.fenlevel.swreader.R.id.btn_tab_recommend).performClick();
		}
		SettingManager.getInstance().setNightMode(false);
	}

	@Test
	public void menuSearchFindsAWordAndSettingsOpen() throws Exception {
		StringBuilder text = new StringBuilder(longText(300));
		text.append("The hidden zebra waits here.\n").append(longText(50));
		TextViewerActivity reader = open(openFromBrowser(write("search.txt", text.toString().getBytes("UTF-8"))));
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_8).performClick();
		assertEquals(View.VISIBLE, reader.findViewById(com.fenlevel.swreader.R.id.search_panel).getVisibility());
		((android.widget.EditText) reader.findViewById(com.fenlevel.swreader.R.id.keyword_text)).setText("zebra");
		reader.findViewById(com.fenlevel.swreader.R.id.search_start_button).performClick();
		for (int i = 0; i < 100 && !reader.textDraw.getPageText().contains("zebra"); i++) {
			settle(reader);
			Thread.sleep(10);
		}
		assertTrue(reader.textDraw.getPageText().contains("zebra"));
		assertTrue("the word is marked", bluePixels(reader) > 0);

		reader.hideSearchPanel();
		settle(reader);
		assertEquals("closing the search drops the mark", 0, bluePixels(reader));
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_10).performClick();
		Intent settingsScreen = shadowOf(reader).getNextStartedActivity();
		assertNotNull(settingsScreen);
	}

	@Test
	public void statusRowsShowBatteryTimeChapterAndPercent() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("status.txt", longText(300).getBytes("UTF-8"))));
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(android.os.BatteryManager.EXTRA_LEVEL, 42);
		battery.putExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
		context.sendBroadcast(battery);
		settle(reader);
		assertEquals(0.42f, reader.stateBanner.getBattery(), 0.001f);
		assertTrue(reader.statePanel.getTitle().startsWith("status"));
		float before = reader.stateBanner.getPercent();
		reader.textDraw.nextPage();
		settle(reader);
		assertTrue(reader.stateBanner.getPercent() > before);
		assertEquals(reader.textDraw.getReadProgress(), reader.statePanel.getPercent(), 0.0001f);
		// the bottom banner belongs to page mode; scrolling hides it
		assertEquals(View.VISIBLE, reader.stateBanner.getVisibility());
		SettingManager.getInstance().setTurnPageMode(SettingManager.PAGE_MODE_SCROLL);
		reader.updateBannerVisibility();
		SettingManager.getInstance().setTurnPageMode(SettingManager.PAGE_MODE_PAGE);
		assertEquals(View.GONE, reader.stateBanner.getVisibility());
	}

	@Test
	public void nextChapterMenuOpensTheNextFileOfTheFolder() throws Exception {
		File folder = new File(dir, "serial");
		folder.mkdirs();
		File first = new File(folder, "a first.txt");
		File second = new File(folder, "b second.txt");
		for (File f : new File[] { first, second }) {
			FileOutputStream out = new FileOutputStream(f);
			out.write(longText(60).getBytes("UTF-8"));
			out.close();
		}
		TextViewerActivity reader = open(openFromBrowser(first));
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		settle(reader);
		Intent next = shadowOf(reader).getNextStartedActivity();
		String opened = next != null ? next.getStringExtra("absolutePath") : reader.absolutePath;
		assertEquals(second.getAbsolutePath(), opened);
	}

	@Test
	public void outsideLaunchOpensTheBookInTheEntryReader() throws Exception {
		File txt = write("outside.txt", longText(100).getBytes("UTF-8"));
		// another app views the file: the system finds the entry reader for it
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(txt), "text/plain");
		java.util.List<android.content.pm.ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
		assertEquals(1, found.size());
		assertEquals(com.fenlevel.swreader_dmw.ReaderActivity.class.getName(), found.get(0).activityInfo.name);
		assertTrue(found.get(0).activityInfo.exported);
		intent.setClassName(context, found.get(0).activityInfo.name);
		TextViewerActivity reader = waitReady(Robolectric.buildActivity(com.fenlevel.swreader_dmw.ReaderActivity.class, intent).setup().get());
		assertTrue(reader.textDraw.isContentReady());
		assertTrue(reader.textDraw.getPageText().contains("Paragraph 0"));
		assertTrue(context.getSharedPreferences("setting", 0).getBoolean("isFromBrowser", false));
		// a file that is gone: the reader says it can't parse it
		intent.setDataAndType(android.net.Uri.fromFile(new File(dir, "gone.txt")), "text/plain");
		Robolectric.buildActivity(com.fenlevel.swreader_dmw.ReaderActivity.class, intent).setup();
		for (int i = 0; i < 50 && !"文件解析失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		assertEquals("文件解析失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	static void pinch(TextViewerActivity a, int action, float spread) throws Exception {
		float cx = 360, cy = 640;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx + (i == 0 ? -spread : spread);
			coords[i].y = cy;
		}
		int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
		MotionEvent e = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	@Test
	public void pinchOutMakesTheTextBigger() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("pinch.txt", longText(300).getBytes("UTF-8"))));
		SettingManager settings = SettingManager.getInstance();
		int level = settings.getTextSizeLevel();
		float size = reader.textDraw.getDrawPaint().getTextSize();
		pinch(reader, MotionEvent.ACTION_DOWN, 50);
		pinch(reader, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
		for (int spread = 60; spread <= 200; spread += 20) {
			pinch(reader, MotionEvent.ACTION_MOVE, spread);
		}
		pinch(reader, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
		// the last finger still moves a little before it lifts, as on a device
		touch(reader, MotionEvent.ACTION_MOVE, 163, 642);
		pinch(reader, MotionEvent.ACTION_UP, 200);
		settle(reader);
		// the fingers spread by 300 px: a size step per 10 px, up to the largest size (level 48), applied as the pinch ends
		assertTrue("level " + level + " -> " + settings.getTextSizeLevel(), settings.getTextSizeLevel() >= Math.min(48, level + 25));
		assertEquals(View.GONE, reader.findViewById(com.fenlevel.swreader.R.id.text_size_include).getVisibility());
		assertTrue(reader.textDraw.getDrawPaint().getTextSize() > size);
		assertEquals("a pinch turns no page", 0, reader.textDraw.getPageStartLocation());
	}

	@Test
	public void pagingBackOnTheFirstPageKeepsTheReaderRunning() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("first.txt", longText(300).getBytes("UTF-8"))));
		reader.textDraw.nextPage();
		settle(reader);
		// back to the start by the progress bar, and at once on to the chapter before, while the page is laid out
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_3).performClick();
		android.widget.SeekBar seek = (android.widget.SeekBar) reader.findViewById(com.fenlevel.swreader.R.id.seek);
		seek.setProgress(0);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertTrue(reader.textDraw.isLoading());
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_6).performClick();
		settle(reader);
		assertEquals(0, reader.textDraw.getPageStartLocation());
		assertTrue("the reader still turns pages", reader.textDraw.nextPage());
	}

	@Test
	public void afterTheSettingsTheSpinnerClosesAndVolumeKeysTurnPages() throws Exception {
		com.tormelin.download.DownloadManagerService downloads = Robolectric.setupService(com.tormelin.download.DownloadManagerService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(context, com.tormelin.download.DownloadManagerService.class), downloads.onBind(new Intent()));
		ActivityController<TextViewerActivity> controller = Robolectric.buildActivity(TextViewerActivity.class,
				openFromBrowser(write("volume.txt", longText(300).getBytes("UTF-8")))).setup();
		TextViewerActivity reader = waitReady(controller.get());
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_10).performClick();
		Intent asked = shadowOf(reader).getNextStartedActivity();
		com.tormelin.setting.Setting setting = Robolectric.buildActivity(com.tormelin.setting.Setting.class, asked).setup().get();
		setting.findViewById(com.fenlevel.swreader.R.id.common_back).performClick();
		controller.pause().stop();
		shadowOf(reader).receiveResult(asked, android.app.Activity.RESULT_OK, null);
		controller.restart().start().resume();
		settle(reader);
		assertTrue("the waiting spinner closes", !reader.getWaiting().isShowing());
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue("volume down turns the page", reader.textDraw.getPageStartLocation() > 0);
	}

	@Test
	public void autoScrollChosenInTheMenuTurnsPagesByItself() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("auto.txt", longText(300).getBytes("UTF-8"))));
		SettingManager.getInstance().setScrollStyle(0);
		long start = reader.textDraw.getPageStartLocation();
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_2).performClick();
		android.app.Dialog styles = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue("the scroll style dialog shows", styles != null && styles.isShowing());
		((android.widget.Button) styles.findViewById(android.R.id.button1)).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(reader.textDraw.isAutoScroll());
		// the scroller steps once per interval (30 s at the slowest speed)
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		settle(reader);
		assertTrue(reader.textDraw.getPageStartLocation() > start);
	}

	@Test
	public void autoScrollMenuStartsScrollingWithTheStyleChosenBefore() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("auto2.txt", longText(300).getBytes("UTF-8"))));
		SettingManager.getInstance().setScrollStyle(2);
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_2).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(reader.autoScroller.isScrolling());
	}

	@Test
	public void theScrollPanelsStopKeepsThePageStillAndKeysActAsBefore() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("stop.txt", longText(300).getBytes("UTF-8"))));
		SettingManager.getInstance().setScrollStyle(2);
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_2).performClick();
		// a tap on the page while scrolling brings up the scroll panel; its ■ stops the pages
		tap(reader, 0.9f, 0.5f);
		java.util.ArrayList<View> stop = new java.util.ArrayList<View>();
		reader.getWindow().getDecorView().findViewsWithText(stop, "\u25A0", View.FIND_VIEWS_WITH_TEXT);
		stop.get(0).performClick();
		assertStoppedForGood(reader);
	}

	@Test
	public void theScreenGoingOffStopsAutoScrollAsTheStopDoes() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("off.txt", longText(300).getBytes("UTF-8"))));
		SettingManager.getInstance().setScrollStyle(2);
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_2).performClick();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertStoppedForGood(reader);
	}

	/** After a stop, MENU opens the menu and the page stays still for three intervals, as in a reader that never scrolled. */
	private static void assertStoppedForGood(TextViewerActivity reader) throws Exception {
		key(reader, KeyEvent.KEYCODE_MENU);
		assertEquals("MENU opens the menu", View.VISIBLE, reader.findViewById(com.fenlevel.swreader.R.id.tool).getVisibility());
		long at = reader.textDraw.getPageStartLocation();
		ShadowLooper.idleMainLooper(3 * reader.autoScroller.getInterval(), TimeUnit.MILLISECONDS);
		settle(reader);
		assertEquals(at, reader.textDraw.getPageStartLocation());
	}

	@Test
	public void autoScrollChosenAgainWhileScrollingStopsItAndThenStartsItAgain() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("again.txt", longText(300).getBytes("UTF-8"))));
		SettingManager.getInstance().setScrollStyle(1);
		for (int i = 0; i < 3; i++) {
			Thread.sleep(1000); // the menu takes one tap a second
			menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_2).performClick();
			settle(reader);
			assertEquals("滚屏 " + i, i != 1, reader.autoScroller.isScrolling());
		}
	}

	/** 滚屏 over a folder's 1.txt: its last page shows for an interval, then 2.txt opens scrolling */
	@Test
	public void autoScrollShowsAChaptersLastPageForAnIntervalBeforeTheNextOpens() throws Exception {
		write("2.txt", longText(10).getBytes("UTF-8"));
		TextViewerActivity reader = open(openFromBrowser(write("1.txt", longText(20).getBytes("UTF-8"))));
		SettingManager.getInstance().setScrollStyle(2);
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_2).performClick();
		for (int i = 0; i < 5 && !reader.textDraw.getCurrentPage().isLastPage(); i++) {
			ShadowLooper.idleMainLooper(reader.autoScroller.getInterval(), TimeUnit.MILLISECONDS);
			settle(reader);
		}
		assertEquals("the last page shows", null, shadowOf(reader).getNextStartedActivity());
		ShadowLooper.idleMainLooper(reader.autoScroller.getInterval(), TimeUnit.MILLISECONDS);
		Intent next = ReaderTests.awaitStarted(TextViewerActivity.class.getName());
		assertTrue(next.getStringExtra("absolutePath").endsWith("2.txt") && next.getBooleanExtra("key_auto_scroll", false));
	}

	/** 滚屏 over a txt alone in its folder: one interval after its last page the end panel shows and 滚屏 has stopped */
	@Test
	public void autoScrollStopsAtTheBooksEnd() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("1.txt", longText(20).getBytes("UTF-8"))));
		SettingManager.getInstance().setScrollStyle(2);
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_2).performClick();
		for (int i = 0; i < 4 && reader.endRecommendPanel == null; i++) {
			ShadowLooper.idleMainLooper(reader.autoScroller.getInterval(), TimeUnit.MILLISECONDS);
			settle(reader);
		}
		assertTrue("the end panel shows", reader.endRecommendPanel != null);
		assertTrue("滚屏 has stopped", !reader.autoScroller.isScrolling());
	}

	@Test
	public void aPageStartingInsideAParagraphStaysAfterASettingChange() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 600; i++) {
			text.append("word").append(i).append(i % 150 == 149 ? "\n" : " ");
		}
		ActivityController<TextViewerActivity> controller = Robolectric.buildActivity(TextViewerActivity.class,
				openFromBrowser(write("inside.txt", text.toString().getBytes("UTF-8")))).setup();
		TextViewerActivity reader = waitReady(controller.get());
		for (int i = 0; i < 5 && reader.textDraw.getStartIndex() == 0; i++) {
			reader.textDraw.nextPage();
			settle(reader);
		}
		assertTrue("the page starts inside a paragraph", reader.textDraw.getStartIndex() > 0);
		String at = reader.textDraw.getStartLocation() + ":" + reader.textDraw.getStartIndex();
		controller.pause();
		SettingManager.getInstance().setSettingChanged(true);
		controller.resume();
		settle(reader);
		assertEquals(at, reader.textDraw.getStartLocation() + ":" + reader.textDraw.getStartIndex());
	}

	@Test
	public void brightnessMenuShowsTheBarThatDimsTheWindow() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("bright.txt", longText(100).getBytes("UTF-8"))));
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_1).performClick();
		settle(reader);
		assertTrue(reader.brightnessRegulator.isPanelVisible());
		android.widget.SeekBar bar = (android.widget.SeekBar) reader.findViewById(com.fenlevel.swreader.R.id.bar_brightness);
		bar.setProgress(bar.getMax() / 10);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax() / 10, true);
		float dim = reader.getWindow().getAttributes().screenBrightness;
		bar.setProgress(bar.getMax());
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax(), true);
		assertTrue(dim + " < " + reader.getWindow().getAttributes().screenBrightness,
				reader.getWindow().getAttributes().screenBrightness > dim);
		// a full bar is full brightness
		assertEquals(1f, reader.getWindow().getAttributes().screenBrightness, 0.01f);
	}

	@Test
	public void aTapAboveTheBrightnessPanelClosesItAndKeepsTheBrightness() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("bright2.txt", longText(100).getBytes("UTF-8"))));
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_1).performClick();
		settle(reader);
		android.widget.SeekBar bar = (android.widget.SeekBar) reader.findViewById(com.fenlevel.swreader.R.id.bar_brightness);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax(), true);
		// the percent chip takes no tap of its own: the tap lands on the panel
		View chip = reader.findViewById(com.fenlevel.swreader.R.id.txt_percent);
		int[] at = new int[2];
		chip.getLocationInWindow(at);
		touch(reader, MotionEvent.ACTION_DOWN, at[0] + chip.getWidth() / 2f, at[1] + chip.getHeight() / 2f);
		touch(reader, MotionEvent.ACTION_UP, at[0] + chip.getWidth() / 2f, at[1] + chip.getHeight() / 2f);
		assertTrue("a tap on the panel keeps it", reader.brightnessRegulator.isPanelVisible());
		tap(reader, 0.5f, 0.5f);
		assertTrue("a tap above the panel closes it", !reader.brightnessRegulator.isPanelVisible());
		assertEquals(1f, reader.getWindow().getAttributes().screenBrightness, 0.01f);
		// taps toggle the menu again
		menuItem(reader, com.fenlevel.swreader.R.id.text_menu_item_1);
	}

	@Test
	public void smartSplitStoresTheChaptersOfABigTxtForItsCatalog() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int c = 1; c <= 5; c++) {
			text.append("Chapter ").append(c).append('\n').append(longText(60));
		}
		File txt = write("split.txt", text.toString().getBytes("UTF-8"));
		// the reader binds the split service; here the bind reaches the service object directly
		Intent bind = new Intent(context, SmartSplitChapter.class);
		bind.putExtra("absolutePath", txt.getAbsolutePath());
		SmartSplitChapter service = Robolectric.buildService(SmartSplitChapter.class, bind).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(context, SmartSplitChapter.class), service.onBind(bind));
		// the file browser opens a book with smart split on as its result 82
		Intent browse = new Intent(context, com.tormelin.browser.filebrowser.FileBrowser.class);
		browse.putExtra(com.tormelin.browser.filebrowser.FileBrowser.PATH_KEY, txt.getParent());
		android.app.Activity browser = Robolectric.buildActivity(com.tormelin.browser.filebrowser.FileBrowser.class, browse).setup().get();
		Intent chosen = new Intent().putExtra("absolutePath", txt.getAbsolutePath());
		java.lang.reflect.Method result = com.tormelin.browser.filebrowser.FileBrowser.class.getDeclaredMethod(
				"onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(browser, 989, 82, chosen);
		TextViewerActivity reader = open(shadowOf(browser).getNextStartedActivity());
		for (int i = 0; i < 300 && BookDataManager.getCategoryDao().getSplitState(txt.getAbsolutePath(), null) != 2; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		android.database.Cursor chapters = BookDataManager.getCategoryDao().queryChapter(txt.getAbsolutePath(), null);
		try {
			assertEquals(5, chapters.getCount());
			chapters.moveToLast();
			assertEquals("Chapter 5", chapters.getString(1));
		} finally {
			chapters.close();
		}
		tap(reader, 0.5f, 0.5f);
		reader.findViewById(com.fenlevel.swreader.R.id.txt_content).performClick();
		assertEquals(5, pick(reader, com.tormelin.bookread.text.readfile.ChapterIdentify.class, 3));
		assertTrue(reader.textDraw.getPageText(), reader.textDraw.getPageText().startsWith("Chapter 4"));
	}

	@Test
	public void sleepTimerClosesTheBookWhenTimeIsUp() throws Exception {
		TextViewerActivity reader = open(openFromBrowser(write("sleep.txt", longText(100).getBytes("UTF-8"))));
		reader.startCountdown(1);
		try {
			// a minute is too long for a test: two seconds are left on the clock
			reader.setCountdownSeconds(2);
			for (int i = 0; i < 400 && !reader.isFinishing(); i++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			assertTrue("the reader closed", reader.isFinishing());
		} finally {
			reader.stopCountdown();
		}
	}
}
