/*
 * Immutable value for one archive file; in IndexedArchive.listEntries the index counts only file
 * entries, skipping folders, and size is the uncompressed size.
 */
package com.tormelin.browser.compressfile;

/**
 * 压缩包中的一个文件：名称、在压缩包中的序号和解压后的大小。
 */
public class ArchiveEntry {
	private final String name;
	private final int index;
	private final long size;

	public ArchiveEntry(String name, int index, long size) {
		this.name = name;
		this.index = index;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public long getSize() {
		return size;
	}
}
