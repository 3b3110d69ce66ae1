/*
 * Defers opening: the RandomAccessFile is created on the first seek, read or length call. A bad
 * path therefore surfaces as an IOException at that point, not from open.
 */
package com.tormelin.changdulib.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** A local file opened for reading; open never throws, reading a missing file does. */
public class ReadableFile {
	private final String path;
	private RandomAccessFile file;

	private ReadableFile(String path) {
		this.path = path;
	}

	public static ReadableFile open(String path) {
		return new ReadableFile(path);
	}

	public String getPath() {
		return path;
	}

	/**
	 * Checks the path without opening the file; a directory counts as absent.
	 */
	public boolean exists() {
		return path != null && new File(path).isFile();
	}

	private RandomAccessFile file() throws IOException {
		if (file == null) {
			if (path == null) {
				throw new IOException("no path");
			}
			file = new RandomAccessFile(path, "r");
		}
		return file;
	}

	public void seek(long pos) throws IOException {
		file().seek(pos);
	}

	public int read(byte[] buffer, int offset, int count) throws IOException {
		return file().read(buffer, offset, count);
	}

	public void readFully(byte[] buffer) throws IOException {
		file().readFully(buffer);
	}

	public long length() throws IOException {
		return file().length();
	}

	public void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
			}
			// Clearing the handle lets a later read reopen the file from the stored path.
			file = null;
		}
	}
}
