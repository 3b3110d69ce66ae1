/*
 * Serializable record of one download task, with helpers that map resource type codes to display
 * names and build task keys.
 */
package com.tormelin.download;

import java.io.Serializable;

/**
 * 一个下载任务：地址、保存位置、资源类型、状态与进度。
 */
public class DownloadData implements Serializable {

	/**
	 * Instances are serialized, so changing fields alters the stored form. The explicit
	 * serialVersionUID keeps the class id fixed.
	 */
	private static final long serialVersionUID = 1L;

	/** 资源类型与名称的对应 */
	private static final int[] RESOURCE_TYPES = { 1, 5, 7, 8, 9, 10, 12, 14 };
	private static final String[] RESOURCE_NAMES = { "软件", "书籍", "杂志", "资讯", "电子书", "漫画", "字体", "有声书" };

	/** 默认资源类型：书籍 */
	public static final int TYPE_BOOK = 5;

	private int id;
	private String key;
	private String name;
	private String title;
	private String bookName;
	private String fileName;
	private String filePath;
	private String url;
	private int type;
	private int state;
	private int progress;

	public DownloadData() {
	}

	/** 下载键：资源键加付费类型，如 "1024_9" */
	public static String buildKey(String key, int paymentType) {
		// This is plain concatenation, so a null key gives "null_" followed by the payment type.
		return key + "_" + paymentType;
	}

	/** 资源类型的名称；未知类型为 null */
	public static String fromType(int type) {
		// This is a linear search over the type codes. An unknown code returns null.
		for (int i = 0; i < RESOURCE_TYPES.length; i++) {
			if (RESOURCE_TYPES[i] == type) {
				return RESOURCE_NAMES[i];
			}
		}
		return null;
	}

	/** 由名称得资源类型；未知名称为书籍 */
	public static int parseResourceType(String name) {
		for (int i = 0; i < RESOURCE_NAMES.length; i++) {
			// A null or unknown name never matches, so the method falls back to TYPE_BOOK.
			if (RESOURCE_NAMES[i].equals(name)) {
				return RESOURCE_TYPES[i];
			}
		}
		return TYPE_BOOK;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
