package com.tormelin.changdulib.io;

import android.text.Html;

import com.tormelin.ApplicationInit;
import com.tormelin.util.file.FileListing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The text of one chapter file, read paragraph by paragraph (one line of the file each) in the
 * file's own encoding. Offsets are byte offsets in the file.
 */
public class ChapterLoader {

	/**
	 * True when the chapter comes from an online book.
	 */
	public boolean online = false;

	private final String path;
	private final int encoding;
	private TextRandomAccessFile file;
	private long length;

	public ChapterLoader(String path) throws IOException {
		this.path = path;
		// An html page is read as its text, one paragraph a line, from a file made beside the cache.
		String text = textOf(path);
		this.encoding = FileUtil.getEncodingCode(text);
		this.file = new TextRandomAccessFile(text, "r");
		// The size on disk: TextRandomAccessFile.length() counts one byte for an empty file.
		this.length = new File(text).length();
	}

	/** The file the text of path is read from: path itself, or for an html page the text made of it. */
	static String textOf(String path) throws IOException {
		return path.toLowerCase(Locale.US).matches(".*\\.(x|s)?html?$") ? textOfHtml(path) : path;
	}

	private static String textOfHtml(String path) throws IOException {
		File html = new File(path);
		File out = new File(ApplicationInit.appContext.getCacheDir(), "html/" + path.hashCode() + ".txt");
		// the text made at an earlier open serves while the page is unchanged
		if (out.isFile() && out.lastModified() >= html.lastModified()) {
			return out.getAbsolutePath();
		}
		byte[] bytes = FileListing.readBytes(html);
		if (bytes == null) {
			throw new IOException("cannot read " + path);
		}
		String page = new String(bytes, FileUtil.ENCODINGS[FileUtil.getEncodingCode(path)]);
		page = page.replaceAll("(?is)<head.*?</head>|<script.*?</script>|<style.*?</style>", "");
		String text = Html.fromHtml(page).toString().replace("\uFFFC", "").replaceAll("\n{2,}", "\n");
		out.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(out);
		try {
			os.write(text.getBytes("UTF-8"));
		} finally {
			os.close();
		}
		return out.getAbsolutePath();
	}

	public String getPath() {
		return path;
	}

	public int getEncoding() {
		return encoding;
	}

	public String getCharset() {
		return FileUtil.ENCODINGS[encoding];
	}

	public long getLength() throws IOException {
		return length;
	}

	/**
	 * The offset the next paragraph is read from.
	 */
	public synchronized long getOffset() {
		try {
			return file.getFilePointer();
		} catch (IOException e) {
			return 0;
		}
	}

	public long getLocation() {
		return getOffset();
	}

	public long getPosition() {
		return getOffset();
	}

	public synchronized void seek(long offset) throws IOException {
		if (offset < 0) {
			offset = 0;
		}
		if (offset > length) {
			offset = length;
		}
		file.seek(offset);
	}

	/**
	 * The paragraph at the current offset, or null at the end of the file.
	 */
	public synchronized String readParagraph() throws IOException {
		if (file.getFilePointer() >= getLength()) {
			return null;
		}
		// A UTF-16 book's byte-order mark is no text (TextRandomAccessFile skips only UTF-8's).
		String line = file.readLineByEncoding(encoding);
		return line != null && line.startsWith("\uFEFF") ? line.substring(1) : line;
	}

	/**
	 * The start offset of the paragraph before offset (0 at the start of the file).
	 */
	public synchronized long findPreviousParagraph(long offset) throws IOException {
		if (offset > getLength()) {
			offset = getLength();
		}
		if (offset <= 0) {
			return 0;
		}
		// Seeking to the byte before first loads the window that holds the end of the previous
		// paragraph, also when offset is the end of the file.
		file.seek(offset - 1);
		file.seek(offset);
		return file.findPreviousLineStart(encoding);
	}

	public synchronized void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
			}
		}
	}
}
