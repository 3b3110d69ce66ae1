package com.tormelin.changdulib.parser.ndb.data;

import com.tormelin.changdulib.parser.ndb.catalog.NdbChapterList;
import com.tormelin.changdulib.parser.ndb.index.ChapterIndex;

/** What the header of an NDB book tells: title, type and the chapter table. */
public class NdbInfo extends ChapterIndex {
	private final String title;
	private final String bookName;
	private final int type;

	public NdbInfo(String title, String bookName, int type, NdbChapterList chapters, long textLength, String filePath) {
		super(chapters, textLength, filePath);
		this.title = title;
		this.bookName = bookName;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getBookName() {
		return bookName;
	}

	/** 1 text, 2 comic, 3 magazine. */
	public int getType() {
		return type;
	}

	public NdbChapterList getChapters() {
		return (NdbChapterList) chapters;
	}
}
