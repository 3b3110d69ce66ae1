package com.tormelin.changdulib.parser.ndb.index;

/**
 * One chapter of an NDB book: its name, its first page (comics and magazines) and, for text
 * books, its byte offset and size in the book text.
 */
public class ChapterEntry {
	private final String name;
	private final int pageIndex;
	private final long offset;
	private final int size;

	public ChapterEntry(String name, int pageIndex, long offset, int size) {
		this.name = name;
		this.pageIndex = pageIndex;
		this.offset = offset;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public long getOffset() {
		return offset;
	}

	public int getSize() {
		return size;
	}

	@Override
	public String toString() {
		return name;
	}
}
