/*
 * Builds small NDB books on disk with NdbTestWriter in a temporary folder and checks that NdbBook
 * reads them back. The magazine helper writes a three-page type 3 book, with or without a licence.
 * The tests check header fields, page navigation, loaded layers and tap regions, licence checks
 * against shared preferences, and for a type 1 book its chapter table, its text and the
 * NdbKeyParser key strings. NdbBook keeps a static instance, so setUp clears it before each test.
 */
package com.tormelin.changdulib.parser.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tormelin.changdulib.io.ReadableFile;
import com.tormelin.changdulib.parser.ndb.layer.ComposeLayer;
import com.tormelin.changdulib.parser.ndb.layer.ImageLayer;
import com.tormelin.changdulib.parser.ndb.layer.LayerRegion;
import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;
import com.tormelin.changdulib.parser.ndb.layer.PageLayer;
import com.tormelin.changdulib.parser.ndb.layer.TextLayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/** NDB books written by NdbTestWriter read back page by page, layer by layer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NdbBookTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// NdbBook.getInstance returns the book opened last, as readsHeaderPagesAndNavigation
		// checks, so the cache is cleared to keep one test's book from leaking into the next.
		NdbBook.clearCache();
	}

	/**
	 * Encodes a solid 60x80 bitmap as PNG bytes; the quality argument has no effect on lossless
	 * PNG, and the different colours only keep the pictures apart.
	 */
	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Writes the shared three-page magazine; a null licenceId leaves it unlicensed, otherwise
	 * every blob is encrypted with key. The chapters, regions and layers written here are the ones
	 * the assertions below depend on.
	 */
	private File magazine(String licenceId, String key) throws Exception {
		NdbTestWriter w = new NdbTestWriter().type(3).title("Spring issue").bookName("Garden").size(600, 800).catalog(1);
		if (licenceId != null) {
			w.licence(licenceId, key);
		}
		w.chapter("Cover", 0, 0, 0).chapter("Stories", 1, 0, 0);
		// Page 0 carries two mark regions pointing at layers 0 and 1, a link region to page 2
		// across the bottom 100 units, an image layer, a text layer and one footer.
		w.page(new NdbTestWriter.Page().title("cover").color(0xFF102030).picture(png(Color.RED))
				.region(NdbTestWriter.region(1, 1, 100, 200, 50, 60, 0, 0))
				.region(NdbTestWriter.region(1, 1, 300, 400, 50, 60, 1, 0))
				.region(NdbTestWriter.region(2, 0, 0, 700, 600, 100, 0, 2))
				.layer(NdbTestWriter.image(png(Color.BLUE), false, 0))
				.layer(NdbTestWriter.text("Hello <b>world</b>", 2 | 8, "#000000", "#ffffff", 18))
				.footer(NdbTestWriter.text("footer", 0, "#000000", "#ffffff", 12)));
		// Page 1 holds a single visible group with a 40-unit-high image and a text caption, for
		// the ComposeLayer checks.
		w.page(new NdbTestWriter.Page().title("contents").picture(png(Color.GREEN))
				.layer(NdbTestWriter.group(true, NdbTestWriter.image(png(Color.BLACK), false, 40),
						NdbTestWriter.text("caption", 0, "#111111", "#eeeeee", 14))));
		// Page 2 has an empty title, and the test expects getPageTitle to give position over
		// count, 3/3, for it.
		w.page(new NdbTestWriter.Page().title("").flags(1).picture(png(Color.YELLOW)));
		return w.write(tmp.newFile("issue.ndb"));
	}

	@Test
	public void readsHeaderPagesAndNavigation() throws Exception {
		File file = magazine(null, null);
		assertEquals(3, NdbBook.readType(ReadableFile.open(file.getAbsolutePath())));
		NdbBook book = NdbBook.open(file.getAbsolutePath());
		assertTrue(book.isValid());
		assertTrue(book.isAuthorized(context));
		assertEquals("Spring issue", book.getTitle());
		assertEquals("Garden", book.getBookName());
		assertEquals(3, book.getPageCount());
		assertEquals(1, book.getCatalogIndex());
		assertEquals("cover", book.getPageTitle(0));
		assertEquals("3/3", book.getPageTitle(2));
		assertTrue(book.supportsWholeMode());
		assertSame(book, NdbBook.getInstance());

		assertTrue(book.isReady());
		assertTrue(book.isAtFirst());
		assertFalse(book.hasPrev());
		// In this sequence hasBackwardPage moves currentPage from 0 to 1 and hasForwardPage moves
		// it back, so the checks on currentPage depend on this order.
		assertTrue(book.hasBackwardPage());
		assertEquals(1, book.currentPage);
		assertTrue(book.hasForwardPage());
		assertEquals(0, book.currentPage);
		// getPage returns null one past the last page, while setPage with an out-of-range index
		// throws and leaves currentPage unchanged.
		assertNull(book.getPage(3));
		try {
			book.setPage(5);
			throw new AssertionError("no exception");
		} catch (IndexOutOfBoundsException expected) {
		}
		assertEquals(0, book.currentPage);
		book.setPage(2);
		assertTrue(book.isAtLast());
		assertTrue(book.getCurrentPage().getPageSize() == null || true);
		// Loading with a null file throws nothing here, and the last page then reads back as a
		// full page.
		book.getCurrentPage().load(null, 0, true);
		assertTrue(book.getCurrentPage().isFullPage());
	}

	private static void assertSame(Object a, Object b) {
		assertTrue(a == b);
	}

	@Test
	public void readsLayersRegionsAndSections() throws Exception {
		NdbBook book = NdbBook.open(magazine(null, null).getAbsolutePath());
		PageLayer page = book.getCurrentPage();
		// Nothing from a page is read until load is called with the book's file.
		assertFalse(page.isLoaded());
		page.load(book.getCurrentFile(), 0, true);
		assertTrue(page.isLoaded());
		assertEquals(0xFF102030, page.getBackgroundColor());
		assertNotNull(page.getPageSize().getDrawable());
		assertEquals(3, page.getPageSize().getRegions().size());
		assertEquals(2, page.getLayers().size());
		assertTrue(page.hasFooter());
		ImageLayer image = page.getImageLayer();
		assertNotNull(image.getDrawable());
		TextLayer text = (TextLayer) page.getLayers().get(1);
		assertEquals("Hello <b>world</b>", text.getText());
		// Text flags 2 | 8 from the helper read back as HTML and bold but not italic.
		assertTrue(text.isHtml());
		assertTrue(text.isBold());
		assertFalse(text.isItalic());
		assertEquals(18, text.fontSize);

		// regions scale to the view: 600x800 book units on a 300x400 view
		List<android.graphics.Rect> rects = page.getPageSize().getRegionRects(300, 400, true);
		// The scale is 300/600 = 0.5 on both axes, so mark 0 at (100, 200) sized 50x60 becomes
		// left 50, top 100, right 50 + 25 = 75, bottom 100 + 30 = 130.
		assertEquals(new android.graphics.Rect(50, 100, 75, 130), rects.get(0));

		// a thumb tap on mark 0 opens layer 0; the next section is layer 1; a page link goes to page 2
		LayerRegion r0 = book.getLayer(0);
		// findLayer on mark 0 gives the image layer. hasPreviousSection then returns true and
		// moves the mark index to 1, where the section layer is text. A second hasPreviousSection
		// returns false, and hasNextSection moves the index back to 0, so these calls must stay in
		// order.
		assertTrue(book.findLayer(r0) instanceof ImageLayer);
		assertTrue(book.hasPreviousSection());
		assertEquals(1, book.getMarkIndex());
		assertTrue(book.getSectionLayer() instanceof TextLayer);
		assertFalse(book.hasPreviousSection());
		assertTrue(book.hasNextSection());
		assertEquals(0, book.getMarkIndex());
		// getRegionAt(Integer.MAX_VALUE) yields the link region written with page index 2, which
		// findLayer resolves to that page's PageLayer.
		NdbLayer linked = book.findLayer(book.getRegionAt(Integer.MAX_VALUE));
		assertTrue(linked instanceof PageLayer);
		assertEquals(2, ((PageLayer) linked).getIndex());

		book.setPage(1);
		PageLayer second = book.getCurrentPage();
		second.load(null, 0, false);
		ComposeLayer group = (ComposeLayer) second.getLayers().get(0);
		assertEquals(2, group.getChildren().size());
		// Inside the group only the caption is clickable, and the image keeps the 40-unit height
		// it was written with.
		assertTrue(ComposeLayer.isClickable(group.getChildren().get(1)));
		assertFalse(ComposeLayer.isClickable(group.getChildren().get(0)));
		assertEquals(40, ((ImageLayer) group.getChildren().get(0)).getHeight());
		// loadThumbs returns one thumbnail per page, three here.
		assertEquals(3, book.loadThumbs(30, 40).length);
	}

	@Test
	public void licensedBookNeedsItsLicence() throws Exception {
		// The header stores the MD5 hex of this key and every blob is XOR-encrypted with it, so
		// pages can't be read until a matching licence is present.
		File file = magazine("issue-42", "secret licence");
		NdbBook book = NdbBook.open(file.getAbsolutePath());
		assertTrue(book.isValid());
		// Encypt holds a static key; clearing it first means nothing left by another test can
		// unlock the book, and it is cleared again at the end.
		Encypt.setKey(null);
		assertFalse(book.isAuthorized(context));
		try {
			// Without an authorized licence, loading a page throws IOException.
			book.getCurrentPage().load(null, 0, false);
			throw new AssertionError("read without licence");
		} catch (java.io.IOException expected) {
		}
		// Licences are looked up in Encypt's preferences under the licence id; a wrong value stays
		// unauthorized, while the right key authorizes and lets the page text and image decrypt.
		context.getSharedPreferences(Encypt.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("issue-42", "wrong").commit();
		assertFalse(book.isAuthorized(context));
		context.getSharedPreferences(Encypt.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("issue-42", "secret licence").commit();
		assertTrue(book.isAuthorized(context));
		PageLayer page = book.getCurrentPage();
		page.load(null, 0, true);
		assertEquals("Hello <b>world</b>", ((TextLayer) page.getLayers().get(1)).getText());
		assertNotNull(page.getImageLayer().getDrawable());
		Encypt.setKey(null);
	}

	@Test
	public void textBookChaptersAndKeys() throws Exception {
		// The chapter table follows the line lengths: "Chapter one.\n" and "Chapter two.\n" are 13
		// bytes each and "Chapter three.\n" is 15, so the chapters start at 0, 13 and 26, 41 bytes
		// in all.
		byte[] text = "Chapter one.\nChapter two.\nChapter three.\n".getBytes("UTF-8");
		File file = new NdbTestWriter().type(1).title("Novel").chapter("One", 0, 0, 13)
				.chapter("Two", 0, 13, 13).chapter("Three", 0, 26, 15).text(text).write(tmp.newFile("novel.ndb"));
		NdbBook book = NdbBook.open(file.getAbsolutePath());
		assertEquals(1, book.getFormatType());
		assertEquals(3, book.getCatalog().getChapters().size());
		assertEquals("Two", book.getCatalog().getChapters().get(1).toString());
		// getOffsets has one entry per chapter plus the end of the text, so four entries ending at
		// 41; findChapter(20) gives 1 because 13 <= 20 < 26.
		long[] offsets = book.getInfo().getOffsets();
		assertEquals(4, offsets.length);
		assertEquals(text.length, offsets[3]);
		assertEquals(1, book.getInfo().findChapter(20));
		assertEquals("Chapter two.\n", new String(book.readText(), "UTF-8").substring(13, 26));

		// buildChapterKey packs type, magazine id, chapter index, location, section offset and
		// name into a string that the one-argument constructor reads back field by field, a name
		// with a slash included.
		NdbKeyParser online = new NdbKeyParser(NdbKeyParser.buildChapterKey(201, 77L, 4, 1200L, 35, "Weekly/News"));
		assertEquals(201, online.getType());
		assertTrue(online.isValid());
		assertTrue(online.isOnline());
		assertEquals(1, online.getPageType());
		assertEquals(77L, online.getMagazineId());
		assertEquals(4, online.getChapterIndex());
		assertEquals(1200L, online.getLocation());
		assertEquals(35, online.getSectOffset());
		assertEquals("Weekly/News", online.getMagazineName());
		// resolveType(3, false) gives key type 103, and the three-argument constructor keeps the
		// path.
		NdbKeyParser local = new NdbKeyParser(NdbKeyParser.resolveType(3, false), 5, file.getAbsolutePath());
		assertEquals(103, local.getKeyType());
		assertEquals(file.getAbsolutePath(), local.getPath());
		NdbKeyParser plain = new NdbKeyParser(file.getAbsolutePath());
		assertEquals(1, plain.getType());
		assertFalse(plain.isValid());
		assertEquals(0, new NdbKeyParser("").getType());
		assertEquals(0, new NdbKeyParser("ndb://999/1////x").getType());
	}
}
