/*
 * Decides whether a library entry shows on the shelf, is replaced by its contents, or is hidden.
 * Hidden and missing files are rejected first, then the filter list, then includeFolder for
 * directories, and extensions for files.
 */
package com.tormelin.bookshelf;

import java.io.File;
import java.util.Locale;

/**
 * 书库根目录的显示过滤：
 * filter 中的名称不显示；includeFolder 中的文件夹本身不显示，其中的内容直接显示在书架上；
 * 其余文件夹显示，文件只在扩展名属于 ext 时显示。名称比较不区分大小写。
 */
public class ShelfFileFilter {

	public enum FilterResult {
		/** 显示 */
		NeedDisplay,
		/** 本身不显示，其中内容显示 */
		NoDisplayButInclude,
		/** 不显示 */
		NoNeed
	}

	private final String[] filter;
	private final String[] includeFolder;
	private final String[] ext;

	public ShelfFileFilter(String[] filter, String[] includeFolder, String[] ext) {
		// Null arrays become empty, so every loop below runs safely and matches nothing.
		this.filter = filter == null ? new String[0] : filter;
		this.includeFolder = includeFolder == null ? new String[0] : includeFolder;
		this.ext = ext == null ? new String[0] : ext;
	}

	public FilterResult check(File file) {
		// Missing files and names starting with a dot are never shown.
		if (file == null || !file.exists() || file.getName().startsWith(".")) {
			return FilterResult.NoNeed;
		}
		String name = file.getName();
		// The filter list is checked before the folder and extension rules, so it hides files and
		// folders alike.
		for (String f : filter) {
			if (matches(file, f)) {
				return FilterResult.NoNeed;
			}
		}
		if (file.isDirectory()) {
			for (String folder : includeFolder) {
				if (matches(file, folder)) {
					return FilterResult.NoDisplayButInclude;
				}
			}
			// A directory not listed in either array is always shown.
			return FilterResult.NeedDisplay;
		}
		String lower = name.toLowerCase(Locale.getDefault());
		for (String e : ext) {
			// A case-free suffix test: ".txt" matches "Novel.TXT".
			if (lower.endsWith(e.toLowerCase(Locale.getDefault()))) {
				return FilterResult.NeedDisplay;
			}
		}
		return FilterResult.NoNeed;
	}

	/**
	 * 名称以 "/" 开头时按书库内的路径结尾比较（如 /temp、/download/adv，可为正则，如在线书的散列目录
	 * /download/[0-9a-f]{32}），否则按文件名比较
	 */
	private static boolean matches(File file, String entry) {
		if (entry.startsWith("/")) {
			// The entry is used as a regular expression against the end of the absolute path:
			// "/temp" matches "/sdcard/lib/temp" but not "/sdcard/lib/mytemp"; dots and other
			// regex signs keep their regex meaning.
			return file.getAbsolutePath().toLowerCase(Locale.getDefault())
					.matches(".*" + entry.toLowerCase(Locale.getDefault()));
		}
		// Plain entries compare the file name only, ignoring case.
		return file.getName().equalsIgnoreCase(entry);
	}
}
