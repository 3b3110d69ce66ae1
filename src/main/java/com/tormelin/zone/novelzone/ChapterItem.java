/*
 * Holds one chapter of an online book as the chapter list loader fills it in. From the chapter's
 * name, index and download URL it derives the local file name and suffix the chapter is stored
 * under.
 */
package com.tormelin.zone.novelzone;

import com.tormelin.common.UrlUtils;

import java.io.Serializable;

/**
 * 在线书籍目录中的一个章节
 */
public class ChapterItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 文件名中章节名的字节数上限：加上后缀与下载中的 .part 不超过文件系统的255字节（汉字编码后占9字节，故文字不编码） */
	private static final int NAME_BYTES = 240;

	private String chapterId;
	private String chapterName;
	private String chapterKey;
	private String chapterUrl;
	private String bookId;
	private String bookKey;
	private int pageIndex;
	private int chapterIndex;
	private boolean chargeable;
	private String filePath;
	private int status;
	private int type;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	/**
	 * 章节在目录中的关键字
	 */
	public String getChapterKey() {
		return chapterKey;
	}

	public void setChapterKey(String chapterKey) {
		this.chapterKey = chapterKey;
	}

	/**
	 * 章节内容的下载地址
	 */
	public String getChapterUrl() {
		return chapterUrl;
	}

	public void setChapterUrl(String chapterUrl) {
		this.chapterUrl = chapterUrl;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookKey() {
		return bookKey;
	}

	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}

	/**
	 * 本地目录的关键字：书籍的key
	 */
	public String getPathKey() {
		// The local directory uses the book key, the same value getBookKey returns.
		return bookKey;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	/**
	 * 收费章节
	 */
	public boolean isChargeable() {
		return chargeable;
	}

	public void setChargeable(boolean chargeable) {
		this.chargeable = chargeable;
	}

	/**
	 * 本地文件名（不含后缀）：章节序号目录下的章节名（阅读器由文件名取章节标题），文字与空格原样、其余字符 URL 编码，
	 * 至多 NAME_BYTES 字节（过长的截短）；无章节名时为章节序号
	 */
	public String getFileName() {
		// A null or blank name gives only the chapter index, e.g. "12".
		if (chapterName == null || chapterName.trim().length() == 0) {
			return String.valueOf(chapterIndex);
		}
		StringBuilder name = new StringBuilder();
		String text = chapterName.trim();
		// Walks by code point, so a character outside the BMP is kept or encoded whole and never
		// split between surrogates.
		for (int i = 0, bytes = 0, c; i < text.length(); i += Character.charCount(c)) {
			c = text.codePointAt(i);
			String part = new String(Character.toChars(c));
			part = Character.isLetterOrDigit(c) || c == ' ' ? part : UrlUtils.encode(part);
			// Bytes are counted in UTF-8 after encoding. For example, a Chinese character kept as
			// is adds 3, so at most 80 of them fit in 240 bytes.
			bytes += part.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
			// The first part that would pass the limit ends the loop, so the name is cut between
			// characters, never inside one.
			if (bytes > NAME_BYTES) {
				break;
			}
			name.append(part);
		}
		// The result is the index, a slash and the name, e.g. index 12 and name "Start 1" give
		// "12/Start 1".
		return chapterIndex + "/" + name;
	}

	/**
	 * 本地文件后缀，由下载地址决定（.txt、.zip 或 .gif）
	 */
	public String getFileSuffix() {
		// Lower-casing and dropping the query make "a/12.ZIP?t=1" give ".zip". A null URL or any
		// other ending gives ".txt".
		String url = chapterUrl == null ? "" : chapterUrl.toLowerCase();
		int query = url.indexOf('?');
		if (query >= 0) {
			url = url.substring(0, query);
		}
		if (url.endsWith(".zip")) {
			return ".zip";
		}
		if (url.endsWith(".gif")) {
			return ".gif";
		}
		return ".txt";
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 下载状态
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 章节类型（0为文字，1为压缩包，2为图片）
	 */
	public void setType(int type) {
		this.type = type;
	}
}
