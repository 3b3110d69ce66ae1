package com.tormelin.bookread.text.textpanel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pages laid out before, kept by file and start position so that turning back and forth does
 * not lay them out again. Cleared when the settings that shape a page change.
 */
public class PanelCache {

	private static final int MAX_PAGES = 12;

	private static final LinkedHashMap<String, TextPage> pages = new LinkedHashMap<String, TextPage>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, TextPage> eldest) {
			return size() > MAX_PAGES;
		}
	};

	private PanelCache() {
	}

	private static String key(String path, long location, int line) {
		return path + "#" + location + "#" + line;
	}

	public static synchronized TextPage get(String path, long location, int line) {
		return pages.get(key(path, location, line));
	}

	public static synchronized void put(String path, long location, int line, TextPage page) {
		pages.put(key(path, location, line), page);
	}

	public static synchronized void clear() {
		pages.clear();
	}
}
