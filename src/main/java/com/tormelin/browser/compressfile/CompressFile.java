package com.tormelin.browser.compressfile;

import java.util.ArrayList;

/**
 * 一个压缩文件（RAR 或 ZIP）：列出其中的文件，把一个文件解压到 /temp 下。
 */
public abstract class CompressFile {
	/** getType 的值 */
	public static final int TYPE_RAR = 1;
	/** 按序号取条目的 ZIP（IndexedArchive） */
	public static final int TYPE_INDEXED = 2;

	/** 压缩文件的完整路径 */
	protected String absolutePath;

	public CompressFile(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public abstract int getType();

	/** 可阅读的文件：图片、文本和网页；压缩包不存在或为空时为 null */
	public abstract ArrayList<String> getReadableFiles();

	/** 图片文件；压缩包不存在或为空时为 null */
	public abstract ArrayList<String> getImageFiles();

	/** 全部文件，按在压缩包中的次序；读不出时为 null */
	public abstract ArrayList<String> getAllFiles();

	/** 把一个文件解压到 /temp 下，返回解压后的路径；失败时为 null */
	public abstract String extractToTemp(String fileName, boolean cache);
}
