package com.tormelin.changdulib.parser.ndb.index;

/**
 * Chapter table of an NDB book. getOffsets has one entry more than there are chapters: the
 * last is the end of the text, so chapter i spans offsets[i] to offsets[i + 1]. getFilePath
 * is the text file the offsets point into (the extracted book text).
 */
public class ChapterIndex {
	protected final ChapterList chapters;
	protected final long textLength;
	protected String filePath;

	public ChapterIndex(ChapterList chapters, long textLength, String filePath) {
		this.chapters = chapters;
		this.textLength = textLength;
		this.filePath = filePath;
	}

	public ChapterList getChapterList() {
		return chapters;
	}

	public long[] getOffsets() {
		long[] offsets = new long[chapters.size() + 1];
		for (int i = 0; i < chapters.size(); i++) {
			offsets[i] = chapters.get(i).getOffset();
		}
		offsets[chapters.size()] = textLength;
		return offsets;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** The chapter holding the text offset, 0 before the first; -1 without chapters. */
	public int findChapter(long offset) {
		int found = chapters.isEmpty() ? -1 : 0;
		for (int i = 0; i < chapters.size(); i++) {
			if (chapters.get(i).getOffset() <= offset) {
				found = i;
			} else {
				break;
			}
		}
		return found;
	}
}
