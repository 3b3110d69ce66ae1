package com.tormelin.speech;

/**
 * One segment of the text handed to the player (see TextSegmenter.appendSegment): the file
 * location of its paragraph (time), the character of the paragraph the segment
 * starts at (page offset, more than 0 when the shown page starts inside the paragraph), the
 * segment's length in the text buffer (textLength), and where it starts in the buffer.
 */
public class TextPageSource {
	private long time;
	private int pageOffset;
	private int textLength;
	private int start;

	public TextPageSource(long time, int pageOffset, int textLength, int start) {
		set(time, pageOffset, textLength, start);
	}

	public void set(long time, int pageOffset, int textLength, int start) {
		this.time = time;
		this.pageOffset = pageOffset;
		this.textLength = textLength;
		this.start = start;
	}

	public long getTime() {
		return time;
	}

	public int getPageOffset() {
		return pageOffset;
	}

	public int getTextLength() {
		return textLength;
	}

	/**
	 * The characters of the paragraph up to the end of this segment.
	 */
	public int getPageLength() {
		return pageOffset + textLength;
	}
}
