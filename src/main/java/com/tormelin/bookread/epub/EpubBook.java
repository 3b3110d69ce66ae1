/*
 * Opens an epub file for the reader by unpacking its zip into a per-book temp folder and reading
 * its container, package and contents files into an ordered list of EpubChapter. open is the entry
 * point: it unpacks only when the folder lacks the .unpacked marker, then readPackage finds the
 * OPF through container.xml, collects manifest hrefs and the spine, and has readTitles fill page
 * titles from the NCX or navigation page. One static current book is reused while its path
 * matches, guarded by the class lock. getNextIndex and getPreviousIndex step by page rather than
 * by contents entry.
 */
package com.tormelin.bookread.epub;

import android.util.Xml;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An epub book: a zip of XHTML pages with a package file (OPF) naming them and their reading
 * order (spine), and a contents file (NCX) giving their titles. open() unpacks the book once to
 * temp/NAME/ (NAME: the file name without extension), where the reader opens the pages
 * ("temp/" + getName() + chapter.getPath()).
 */
public class EpubBook {
	/**
	 * Path of the file that names the package file, relative to the unpacked folder.
	 */
	private static final String CONTAINER = "META-INF/container.xml";
	/**
	 * Created only after every zip entry has been written, so an interrupted unpack is done again
	 * on the next open.
	 */
	private static final String DONE_MARK = ".unpacked";

	/**
	 * The last book open() returned; read and written only inside the synchronized open and
	 * release.
	 */
	private static EpubBook current;

	private final String filePath;
	private final String name;
	private String title;
	private String author;
	private final List<EpubChapter> chapters = new ArrayList<EpubChapter>();

	private EpubBook(String filePath) {
		this.filePath = filePath;
		// e.g. "books/Tale.epub" gives "Tale".
		this.name = baseName(filePath);
	}

	/** Opens (and, the first time, unpacks) the book; the last book opened is kept for the next call. */
	public static synchronized EpubBook open(String path) throws IOException {
		// Reuse needs the same path and the marker still present, so deleting the temp folder
		// forces a fresh unpack and reread.
		if (current != null && current.filePath.equals(path) && new File(getCacheDir(path), DONE_MARK).exists()) {
			return current;
		}
		EpubBook book = new EpubBook(path);
		File dir = new File(getCacheDir(path));
		// A folder that already has the marker is read as it is, even when current held another
		// book.
		if (!new File(dir, DONE_MARK).exists()) {
			unpack(path, dir);
		}
		// When readPackage throws, current keeps the previous book.
		book.readPackage(dir);
		current = book;
		return book;
	}

	/** Forgets the book kept by open(). */
	public static synchronized void release() {
		current = null;
	}

	/** The folder the book at path is unpacked to. */
	public static String getCacheDir(String path) {
		// The folder depends only on the file name without extension, e.g. "a/Tale.epub" and
		// "b/Tale.epub" both map to temp/Tale.
		return ChapterPathResolver.getPath("temp/" + baseName(path));
	}

	private static String baseName(String path) {
		// Without a slash lastIndexOf gives -1 and the whole string is kept; a leading dot as in
		// ".epub" is not treated as an extension, since dot must be above 0.
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	/** The name of the book's folder under temp/. */
	public String getName() {
		return name;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public int getChapterCount() {
		return chapters.size();
	}

	public List<EpubChapter> getChapters() {
		return chapters;
	}

	/** The chapter at index; null outside the book. */
	public EpubChapter getChapter(int index) {
		return index >= 0 && index < chapters.size() ? chapters.get(index) : null;
	}

	/** The next chapter on another page than index (several contents entries may share a page). */
	public int getNextIndex(int index) {
		EpubChapter chapter = getChapter(index);
		int next = index + 1;
		// Skips entries on the same page, e.g. paths [a, a, b] from index 0 give 2; the result
		// equals getChapterCount() when no later page exists, and is index + 1 for an index
		// outside the book.
		while (chapter != null && next < chapters.size() && chapters.get(next).getPath().equals(chapter.getPath())) {
			next++;
		}
		return next;
	}

	/** The first chapter of the page before the page of index. */
	public int getPreviousIndex(int index) {
		EpubChapter chapter = getChapter(index);
		int previous = index - 1;
		// The first loop backs over entries on the current page, the second walks back to the
		// first entry of the page found; e.g. paths [a, b, b, c] from 3 give 1. Neither loop goes
		// below 0, and index 0 gives -1.
		while (chapter != null && previous > 0 && chapters.get(previous).getPath().equals(chapter.getPath())) {
			previous--;
		}
		while (previous > 0 && chapters.get(previous - 1).getPath().equals(chapters.get(previous).getPath())) {
			previous--;
		}
		return previous;
	}

	private static void unpack(String path, File dir) throws IOException {
		ZipFile zip = new ZipFile(path);
		try {
			// Entries whose canonical path does not start with the folder's canonical path plus a
			// separator, such as names with "../" climbing out, are skipped.
			String root = dir.getCanonicalPath() + File.separator;
			byte[] buffer = new byte[16 * 1024];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (!out.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Creates parent folders for files whose directory entry comes later in the zip or
				// is absent.
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			}
			// Only reached when every entry was copied; an exception leaves no marker.
			new File(dir, DONE_MARK).createNewFile();
		} finally {
			zip.close();
		}
	}

	/** Reads the package file named by META-INF/container.xml and the contents it points to. */
	private void readPackage(File dir) throws IOException {
		String opfPath = null;
		// The first rootfile element's full-path names the OPF, relative to the book's root.
		XmlPullParser parser = parse(new File(dir, CONTAINER));
		try {
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
					opfPath = parser.getAttributeValue(null, "full-path");
					break;
				}
			}
		} catch (Exception ex) {
			throw new IOException("bad epub container", ex);
		}
		if (opfPath == null) {
			throw new IOException("no package file in " + filePath);
		}
		// Folder of the OPF with its trailing slash, e.g. "OEBPS/content.opf" gives "OEBPS/";
		// manifest hrefs are resolved against it.
		String opfDir = opfPath.lastIndexOf('/') >= 0 ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";

		Map<String, String> hrefs = new HashMap<String, String>();
		List<String> spine = new ArrayList<String>();
		String tocId = null;
		String navHref = null;
		parser = parse(new File(dir, opfPath));
		try {
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = localName(parser.getName());
				// Names are compared without prefix, so dc:title and dc:creator match; the first
				// of each is kept.
				if ("title".equals(tag) && title == null) {
					title = parser.nextText().trim();
				} else if ("creator".equals(tag) && author == null) {
					author = parser.nextText().trim();
				} else if ("item".equals(tag)) {
					String id = parser.getAttributeValue(null, "id");
					String href = parser.getAttributeValue(null, "href");
					if (id != null && href != null) {
						hrefs.put(id, resolve(opfDir, href));
						String properties = parser.getAttributeValue(null, "properties");
						// An item whose properties contain "nav" is remembered as the EPUB 3
						// navigation page, used only when the spine names no NCX that is in the
						// manifest.
						if (properties != null && properties.contains("nav")) {
							navHref = resolve(opfDir, href);
						}
					}
				} else if ("spine".equals(tag)) {
					tocId = parser.getAttributeValue(null, "toc");
				} else if ("itemref".equals(tag)) {
					String idref = parser.getAttributeValue(null, "idref");
					if (idref != null) {
						spine.add(idref);
					}
				}
			}
		} catch (Exception ex) {
			throw new IOException("bad epub package file", ex);
		}

		Map<String, String> titles = new HashMap<String, String>();
		String tocHref = tocId != null ? hrefs.get(tocId) : null;
		if (tocHref == null) {
			tocHref = navHref;
		}
		// A missing contents file or one that fails to parse costs only titles; chapters then fall
		// back to file names.
		if (tocHref != null && new File(dir, tocHref).isFile()) {
			try {
				readTitles(new File(dir, tocHref), tocHref, titles);
			} catch (Exception ex) {
				Logger.e(ex);
			}
		}

		chapters.clear();
		// One chapter per spine itemref found in the manifest, in spine order; unknown idrefs are
		// dropped, and a page listed twice gives two chapters.
		for (String idref : spine) {
			String href = hrefs.get(idref);
			if (href == null) {
				continue;
			}
			String chapterTitle = titles.get(href);
			if (chapterTitle == null || chapterTitle.length() == 0) {
				// Fallback title is the file name without extension, e.g. "Text/ch01.xhtml" gives
				// "ch01".
				chapterTitle = href.substring(href.lastIndexOf('/') + 1);
				int dot = chapterTitle.lastIndexOf('.');
				if (dot > 0) {
					chapterTitle = chapterTitle.substring(0, dot);
				}
			}
			// The index equals the position in chapters, and the leading slash lets the path be
			// appended to the book's folder name.
			chapters.add(new EpubChapter(chapters.size(), chapterTitle, "/" + href));
		}
	}

	/**
	 * The titles of the pages from the contents: NCX navPoints (navLabel/text and content src) or
	 * the links of an EPUB 3 navigation page. The first title of each page wins.
	 */
	private static void readTitles(File file, String href, Map<String, String> titles) throws Exception {
		// Links in the contents file are relative to its own folder.
		String dir = href.lastIndexOf('/') >= 0 ? href.substring(0, href.lastIndexOf('/') + 1) : "";
		XmlPullParser parser = parse(file);
		String label = null;
		boolean inLabel = false;
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG) {
				String tag = localName(parser.getName());
				if ("navLabel".equals(tag)) {
					inLabel = true;
				} else if ("text".equals(tag) && inLabel) {
					// The label is held until the navPoint's content element, which pairs it with
					// its src.
					label = parser.nextText().trim();
				} else if ("content".equals(tag)) {
					put(titles, resolve(dir, parser.getAttributeValue(null, "src")), label);
					// Clearing it stops one label from naming a later content that has no navLabel
					// of its own; put ignores a null title.
					label = null;
				} else if ("a".equals(tag)) {
					String src = parser.getAttributeValue(null, "href");
					// nextText throws when the a element holds child elements; readPackage logs
					// that and keeps the titles gathered so far.
					put(titles, resolve(dir, src), parser.nextText().trim());
				}
			} else if (e == XmlPullParser.END_TAG && "navLabel".equals(localName(parser.getName()))) {
				inLabel = false;
			}
		}
	}

	private static void put(Map<String, String> titles, String path, String title) {
		// First writer wins, so several navPoints into one page leave the first label.
		if (path != null && title != null && !titles.containsKey(path)) {
			titles.put(path, title);
		}
	}

	private static XmlPullParser parse(File file) throws IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// Namespaces are off, so names keep their prefix (e.g. "dc:title") and localName
			// strips it.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[16 * 1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// The whole file is buffered in memory first; a null encoding lets the parser detect
			// it from the XML declaration or the bytes.
			parser.setInput(new ByteArrayInputStream(bytes.toByteArray()), null);
			return parser;
		} catch (Exception e) {
			throw new IOException("can't read " + file, e);
		}
	}

	private static String localName(String name) {
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}

	/** A link of a file in dir as a path from the book's root, without its fragment. */
	static String resolve(String dir, String href) {
		if (href == null) {
			return null;
		}
		// Drops the fragment, so "ch1.xhtml#s2" and "ch1.xhtml" map to the same page.
		int hash = href.indexOf('#');
		if (hash >= 0) {
			href = href.substring(0, hash);
		}
		try {
			// '+' is escaped first so URLDecoder keeps it instead of turning it into a space; %20
			// and the other escapes are decoded.
			href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			// keep the link as written
		}
		// Hrefs with a leading slash start at the book's root, others are joined to dir; e.g. dir
		// "OEBPS/Text/" and "../Images/a.png" give "OEBPS/Images/a.png", and a ".." at the root is
		// dropped.
		String[] parts = (href.startsWith("/") ? href.substring(1) : dir + href).split("/");
		List<String> out = new ArrayList<String>();
		for (String part : parts) {
			if (part.length() == 0 || ".".equals(part)) {
				continue;
			}
			if ("..".equals(part)) {
				if (!out.isEmpty()) {
					out.remove(out.size() - 1);
				}
			} else {
				out.add(part);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String part : out) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
