/*
 * Clears the stored cover of a changed book or folder.
 */
package com.tormelin.bookshelf;

import java.io.File;

/**
 * 书架显示缓存
 */
public class ShelfCache {

	/**
	 * 书籍或文件夹有改动（封面、新建）：丢弃它的封面缓存，下次显示时重新读取
	 */
	public static void invalidate(File file) {
		// A null file is ignored.
		if (file == null) {
			return;
		}
		BitmapCache.getInstance().invalidate(file.getAbsolutePath());
	}
}
