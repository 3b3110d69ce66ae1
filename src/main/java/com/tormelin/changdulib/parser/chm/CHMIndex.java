package com.tormelin.changdulib.parser.chm;

/**
 * One entry of a CHM book's contents: its title, the page it opens (a path inside the CHM file;
 * null for a heading without a page) and its depth in the contents tree (0 at the top).
 */
public class CHMIndex {
	private final String name;
	private final String path;
	private final int level;

	public CHMIndex(String name, String path, int level) {
		this.name = name;
		this.path = path;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public String toString() {
		return name;
	}
}
