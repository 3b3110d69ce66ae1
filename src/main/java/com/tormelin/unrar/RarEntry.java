package com.tormelin.unrar;

/** One file in a RAR archive: its name inside the archive and its modification time. */
public class RarEntry {
	private final String name;
	private final long time;

	public RarEntry(String name, long time) {
		this.name = name;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}
}
