package com.tormelin.common;

import android.text.TextUtils;

import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.ndb.state.PageState;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.ClickGuard;

import java.io.File;

/**
 * Finds the book or magazine that a read link ("readbook", "readonline", "readmag", ...) names.
 * The link's address carries it in its parameters: bookid (or id), id (the key its chapter folder
 * goes by), bookname (or name), siteid, restype, resid, md5, size, linkid. An online book read
 * before also has its book file ("info") in its chapter folder; that is read first and the link's
 * values go over it.
 */
public final class BookLookup {

	private BookLookup() {
	}

	/** The book a read link's address names; never null (fields are null when the address has none). */
	public static Book getBook(String url) {
		String bookId = getParam(url, "bookid", "id");
		String key = getParam(url, "id");
		if (TextUtils.isEmpty(key)) {
			key = bookId;
		}
		Book book = TextUtils.isEmpty(key) ? null : Book.load(Book.getInfoFile(key));
		if (book == null) {
			book = new Book();
		}
		if (!TextUtils.isEmpty(bookId)) {
			book.setBookId(bookId);
		}
		book.setBookKey(key);
		String name = ClickGuard.getNameFromUrl(url);
		if (!TextUtils.isEmpty(name)) {
			book.setBookName(name);
		}
		String siteId = getParam(url, "siteid");
		if (!TextUtils.isEmpty(siteId)) {
			book.setSiteId(siteId);
		}
		String resType = getParam(url, "restype");
		if (!TextUtils.isEmpty(resType)) {
			book.setResType(resType);
		}
		String linkId = ClickGuard.getLinkId(url);
		if (!TextUtils.isEmpty(linkId)) {
			book.setLinkId(linkId);
		}
		book.setSize(ClickGuard.parseInt(getParam(url, "size"), book.getSize()));
		book.setBookUrl(url);
		book.setActionParams(getQuery(url));
		// The book's link on the shelf is kept under its id (BookFormatUtil.onOpenBook), so its id
		// is also the key, file name and title that its local files are found by.
		String id = book.getBookId();
		book.setToken(id);
		book.setDirectory(id);
		book.setName(id == null ? null : id.toLowerCase());
		return book;
	}

	/**
	 * The book of an online book id kept on this device: the book file beside the chapter last
	 * read (history), else the one in the chapter folder of the id; null when neither exists.
	 */
	public static Book findBook(String bookId) {
		if (TextUtils.isEmpty(bookId)) {
			return null;
		}
		Book book = null;
		BookmarkRecord record = BookDataManager.getHistoryStore().findBookmark(bookId);
		if (record != null && !TextUtils.isEmpty(record.getAbsolutePath())) {
			String path = ChapterPathResolver.resolvePath(record.getAbsolutePath());
			File dir = new File(path == null ? record.getAbsolutePath() : path).getParentFile();
			if (dir != null) {
				book = Book.load(new File(dir, Book.INFO_FILE));
			}
		}
		if (book == null) {
			book = Book.load(Book.getInfoFile(bookId));
		}
		if (book != null && TextUtils.isEmpty(book.getBookId())) {
			book.setBookId(bookId);
		}
		return book;
	}

	/**
	 * The state of the magazine (or NDB book) a read link's address names: name is its id
	 * (resource id in author as the fallback), token its key, url the address.
	 */
	public static PageState getMagazineState(String token) {
		PageState state = new PageState();
		String id = getParam(token, "bookid", "id");
		state.setName(id);
		state.setAuthor(getParam(token, "resid"));
		state.setToken(id);
		state.setTitle(ClickGuard.getNameFromUrl(token));
		state.setMd5(getParam(token, "md5"));
		state.setUrl(token);
		return state;
	}

	/** The state of the comic a read link's address names; its id is also its path suffix. */
	public static PageState getComicState(String token) {
		PageState state = getMagazineState(token);
		state.setPathSuffix(state.getName());
		return state;
	}

	/** The part of an address after '?' (the whole address without one); "" for null. */
	private static String getQuery(String url) {
		if (url == null) {
			return "";
		}
		String text = ClickGuard.unwrapUrl(url);
		int q = text.indexOf('?');
		return q >= 0 ? text.substring(q + 1) : text;
	}

	/** The value of the first of names (any case) among the address's parameters; null when none. */
	private static String getParam(String url, String... names) {
		String query = UrlUtils.unescape(getQuery(url));
		for (String name : names) {
			for (String pair : TextUtils.split(query, "&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(name)) {
					return pair.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}
}
