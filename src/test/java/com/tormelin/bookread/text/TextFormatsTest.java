/*
 * Builds books byte by byte in memory (html, UTF-16 text, UMD, CHM, NDZ, EPUB, zip and NDB), opens
 * each one through the file browser, and follows any screens in between to the text reader. It
 * then checks the text shown, page turns, chapter moves and marks. reach starts the activity of an
 * intent, taps through up to three launches such as a chapter list, stores the reader's controller
 * in shown and waits until its content is ready. handOver uses shown to close the current reader
 * while the next one opens, so reach must have run before the first handOver. Each format builder
 * writes only the structures the named parser reads, filled with lines from paragraphs.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.tormelin.bookread.text.ReaderTests.openFromBrowser;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

/** Books of each format, written here, open from the file browser in the text reader and page through. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class TextFormatsTest {
	private Context context;
	// Folder the books are written to, made anew for each test by ReaderTests.library.
	private File dir;

	@Before
	public void setUp() throws Exception {
		com.tormelin.testsupport.NativeRuntime.setUp();
		context = RuntimeEnvironment.getApplication();
		// library also calls BookDataManager's private reset and registers free storage space,
		// without which the browser opens no book.
		dir = ReaderTests.library("formats");
	}

	private File write(String name, byte[] data) throws Exception {
		// Bytes are written as given, so each builder controls its own encoding and byte-order
		// marks.
		return ReaderTests.write(dir, name, data);
	}

	/** The reader reach showed last. */
	private org.robolectric.android.controller.ActivityController<TextViewerActivity> shown;

	/** As the system does when a reader opens the next: this one pauses, the next shows 1.2 s later, then this one closes. */
	private TextViewerActivity handOver() throws Exception {
		// reach overwrites shown, so the reader being left must be taken from it before the next
		// reader is built.
		org.robolectric.android.controller.ActivityController<TextViewerActivity> closing = shown;
		// If no TextViewerActivity start arrives within awaitStarted's 150 rounds, next is null
		// and reach fails on it.
		Intent next = ReaderTests.awaitStarted(TextViewerActivity.class.getName());
		closing.pause();
		// 1.2 s of idle runs the paused reader's posted work before the next reader is created.
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		TextViewerActivity reader = reach(next);
		// The old reader is stopped and destroyed only after the new one is ready. Anything it
		// does on stop or destroy therefore happens after the new reader has loaded.
		closing.stop().destroy();
		return reader;
	}

	/** Starts the activity of the intent; follows further launches until the text reader. */
	private TextViewerActivity reach(Intent intent) throws Exception {
		// At most three launches are followed; if the chain is longer, the assertEquals after the
		// loop fails.
		for (int hop = 0; hop < 3; hop++) {
			if (TextViewerActivity.class.getName().equals(intent.getComponent().getClassName())) {
				break;
			}
			// Each screen in between is built by class name from the intent itself, so it gets the
			// same extras the launch carried.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity step = Robolectric.buildActivity(type, intent).setup().get();
			Intent next = null;
			// Polls up to 200 rounds of a 20 ms idle and a 5 ms sleep for this step to start
			// something.
			for (int i = 0; i < 200 && next == null; i++) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(5);
				next = shadowOf(step).getNextStartedActivity();
				// At round 100, if nothing has started, the first row of any ListView in the
				// step's window is tapped once. A step that starts the next screen on its own
				// before then is never tapped.
				if (next == null && i == 100) {
					// a chapter list: tap the first chapter
					ListView list = findList(step.getWindow().getDecorView());
					if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
						shadowOf(list).performItemClick(0);
					}
				}
			}
			assertNotNull("the " + type.getSimpleName() + " went on", next);
			intent = next;
		}
		assertEquals(TextViewerActivity.class.getName(), intent.getComponent().getClassName());
		// The controller is kept in shown for handOver and for tests that close the reader
		// themselves.
		shown = Robolectric.buildActivity(TextViewerActivity.class, intent).setup();
		TextViewerActivity reader = shown.get();
		// Waits up to 300 rounds until textDraw exists, its content is ready and it is not busy.
		// Unlike ReaderTests.waitReady, it does not also wait on isLoading.
		for (int i = 0; i < 300 && (reader.textDraw == null || !reader.textDraw.isContentReady() || reader.textDraw.isBusy()); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		return reader;
	}

	private static ListView findList(android.view.View v) {
		// Depth-first in child order, returning the first ListView found, or null when the tree
		// has none.
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = findList(g.getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** The reader shows text containing word and turns to a next page. */
	private static void pagesThrough(TextViewerActivity reader, String word) throws Exception {
		assertNotNull(reader.textDraw);
		assertTrue("content ready", reader.textDraw.isContentReady());
		assertTrue(reader.textDraw.getPageText(), reader.textDraw.getPageText().contains(word));
		// Any "<" on the page means markup reached the text, since the lines from paragraphs never
		// contain one.
		assertTrue("no markup shows", !reader.textDraw.getPageText().contains("<"));
		long first = reader.textDraw.getPageStartLocation();
		// The turn must succeed and is waited on for up to 100 rounds while textDraw is busy. The
		// page start location must then be past the one recorded before.
		assertTrue(reader.textDraw.nextPage());
		for (int i = 0; i < 100 && reader.textDraw.isBusy(); i++) {
			Thread.sleep(5);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		assertTrue(reader.textDraw.getPageStartLocation() > first);
	}

	static String paragraphs(String word, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// paragraphs("Aword", 2) gives "Aword 0 has enough words in it to fill a line or two
			// of the page." and the same with 1, each ending in a newline. Tests check page starts
			// against the "word 0 " prefix.
			sb.append(word).append(' ').append(i).append(" has enough words in it to fill a line or two of the page.\n");
		}
		return sb.toString();
	}

	/** An html page with each line of text as a paragraph. */
	static byte[] html(String text) throws Exception {
		StringBuilder html = new StringBuilder("<html><head><title>T</title></head><body>");
		// split drops trailing empty strings, so the final newline adds no empty paragraph:
		// "a\nb\n" gives two p elements.
		for (String line : text.split("\n")) {
			html.append("<p>").append(line).append("</p>");
		}
		return html.append("</body></html>").toString().getBytes("UTF-8");
	}

	@Test
	public void htmlOpensAndPages() throws Exception {
		TextViewerActivity reader = reach(openFromBrowser(write("page.html", html(paragraphs("Htmlword", 200)))));
		pagesThrough(reader, "Htmlword");
	}

	/** UTF-16 books (with their byte-order marks) show their text; 上 (4E 0A) is no line break in UTF-16BE. */
	@Test
	public void utf16BooksOpenWithTheirText() throws Exception {
		String text = "山路上有风。\n" + paragraphs("Wideword", 60);
		for (String cs : new String[] { "UTF-16LE", "UTF-16BE" }) {
			ByteArrayOutputStream book = new ByteArrayOutputStream();
			// FF FE precedes the UTF-16LE text and FE FF precedes the UTF-16BE text. getBytes with
			// these charset names writes no mark of its own.
			book.write(cs.endsWith("LE") ? new byte[] { (byte) 0xFF, (byte) 0xFE } : new byte[] { (byte) 0xFE, (byte) 0xFF });
			book.write(text.getBytes(cs));
			// Each encoding gets its own file name, so the two rounds open different books.
			TextViewerActivity reader = reach(openFromBrowser(write(cs + ".txt", book.toByteArray())));
			assertTrue(cs + ": " + reader.textDraw.getPageText(), reader.textDraw.getPageText().contains("山路上有风"));
			pagesThrough(reader, "Wideword 1 has");
		}
	}

	// ---------------------------------------------------------------- UMD

	private static void le16(ByteArrayOutputStream out, int v) {
		// Low byte first, so le16(out, 0x1234) writes 34 then 12.
		out.write(v & 0xFF);
		out.write((v >> 8) & 0xFF);
	}

	private static void le32(ByteArrayOutputStream out, int v) {
		// Low half then high half, each written low byte first, so 0x12345678 comes out as 78 56
		// 34 12.
		le16(out, v & 0xFFFF);
		le16(out, (v >>> 16) & 0xFFFF);
	}

	private static void section(ByteArrayOutputStream out, int id, byte[] data) {
		// A section is '#', the two-byte id, a zero byte and a one-byte length that counts those
		// five header bytes plus the data. The title "Umd book" is 16 bytes in UTF-16LE, so its
		// length byte is 21. out.write keeps only the low eight bits of the length.
		out.write('#');
		le16(out, id);
		out.write(0);
		out.write(5 + data.length);
		out.write(data, 0, data.length);
	}

	private static void block(ByteArrayOutputStream out, byte[] data) {
		// A block is '$', a zero 32-bit word and a 32-bit length that counts its nine header bytes
		// plus the data. The offsets of two chapters are 8 bytes, giving a length of 17.
		out.write('$');
		le32(out, 0);
		le32(out, 9 + data.length);
		out.write(data, 0, data.length);
	}

	/** A UMD text book as UmdParser reads it: type, title, chapter offsets and titles, one zlib text block. */
	static byte[] umd(String title, String[] chapterTitles, String[] chapterTexts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le32(out, 0xde9a9b89);
		section(out, 0x01, new byte[] { 1 });
		section(out, 0x02, title.getBytes("UTF-16LE"));
		StringBuilder text = new StringBuilder();
		ByteArrayOutputStream offsets = new ByteArrayOutputStream();
		ByteArrayOutputStream titles = new ByteArrayOutputStream();
		for (int i = 0; i < chapterTitles.length; i++) {
			// Offsets count bytes of the UTF-16LE text, two per char. The first chapter starts at
			// 0; after a first chapter of 10 chars, the second starts at 2 * 10 = 20.
			le32(offsets, text.length() * 2);
			// Each newline becomes U+2029, the Unicode paragraph separator. One char replaces one
			// char, so the offsets computed before each append stay right.
			text.append(chapterTexts[i].replace('\n', '\u2029'));
			byte[] t = chapterTitles[i].getBytes("UTF-16LE");
			// Each title is a length byte followed by its UTF-16LE bytes, so "One" gives 6 and
			// then six bytes.
			titles.write(t.length);
			titles.write(t, 0, t.length);
		}
		// The empty 0x83 and 0x84 sections come before the blocks holding the offsets and the
		// titles. The empty 0x0A section comes before the compressed text, and 0x0C comes last
		// with no block after it.
		section(out, 0x83, new byte[0]);
		block(out, offsets.toByteArray());
		section(out, 0x84, new byte[0]);
		block(out, titles.toByteArray());
		Deflater deflater = new Deflater();
		// The whole text is compressed as one zlib stream into a single block.
		deflater.setInput(text.toString().getBytes("UTF-16LE"));
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			// Deflates in pieces of up to 4096 bytes until the stream is finished. Each call
			// returns how many bytes of buf to keep.
			packed.write(buf, 0, deflater.deflate(buf));
		}
		section(out, 0x0A, new byte[0]);
		block(out, packed.toByteArray());
		section(out, 0x0C, new byte[0]);
		return out.toByteArray();
	}

	@Test
	public void umdOpensAndPages() throws Exception {
		byte[] book = umd("Umd book", new String[] { "One", "Two" },
				new String[] { paragraphs("Umdword", 150), paragraphs("Second", 50) });
		TextViewerActivity reader = reach(openFromBrowser(write("book.umd", book)));
		pagesThrough(reader, "Umdword");
	}

	@Test
	public void aBrokenUmdReportsTheFormatErrorAndCloses() throws Exception {
		// A .umd name over plain UTF-8 text. The screen the browser starts must close, and the
		// latest toast must be the fileFormatError string.
		Intent open = openFromBrowser(write("broken.umd", paragraphs("Plain", 20).getBytes("UTF-8")));
		// The screen is built from whatever class the browser named in its intent for a .umd.
		Activity contents = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
		for (int i = 0; i < 200 && !contents.isFinishing(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		assertTrue("closed", contents.isFinishing());
		assertEquals(context.getString(com.fenlevel.swreader.R.string.fileFormatError), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- CHM

	/**
	 * A CHM book as Tika's ChmExtractor reads it: ITSF and ITSP headers, one PMGL directory chunk,
	 * the pages and the (empty) LZX control data, reset table and content stored in section 0.
	 */
	static byte[] chm(String[] names, String[] texts) throws Exception {
		String ms = "::DataSpace/Storage/MSCompressed/";
		// TreeMap keeps the names sorted, so the directory lists them in sorted order and their
		// content offsets run in that same order.
		java.util.TreeMap<String, byte[]> files = new java.util.TreeMap<String, byte[]>();
		ByteArrayOutputStream control = new ByteArrayOutputStream();
		ByteArrayOutputStream reset = new ByteArrayOutputStream();
		for (int v : new int[] { 6, 0x43585a4c, 2, 2, 2, 1, 0 }) { // "LZXC", version 2
			le32(control, v);
		}
		for (int v : new int[] { 2, 0, 8, 0x28, 0, 0, 0, 0, 0x8000, 0 }) { // no blocks
			le32(reset, v);
		}
		files.put(ms + "Content", new byte[0]);
		files.put(ms + "ControlData", control.toByteArray());
		files.put(ms + "Transform/{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable", reset.toByteArray());
		for (int i = 0; i < names.length; i++) {
			// Pages sit at the root as "/" plus the name, each one an html page of its text.
			files.put("/" + names[i], html(texts[i]));
		}
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (java.util.Map.Entry<String, byte[]> e : files.entrySet()) {
			// Each directory entry is a name-length byte, the UTF-8 name, the section number, then
			// the offset and the length.
			byte[] name = e.getKey().getBytes("UTF-8");
			list.write(name.length);
			list.write(name, 0, name.length);
			list.write(0); // section 0
			// Each number is written in 7-bit groups from the highest nonzero one, with 0x80 set
			// on all but the last. For 300, the group at shift 7 is 2, written as 0x82, then 300 &
			// 0x7F = 44 as 0x2C; zero is a single 0x00.
			for (int v : new int[] { content.size(), e.getValue().length }) { // 7-bit groups, high first
				for (int shift = 28; shift > 0; shift -= 7) {
					if (v >>> shift != 0) {
						list.write(0x80 | ((v >>> shift) & 0x7F));
					}
				}
				list.write(v & 0x7F);
			}
			// Offsets are the running size of content, so each entry's bytes follow the previous
			// entry's.
			content.write(e.getValue(), 0, e.getValue().length);
		}
		// dir = 0x60 + 0x18 = 120 is where ITSP starts. data = 120 + 0x54 + 4096 = 4300 is where
		// the content begins.
		int chunk = 4096, dir = 0x60 + 0x18, data = dir + 0x54 + chunk;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("ITSF".getBytes("US-ASCII"), 0, 4);
		// "ITSF" plus these 29 words is 4 + 116 = 120 bytes, ending exactly at dir.
		for (int v : new int[] { 3, 0x60, 1, 0, 0x409, 0, 0, 0, 0, 0, 0, 0, 0, 0x60, 0, 0x18, 0, dir, 0, 0x54 + chunk, 0, data, 0,
				0x1FE, 0, data + content.size(), 0, 0, 0 }) {
			le32(out, v);
		}
		out.write("ITSP".getBytes("US-ASCII"), 0, 4);
		// "ITSP" plus these 20 words is 84 bytes, the 0x54 counted in data; its fourth word is
		// chunk.
		for (int v : new int[] { 1, 0x54, 10, chunk, 2, 1, -1, 0, 0, -1, 1, 0x409, 0, 0, 0, 0, 0x54, -1, -1, -1 }) {
			le32(out, v);
		}
		out.write("PMGL".getBytes("US-ASCII"), 0, 4);
		// The PMGL header is "PMGL" plus four words, 20 bytes in all. Its first word equals the
		// padding written after the list, so the chunk totals exactly 4096 bytes.
		for (int v : new int[] { chunk - 20 - list.size(), 0, -1, -1 }) {
			le32(out, v);
		}
		out.write(list.toByteArray(), 0, list.size());
		// The listing must stay under 4076 bytes, or this array size goes negative and the call
		// throws.
		out.write(new byte[chunk - 20 - list.size()], 0, chunk - 20 - list.size());
		// The content starts at 120 + 84 + 4096 = 4300, the data offset given in the ITSF words.
		out.write(content.toByteArray(), 0, content.size());
		return out.toByteArray();
	}

	@Test
	public void chmOpensAndPages() throws Exception {
		byte[] book = chm(new String[] { "a.htm", "b.htm" }, new String[] { paragraphs("Chmword", 150), paragraphs("Later", 20) });
		TextViewerActivity reader = reach(openFromBrowser(write("book.chm", book)));
		pagesThrough(reader, "Chmword");
	}

	// ---------------------------------------------------------------- NDZ and EPUB (zips)

	private static void entry(java.util.zip.ZipOutputStream zip, String name, String text) throws Exception {
		// Each entry is compressed with the stream's default method and holds its text as UTF-8.
		zip.putNextEntry(new java.util.zip.ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
		zip.closeEntry();
	}

	/** An NDZ book as NdzHelper and BookInfo read it: BookInfo.xml naming the chapters, one text file per chapter. */
	static byte[] ndz(String name, String[] chapterFiles, String[] texts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
		// The name goes into the XML without escaping, so names must not contain markup
		// characters.
		StringBuilder info = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><book><name>").append(name)
				.append("</name><totalchapter>").append(chapterFiles.length).append("</totalchapter>");
		for (String chapter : chapterFiles) {
			// One ChapterName per file in array order, with totalchapter equal to their count.
			info.append("<ChapterName>").append(chapter).append("</ChapterName>");
		}
		info.append("<summary>A test book</summary></book>");
		entry(zip, "BookInfo.xml", info.toString());
		for (int i = 0; i < chapterFiles.length; i++) {
			// Each chapter is a zip entry named exactly as in BookInfo.xml.
			entry(zip, chapterFiles[i], texts[i]);
		}
		zip.close();
		return bytes.toByteArray();
	}

	@Test
	public void ndzOpensAndPages() throws Exception {
		byte[] book = ndz("Ndz book", new String[] { "first.txt", "second.txt" },
				new String[] { paragraphs("Ndzword", 150), paragraphs("Later", 20) });
		TextViewerActivity reader = reach(openFromBrowser(write("book.ndz", book)));
		pagesThrough(reader, "Ndzword");
	}

	@Test
	public void twoNdzBooksWithTheSameChapterFileNamesEachShowTheirOwnText() throws Exception {
		String[] chapters = { "0001Buoy.txt" };
		// Both books use the chapter file name 0001Buoy.txt; the second must still show its own
		// Sword text rather than the first book's.
		reach(openFromBrowser(write("Buoy P.ndz", ndz("Buoy P", chapters, new String[] { paragraphs("Pword", 40) }))));
		Thread.sleep(1000); // an ndz opens one a second
		TextViewerActivity reader = reach(openFromBrowser(write("Buoy S.ndz", ndz("Buoy S", chapters, new String[] { paragraphs("Sword", 40) }))));
		assertTrue(reader.textDraw.getPageText(), reader.textDraw.getPageText().contains("Sword"));
	}

	/** An ndz whose first chapter is a picture, opened with no history: the picture viewer shows it */
	@Test
	public void ndzWithAPictureAsFirstChapterOpensThePictureViewer() throws Exception {
		// The first entry holds only the text GIF89a. The browser's own intent must then name
		// VipImage rather than the text reader.
		Intent opened = openFromBrowser(write("pictures.ndz", ndz("Ndz pictures", new String[] { "0001.gif", "0002.txt" },
				new String[] { "GIF89a", paragraphs("Later", 20) })));
		assertEquals(com.tormelin.bookread.vipimage.VipImage.class.getName(), opened.getComponent().getClassName());
		Thread.sleep(1000); // an ndz opens one a second
	}

	/** An EPUB as EpubBook reads it: container.xml, a package file with manifest and spine, XHTML pages. */
	static byte[] epub(String title, String[] pages) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
		// mimetype is written first, and container.xml names OEBPS/content.opf as the package
		// file.
		entry(zip, "mimetype", "application/epub+zip");
		entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
				+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
				+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		StringBuilder manifest = new StringBuilder();
		StringBuilder spine = new StringBuilder();
		for (int i = 0; i < pages.length; i++) {
			// Page i gets manifest id p plus i and href text/p plus i .xhtml, relative to the
			// package file. Its spine itemref is added in the same loop, so spine order is the
			// array order.
			manifest.append("<item id=\"p").append(i).append("\" href=\"text/p").append(i)
					.append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
			spine.append("<itemref idref=\"p").append(i).append("\"/>");
			StringBuilder page = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>p")
					.append(i).append("</title></head><body>");
			// Each line becomes one p element, as in html().
			for (String line : pages[i].split("\n")) {
				page.append("<p>").append(line).append("</p>");
			}
			entry(zip, "OEBPS/text/p" + i + ".xhtml", page.append("</body></html>").toString());
		}
		// The title goes into dc:title without escaping.
		entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title></metadata>"
				+ "<manifest>" + manifest + "</manifest><spine>" + spine + "</spine></package>");
		zip.close();
		return bytes.toByteArray();
	}

	@Test
	public void epubOpensAndPages() throws Exception {
		byte[] book = epub("Epub book", new String[] { paragraphs("Epubword", 150), paragraphs("Later", 20) });
		TextViewerActivity reader = reach(openFromBrowser(write("book.epub", book)));
		pagesThrough(reader, "Epubword");
	}

	/** Pages to the last page of the shown chapter. */
	private static void toChapterEnd(TextViewerActivity reader) throws Exception {
		// Turns at most 100 pages; each turn must succeed and is waited on while textDraw is busy.
		// The final idle runs whatever the last turn posted.
		for (int i = 0; i < 100 && !reader.textDraw.getCurrentPage().isLastPage(); i++) {
			assertTrue(reader.textDraw.nextPage());
			for (int j = 0; j < 100 && reader.textDraw.isBusy(); j++) {
				Thread.sleep(5);
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void lastPageOfAnEpubChapterBeforeAnotherShowsUnder100Percent() throws Exception {
		byte[] book = epub("Epub book", new String[] { paragraphs("Epubword", 30), paragraphs("Later", 20) });
		TextViewerActivity reader = reach(openFromBrowser(write("percent.epub", book)));
		toChapterEnd(reader);
		// 0.999 with a tolerance of 0.0001, so a full 1.0 fails.
		assertEquals(0.999f, reader.statePanel.getPercent(), 0.0001f);
	}

	@Test
	public void pagingPastAnEpubChapterOpensTheNextChapter() throws Exception {
		byte[] book = epub("Epub book", new String[] { paragraphs("Epubword", 30), paragraphs("Later", 20) });
		TextViewerActivity reader = reach(openFromBrowser(write("twochapters.epub", book)));
		// Page mode must be on, since it is a page turn past the end that must move to the next
		// chapter.
		assertTrue(reader.textDraw.isPageMode());
		toChapterEnd(reader);
		// The turn past the last page may start a new reader or load the next chapter in place;
		// next decides which reader is checked for "Later".
		reader.textDraw.nextPage();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(reader).getNextStartedActivity();
		TextViewerActivity shown = next != null ? reach(next) : reader;
		assertTrue(shown.textDraw.getPageText(), shown.textDraw.getPageText().contains("Later"));
	}

	/** A mark on an epub's first chapter, 下一篇, the mark picked from the list: the first chapter shows at the mark, and 下一篇 opens the second */
	@Test
	public void aMarkOfAnotherEpubChapterPickedFromTheListOpensItsChapterAtTheMark() throws Exception {
		markOnTheFirstChapterPickedFromTheSecondPagesOn(write("marks.epub", epub("Epub book",
				new String[] { paragraphs("Oneword", 60), paragraphs("Twoword", 60), paragraphs("Threeword", 60) })));
	}

	/** Marks the first chapter's second page, 下一篇, picks the mark from the list: the page shows, and 下一篇 opens the second chapter */
	private void markOnTheFirstChapterPickedFromTheSecondPagesOn(File book) throws Exception {
		TextViewerActivity reader = reach(openFromBrowser(book));
		assertTrue(reader.textDraw.nextPage());
		// The second page's text, read after waitReady, is what the mark must bring back.
		String marked = ReaderTests.waitReady(reader).textDraw.getPageText();
		// The menu is shown first, then the mark button adds the mark and text_menu_item_7 starts
		// the next chapter's reader.
		reader.showMenu();
		reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performClick();
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		reader = handOver();
		reader.showMenu();
		// A long click on the mark button opens the list; TextReaderTest.pick is given the list's
		// class and position 0.
		reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performLongClick();
		TextReaderTest.pick(reader, com.tormelin.favorite.BookMarkDetailActivity.class, 0);
		// Waits up to 150 rounds while the reader's waiting dialog shows; the page text must then
		// equal the marked page.
		for (int i = 0; i < 150 && reader.getWaiting().isShowing(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals(marked, ReaderTests.waitReady(reader).textDraw.getPageText());
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		// The picked mark brought back the first chapter, so 下一篇 must now open the second,
		// starting "Twoword 0 ".
		assertTrue(handOver().textDraw.getPageText().startsWith("Twoword 0 "));
	}

	@Test
	public void catalogOfAUmdBookListsItsChaptersAndOpensOne() throws Exception {
		byte[] book = umd("Umd book", new String[] { "One", "Two" },
				new String[] { paragraphs("Umdword", 150), paragraphs("Secondword", 50) });
		TextViewerActivity reader = reach(openFromBrowser(write("catalog.umd", book)));
		reader.showMenu();
		ShadowLooper.idleMainLooper();
		// txt_content must start UMDContents for this book.
		reader.findViewById(com.fenlevel.swreader.R.id.txt_content).performClick();
		ShadowLooper.idleMainLooper();
		Intent contents = shadowOf(reader).getNextStartedActivity();
		assertNotNull(contents);
		assertEquals(com.tormelin.bookread.umd.UMDContents.class.getName(), contents.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(com.tormelin.bookread.umd.UMDContents.class, contents).setup().get();
		ListView chapters = null;
		// Polls until the list has at least two rows.
		for (int i = 0; i < 200 && (chapters == null || chapters.getAdapter() == null || chapters.getAdapter().getCount() < 2); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
			chapters = findList(list.getWindow().getDecorView());
		}
		// Two rows, one per chapter. The label checked next is "catalog", the file name without
		// .umd, not the "Umd book" title stored inside the book.
		assertEquals(2, chapters.getAdapter().getCount());
		// the list is titled with the book's name, with no action bar
		assertEquals("catalog", ((android.widget.TextView) list.findViewById(com.fenlevel.swreader.R.id.name_label))
				.getText().toString());
		assertEquals(null, list.getActionBar());
		// Row 1 is the second chapter, so its location must be past 0, since that chapter starts
		// after the first.
		shadowOf(chapters).performItemClick(1);
		Intent second = shadowOf(list).getNextStartedActivity();
		assertNotNull(second);
		// the chapter opens in the reader at its place in the book
		assertEquals(TextViewerActivity.class.getName(), second.getComponent().getClassName());
		assertTrue(second.getLongExtra("location", 0) > 0);
		TextViewerActivity again = reach(second);
		assertTrue(again.textDraw.isContentReady());
	}

	// ---------------------------------------------------------------- chapters of zips and ndz

	/** 下一篇 on the second page of a zip's entry opens the next entry at its start, and the browser reopens the zip there */
	@Test
	public void theNextEntryOfAZipOpensAtItsStartAndTheZipReopensThere() throws Exception {
		File z = write("entries.zip", com.tormelin.browser.filebrowser.FileBrowserJobsTest.zip(new String[] { "a.txt", "b.txt" },
				new String[] { paragraphs("Aword", 60), paragraphs("Bword", 60) }));
		TextViewerActivity reader = reach(openFromBrowser(z));
		// A page is turned first, so the next entry's check against "Bword 0 " shows the place
		// left in a.txt is not carried over.
		assertTrue(reader.textDraw.nextPage());
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		assertTrue(handOver().textDraw.getPageText().startsWith("Bword 0 "));
		// The reader is closed before the zip is opened again from the browser.
		shown.pause().stop().destroy();
		Intent again = openFromBrowser(z);
		// The reopen intent must name b.txt, its zero-based position 1 and location 0, the start
		// of that entry.
		assertEquals("b.txt", again.getStringExtra("chapterName"));
		assertEquals(1, again.getIntExtra("filePosition", -1));
		assertEquals(0, again.getLongExtra("location", -1));
	}

	/** 下一篇 and 上一篇 in a zip whose entries lie in a folder open the neighbouring entries with their text */
	@Test
	public void theNextAndPreviousEntryOfAZipsFolderOpenWithTheirText() throws Exception {
		File z = write("folder.zip", com.tormelin.browser.filebrowser.FileBrowserJobsTest.zip(new String[] { "dir/a.txt", "dir/b.txt" },
				new String[] { paragraphs("Aword", 5), paragraphs("Bword", 5) }));
		reach(openFromBrowser(z)).findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		TextViewerActivity reader = handOver();
		assertTrue(reader.textDraw.getPageText().startsWith("Bword 0 "));
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_6).performClick();
		assertTrue(handOver().textDraw.getPageText().startsWith("Aword 0 "));
	}

	/** 朗读 on a zip's first entry goes on to the second; left there, the zip reopens at the second, whose 下一篇 opens the third */
	@Test
	public void aZipLeftWhileListeningReopensAtTheEntryReachedAndGoesOnFromThere() throws Exception {
		File z = write("listen.zip", com.tormelin.browser.filebrowser.FileBrowserJobsTest.zip(new String[] { "1.txt", "2.txt", "3.txt" },
				new String[] { "一号故事。\n", "二号故事。\n", "三号故事。\n" }));
		TextViewerActivity reader = reach(openFromBrowser(z));
		// speechEngine installs a package and sets the speech settings before the listen button is
		// pressed.
		ReaderTests.speechEngine();
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_9).performClick();
		// The text-to-speech init listener is called by hand with SUCCESS. The reader that the
		// handover reaches must be on 2.txt.
		shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
				.onInit(android.speech.tts.TextToSpeech.SUCCESS);
		assertEquals("2.txt", handOver().chapterName);
		shown.pause().stop().destroy();
		// Reopening from the browser must land on 2.txt, and text_menu_item_7 from there must
		// start 3.txt.
		reader = reach(openFromBrowser(z));
		assertEquals("2.txt", reader.chapterName);
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		assertEquals("3.txt", ReaderTests.awaitStarted(TextViewerActivity.class.getName()).getStringExtra("chapterName"));
	}

	/** A mark on an ndz's first chapter, 下一篇, the mark picked from the list: 下一篇 then opens the second chapter */
	@Test
	public void aMarkOfAnotherNdzChapterPickedFromTheListPagesOnToThatChaptersNeighbour() throws Exception {
		markOnTheFirstChapterPickedFromTheSecondPagesOn(write("marks.ndz", ndz("Ndz book", new String[] { "0001.txt", "0002.txt", "0003.txt" },
				new String[] { paragraphs("Oneword", 60), paragraphs("Twoword", 60), paragraphs("Threeword", 60) })));
	}

	/** A mark on an ndz's first page, 下一篇: 书签 on the second chapter's first page adds its mark and leaves the first's */
	@Test
	public void theMarkButtonInAnNdzChapterLeavesTheMarkOfAnotherChapter() throws Exception {
		File book = write("two.ndz", ndz("Ndz book", new String[] { "0001.txt", "0002.txt" },
				new String[] { paragraphs("Oneword", 60), paragraphs("Twoword", 60) }));
		TextViewerActivity reader = reach(openFromBrowser(book));
		reader.showMenu();
		reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performClick();
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		reader = handOver();
		reader.showMenu();
		reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performClick();
		// One mark from chapter one's first page and one from chapter two's give two rows for the
		// book's path.
		assertEquals(2, TextReaderTest.bookmarkCount(book.getAbsolutePath()));
	}

	/** 三村记.ndb's first chapter marked, 目录 → its second chapter, 上一篇: 书签 deletes the mark */
	@Test
	public void theMarkButtonDeletesAnNdbMarkOnceTheBookIsReopenedAtAnotherChapter() throws Exception {
		byte[] one = paragraphs("Oneword", 60).getBytes("UTF-8");
		byte[] text = (paragraphs("Oneword", 60) + paragraphs("Twoword", 60)).getBytes("UTF-8");
		// A type 1 book whose chapter numbers split text at one.length, so chapter Two holds only
		// the Twoword paragraphs.
		File book = new com.tormelin.changdulib.parser.ndb.NdbTestWriter().type(1).title("三村记").chapter("One", 0, 0, one.length)
				.chapter("Two", 0, one.length, text.length - one.length).text(text).write(new File(dir, "三村记.ndb"));
		TextViewerActivity reader = reach(openFromBrowser(book));
		reader.showMenu();
		reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performClick();
		reader.findViewById(com.fenlevel.swreader.R.id.txt_content).performClick();
		// The catalog is built from the reader's next started intent as NdbType1Activity, and row
		// 1 opens the second chapter in a new reader.
		Activity list = Robolectric.buildActivity(com.tormelin.bookread.ndb.NdbType1Activity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
		shadowOf(findList(list.getWindow().getDecorView())).performItemClick(1);
		reader = reach(shadowOf(list).getNextStartedActivity());
		reader.showMenu();
		// text_menu_item_6 moves back to chapter one in the same reader, where the mark button
		// must delete the mark and leave no rows.
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_6).performClick();
		ReaderTests.waitReady(reader).showMenu();
		reader.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performClick();
		assertEquals(0, TextReaderTest.bookmarkCount(book.getAbsolutePath()));
	}

	/** 下一篇 of an ndz right after a page turn: no history row gives the next chapter the page left */
	@Test
	public void anNdzChapterChangedRightAfterAPageTurnGetsNoPlaceOfTheChapterLeft() throws Exception {
		File book = write("race.ndz", ndz("Ndz book", new String[] { "first.txt", "second.txt" },
				new String[] { paragraphs("Ndzword", 150), paragraphs("Later", 20) }));
		TextViewerActivity reader = reach(openFromBrowser(book));
		assertTrue(reader.textDraw.nextPage());
		// 400 ms of idle lets the turn's work run before the place is read and the chapter is
		// changed.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		long left = reader.textDraw.getPageStartLocation();
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		handOver();
		// Every chapter history row of second.txt must differ in column 2 from the start of the
		// page left in first.txt.
		android.database.Cursor rows = com.tormelin.shelfcache.BookDataManager.getHistoryStore().queryChapterHistory(book.getAbsolutePath(), "second.txt");
		while (rows.moveToNext()) {
			assertTrue(rows.getLong(2) != left);
		}
		rows.close();
	}
}
