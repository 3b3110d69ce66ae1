package com.tormelin.changdulib.parser.umd;

/**
 * One chapter of a UMD book: its title and where it starts (a byte offset into the converted
 * text once the book was parsed; before that, the offset in the book's own text).
 */
public class UmdChapter {
	private final String title;
	private long offset;

	public UmdChapter(String title, long offset) {
		this.title = title;
		this.offset = offset;
	}

	public String getTitle() {
		return title;
	}

	public long getOffset() {
		return offset;
	}

	void setOffset(long offset) {
		this.offset = offset;
	}

	@Override
	public String toString() {
		return title;
	}
}
