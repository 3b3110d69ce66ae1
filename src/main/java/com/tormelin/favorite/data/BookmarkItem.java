package com.tormelin.favorite.data;

/**
 * A bookmark row of CategoryDao: a history record plus the bookmarked span and note.
 */
public class BookmarkItem extends BookmarkRecord {
	private long startOffset;
	private long endOffset;
	private int chapterSize;
	private String note = "";
	private int cloneMark;
	private String offlineId = "";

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

	public int getCloneMark() {
		return cloneMark;
	}

	public void setCloneMark(int cloneMark) {
		this.cloneMark = cloneMark;
	}

	public String getOfflineId() {
		return offlineId;
	}

	public void setOfflineId(String offlineId) {
		this.offlineId = offlineId;
	}
}
