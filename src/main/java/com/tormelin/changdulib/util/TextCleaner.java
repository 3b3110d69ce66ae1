package com.tormelin.changdulib.util;

/**
 * Drops line breaks, tabs and the other control characters from text read in chunks (tag scans
 * of book info files), so that a tag or a name broken over lines reads as one. Running it again
 * on the same text changes nothing.
 */
public final class TextCleaner {
	private TextCleaner() {
	}

	public static void clean(StringBuffer buf) {
		int out = 0;
		int len = buf.length();
		for (int i = 0; i < len; i++) {
			char c = buf.charAt(i);
			if (c >= 0x20) {
				buf.setCharAt(out++, c);
			}
		}
		buf.setLength(out);
	}
}
