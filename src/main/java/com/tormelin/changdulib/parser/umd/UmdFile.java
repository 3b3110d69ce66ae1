package com.tormelin.changdulib.parser.umd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file that claims to be a UMD book. verify() checks its four-byte mark (89 9B 9A DE).
 */
public class UmdFile {
	public static final int MAGIC = 0xde9a9b89;

	private final String path;

	public UmdFile(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/** Throws when the file is missing, unreadable or not a UMD book. */
	public void verify() throws IOException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new IOException("no such file: " + path);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] head = new byte[4];
			if (in.read(head) != 4 || UmdParser.readInt(head, 0) != MAGIC) {
				throw new IOException("not a UMD file: " + path);
			}
		} finally {
			in.close();
		}
	}
}
