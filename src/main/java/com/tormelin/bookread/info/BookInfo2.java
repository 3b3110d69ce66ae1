package com.tormelin.bookread.info;

/**
 * An online book as the push and new-chapter code sees it: its server id and name, the type of
 * book (5: online chapters), its chapter counts and the push switches kept for it.
 */
public class BookInfo2 {
	/** The shelf file of the book (a link file); may be null. */
	public String path;
	public String bookId;
	public String bookName;
	public int type;
	/** The local key of the book (BookFormatUtil.createBookId). */
	public String key;
	/** The action URL the book was opened with. */
	public String url;
	/** Set when a pushed chapter could not be found in the chapter list. */
	public boolean chapterMissing;
	public int chapterCount;
	public int newChapterCount;
	public String siteId;
	/** Index of the first new chapter to load; -1 when unknown. */
	public int startIndex = -1;
	/** 0 none; otherwise the state of the push switches (set by the user, pending or confirmed). */
	public int pushState;
	/** Push of new chapters to the shelf (on unless switched off). */
	public boolean shelfPush = true;
	/** Notification of new chapters. */
	public boolean chapterPush;

	public BookInfo2(String path, String bookId, String bookName, int type, String key, String url,
			boolean chapterMissing, int chapterCount, int newChapterCount, String siteId) {
		this.path = path;
		this.bookId = bookId;
		this.bookName = bookName;
		this.type = type;
		this.key = key;
		this.url = url;
		this.chapterMissing = chapterMissing;
		this.chapterCount = chapterCount;
		this.newChapterCount = newChapterCount;
		this.siteId = siteId;
	}
}
