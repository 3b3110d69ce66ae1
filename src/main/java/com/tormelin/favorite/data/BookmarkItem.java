/*
 * Adds the bookmark-only columns to the inherited history fields: a start and end offset for the
 * marked span, a chapter size, a note, a clone mark and an offline id. Every member is a plain
 * getter and setter with no checks; strings start as empty text and numbers as zero, so unset
 * fields read back as those defaults.
 */
package com.tormelin.favorite.data;

/**
 * A bookmark row of CategoryDao: a history record plus the bookmarked span and note.
 */
public class BookmarkItem extends BookmarkRecord {
	private long startOffset;
	private long endOffset;
	private int chapterSize;
	private String note = "";
	private String cloneMark = "";
	private int offlineId;

	public long getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public long getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(long endOffset) {
		this.endOffset = endOffset;
	}

	public int getChapterSize() {
		return chapterSize;
	}

	public void setChapterSize(int chapterSize) {
		this.chapterSize = chapterSize;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCloneMark() {
		return cloneMark;
	}

	public void setCloneMark(String cloneMark) {
		this.cloneMark = cloneMark;
	}

	public int getOfflineId() {
		return offlineId;
	}

	public void setOfflineId(int offlineId) {
		this.offlineId = offlineId;
	}
}
