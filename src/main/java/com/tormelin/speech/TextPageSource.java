package com.tormelin.speech;

/**
 * One segment of the text handed to the player (see TextSegmenter.appendSegment): the file
 * location of its paragraph (paragraphPosition), the character of the paragraph the segment
 * starts at (page offset, more than 0 when the shown page starts inside the paragraph), the
 * segment's length in the text buffer (textLength), and where it starts in the buffer.
 */
public class TextPageSource {
	private long paragraphPosition;
	private int pageOffset;
	private int textLength;
	private int start;

	public TextPageSource(long paragraphPosition, int pageOffset, int textLength, int start) {
		set(paragraphPosition, pageOffset, textLength, start);
	}

	public void set(long paragraphPosition, int pageOffset, int textLength, int start) {
		this.paragraphPosition = paragraphPosition;
		this.pageOffset = pageOffset;
		this.textLength = textLength;
		this.start = start;
	}

	public long getParagraphPosition() {
		return paragraphPosition;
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
