/*
 * Sorts by last read time, newest first. The history store is queried lazily for each File path
 * and the result is memoized, so each path costs at most one query until release clears the map.
 */
package com.tormelin.browser.sort;

import android.database.Cursor;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.shelfcache.BookDataManager;

import java.io.File;
import java.util.HashMap;

/**
 * 按最近阅读的时间排序，新的在前；没读过的按名称排在后面。时间取自阅读历史（第 5 列），
 * 排序中缓存，release 时放掉。
 */
public class ReadTimeComparator extends FileComparator<Object> {
	private HashMap<String, Long> times = new HashMap<String, Long>();
	private final FileNameComparator byName = new FileNameComparator();

	public ReadTimeComparator() {
	}

	private long readTimeOf(Object o) {
		if (!(o instanceof File)) {
			return 0L;
		}
		String path = ((File) o).getAbsolutePath();
		Long time = times.get(path);
		// A failed or empty query stores 0 as well, so that path is not queried again and compares
		// as unread.
		if (time == null) {
			time = 0L;
			Cursor c = null;
			try {
				c = BookDataManager.getHistoryStore().queryHistory(path);
				if (c != null && c.moveToFirst()) {
					time = c.getLong(5);
				}
			} catch (Exception e) {
				Logger.e(e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			times.put(path, time);
		}
		return time.longValue();
	}

	@Override
	public int compare(Object first, Object second) {
		long a = readTimeOf(first);
		long b = readTimeOf(second);
		if (a != b) {
			return a > b ? -1 : 1;
		}
		return byName.compare(first, second);
	}

	@Override
	public void release() {
		// Uses a fresh map rather than null, so the comparator stays usable after release.
		times = new HashMap<String, Long>();
	}
}
