package com.tormelin.bookread.text.chapter;

/**
 * One chapter of a list of chapters to read: its name and the file it is kept in (filePath
 * when known, otherwise only the file name).
 */
public class ChapterListItem {
	public String fileName;
	public String filePath;

	public ChapterListItem() {
	}

	public ChapterListItem(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}
}
