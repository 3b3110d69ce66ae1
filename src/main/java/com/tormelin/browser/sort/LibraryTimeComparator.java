/*
 * Sorts by a path-to-stamp map fetched once at construction, larger stamp first. Ties, items that
 * are not File objects, and files without a stamp all count as 0, so they fall to name order among
 * themselves.
 */
package com.tormelin.browser.sort;

import com.tormelin.shelfcache.BookDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按加入书库的时间排序，新的在前；时间相同时按名称。时间取自书架库（BookShelfDbHelper.getFileStamps），
 * 构造时一次取好，release 时放掉。
 */
public class LibraryTimeComparator extends FileComparator<Object> {
	private HashMap<String, Long> stamps;
	private final FileNameComparator byName = new FileNameComparator();

	/** 文件夹 path 下的文件 */
	public LibraryTimeComparator(String path) {
		// A missing or unlistable folder leaves stamps null, so every item compares by name alone.
		File[] files = path == null ? null : new File(path).listFiles();
		stamps = files == null ? null : BookDataManager.getHelper().getFileStamps(files);
	}

	public LibraryTimeComparator(File[] files) {
		stamps = BookDataManager.getHelper().getFileStamps(files);
	}

	public LibraryTimeComparator(List<File> files) {
		stamps = files == null ? null : BookDataManager.getHelper().getFileStamps(new ArrayList<File>(files));
	}

	private long stampOf(Object o) {
		if (stamps == null || !(o instanceof File)) {
			return 0L;
		}
		Long stamp = stamps.get(((File) o).getAbsolutePath());
		return stamp == null ? 0L : stamp.longValue();
	}

	@Override
	public int compare(Object first, Object second) {
		long a = stampOf(first);
		long b = stampOf(second);
		if (a != b) {
			// Larger stamp first: stamps 200 and 100 give -1, putting 200 ahead.
			return a > b ? -1 : 1;
		}
		return byName.compare(first, second);
	}

	@Override
	public void release() {
		// After release every stamp reads as 0, so later comparisons use name order only.
		stamps = null;
	}
}
