package com.tormelin.changdulib.parser.umd;

import java.io.IOException;

/**
 * A UMD book: its kind (1 text, 2 comic), title, author, cover and chapters. open() reads only
 * the description; UmdParser.parse also converts the text and sets chapterOffsets to where the
 * chapters start in the converted text file.
 */
public class UmdBook implements UmdDocument {
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_COMIC = 2;

	/** Byte offsets of the chapters in the converted text (set by UmdParser.parse). */
	public int[] chapterOffsets = new int[0];

	int type;
	String title;
	String author;
	byte[] cover;
	/** Length in bytes of the book's own text (UTF-16LE). */
	int contentLength;
	final UmdChapterList chapters = new UmdChapterList();

	/** Reads the description (kind, title, author, cover and chapter titles) of a UMD file. */
	public void open(String path) throws IOException {
		new UmdFile(path).verify();
		UmdParser.read(path, this, false);
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public byte[] getCover() {
		return cover;
	}

	public UmdChapterList getChapters() {
		return chapters;
	}

	public int getChapterCount() {
		return chapters.size();
	}

	@Override
	public long getChapterLocation(int index) {
		if (index < 0 || index >= chapterOffsets.length) {
			return 0;
		}
		return chapterOffsets[index];
	}
}
