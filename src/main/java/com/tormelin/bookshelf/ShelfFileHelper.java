/*
 * File actions for the book edit panel: opening a book, and storing a cover choice and then
 * redrawing the book.
 */
package com.tormelin.bookshelf;

import java.io.File;

import android.app.Activity;
import android.content.Context;

import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.shelfcache.BookDao;

/**
 * 书籍编辑面板的文件操作
 */
public class ShelfFileHelper {

	/**
	 * 打开书籍阅读（与书架上点击封面相同）
	 */
	public static void openFile(Context context, File file) {
		// Does nothing for a non-Activity context or a null file.
		if (context instanceof Activity && file != null) {
			FileBrowserHelper.create((Activity) context).openFileWithDelete(file, true);
		}
	}

	/**
	 * 记录书籍的封面设置
	 * @param mode 0 使用原始封面或默认封面，2 使用内置封面
	 * @param value 内置封面序号（mode 为 2 时）
	 */
	public static void setCover(File file, int mode, String value, BookDao bookDao) {
		if (file == null) {
			return;
		}
		// The setting is stored before the cached bitmap is dropped, so the refresh builds the
		// cover from the new mode.
		BitmapCache.getInstance().putCoverSetting(file.getAbsolutePath(), mode, value);
		BitmapCache.getInstance().invalidate(file.getAbsolutePath());
		BookshelfManager.refresh(file, false);
	}
}
