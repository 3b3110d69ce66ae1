package com.tormelin.bookread.epub;

/**
 * One chapter of an epub book: a page of its reading order, with the title the book's contents
 * give it. getPath is the page's path inside the book, starting with "/".
 */
public class EpubChapter {
	private final int index;
	private final String title;
	private final String path;

	EpubChapter(int index, String title, String path) {
		this.index = index;
		this.title = title;
		this.path = path;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return title;
	}
}
