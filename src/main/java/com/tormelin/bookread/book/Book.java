package com.tormelin.bookread.book;

import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.util.ClickGuard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * An online book: its id, site, catalog and reading state. The chapters of an online book are
 * kept in "/download/&lt;md5 of its key&gt;/" and the book itself in the file "info" beside them
 * (Properties text), so a reader finds the book from the folder of the chapter it shows.
 */
public class Book {

	/** The name of the book file in the chapter folder */
	public static final String INFO_FILE = "info";

	private String bookKey;
	private String bookId;
	private String bookName;
	private String siteId;
	private String catalogId;
	private int chapterCount;
	private int chapterIndex;
	private String token;
	private int size;
	private String bookUrl;
	private String directory;
	private String name;
	private String resType;
	private String linkId;
	private String actionParams;

	/**
	 * The book file of the book kept under key (its key, or its id when it has none):
	 * "/download/&lt;md5 of key&gt;/info", as the chapter files of the same book are placed.
	 */
	public static File getInfoFile(String key) {
		return new File(ChapterPathResolver.resolveAbsolutePath("/download/" + ClickGuard.hashKey(key)
				+ File.separator + INFO_FILE));
	}

	/** Reads a book file; null when it is missing or unreadable. */
	public static Book load(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			Properties p = new Properties();
			p.load(in);
			Book book = new Book();
			book.bookKey = p.getProperty("bookKey");
			book.bookId = p.getProperty("bookId");
			book.bookName = p.getProperty("bookName");
			book.siteId = p.getProperty("siteId");
			book.catalogId = p.getProperty("catalogId");
			book.chapterCount = ClickGuard.parseInt(p.getProperty("chapterCount"), 0);
			book.chapterIndex = ClickGuard.parseInt(p.getProperty("chapterIndex"), 0);
			book.token = p.getProperty("token");
			book.size = ClickGuard.parseInt(p.getProperty("size"), 0);
			book.bookUrl = p.getProperty("bookUrl");
			book.directory = p.getProperty("directory");
			book.name = p.getProperty("name");
			book.resType = p.getProperty("resType");
			book.linkId = p.getProperty("linkId");
			book.actionParams = p.getProperty("actionParams");
			return book;
		} catch (Exception e) {
			Logger.e(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Writes book into the chapter folder of key (the book's id when key is empty); false when it
	 * can't be written.
	 */
	public static boolean save(String key, Book book) {
		if (book == null) {
			return false;
		}
		if (TextUtils.isEmpty(key)) {
			key = book.bookId;
		}
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		Properties p = new Properties();
		put(p, "bookKey", book.bookKey);
		put(p, "bookId", book.bookId);
		put(p, "bookName", book.bookName);
		put(p, "siteId", book.siteId);
		put(p, "catalogId", book.catalogId);
		put(p, "chapterCount", String.valueOf(book.chapterCount));
		put(p, "chapterIndex", String.valueOf(book.chapterIndex));
		put(p, "token", book.token);
		put(p, "size", String.valueOf(book.size));
		put(p, "bookUrl", book.bookUrl);
		put(p, "directory", book.directory);
		put(p, "name", book.name);
		put(p, "resType", book.resType);
		put(p, "linkId", book.linkId);
		put(p, "actionParams", book.actionParams);
		File file = getInfoFile(key);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			p.store(out, null);
			return true;
		} catch (Exception e) {
			Logger.e(e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static void put(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}

	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	/** The key of the book's link on the shelf */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/** The size (kind) written into the book's link */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/** The address the book was opened from */
	public String getBookUrl() {
		return bookUrl;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	/** The base name of the book's files in the book folder */
	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/** The title of the book's link (".ndl") in the book folder */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	/** The parameters of the address the book was opened from */
	public String getActionParams() {
		return actionParams;
	}

	public void setActionParams(String actionParams) {
		this.actionParams = actionParams;
	}
}
