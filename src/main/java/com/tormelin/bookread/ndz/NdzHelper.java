package com.tormelin.bookread.ndz;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * NDZ books: a zip (names in GBK) holding BookInfo.xml (the book's description and chapter
 * names) and one file per chapter, a text (.txt) or a zip holding the chapter's text or its
 * picture. loadChapter unpacks what the reader needs to temp/: BookInfo.xml to
 * temp/NDZ/NAMELENGTH/ (NAME: the book's file name without extension, LENGTH: its size), and a
 * chapter to temp/CHAPTER (.txt, or .gif for a picture).
 */
public class NdzHelper {
	/** Chapter kinds loadChapter returns. */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_IMAGE = 2;

	private static final String INFO_NAME = "BookInfo.xml";
	private static final Charset NAMES = Charset.forName("GBK");

	private NdzHelper() {
	}

	/**
	 * Unpacks the book description and the chapter (when a name is given) and says what the
	 * chapter is: TYPE_TEXT, TYPE_IMAGE, or TYPE_NONE when the book or chapter can't be read.
	 * Without a chapter name, TYPE_TEXT means the description is there.
	 */
	public static int loadChapter(String ndzPath, String chapterName) {
		if (ndzPath == null) {
			return TYPE_NONE;
		}
		File book = new File(ndzPath);
		ZipFile zip = null;
		try {
			zip = new ZipFile(book, NAMES);
			String baseName = book.getName();
			int dot = baseName.lastIndexOf('.');
			if (dot > 0) {
				baseName = baseName.substring(0, dot);
			}
			File info = new File(ChapterPathResolver.getPath("/temp/NDZ/" + baseName + book.length() + "/" + INFO_NAME));
			ZipEntry infoEntry = find(zip, INFO_NAME);
			if (infoEntry != null && !info.exists()) {
				copy(zip.getInputStream(infoEntry), info);
			}
			if (chapterName == null || chapterName.length() == 0) {
				return info.exists() ? TYPE_TEXT : TYPE_NONE;
			}
			ZipEntry entry = find(zip, chapterName);
			if (entry == null) {
				return TYPE_NONE;
			}
			if (("/" + chapterName + "/").contains("/../")) {
				return TYPE_NONE;
			}
			String lower = chapterName.toLowerCase(Locale.US);
			if (!lower.endsWith(".zip")) {
				copy(zip.getInputStream(entry), new File(ChapterPathResolver.getPath("/temp/" + chapterName)));
				return isImage(lower) ? TYPE_IMAGE : TYPE_TEXT;
			}
			return unpackInner(zip.getInputStream(entry), chapterName);
		} catch (IOException e) {
			Logger.e(e);
			return TYPE_NONE;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** A chapter packed as a zip: its text goes to temp/NAME.txt, its picture to temp/NAME.gif. */
	private static int unpackInner(InputStream in, String chapterName) throws IOException {
		String stem = chapterName.substring(0, chapterName.length() - 4);
		ZipInputStream inner = new ZipInputStream(in, NAMES);
		try {
			ZipEntry entry;
			while ((entry = inner.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				String lower = entry.getName().toLowerCase(Locale.US);
				if (lower.endsWith(".txt")) {
					copyOpen(inner, new File(ChapterPathResolver.getPath("/temp/" + stem + ".txt")));
					return TYPE_TEXT;
				} else if (isImage(lower)) {
					copyOpen(inner, new File(ChapterPathResolver.getPath("/temp/" + stem + ".gif")));
					return TYPE_IMAGE;
				}
			}
		} finally {
			inner.close();
		}
		return TYPE_NONE;
	}

	private static boolean isImage(String lowerName) {
		return lowerName.endsWith(".gif") || lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg")
				|| lowerName.endsWith(".png") || lowerName.endsWith(".bmp");
	}

	/** The entry of that name, or of a name ending in "/" + name. */
	private static ZipEntry find(ZipFile zip, String name) {
		ZipEntry entry = zip.getEntry(name);
		if (entry != null) {
			return entry;
		}
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry e = entries.nextElement();
			String n = e.getName().replace('\\', '/');
			if (n.equalsIgnoreCase(name) || n.toLowerCase(Locale.US).endsWith("/" + name.toLowerCase(Locale.US))) {
				return e;
			}
		}
		return null;
	}

	private static void copy(InputStream in, File out) throws IOException {
		try {
			copyOpen(in, out);
		} finally {
			in.close();
		}
	}

	private static void copyOpen(InputStream in, File out) throws IOException {
		File dir = out.getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buffer = new byte[16 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
		} finally {
			os.close();
		}
	}
}
