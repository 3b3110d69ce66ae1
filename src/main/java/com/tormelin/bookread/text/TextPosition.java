/*
 * Mutable holder for a text position made of an int index and two long offsets, offset and
 * actualOffset. Each value is set and read on its own, and toString prints all three.
 */
package com.tormelin.bookread.text;

public class TextPosition {

	private long offset;

	private int index;

	/**
	 * Stored apart from offset; no setter here keeps the two in step.
	 */
	private long actualOffset;

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @param actualOffset
	 *            the actualOffset to set
	 */
	public void setActualOffset(long actualOffset) {
		this.actualOffset = actualOffset;
	}

	/**
	 * @return the actualOffset
	 */
	public long getActualOffset() {
		return actualOffset;
	}

	@Override
	public String toString() {
		return "index: " + index + ", offset: " + offset + ", actualOffset: " + actualOffset;
	}

}
