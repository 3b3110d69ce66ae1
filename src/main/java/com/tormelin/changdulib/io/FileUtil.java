package com.tormelin.changdulib.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Encoding detection for text books, and a keyword cursor over a text file: open() opens the
 * file at the start offset, findNext/findPrevious search a keyword from the current offset.
 * The encoding codes are those of TextRandomAccessFile: 1 GBK, 2 UTF-16LE, 3 UTF-8,
 * 4 UTF-16BE, 5 Big5; ENCODINGS holds their charset names by code.
 */
public class FileUtil {

	public static final String[] ENCODINGS = { "GBK", "GBK", "UTF-16LE", "UTF-8", "UTF-16BE", "Big5" };

	private final String path;
	private long offset;
	private TextRandomAccessFile file;
	private int encoding;

	public FileUtil(String path, long offset) {
		this.path = path;
		this.offset = offset;
	}

	/**
	 * The encoding code of a file from its byte order mark; without one, UTF-8 when the first
	 * bytes decode as valid UTF-8, otherwise GBK.
	 */
	public static int getEncodingCode(String path) {
		if (path == null) {
			return 1;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(new File(path));
			byte[] head = new byte[4096];
			int len = in.read(head);
			if (len >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
				return 2;
			}
			if (len >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
				return 4;
			}
			if (len >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
				return 3;
			}
			return isUtf8(head, Math.max(len, 0)) ? 3 : 1;
		} catch (IOException e) {
			return 1;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static boolean isUtf8(byte[] data, int len) {
		boolean multiByte = false;
		int i = 0;
		while (i < len) {
			int b = data[i] & 0xFF;
			int follow;
			if (b < 0x80) {
				i++;
				continue;
			} else if ((b & 0xE0) == 0xC0) {
				follow = 1;
			} else if ((b & 0xF0) == 0xE0) {
				follow = 2;
			} else if ((b & 0xF8) == 0xF0) {
				follow = 3;
			} else {
				return false;
			}
			// A sequence cut by the end of the sample still counts as valid.
			for (int k = 1; k <= follow; k++) {
				if (i + k >= len) {
					return multiByte || i > 0;
				}
				if ((data[i + k] & 0xC0) != 0x80) {
					return false;
				}
			}
			multiByte = true;
			i += follow + 1;
		}
		return true;
	}

	public void open() throws IOException {
		// the same text the reader shows, so that offsets agree
		String text = ChapterLoader.textOf(path);
		encoding = getEncodingCode(text);
		file = new TextRandomAccessFile(text, "r");
		file.seek(offset);
	}

	/**
	 * Moves the cursor to offset; with reopen, a closed file is opened again first.
	 */
	public void reset(long offset, boolean reopen) throws IOException {
		this.offset = offset;
		if (file == null) {
			if (!reopen) {
				return;
			}
			open();
		}
		file.seek(offset);
	}

	public long getOffset() {
		return offset;
	}

	/**
	 * The file offset of the next line holding keyword, from the current offset on, or -1.
	 * The cursor moves past the line found.
	 */
	public long findNext(String keyword) throws IOException {
		if (file == null || keyword == null || keyword.length() == 0) {
			return -1;
		}
		file.seek(offset);
		while (true) {
			long lineStart = file.getFilePointer();
			String line = file.readLineByEncoding(encoding);
			if (line == null) {
				return -1;
			}
			if (line.contains(keyword)) {
				offset = file.getFilePointer();
				return lineStart;
			}
		}
	}

	/**
	 * The file offset of the nearest line before the current offset holding keyword, or -1.
	 */
	public long findPrevious(String keyword) throws IOException {
		if (file == null || keyword == null || keyword.length() == 0) {
			return -1;
		}
		long found = -1;
		file.seek(0);
		while (file.getFilePointer() < offset) {
			long lineStart = file.getFilePointer();
			String line = file.readLineByEncoding(encoding);
			if (line == null) {
				break;
			}
			if (file.getFilePointer() < offset && line.contains(keyword)) {
				found = lineStart;
			}
		}
		if (found >= 0) {
			offset = found;
		}
		return found;
	}

	public void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
			}
			file = null;
		}
	}
}
