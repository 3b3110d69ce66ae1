/*
 * Chooses the archive class from the path's extension, compared in lower case, so "Book.ZIP"
 * yields an IndexedArchive; the file itself is not opened or checked here.
 */
package com.tormelin.browser.compressfile;

/**
 * 按扩展名打开压缩文件：.zip 为 IndexedArchive，.rar 为 RarArchiveFile，其他为 null。
 */
public class ArchiveOpener {

	public static CompressFile open(String path) {
		if (path == null) {
			return null;
		}
		String name = path.toLowerCase();
		if (name.endsWith(".zip")) {
			return new IndexedArchive(path);
		} else if (name.endsWith(".rar")) {
			return new RarArchiveFile(path);
		}
		return null;
	}
}
