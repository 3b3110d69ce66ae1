package com.tormelin.changdulib.parser.umd;

import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads UMD books. After the mark (89 9B 9A DE) a UMD file is a run of sections: "#" sections
 * (id: 2 bytes, flag: 1 byte, length: 1 byte counting the 5-byte head, then data) describe the
 * book, and "$" blocks (check: 4 bytes, length: 4 bytes counting the 9-byte head, then data)
 * carry the data the "#" section before them announces: 0x83 chapter offsets (ints into the
 * text), 0x84 chapter titles (length byte + UTF-16LE), 0x82 the cover, 0x81/0x87 indexes. Other
 * blocks of a text book are zlib-compressed pieces of the text (UTF-16LE, paragraphs ended by
 * U+2029). Numbers are little endian.
 */
public class UmdParser {
	static final int SEG_TYPE = 0x01;
	static final int SEG_TITLE = 0x02;
	static final int SEG_AUTHOR = 0x03;
	static final int SEG_CONTENT_LENGTH = 0x0B;
	static final int SEG_END = 0x0C;
	static final int SEG_CONTENT_INDEX = 0x81;
	static final int SEG_COVER = 0x82;
	static final int SEG_CHAPTER_OFFSETS = 0x83;
	static final int SEG_CHAPTER_TITLES = 0x84;

	private static final byte[] UTF8_BOM = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

	private UmdParser() {
	}

	/**
	 * Reads the book into book and, for a text book, writes its text as UTF-8 to
	 * temp/NAME.txt (NAME: the file name without extension), where the reader opens it.
	 * book.chapterOffsets then hold the byte offsets of the chapters in that file. Returns the
	 * kind of book (UmdBook.TYPE_TEXT or TYPE_COMIC).
	 */
	public static int parse(String path, UmdBook book) throws IOException {
		byte[] text = read(path, book, true);
		if (book.type == UmdBook.TYPE_TEXT && text != null) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				name = name.substring(0, dot);
			}
			File out = new File(ChapterPathResolver.getPath("temp/" + name + ".txt"));
			writeText(text, book, out);
		}
		return book.type;
	}

	/** Fills book from the file; with content, returns the book's text (UTF-16LE), else null. */
	static byte[] read(String path, UmdBook book, boolean content) throws IOException {
		byte[] data = readFile(path);
		if (data.length < 4 || readInt(data, 0) != UmdFile.MAGIC) {
			throw new IOException("not a UMD file: " + path);
		}
		book.chapters.clear();
		ByteArrayOutputStream text = content ? new ByteArrayOutputStream() : null;
		int[] offsets = new int[0];
		List<String> titles = new ArrayList<String>();
		int lastId = -1;
		int pos = 4;
		while (pos < data.length) {
			int mark = data[pos];
			if (mark == '#' && pos + 5 <= data.length) {
				int id = readShort(data, pos + 1);
				int length = data[pos + 4] & 0xFF;
				if (length < 5 || pos + length > data.length) {
					break;
				}
				readSection(book, id, data, pos + 5, length - 5);
				lastId = id;
				pos += length;
				if (id == SEG_END) {
					break;
				}
			} else if (mark == '$' && pos + 9 <= data.length) {
				int length = readInt(data, pos + 5);
				if (length < 9 || pos + length > data.length || pos + length < pos) {
					break;
				}
				int start = pos + 9;
				int size = length - 9;
				switch (lastId) {
				case SEG_CHAPTER_OFFSETS:
					offsets = new int[size / 4];
					for (int i = 0; i < offsets.length; i++) {
						offsets[i] = readInt(data, start + i * 4);
					}
					break;
				case SEG_CHAPTER_TITLES:
					int i = start;
					while (i < start + size) {
						int n = data[i] & 0xFF;
						i++;
						n = Math.min(n, start + size - i);
						titles.add(utf16(data, i, n));
						i += n;
					}
					break;
				case SEG_COVER:
					book.cover = Arrays.copyOfRange(data, start, start + size);
					break;
				case SEG_CONTENT_INDEX:
					break;
				default:
					if (text != null && book.type == UmdBook.TYPE_TEXT && size > 2 && (data[start] & 0xFF) == 0x78) {
						inflate(data, start, size, text);
					}
					break;
				}
				// a block belongs to the section before it; text blocks may follow one another
				lastId = -1;
				pos += length;
			} else {
				break;
			}
		}
		int count = Math.max(offsets.length, titles.size());
		for (int i = 0; i < count; i++) {
			String title = i < titles.size() ? titles.get(i) : String.valueOf(i + 1);
			long offset = i < offsets.length ? offsets[i] : (i > 0 ? book.chapters.get(i - 1).getOffset() : 0);
			book.chapters.add(new UmdChapter(title, offset));
		}
		book.chapterOffsets = new int[count];
		for (int i = 0; i < count; i++) {
			book.chapterOffsets[i] = (int) book.chapters.get(i).getOffset();
		}
		return text != null ? text.toByteArray() : null;
	}

	private static void readSection(UmdBook book, int id, byte[] data, int start, int size) {
		switch (id) {
		case SEG_TYPE:
			if (size > 0) {
				book.type = data[start];
			}
			break;
		case SEG_TITLE:
			book.title = utf16(data, start, size);
			break;
		case SEG_AUTHOR:
			book.author = utf16(data, start, size);
			break;
		case SEG_CONTENT_LENGTH:
			if (size >= 4) {
				book.contentLength = readInt(data, start);
			}
			break;
		default:
			break;
		}
	}

	private static void inflate(byte[] data, int start, int size, ByteArrayOutputStream out) throws IOException {
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(data, start, size);
			byte[] buffer = new byte[32 * 1024];
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buffer, 0, n);
			}
		} catch (DataFormatException e) {
			throw new IOException("broken UMD text block", e);
		} finally {
			inflater.end();
		}
	}

	/**
	 * Writes the text (UTF-16LE) as UTF-8 with a byte order mark, paragraph marks as line ends,
	 * and moves the chapter offsets of book from the UMD text to the written file.
	 */
	static void writeText(byte[] text, UmdBook book, File file) throws IOException {
		int charCount = text.length / 2;
		int chapterCount = book.chapters.size();
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		File tmp = new File(file.getPath() + ".part");
		OutputStream out = new FileOutputStream(tmp);
		try {
			out.write(UTF8_BOM);
			long written = UTF8_BOM.length;
			int chapter = 0;
			StringBuilder piece = new StringBuilder();
			for (int i = 0; i <= charCount; i++) {
				while (chapter < chapterCount && book.chapters.get(chapter).getOffset() / 2 <= i) {
					if (piece.length() > 0) {
						written += writePiece(out, piece);
					}
					book.chapters.get(chapter).setOffset(written);
					chapter++;
				}
				if (i == charCount) {
					break;
				}
				char c = (char) ((text[i * 2] & 0xFF) | ((text[i * 2 + 1] & 0xFF) << 8));
				piece.append(c == '\u2029' ? '\n' : c);
				if (piece.length() >= 8192 && !Character.isHighSurrogate(c)) {
					written += writePiece(out, piece);
				}
			}
			if (piece.length() > 0) {
				writePiece(out, piece);
			}
		} finally {
			out.close();
		}
		if (file.exists()) {
			file.delete();
		}
		if (!tmp.renameTo(file)) {
			throw new IOException("can't write " + file);
		}
		for (int i = 0; i < chapterCount; i++) {
			book.chapterOffsets[i] = (int) book.chapters.get(i).getOffset();
		}
	}

	private static int writePiece(OutputStream out, StringBuilder piece) throws IOException {
		byte[] bytes = piece.toString().getBytes("UTF-8");
		out.write(bytes);
		piece.setLength(0);
		return bytes.length;
	}

	private static String utf16(byte[] data, int start, int size) {
		try {
			return new String(data, start, size & ~1, "UTF-16LE");
		} catch (IOException e) {
			return "";
		}
	}

	static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
	}

	static int readShort(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
	}

	private static byte[] readFile(String path) throws IOException {
		File file = new File(path);
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(file.length(), Integer.MAX_VALUE));
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
