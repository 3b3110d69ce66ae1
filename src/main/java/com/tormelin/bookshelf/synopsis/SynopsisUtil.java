package com.tormelin.bookshelf.synopsis;

import java.io.File;
import java.util.Locale;

/**
 * 简介页判断
 */
public class SynopsisUtil {
	/** 在线书籍的链接文件 */
	private static final String NDL_EXT = ".ndl";

	/**
	 * 在线书籍的链接文件（.ndl）打开时先显示简介页
	 */
	public static boolean hasSynopsis(File file) {
		return file != null && file.isFile()
				&& file.getName().toLowerCase(Locale.getDefault()).endsWith(NDL_EXT);
	}
}
