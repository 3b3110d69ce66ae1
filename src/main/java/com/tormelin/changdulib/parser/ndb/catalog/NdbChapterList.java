package com.tormelin.changdulib.parser.ndb.catalog;

import com.tormelin.changdulib.parser.ndb.index.ChapterList;

/** The catalog of an NDB book as NdbBook.getCatalog().getChapters() gives it. */
public class NdbChapterList extends ChapterList {
	private static final long serialVersionUID = 1L;
}
