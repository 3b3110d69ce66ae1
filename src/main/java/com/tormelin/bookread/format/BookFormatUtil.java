package com.tormelin.bookread.format;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.info.BookInfo2;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.webbook.WebBookApi;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Book link files (".ndl"): a zip holding one BookInfo.xml that names an online book (bookid,
 * bookname, author, imgurl, restype, sourceid, readUrl). The shelf shows them as books; opening
 * one runs its readUrl.
 */
public class BookFormatUtil {
	public static final String NDL_EXT = ".ndl";
	public static final String INFO_ENTRY = "BookInfo.xml";
	/** Type of BookInfo2 for books read chapter by chapter online. */
	public static final int TYPE_ONLINE = 5;

	private BookFormatUtil() {
	}

	public static boolean isNdl(String fileName) {
		return fileName != null && fileName.toLowerCase(Locale.getDefault()).endsWith(NDL_EXT);
	}

	/** Files whose shelf entry comes from their book info: the link files. */
	public static boolean isSupported(String path) {
		return isNdl(path);
	}

	public static boolean hasBookInfo(String path) {
		return isNdl(path);
	}

	/** A link to a book read online (the link files). */
	public static boolean isNetBook(String path) {
		return isNdl(path);
	}

	/** The book info in a link file; null when the file is not one or can't be read. */
	public static BookInfo getBookInfo(String path) {
		if (!isNdl(path) || !new File(path).isFile()) {
			return null;
		}
		ZipFile zip = null;
		try {
			zip = new ZipFile(path);
			ZipEntry entry = zip.getEntry(INFO_ENTRY);
			if (entry == null) {
				return null;
			}
			InputStream in = zip.getInputStream(entry);
			try {
				return parseInfo(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.e(e);
			return null;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The link file as an online book for the push switches; null when it is no link file. */
	public static BookInfo2 getNetBookInfo(String path) {
		BookInfo info = getBookInfo(path);
		if (info == null) {
			return null;
		}
		String action = info.getActionUrl();
		int type = -1;
		if (action.contains("ndaction:readonline") || action.contains("ndaction:listenonline")) {
			type = TYPE_ONLINE;
		} else if (!TextUtils.isEmpty(info.getResType())) {
			try {
				type = Integer.parseInt(info.getResType().trim());
			} catch (NumberFormatException e) {
			}
		}
		return new BookInfo2(path, info.getBookId(), info.getBookName(), type, null, action, false, 0, 0,
				info.getSourceId());
	}

	static BookInfo parseInfo(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		BookInfo info = new BookInfo();
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName().toLowerCase(Locale.US);
				if ("bookid".equals(tag)) {
					info.setBookId(parser.nextText().trim());
				} else if ("bookname".equals(tag) || "name".equals(tag)) {
					info.setBookName(parser.nextText().trim());
				} else if ("author".equals(tag)) {
					info.setAuthor(parser.nextText().trim());
				} else if ("imgurl".equals(tag)) {
					info.setImgUrl(parser.nextText().trim());
				} else if ("restype".equals(tag)) {
					info.setResType(parser.nextText().trim());
				} else if ("sourceid".equals(tag)) {
					info.setSourceId(parser.nextText().trim());
				} else if ("readurl".equals(tag)) {
					info.setReadOnlineHref(parser.nextText().trim());
				}
			}
			event = parser.next();
		}
		return info;
	}

	/** A read address of a link file as an action URL: "readonline(u)" gives "ndaction:readonline(u)". */
	public static String toReadAction(String readUrl) {
		if (TextUtils.isEmpty(readUrl)) {
			return "";
		}
		String url = readUrl.trim();
		if (url.toLowerCase(Locale.US).startsWith("ndaction:")) {
			return url;
		}
		return "ndaction:" + url;
	}

	/** A new local key for a book. */
	public static String createBookId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Keeps a link to an online book on the shelf when it is opened: writes NAME.ndl in the shelf
	 * folder unless one exists (replace writes it again).
	 */
	public static File onOpenBook(boolean replace, String bookId, String bookName, int size, String actionUrl) {
		if (TextUtils.isEmpty(bookName)) {
			return null;
		}
		File file = new File(StoragePath.ChapterPathResolver.getBookRoot(), safeName(bookName) + NDL_EXT);
		if (file.exists() && !replace) {
			return file;
		}
		BookInfo info = new BookInfo();
		info.setBookId(bookId);
		info.setBookName(bookName);
		info.setReadOnlineHref(actionUrl);
		return writeLink(file, info, size) ? file : null;
	}

	/**
	 * The link of a web book, one per book id, so the shelf shows the book once; it reads from the
	 * site given last (a change of source makes it again). Without a name, the one known before is
	 * used, else the web-book API is asked for it on a thread and the link is made then (null here).
	 */
	public static File prepareBook(final String siteId, final String bookId, String bookName) {
		File file = webBookFile(bookId);
		BookInfo known = getBookInfo(file.getAbsolutePath());
		if (known != null && TextUtils.equals(siteId, known.getSourceId())) {
			return file;
		}
		if (TextUtils.isEmpty(bookName)) {
			bookName = getBookTitle(siteId, bookId, null);
		}
		if (TextUtils.isEmpty(bookName)) {
			new Thread() {
				public void run() {
					String name = requestBookName(siteId, bookId);
					prepareBook(siteId, bookId, TextUtils.isEmpty(name) ? bookId : name);
				}
			}.start();
			return null;
		}
		BookInfo info = new BookInfo();
		info.setBookId(bookId);
		info.setSourceId(siteId);
		info.setBookName(bookName);
		info.setReadOnlineHref("readwebbook(" + siteId + "," + bookId + ")");
		return writeLink(file, info, 0) ? file : null;
	}

	/**
	 * The name of a web book from its link, else the one the web-book API gave before; "" when there
	 * is none yet. The handler, when given, gets message 1 with the name, asked of the API when it
	 * isn't known yet.
	 */
	public static String getBookTitle(final String siteId, final String bookId, final Handler handler) {
		BookInfo info = getBookInfo(webBookFile(bookId).getAbsolutePath());
		// a link made before the name was known (a whole-book save, a source change) holds the id in its place
		String title = info == null || info.getTitle().equals(bookId) ? "" : info.getTitle();
		if (TextUtils.isEmpty(title)) {
			title = ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE)
					.getString(webBookNameKey(siteId, bookId), "");
		}
		if (handler != null && !TextUtils.isEmpty(title)) {
			Message.obtain(handler, 1, title).sendToTarget();
		} else if (handler != null) {
			new Thread() {
				public void run() {
					String name = requestBookName(siteId, bookId);
					if (!TextUtils.isEmpty(name)) {
						Message.obtain(handler, 1, name).sendToTarget();
					}
				}
			}.start();
		}
		return title;
	}

	/**
	 * Asks the web-book API for a web book's name and keeps it where the store's read link
	 * (SuperWebViewClient) reads it; "" when the API gives none.
	 */
	public static String requestBookName(String siteId, String bookId) {
		try {
			String json = WebBookApi.requestInfo("getbookinfo", "bookid=" + bookId + "&siteid=" + siteId);
			JsonObject result = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("result");
			String name = result == null || !result.has("bookname") ? "" : result.get("bookname").getAsString();
			if (!TextUtils.isEmpty(name)) {
				ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
						.putString(webBookNameKey(siteId, bookId), name).commit();
			}
			return name;
		} catch (Exception e) {
			Logger.e(e);
			return "";
		}
	}

	private static String webBookNameKey(String siteId, String bookId) {
		return "dbwebbook_" + siteId + "_" + bookId + "_bookName";
	}

	private static File webBookFile(String bookId) {
		return new File(StoragePath.ChapterPathResolver.getBookRoot(), "webbook_" + safeName(bookId) + NDL_EXT);
	}

	private static String safeName(String name) {
		return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	static boolean writeLink(File file, BookInfo info, int size) {
		ZipOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new ZipOutputStream(new FileOutputStream(file));
			out.putNextEntry(new ZipEntry(INFO_ENTRY));
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", null);
			xml.startTag(null, "book");
			tag(xml, "bookid", info.getBookId());
			tag(xml, "bookname", info.getBookName());
			tag(xml, "author", info.getAuthor());
			tag(xml, "restype", info.getResType());
			tag(xml, "sourceid", info.getSourceId());
			tag(xml, "size", String.valueOf(size));
			tag(xml, "readUrl", info.getReadOnlineHref());
			xml.endTag(null, "book");
			xml.endDocument();
			xml.flush();
			out.closeEntry();
			return true;
		} catch (Exception e) {
			Logger.e(e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void tag(XmlSerializer xml, String name, String value) throws IOException {
		if (value != null) {
			xml.startTag(null, name);
			xml.text(value);
			xml.endTag(null, name);
		}
	}

	/** Reads a stream to its end. */
	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = input.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
