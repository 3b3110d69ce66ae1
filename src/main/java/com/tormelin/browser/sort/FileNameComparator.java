/*
 * Orders mixed objects by name: a pair of File objects goes to the bookshelf comparator's
 * compareFiles, and any other pair is compared case-insensitively by a name taken from each
 * object's type.
 */
package com.tormelin.browser.sort;

import android.content.Context;

import com.tormelin.browser.compressfile.ArchiveEntry;
import com.tormelin.browser.iconifiedText.FileItem;

import java.io.File;

/**
 * 按名称排序：文件夹在前，名称不分大小写。可比较 File、FileItem、压缩包条目和字符串。
 */
public class FileNameComparator extends FileComparator<Object> {
	private final com.tormelin.bookshelf.FileComparator fileOrder = new com.tormelin.bookshelf.FileComparator();

	public FileNameComparator() {
	}

	/**
	 * The context is ignored, so this constructor behaves like the no-argument one.
	 */
	public FileNameComparator(Context context) {
	}

	@Override
	public int compare(Object first, Object second) {
		if (first instanceof File && second instanceof File) {
			return fileOrder.compareFiles((File) first, (File) second);
		}
		return nameOf(first).compareToIgnoreCase(nameOf(second));
	}

	/**
	 * Null and a FileItem without a title both give an empty string, so compareToIgnoreCase never
	 * sees null; unknown types fall back to toString.
	 */
	static String nameOf(Object o) {
		if (o instanceof File) {
			return ((File) o).getName();
		} else if (o instanceof FileItem) {
			String title = ((FileItem) o).getTitle();
			return title == null ? "" : title;
		} else if (o instanceof ArchiveEntry) {
			return ((ArchiveEntry) o).getName();
		}
		return o == null ? "" : o.toString();
	}
}
