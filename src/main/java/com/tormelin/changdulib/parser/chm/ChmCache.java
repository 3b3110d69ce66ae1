package com.tormelin.changdulib.parser.chm;

import java.util.HashMap;
import java.util.Map;

/**
 * The CHM books open in the reader, by path, so that turning to the next chapter does not read
 * the file again. The reader clears it when it closes.
 */
public final class ChmCache {
	private static final Map<String, ChmFile> files = new HashMap<String, ChmFile>();

	private ChmCache() {
	}

	static synchronized ChmFile get(String path) {
		return files.get(path);
	}

	static synchronized void put(String path, ChmFile file) {
		files.put(path, file);
	}

	public static synchronized void clear() {
		files.clear();
	}
}
