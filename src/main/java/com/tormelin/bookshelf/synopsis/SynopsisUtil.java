/*
 * Decides whether a book file opens on a synopsis page: only an existing file whose name ends in
 * .ndl, in any letter case, can qualify, and among those a link whose action URL starts with
 * ndaction:readwebbook does not.
 */
package com.tormelin.bookshelf.synopsis;

import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.format.BookInfo;

import java.io.File;
import java.util.Locale;

/**
 * 简介页判断
 */
public class SynopsisUtil {
	/** 在线书籍的链接文件 */
	private static final String NDL_EXT = ".ndl";

	/**
	 * 在线书籍的链接文件（.ndl）打开时先显示简介页；网络书（readwebbook）的链接没有简介页，由书架直接打开阅读
	 */
	public static boolean hasSynopsis(File file) {
		if (file == null || !file.isFile() || !file.getName().toLowerCase(Locale.getDefault()).endsWith(NDL_EXT)) {
			return false;
		}
		BookInfo info = BookFormatUtil.getBookInfo(file.getAbsolutePath());
		// A null BookInfo still counts as having a synopsis.
		return info == null || !info.getActionUrl().startsWith("ndaction:readwebbook");
	}
}
