/*
 * Checks which chapters of a book are already on disk, in the folder that holds the book's info
 * file. hasChapter accepts a non-empty directory named by the index, or a file named by the index
 * plus .txt, .zip or .gif. getMostTopIndex parses each entry name up to its last dot and keeps the
 * largest index that hasChapter confirms.
 */
package com.tormelin.zone.push;

import com.tormelin.bookread.book.Book;

import java.io.File;

/**
 * 章节更新推送：查看推送的书籍在本地已有哪些章节。
 * 在线书籍的章节存在 /download/&lt;书籍key的md5&gt;/ 下：章节序号（从0起）目录下的章节名文件，无章节名时为章节序号加后缀（.txt、.zip 或 .gif）。
 */
public final class ChapterPushBroadcastReceiver {

	private static final String[] SUFFIXES = { ".txt", ".zip", ".gif" };

	private ChapterPushBroadcastReceiver() {
	}

	private static File chapterDir(Book book) {
		return Book.getInfoFile(book.getBookId()).getParentFile();
	}

	/**
	 * 本地已有的最大章节序号；一章都没有时为 -1
	 */
	public static int getMostTopIndex(Book book) {
		int top = -1;
		File[] files = book == null ? null : chapterDir(book).listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				try {
					// "7.zip" gives 7 and a directory "12" gives 12. A name with a leading dot is
					// parsed whole and fails, so it is skipped.
					int index = Integer.parseInt(dot > 0 ? name.substring(0, dot) : name);
					if (hasChapter(book, index)) {
						top = Math.max(top, index);
					}
				} catch (NumberFormatException e) {
					// 不是章节文件
				}
			}
		}
		return top;
	}

	/**
	 * 第 index 章（从0起）是否已在本地
	 */
	public static boolean hasChapter(Book book, int index) {
		if (book == null || index < 0) {
			return false;
		}
		File dir = chapterDir(book);
		String[] named = new File(dir, String.valueOf(index)).list();
		if (named != null && named.length > 0) {
			return true;
		}
		for (String suffix : SUFFIXES) {
			if (new File(dir, index + suffix).isFile()) {
				return true;
			}
		}
		return false;
	}
}
