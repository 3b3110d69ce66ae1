package com.tormelin.changdulib.io;

/**
 * One record read by TextRandomAccessFile.readRecord: the decoded text, the file position it
 * started at and the encoding type it was read with.
 */
public class LineResult {
	private long position;
	private String text;
	private int encodingType;

	public LineResult() {
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getEncodingType() {
		return encodingType;
	}

	public void setEncodingType(int encodingType) {
		this.encodingType = encodingType;
	}
}
