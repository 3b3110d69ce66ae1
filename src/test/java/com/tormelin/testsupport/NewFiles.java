/*
 * Records the direct entries of the given folders at construction; remove() lists them again and
 * recursively deletes each entry that was not in that record.
 */
package com.tormelin.testsupport;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Entries of shared storage folders when a test starts; remove() deletes those the test added. */
public final class NewFiles {
	private final File[] dirs;
	private final Set<File> before;

	public NewFiles(File... dirs) {
		this.dirs = dirs;
		this.before = entries();
	}

	private Set<File> entries() {
		Set<File> set = new HashSet<File>();
		for (File dir : dirs) {
			// listFiles() gives null for a missing or unreadable folder, which is then skipped.
			File[] list = dir.listFiles();
			if (list != null) {
				set.addAll(Arrays.asList(list));
			}
		}
		return set;
	}

	public void remove() {
		for (File f : entries()) {
			if (!before.contains(f)) {
				delete(f);
			}
		}
	}

	/**
	 * Children are deleted first, since File.delete fails on a folder that is not empty.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
